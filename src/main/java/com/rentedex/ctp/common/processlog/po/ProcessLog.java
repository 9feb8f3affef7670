/*
 * One step in a process's history, stored as an action id, the acting user, the activity,
 * timestamps and up to six string parameters. Display text is built on demand by looking up i18n
 * keys made from the action id and filling them with the parameters from getParams. getActionName,
 * getActionType and the resolved form of getActionDesc cache their first result in fields, so
 * parameters changed after the first call do not show in those texts. A non-blank desc overrides
 * the looked-up descriptions.
 */
package com.rentedex.ctp.common.processlog.po;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 业务流程日志
 *
 */
public class ProcessLog extends BasePO implements Serializable
{
	private static final long serialVersionUID = -1054352368858693364L;

	/** 动作描述*/
	private String actionDesc;

	/**
	 * Explicit description that takes precedence over resource lookups. getActionDesc treats a
	 * value starting with "processLog.action.desc" as a resource key; getActionUserDesc always
	 * returns it verbatim.
	 */
	private String desc;
	
	/** 动作名称*/
	private String actionName;

    /** 动作标识*/
    private Integer actionId;

    /** 动作时间*/
    private Date actionTime;

    /** 动作类型*/
    private String actionType;

    /** 动作人 */
    private Long actionUserId;
    
    /** 节点标识*/
    private Long activityId;
    
    /** 参数0*/
    private String param0 = "";
    
    /** 参数1*/
    private String param1 = "";
    
    /** 参数2*/
    private String param2 = "";
    
    /** 参数3*/
    private String param3 = "";
    
    /** 参数4*/
    private String param4 = "";
    
    /** 参数5*/
    private String param5 = "";

    /** 流程id */
    private Long processId;
    
    /** 流程意见ID */
    private Long commentId;
    
    /** 流程日志详细信息状态 0:非流程日志详细信息  1:流程日志详细信息*/
    private int detailStatus = 0;
    
    private List<ProcessLogDetail> processLogDetailList;
    
	/**
	 * Bundle base name passed to ResourceBundleUtil for the edoc descriptions and the action type;
	 * the other texts go through ResourceUtil with no base name.
	 */
	private final String resource_common_baseName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";
    
    public ProcessLog(){}
    
    /**
     * Stores the action's key as actionId and spreads params over param0..param5. Comment id and
     * action time stay null.
     */
    public ProcessLog(long processId, long activityId, ProcessLogAction action, long actionUserId, String... params){
    	this.setProcessId(processId);
    	this.setActivityId(activityId);
    	this.setActionId(action.getKey());
    	this.setActionUserId(actionUserId);
    	this.setParams(params);
    }

    public ProcessLog(long processId, long activityId, ProcessLogAction action, long actionUserId, Long commentId, String... params){
    	this.setProcessId(processId);
    	this.setActivityId(activityId);
    	this.setActionId(action.getKey());
    	this.setActionUserId(actionUserId);
    	this.setCommentId(commentId);
    	this.setParams(params);
    }
    
    /**
     * Lazily resolves "processLog.action.name." plus actionId, for example
     * "processLog.action.name.3", with the current params and keeps the result. A null lookup
     * result is looked up again on the next call.
     */
    public String getActionName(){
    	if(actionName == null){
    		actionName = ResourceUtil.getString("processLog.action.name."+actionId, (Object[])getParams());
    	}
    	return actionName;
    }

    /**
     * Checks in order: the desc override, which is never cached; then the cached actionDesc; then
     * a blank commit returns "" without caching; otherwise it resolves and caches.
     */
    public String getActionDesc(){
    	if (Strings.isNotBlank(desc)) {
    		if (desc.startsWith("processLog.action.desc")) {
    			return ResourceUtil.getString(desc);
    		}else{
        		return desc;
    		}
		}
    	if(actionDesc == null){
    		if(actionId == ProcessLogAction.commit.getKey() && Strings.isBlank(param0)){
    			return "";
    		}
    		String[] params = getParams();
    		//收文登记描述多样化
    		if(actionId == ProcessLogAction.processEdoc.getKey()){
    			// If the param0 field is null, actionDesc stays null, so null is returned and the
    			// lookup is tried again on the next call.
    			if(param0 != null){
    				// getParams always returns at least one element, so params2 has a length of
    				// zero or more.
    				String[] params2 = new String[params.length-1];
    				for (int i = 0; i < params2.length; i++) {
    					params2[i]=params[i+1];
					}
       				actionDesc = ResourceBundleUtil.getString(resource_common_baseName, "processLog.action.edoc."+param0,(Object[])params2);
    			}
    		}else{
    			actionDesc = ResourceUtil.getString("processLog.action."+actionId, (Object[])params);
    		}
    	}
    	return actionDesc;
    }
    
    /**
     * Unlike getActionDesc, returns a non-blank desc as is, even when it looks like a resource
     * key.
     */
    public String getActionUserDesc(){
    	if (Strings.isNotBlank(desc)) {
    			return desc;
		}
    	if(actionId == ProcessLogAction.commit.getKey() && Strings.isBlank(param0)){
    		return "";
    	}
    	String[] params = getParams();
    	// Uses the "processLog.action.user." key family and is not cached, so it does not share
    	// getActionDesc's field.
    	return ResourceUtil.getString("processLog.action.user."+actionId, (Object[])params);
    }
    
    public String getDesc() {
		return desc;
	}
    
    public void setDesc(String desc) {
		this.desc = desc;
	}

    public Date getActionTime(){
        return actionTime;
    }
    
    /**
     * Cached after the first lookup in the common bundle, keyed by "processLog.actionType." plus
     * actionId.
     */
    public String getActionType(){
    	if(actionType == null){
    		actionType = ResourceBundleUtil.getString(resource_common_baseName,"processLog.actionType."+actionId);
    	}
    	return actionType;
    }
    
    public Long getActionUserId(){
    	return actionUserId;
    }
    
    public Long getActivityId(){
    	return activityId;
    }

    public String getParam0(){
    	return param0;
    }
    
    public String getParam1(){
    	return param1;
    }
    
    public String getParam2(){
    	return param2;
    }
    
    public String getParam3(){
    	return param3;
    }
    
    public String getParam4(){
    	return param4;
    }
    
    public String getParam5(){
    	return param5;
    }
    
    /**
     * Cuts trailing blank parameters but keeps blank ones in the middle. For example, with param0
     * "a", param1 "", param2 "c" and the rest "", the result is ["a","","c"]. The result always
     * has at least one element, even when every parameter is blank.
     */
    public String[] getParams() {
    	String[] params;
		if(Strings.isNotBlank(param5)){//从最后一个非空参数起取全部参数
			params = escapeNull(new String[]{param0, param1, param2, param3, param4, param5});
		}else if(Strings.isNotBlank(param4)){
			params = escapeNull(new String[]{param0, param1, param2, param3, param4});
		}else if(Strings.isNotBlank(param3)){
			params = escapeNull(new String[]{param0, param1, param2, param3});
		}else if(Strings.isNotBlank(param2)){
			params = escapeNull(new String[]{param0, param1, param2});
		}else if(Strings.isNotBlank(param1)){
			params = escapeNull(new String[]{param0, param1});
		}else{
			params = escapeNull(new String[]{param0});
		}
		return params;
	}
    
	/**
	 * Replaces nulls with "" in place. Callers pass a freshly built array, so the param fields
	 * themselves keep their nulls.
	 */
	private String[] escapeNull(String[] params) {
		for (int i = 0; i < params.length; i++) {
			if(params[i] == null){
				params[i] = "";
			}
		}
		return params;
	}
    
    public Long getProcessId(){
    	return processId;
    }

    public void setActionId(Integer actionId){
    	this.actionId = actionId;
    }
    
    public void setActionTime(Date actionTime){
    	this.actionTime = actionTime;
    }
    
    public void setActionUserId(Long actionUserId){
    	this.actionUserId = actionUserId;
    }
    
    public void setActivityId(Long activityId){
    	this.activityId = activityId;
    }

    public void setParam0(String param0){
    	this.param0 = param0;
    }
    
    public void setParam1(String param1){
    	this.param1 = param1;
    }
    
    public void setParam2(String param2){
    	this.param2 = param2;
    }
    
    public void setParam3(String param3){
    	this.param3 = param3;
    }
    
    public void setParam4(String param4){
    	this.param4 = param4;
    }
    
    public void setParam5(String param5){
    	this.param5 = param5;
    }

    /**
     * Assigns only the indexes supplied, and entries past index 5 are ignored. Fields beyond
     * params.length keep their earlier values, and a null or empty array changes nothing.
     */
    public void setParams(String... params) {
    	if(params != null && params.length>0){
    		for (int i = params.length-1; i >= 0; i--) {
    			String p = params[i];
    			switch(i){
    			case 0:
    				param0 = p;
    				// Only param0 is limited. A value over 300 characters is cut to 300, then cut
    				// back to before the last comma when that comma is past index 0. For example,
    				// with a comma at index 295, 295 characters are kept and the comma is dropped.
    				if(param0.length()>300){//超过300字符时截取，去掉尾部非完整部分
    					param0 = param0.substring(0, 300);
    					int index = param0.lastIndexOf(",");
    					if(index > 0){
    						param0 = param0.substring(0, index);
    					}
    				}
    				break;
    			case 1:
    				param1 = p;
    				break;
    			case 2:
    				param2 = p;
    				break;
    			case 3:
    				param3 = p;
    				break;
    			case 4:
    				param4 = p;
    				break;
    			case 5:
    				param5 = p;
    				break;
    			}
			}
    	}
    }
    
    public void setProcessId(Long processId){
    	this.processId = processId;
    }

	public Integer getActionId() {
		return actionId;
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public List<ProcessLogDetail> getProcessLogDetailList() {
		return processLogDetailList;
	}

	/**
	 * Stores the given list reference itself; the getter returns that same reference.
	 */
	public void setProcessLogDetailList(List<ProcessLogDetail> processLogDetailList) {
		this.processLogDetailList = processLogDetailList;
	}

	public int getDetailStatus() {
		return detailStatus;
	}

	/**
	 * Accepts any int; nothing here limits it to the 0 and 1 described on the field.
	 */
	public void setDetailStatus(int detailStatus) {
		this.detailStatus = detailStatus;
	}
    
    
}
