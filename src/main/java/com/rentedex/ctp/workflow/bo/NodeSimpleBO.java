/*
 * Holds the data of one workflow node as plain strings: identifiers, the node's original and
 * custom names, permission id and name, a deadline, a party id, the processing mode with its
 * display name, a role scope and a free extension value. Each field has only a matching getter and
 * setter, with no checks or conversions. Every field therefore starts as null and keeps whatever
 * string a caller stores.
 */
package com.rentedex.ctp.workflow.bo;

public class NodeSimpleBO {
	private String id;
	private String desc;
	private String nodeName;//节点原名
	private String customNodeName;//节点自定义名称
	private String permissionId;
	private String permissionName;
	private String nodeDeadLine;//限定时间
	private String partyId;
	private String processMode;//处理方式
	private String processModeShowName;
	/**
	 * Kept as a String rather than a boolean, so readers must compare against whatever text
	 * writers store; null means unset.
	 */
	private String isOvertopTime;//是否启用了是否扣除工作日
	private String roleScope;//角色范围
	private String ext;
	
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getPermissionName() {
		return permissionName;
	}
	public void setPermissionName(String permissionName) {
		this.permissionName = permissionName;
	}
	public String getNodeDeadLine() {
		return nodeDeadLine;
	}
	public void setNodeDeadLine(String nodeDeadLine) {
		this.nodeDeadLine = nodeDeadLine;
	}
	public String getPartyId() {
		return partyId;
	}
	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}
	public String getProcessMode() {
		return processMode;
	}
	/**
	 * The parameter is named processModeName but fills processMode; the separate display name is
	 * set through setProcessModeShowName.
	 */
	public void setProcessMode(String processModeName) {
		this.processMode = processModeName;
	}
	public String getProcessModeShowName() {
		return processModeShowName;
	}
	public void setProcessModeShowName(String processModeShowName) {
		this.processModeShowName = processModeShowName;
	}
	public String getId() {
		return id;
	}
	public String getDesc() {
		return desc;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getPermissionId() {
		return permissionId;
	}
	public void setPermissionId(String permissionId) {
		this.permissionId = permissionId;
	}
	public String getIsOvertopTime() {
		return isOvertopTime;
	}
	public String getRoleScope() {
		return roleScope;
	}
	public void setIsOvertopTime(String isOvertopTime) {
		this.isOvertopTime = isOvertopTime;
	}
	public void setRoleScope(String roleScope) {
		this.roleScope = roleScope;
	}
	public String getCustomNodeName() {
		return customNodeName;
	}
	public void setCustomNodeName(String customName) {
		this.customNodeName = customName;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	
}
