/*
 * Holds one checked outgoing condition of a workflow step as a mutable bean. It records the edge
 * from fromNodeId to toNodeId, the target node's name, party type and policy, the boolean outcome
 * and its display name, how the branch is handled, and the people offered for the target. Every
 * getter and setter reads or writes one field with no checks. Instances are the values of the
 * condition map held by CPMatchResultVO.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.List;

public class ConditionMatchResultVO {

    /**
     * The field name is capitalised, so setId assigns Id = id without this. The lowercase
     * parameter differs only by case and does not shadow the field.
     */
    private String Id;
    private String fromNodeId;
    private String toNodeId;
    private String toNodeName;
    private boolean toNodeIsInform;
    private String toNodePartyType;
    private String toNodePolicyId;
    //匹配结果
    private boolean matchResult;
    private String matchResultName;
    //是否有分支走向
    private boolean hasBranch;
    private boolean isHand;
    /**
     * This is the only boolean that defaults to true. A new result counts as shown by default
     * until setDefaultShow(false) is called, while every other boolean starts false.
     */
    private boolean isDefaultShow = true;
    private String preConditionType;
    private String processMode;
    private String processModeName;
    private String conditionType;
    private boolean isNeedSelectPeople;
    /**
     * Has no initializer, so getPeoples() returns null until setPeoples is called. The list passed
     * in is kept as given, not copied.
     */
    private List<User> peoples;
    private String conditionDesc;
    private String conditionTitle;
    private String nodePolicy;
    private boolean isCanAutoSkip;
    /**
     * Defaults to "0", unlike the other String fields, which start null.
     */
    private String na = "0";
    private boolean isNeedPeopleTag = false;
   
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

    /**
     * These accessors drop the field's is-prefix, so the bean properties read as needSelectPeople,
     * hand, defaultShow, canAutoSkip and needPeopleTag.
     */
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
    /**
     * toNodeIsInform keeps its full name in isToNodeIsInform, so its bean property is
     * toNodeIsInform, unlike the is-prefixed fields.
     */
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
    
}
