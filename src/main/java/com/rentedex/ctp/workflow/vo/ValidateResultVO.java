/*
 * Records one finding from checking an imported workflow template: which process, node, link or
 * sub-process setting it concerns, and which entity. The label methods turn flowType and
 * myPosition into resource keys looked up through ResourceUtil. getActionLabel builds an HTML
 * fragment of links whose onclick arguments pass through escapeJsAttr. Only the twelve-argument
 * constructor is public, so outside code supplies every field except action.
 */
package com.rentedex.ctp.workflow.vo;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.util.Strings;

public class ValidateResultVO {
 
    
    private int state=0;
    private String templateId = null;//当前流程ID
    private String processName = null;//当前流程名称
    private String nodeId = null;//当前节点ID
    private String linkId = null;//当前REFID
    private String subSettingId = null;//当前子流程配置ID
    private String objectName = null;//当前名称，流程名称，节点名称等等
    private String oldEntityId = null;//原指向人ID或则是REFID
    private String entityTypeName = null;//实体类型名称
    private String entityType = null;//实体类型
    /**
     * The "main" and "node" defaults survive only through the private constructor. The public one
     * overwrites both with its arguments, even null.
     */
    private String flowType = "main";//主流程或者子流程
    private String myPosition = "node";
    /**
     * Neither constructor sets this field, so each instance keeps this text until setAction is
     * called. Within this class only getAction reads it.
     */
    private String action = "redo,1|recreate,0|clear,1";
    
    /**
     * Private, so outside code cannot create an empty instance. It leaves every field at its
     * declared default.
     */
    private ValidateResultVO(){}
    
    public ValidateResultVO(String templateId,String processName,String nodeId,String linkId,String subSettingId,String oldEntityId,String entityTypeName,String entityType,String flowType,String myPosition,String objectName,int state){
        this.templateId = templateId;
        this.processName = processName;
        this.nodeId = nodeId;
        this.linkId = linkId;
        this.subSettingId = subSettingId;
        this.oldEntityId = oldEntityId;
        this.entityTypeName = entityTypeName;
        this.entityType = entityType;
        this.flowType = flowType;
        this.myPosition = myPosition;
        this.objectName = objectName;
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
        // Builds the key by plain concatenation. flowType "main" looks up
        // "workflow.designer.import.verify.result.main", and a null flowType gives a key ending in
        // "null".
        return ResourceUtil.getString("workflow.designer.import.verify.result." + this.flowType);
    }
    
    public String getMyPositionLabel(){
        // With the default myPosition "node", the key is
        // "workflow.designer.import.verify.result.position.node".
        return ResourceUtil.getString("workflow.designer.import.verify.result.position." + this.myPosition);
    }
    
    public String getActionLabel(){
        StringBuffer sb = new StringBuffer();
        // Only the first non-blank id among nodeId, linkId and subSettingId picks the link. With
        // nodeId "n1" and linkId "l1" both set, the output uses "n1" with the selectPeople class
        // and ignores linkId.
        if(Strings.isNotBlank(nodeId)){
            sb.append("<a class=\"color_blue selectPeople\" onclick=\"modifyWorkflowTemplate('").append(escapeJsAttr(templateId)).append("','").append(escapeJsAttr(nodeId)).append("')\">重指向</a>"); 
        }else if(Strings.isNotBlank(linkId)){
            sb.append("<a class=\"color_blue selectBranch\" onclick=\"modifyWorkflowTemplate('").append(escapeJsAttr(templateId)).append("','").append(escapeJsAttr(linkId)).append("')\">重指向</a>"); 
        }else if(Strings.isNotBlank(subSettingId)){
            // Sub-process settings get a link with no onclick, and its class comes from
            // myPosition. Any other position adds no redirect link.
            if("subflowcondition".equals(myPosition)){
                sb.append("<a class=\"color_blue selectBranch\">重指向</a>"); 
            }else if("subflowsender".equals(myPosition)){
                sb.append("<a class=\"color_blue selectPeople\">重指向</a>"); 
            }
        }
        // Appended in every case, so when no id is set the result holds only this clear link, led
        // by a space.
        sb.append(" <a class=\"color_blue\">清除</a>");   
        return sb.toString();
    }

    /**
     * Encodes a value for a single-quoted JavaScript string inside a double-quoted HTML attribute.
     * Quotes, & and angle brackets become \xNN hex escapes, the backslash is doubled, and CR and
     * LF become \r and \n, so "a'b" yields a\x27b. Null is returned as null, which
     * StringBuffer.append writes as the text null.
     */
    private static String escapeJsAttr(String s){
        if(s == null){
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch(c){
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\x27"); break;
                case '"': out.append("\\x22"); break;
                case '&': out.append("\\x26"); break;
                case '<': out.append("\\x3c"); break;
                case '>': out.append("\\x3e"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    
}
