/*
 * Holds one logged user action: the member who acted, the module, the object and sub-object acted
 * on, the action type and time, a content label with its parameters, and the remote IP. It is a
 * plain property holder. The only exception is getContentParameters, which strips newlines and
 * writes the cleaned text back to the field.
 */
package com.rentedex.ctp.common.po.operationlog;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Date;

public class OperationLog extends BasePO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private Long memberId;
    private Integer moduleId;
    private Long objectId;
    private Long subObjectId;
    private String actionType;
    private Date actionTime;
    /**
     * Label and parameters are stored separately; this class never joins them.
     */
    private String contentLabel;
    private String contentParameters;
    private String remoteIp;

    

    public Date getActionTime() {
        return this.actionTime;
    }
    
    public void setActionTime(Date actionTime) {
        this.actionTime = actionTime;
    }
    
    public String getActionType() {
        return this.actionType;
    }
    
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }
    
    public String getContentLabel() {
        return this.contentLabel;
    }
    
    public void setContentLabel(String contentLabel) {
        this.contentLabel = contentLabel;
    }
    
	public String getContentParameters() {
		// Removes every "\n" and stores the result, so later reads return the cleaned text. For
		// example "a\nb" becomes "ab". Carriage returns are left as they are. replaceAll treats
		// "\n" as a regex that matches a literal line feed.
		if(contentParameters != null && contentParameters.contains("\n")){
			contentParameters = contentParameters.replaceAll("\n", "");
		}
        return this.contentParameters;
    }
    
    public void setContentParameters(String contentParameters) {
        this.contentParameters = contentParameters;
    }
    
    public Long getMemberId() {
        return this.memberId;
    }
    
    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }
    
    public Integer getModuleId() {
        return this.moduleId;
    }
    
    public void setModuleId(Integer moduleId) {
        this.moduleId = moduleId;
    }
    
    public Long getObjectId() {
        return this.objectId;
    }
    
    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }
    
    /**
     * Stored as plain text with no format check.
     */
    public String getRemoteIp() {
        return this.remoteIp;
    }
    
    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }
    
    public Long getSubObjectId() {
        return this.subObjectId;
    }
    
    public void setSubObjectId(Long subObjectId) {
        this.subObjectId = subObjectId;
    }
    
    
    
}
