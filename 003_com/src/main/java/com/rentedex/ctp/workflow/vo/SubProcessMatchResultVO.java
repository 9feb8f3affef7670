/*
 * Holds the outcome of checking whether one sub-process trigger fires: the sub-process template
 * name, its sender, the trigger result and its display name, the condition title, a force flag and
 * a list of users. equals treats two instances as equal when every field except id matches. It
 * compares the people lists with isCollectionSameSize first and then isCollectionEquals.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.util.Strings;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SubProcessMatchResultVO {
	private String id = null;
	
	private String subProcessTempleteName = null;
	private String subProcessSender = null;
	private boolean triggerResult = false;
	private String triggerResultName = null;
	private String triggerConditionTitle = "";
	private boolean isForce = false;	
	private List<User> peoples;
	
	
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
	
	/**
	 * Requires equal sizes and then, for each element of c1, an element of c2 for which
	 * t1.equals(t2) is true, so users are compared by User.equals here, not by id. Only c1 is
	 * scanned against c2, so [A, A] and [A, B] pass: both have two elements and A occurs in c2.
	 */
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
	
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if(obj != null && obj instanceof SubProcessMatchResultVO)
		{
			SubProcessMatchResultVO v = (SubProcessMatchResultVO)obj;
			// Fields are compared only when obj is a different instance; id is never compared, so
			// two results with different ids but the same content are equal.
			ret = (this == v);
			if(!ret)
			{
				ret = 
				Strings.equals(this.subProcessTempleteName,v.subProcessTempleteName) &&
				Strings.equals(this.subProcessSender, v.subProcessSender) &&
				Strings.equals(Boolean.valueOf(this.triggerResult), Boolean.valueOf(v.triggerResult)) &&
				Strings.equals(this.triggerResultName, v.triggerResultName) &&
				Strings.equals(this.triggerConditionTitle,v.triggerConditionTitle) &&
				Strings.equals(Boolean.valueOf(this.isForce), Boolean.valueOf(v.isForce));
				// Runs only when all the scalar fields above already matched.
				ret = ret && this.isCollectionEquals(this.peoples, v.peoples);
			}
		}
		return ret;
	}
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSubProcessTempleteName() {
		return subProcessTempleteName;
	}
	public void setSubProcessTempleteName(String subProcessTempleteName) {
		this.subProcessTempleteName = subProcessTempleteName;
	}
	public String getSubProcessSender() {
		return subProcessSender;
	}
	public void setSubProcessSender(String subProcessSender) {
		this.subProcessSender = subProcessSender;
	}
	
	public boolean isTriggerResult() {
		return triggerResult;
	}
	public void setTriggerResult(boolean triggerResult) {
		this.triggerResult = triggerResult;
	}
	
	public boolean isForce() {
		return isForce;
	}
	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}
	public List<User> getPeoples() {
		return peoples;
	}
	public void setPeoples(List<User> peoples) {
		this.peoples = peoples;
	}
	public String getTriggerResultName() {
		return triggerResultName;
	}
	public void setTriggerResultName(String triggerResultName) {
		this.triggerResultName = triggerResultName;
	}
	public String getTriggerConditionTitle() {
		return triggerConditionTitle;
	}
	public void setTriggerConditionTitle(String triggerConditionTitle) {
		this.triggerConditionTitle = triggerConditionTitle;
	}
	
}
