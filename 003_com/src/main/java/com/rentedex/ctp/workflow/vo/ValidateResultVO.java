/*
 * Describes one problem found when a workflow template is checked on import: the template and
 * process it belongs to, and where it sits, which is a node, a branch link or a sub-process
 * trigger setting. It also records the affected entity, an error state number and the position
 * kind. Instances come from the full constructor. The label getters turn flowType and myPosition
 * into localized text through ResourceUtil keys, and getActionLabel builds an HTML fragment whose
 * re-pointing link depends on which of nodeId, linkId or subSettingId is set.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;

public class ValidateResultVO implements Serializable {
	private int state=0; //校验错误类型
	private String templateId=null; 
	private String processName=null;// 流程名称
	private String nodeId=null;//节点id
	private String linkId=null;//分支条件id
	private String subSettingId=null;// 子流程触发设置的id
	private String objectName=null;// 节点 或者分支条件的名字
	private String oldEntityId=null;// 节点权限人或者分支条件的id
	private String entityTypeName=null;//节点 或者分支条件的name
	private String entityType=null;
	private String flowType="main"; // 子（sub）流程或主（main）流程
	private String myPosition="node";//当前所属的位置，是节点，节点权限人员、流程操作人员，分支条件、子流程触发条件、子流程触发人员等
	private String action="redo,1|recreate,0|clear,1";// 用来标示页面需要显示的那些操作
	
	/**
	 * Private, so code in other classes must supply every value through the full constructor.
	 */
	private ValidateResultVO(){

	}
	/**
	 * Parameter order differs from field order: objectName comes after myPosition and just before
	 * state, and action is not a parameter, so it keeps its default.
	 */
	public ValidateResultVO(String templateId,String processName,String nodeId,String linkId,String subSettingId,
			String oldEntityId,String entityTypeName, String entityType,String flowType,String myPosition,String objectName, int state){
		this.templateId=templateId;
		this.processName=processName;
		this.nodeId=nodeId;
		this.linkId=linkId;
		this.subSettingId=subSettingId;
		this.oldEntityId=oldEntityId;
		this.entityTypeName=entityTypeName;
		this.entityType=entityType;
		this.flowType=flowType;
		this.myPosition=myPosition;
		this.objectName=objectName;
		this.state = state;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getProcessName() {
		return processName;
	}
	public void setProcessName(String processName) {
		this.processName = processName;
	}
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public String getSubSettingId() {
		return subSettingId;
	}
	public void setSubSettingId(String subSettingId) {
		this.subSettingId = subSettingId;
	}
	public String getOldEntityId() {
		return oldEntityId;
	}
	public void setOldEntityId(String oldEntityId) {
		this.oldEntityId = oldEntityId;
	}
	public String getEntityTypeName() {
		return entityTypeName;
	}
	public void setEntityTypeName(String entityTypeName) {
		this.entityTypeName = entityTypeName;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	public String getFlowType() {
		return flowType;
	}
	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}
	public String getMyPosition() {
		return myPosition;
	}
	public void setMyPosition(String myPosition) {
		this.myPosition = myPosition;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	
	public String getFlowTypeLabel(){
		// The key is the fixed prefix plus flowType, so "main" looks up
		// "workflow.designer.import.verify.result.main"; a null flowType is joined as the text
		// "null".
		return ResourceUtil.getString("workflow.designer.import.verify.result."+flowType);
	}
	
	
	public String getMyPositionLabel(){
		return ResourceUtil.getString("workflow.designer.import.verify.result.position."+myPosition);
	}
	public String getActionLabel(){
		//这里返回一个超链接标签
		StringBuffer sb=new StringBuffer();
		// Only the first non-blank id among nodeId, linkId and subSettingId picks the re-pointing
		// link, so a result with both nodeId and linkId links to the node. With nodeId "n1" and
		// templateId "t1" the handler is modifyWorkflowTemplate('t1','n1').
		if(Strings.isNotBlank(nodeId)){
			sb.append("<a class=\"color_blue selectPeople\" onclick=\"modifyWorkflowTemplate('"+escapeJsInAttribute(templateId)+"','"+escapeJsInAttribute(nodeId)+"')\">"+ResourceUtil.getString("workflow.label.rePointing")+"</a>");
		}else if(Strings.isNotBlank(linkId)){
			sb.append("<a class=\"color_blue selectBranch\" onclick=\"modifyWorkflowTemplate('"+escapeJsInAttribute(templateId)+"','"+escapeJsInAttribute(linkId)+"')\">"+ResourceUtil.getString("workflow.label.rePointing")+"</a>");
		}else if(Strings.isNotBlank(subSettingId)){
			
			// Links for sub-process settings carry no onclick, and any position other than these
			// two adds no re-pointing link at all.
			if("subflowcondition".equals(myPosition)){
				sb.append("<a class=\"color_blue selectBranch\">"+ResourceUtil.getString("workflow.label.rePointing")+"</a>");
			}else if("subflowsender".equals(myPosition)){
				sb.append("<a class=\"color_blue selectPeople\">"+ResourceUtil.getString("workflow.label.rePointing")+"</a>");
			}
		}
		
		// Appended in every case with a leading space, so the result is never empty even when no
		// id is set.
		sb.append(" <a class=\"color_blue\">"+ResourceUtil.getString("workflow.label.clear")+"</a>");
		
		return sb.toString();
	}
	
	// 转义为 onclick 属性内单引号 JS 字符串可安全使用的形式
	private static String escapeJsInAttribute(String value){
		// String.valueOf turns a null id into the text "null", so the concatenation never fails on
		// null.
		String s = String.valueOf(value);
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a\b becomes a\\b.
		s = s.replace("\\", "\\\\").replace("'", "\\'");
		// "&" goes first so the entities added next are not escaped again; a'b"c becomes
		// a\'b&quot;c.
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
