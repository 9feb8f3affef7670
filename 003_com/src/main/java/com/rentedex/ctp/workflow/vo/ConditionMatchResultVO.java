/*
 * Holds the outcome of evaluating one branch condition from a source node to a target node,
 * together with flags and labels a caller reads to present the target node. Equality is defined by
 * equals, which compares node ids, target-node settings, the match flags, process and condition
 * types, na and the people list. It ignores Id, all display text such as names, titles,
 * descriptions and nodePolicy, and the three string flags canOrderExecute, canExecuteNormal and
 * canSelectOrgMember. The people lists go through isCollectionSameSize and then
 * isPeopleCollectionEquals, which match users by getId rather than by User.equals. hashCode
 * depends on the boolean fields alone, so changing any of them through a setter changes the hash
 * of an instance already stored in a hash-based collection.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ConditionMatchResultVO {
	private String Id;
	private String fromNodeId;
	private String toNodeId;
	private String toNodeName;
	private boolean toNodeIsInform;
	private String toNodePartyType;
	private String toNodePolicyId;
	private boolean matchResult;
	private String  matchResultName;
	private boolean hasBranch;
	private boolean isHand;
	/**
	 * Starts true, unlike the other boolean flags here, which start false.
	 */
	private boolean isDefaultShow = true;
	private String preConditionType;
	private String processMode;
	private String processModeName;
	private String conditionType;
	private boolean isNeedSelectPeople;
	private List<User> peoples;
	private String conditionDesc;
	/**
	 * Starts as an empty list, so getConditionDescList returns a list that can be added to until
	 * setConditionDescList replaces it; equals ignores its content.
	 */
	private List<String> conditionDescList = new ArrayList<String>();
	private String conditionTitle; 
	private String nodePolicy;
	private boolean isCanAutoSkip;
	/**
	 * These three flags default to the strings "false", "true" and "false" rather than booleans,
	 * and none of them takes part in equals or hashCode.
	 */
	private String canOrderExecute="false";
	private String canExecuteNormal="true";
	private String canSelectOrgMember="false";
	/**
	 * Defaults to "0"; unlike the string flags above it, it is compared in equals.
	 */
	private String na = "0";
	private boolean isNeedPeopleTag = false;
	
	/**
	 * Decides only whether two collections agree in element count: the same reference, including
	 * two nulls, gives true; one empty and one non-empty gives false; two empty ones give true;
	 * otherwise the sizes decide, so [a, b] against [c] gives false and [a, b] against [c, d]
	 * gives true. Emptiness is judged by Strings.isEmpty, so size is only read when both sides
	 * count as non-empty.
	 */
	private <T> boolean isCollectionSameSize(Collection<T> c1,Collection<T> c2)
	{
		boolean ret = true;
		if(c1 != c2)
		{
			if(Strings.isEmpty(c1) && Strings.isNotEmpty(c2))
			{
				ret = false;
			}
			else
			if(Strings.isEmpty(c2) && Strings.isNotEmpty(c1))
			{
				ret = false;
			}
			else
			if(Strings.isEmpty(c2) && Strings.isEmpty(c1))
			{
				// 两者均为空，视为相同
			}
			else
			if(c1.size() == c2.size())
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		return ret;
	}
	
	private <T> boolean isCollectionEquals(Collection<T> c1,Collection<T> c2)
	{
		boolean ret = this.isCollectionSameSize(c1,c2);
		if(ret && Strings.isNotEmpty(c1))
		{
			Iterator<T> c1t = c1.iterator();
			while(ret && c1t.hasNext())
			{
				T t1 = c1t.next();
				boolean isEqual = false;
				Iterator<T> c2t = c2.iterator();
				while(!isEqual && c2t.hasNext())
				{
					T t2 = c2t.next();
					isEqual = t1.equals(t2);
				}
				if(isEqual == false)
				{
					ret = false;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Passes only if the sizes agree and every user of c1 has a user in c2 with an equal getId;
	 * the inner loop stops at the first match, and a null entry on either side never matches.
	 * Because c2 is not checked against c1, [A, A] and [A, B] count as equal: both hold two users
	 * and every id in the first occurs in the second.
	 */
	private boolean isPeopleCollectionEquals(Collection<User> c1,Collection<User> c2)
	{
		boolean ret = this.isCollectionSameSize(c1,c2);
		// The element loop is skipped when c1 is empty, so two empty lists are equal on the size
		// check alone.
		if(ret && Strings.isNotEmpty(c1))
		{
			Iterator<User> c1t = c1.iterator();
			while(ret && c1t.hasNext())
			{
				User t1 = c1t.next();
				boolean isEqual = false;
				Iterator<User> c2t = c2.iterator();
				while(!isEqual && c2t.hasNext())
				{
					User t2 = c2t.next();
					if(null != t1 && t2 != null)
						isEqual = t1.getId().equals(t2.getId());
				}
				if(isEqual == false)
				{
					ret = false;
				}
			}
		}
		return ret;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if(obj != null && obj instanceof ConditionMatchResultVO)
		{
			ConditionMatchResultVO v = (ConditionMatchResultVO)obj;
			// The identity shortcut skips the field-by-field comparison when both references point
			// to the same object.
			ret = (this == v);
			if(!ret)
			{
				// Booleans are boxed with Boolean.valueOf so the same Strings.equals helper
				// compares them alongside the string fields; each && stops at the first
				// difference.
				ret = 
				Strings.equals(this.fromNodeId, v.fromNodeId) && 
				Strings.equals(this.toNodeId, v.toNodeId) && 
				Strings.equals(Boolean.valueOf(this.toNodeIsInform), Boolean.valueOf(v.toNodeIsInform)) &&
				Strings.equals(this.toNodePartyType,v.toNodePartyType) &&
				Strings.equals(this.toNodePolicyId,v.toNodePolicyId) && 
				Strings.equals(Boolean.valueOf(this.matchResult), Boolean.valueOf(v.matchResult)) && 
				Strings.equals(Boolean.valueOf(this.hasBranch), Boolean.valueOf(v.hasBranch)) &&
				Strings.equals(Boolean.valueOf(this.isHand), Boolean.valueOf(v.isHand)) && 
				Strings.equals(Boolean.valueOf(this.isDefaultShow), Boolean.valueOf(v.isDefaultShow)) && 
				Strings.equals(this.preConditionType,v.preConditionType) &&
				Strings.equals(this.processMode, v.processMode) && 
				Strings.equals(this.conditionType, v.conditionType) && 
				Strings.equals(Boolean.valueOf(this.isNeedSelectPeople), Boolean.valueOf(v.isNeedSelectPeople));
				// The people comparison runs only when every field above already matched, and the
				// last group runs only if the people matched too.
				ret = ret && this.isPeopleCollectionEquals(this.peoples, v.peoples);
				ret = ret &&
				Strings.equals(Boolean.valueOf(this.isCanAutoSkip), Boolean.valueOf(v.isCanAutoSkip)) &&
				Strings.equals(this.na, v.na) &&
				Strings.equals(Boolean.valueOf(this.isNeedPeopleTag), Boolean.valueOf(v.isNeedPeopleTag));
			}
		}
		return ret;
	}
	
	/**
	 * Built only from the boolean fields compared in equals, so equal instances share a hash.
	 */
	@Override
	public int hashCode()
	{
		boolean[] flags = {toNodeIsInform, matchResult, hasBranch, isHand, isDefaultShow,
				isNeedSelectPeople, isCanAutoSkip, isNeedPeopleTag};
		int h = 1;
		for (boolean f : flags)
		{
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false. Starting
			// from 1, a first flag of true yields 31 * 1 + 1231 = 1262, and each later flag
			// multiplies the running total by 31 before adding its own value. The order of flags
			// in the array therefore affects the result, and overflow wraps silently under int
			// arithmetic.
			h = 31 * h + (f ? 1231 : 1237);
		}
		return h;
	}
	
	public String getNodePolicy() {
		return nodePolicy;
	}
	public void setNodePolicy(String nodePolicy) {
		this.nodePolicy = nodePolicy;
	}
	public String getConditionTitle() {
		return conditionTitle;
	}
	public void setConditionTitle(String conditionTitle) {
		this.conditionTitle = conditionTitle;
	}
	public String getToNodePartyType() {
		return toNodePartyType;
	}
	public void setToNodePartyType(String toNodePartyType) {
		this.toNodePartyType = toNodePartyType;
	}
	public String getToNodePolicyId() {
		return toNodePolicyId;
	}
	public void setToNodePolicyId(String toNodePolicyId) {
		this.toNodePolicyId = toNodePolicyId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getFromNodeId() {
		return fromNodeId;
	}
	public void setFromNodeId(String fromNodeId) {
		this.fromNodeId = fromNodeId;
	}
	public String getToNodeId() {
		return toNodeId;
	}
	public void setToNodeId(String toNodeId) {
		this.toNodeId = toNodeId;
	}
	public String getProcessMode() {
		return processMode;
	}
	public void setProcessMode(String processMode) {
		this.processMode = processMode;
	}
	public String getConditionType() {
		return conditionType;
	}
	public void setConditionType(String conditionType) {
		this.conditionType = conditionType;
	}
	public String getToNodeName() {
		return toNodeName;
	}
	public void setToNodeName(String toNodeName) {
		this.toNodeName = toNodeName;
	}
	public boolean isMatchResult() {
		return matchResult;
	}
	public void setMatchResult(boolean matchResult) {
		this.matchResult = matchResult;
	}
	public boolean isHand() {
		return isHand;
	}
	public void setHand(boolean isHand) {
		this.isHand = isHand;
	}
	public boolean isNeedSelectPeople() {
		return isNeedSelectPeople;
	}
	public void setNeedSelectPeople(boolean isNeedSelectPeople) {
		this.isNeedSelectPeople = isNeedSelectPeople;
	}
	public List<User> getPeoples() {
		return peoples;
	}
	public void setPeoples(List<User> peoples) {
		this.peoples = peoples;
	}
	public boolean isToNodeIsInform() {
		return toNodeIsInform;
	}
	public void setToNodeIsInform(boolean toNodeIsInform) {
		this.toNodeIsInform = toNodeIsInform;
	}
	public boolean isHasBranch() {
		return hasBranch;
	}
	public void setHasBranch(boolean hasBranch) {
		this.hasBranch = hasBranch;
	}
	public String getMatchResultName() {
		return matchResultName;
	}
	public void setMatchResultName(String matchResultName) {
		this.matchResultName = matchResultName;
	}
	public String getProcessModeName() {
		return processModeName;
	}
	public void setProcessModeName(String processModeName) {
		this.processModeName = processModeName;
	}
	public String getConditionDesc() {
		return conditionDesc;
	}
	public void setConditionDesc(String conditionDesc) {
		this.conditionDesc = conditionDesc;
	}
	public boolean isDefaultShow() {
		return isDefaultShow;
	}
	public void setDefaultShow(boolean isDefaultShow) {
		this.isDefaultShow = isDefaultShow;
	}
	public String getPreConditionType() {
		return preConditionType;
	}

	public void setPreConditionType(String preConditionType) {
		this.preConditionType = preConditionType;
	}

	public boolean isCanAutoSkip() {
		return isCanAutoSkip;
	}

	public void setCanAutoSkip(boolean isCanAutoSkip) {
		this.isCanAutoSkip = isCanAutoSkip;
	}

	public String getNa() {
		return na;
	}

	public void setNa(String na) {
		this.na = na;
	}

	public boolean isNeedPeopleTag() {
		return isNeedPeopleTag;
	}

	public void setNeedPeopleTag(boolean isNeedPeopleTag) {
		this.isNeedPeopleTag = isNeedPeopleTag;
	}

	public String getCanOrderExecute() {
		return canOrderExecute;
	}

	public void setCanOrderExecute(String canOrderExecute) {
		this.canOrderExecute = canOrderExecute;
	}

	public String getCanExecuteNormal() {
		return canExecuteNormal;
	}

	public void setCanExecuteNormal(String canExecuteNormal) {
		this.canExecuteNormal = canExecuteNormal;
	}

	public String getCanSelectOrgMember() {
		return canSelectOrgMember;
	}

	public void setCanSelectOrgMember(String canSelectOrgMember) {
		this.canSelectOrgMember = canSelectOrgMember;
	}

	public List<String> getConditionDescList() {
		return conditionDescList;
	}

	public void setConditionDescList(List<String> conditionDescList) {
		this.conditionDescList = conditionDescList;
	}
	
}
