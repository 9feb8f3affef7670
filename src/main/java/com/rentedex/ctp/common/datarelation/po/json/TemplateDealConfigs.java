/*
 * Holds settings for the template-selection box of a handled node: a selected template string, a
 * page size and eleven Boolean filter flags. Every flag getter turns an unset (null) field into
 * false, so callers can test flags without null checks. The template and page size getters return
 * null when unset. Setters store values as given, and a stored null reads back as false through
 * the matching flag getter.
 */
package com.rentedex.ctp.common.datarelation.po.json;

/**
 * 
 * @Description:  已办节点中选择模板矩型框中的配置
 */
public class TemplateDealConfigs {
    private String selectTemplate; //选择的模板
    /**
     * Page size has no default; a null here reads back as null, unlike the flags below.
     */
    private Integer pageSize;
    private Boolean sendChecked2; //发起人发文
    private Boolean deptMemberChecked; //我所在部门的人员
    private Boolean senderDeptMemberChecked; //发起人部门的人员
    private Boolean allSend; //发送给所有人
    private Boolean myPending; //待办事项
    private Boolean myDone; //已办事项
    private Boolean nodePending; //待办节点
    private Boolean nodeDone; //已办节点
    /**
     * myRadio and nodeRadio are separate fields, and nothing in this class keeps them exclusive,
     * so both can be true at once.
     */
    private Boolean myRadio; //自己是发起人
    private Boolean nodeRadio; //节点是发起人
    private Boolean currentTemplate; //限制在当前模版内查找
    
	public String getSelectTemplate() {
		return selectTemplate;
	}
	public void setSelectTemplate(String selectTemplate) {
		this.selectTemplate = selectTemplate;
	}
	
	public Integer getPageSize() {
		return pageSize;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * Each Boolean getter from here on follows the same rule: null becomes Boolean.FALSE and a
	 * stored value is returned unchanged, so callers cannot tell unset from false.
	 */
	public Boolean getSendChecked2() {
		return sendChecked2==null?Boolean.FALSE:sendChecked2;
	}
	public void setSendChecked2(Boolean sendChecked2) {
		this.sendChecked2 = sendChecked2;
	}
	public Boolean getDeptMemberChecked() {
		return deptMemberChecked==null?Boolean.FALSE:deptMemberChecked;
	}
	public void setDeptMemberChecked(Boolean deptMemberChecked) {
		this.deptMemberChecked = deptMemberChecked;
	}
	public Boolean getSenderDeptMemberChecked() {
		return senderDeptMemberChecked==null?Boolean.FALSE:senderDeptMemberChecked;
	}
	public void setSenderDeptMemberChecked(Boolean senderDeptMemberChecked) {
		this.senderDeptMemberChecked = senderDeptMemberChecked;
	}
	public Boolean getAllSend() {
		return allSend==null?Boolean.FALSE:allSend;
	}
	public void setAllSend(Boolean allSend) {
		this.allSend = allSend;
	}
	public Boolean getMyPending() {
		return myPending==null?Boolean.FALSE:myPending;
	}
	public void setMyPending(Boolean myPending) {
		this.myPending = myPending;
	}
	public Boolean getMyDone() {
		return myDone==null?Boolean.FALSE:myDone;
	}

	public void setMyDone(Boolean myDone) {
		this.myDone = myDone;
	}
	public Boolean getNodePending() {
		return nodePending==null?Boolean.FALSE:nodePending;
	}
	public void setNodePending(Boolean nodePending) {
		this.nodePending = nodePending;
	}
	
	public Boolean getNodeDone() {
		return nodeDone==null?Boolean.FALSE:nodeDone;
	}
	public void setNodeDone(Boolean nodeDone) {
		this.nodeDone = nodeDone;
	}
	
	public Boolean getMyRadio() {
		return myRadio==null?Boolean.FALSE: myRadio;
	}
	public void setMyRadio(Boolean myRadio) {
		this.myRadio = myRadio;
	}
	public Boolean getNodeRadio() {
		return nodeRadio==null?Boolean.FALSE:nodeRadio;
	}
	public void setNodeRadio(Boolean nodeRadio) {
		this.nodeRadio = nodeRadio;
	}
	public Boolean getCurrentTemplate() {
		return currentTemplate==null?Boolean.FALSE:currentTemplate;
	}
	public void setCurrentTemplate(Boolean currentTemplate) {
		this.currentTemplate = currentTemplate;
	}
    
}
