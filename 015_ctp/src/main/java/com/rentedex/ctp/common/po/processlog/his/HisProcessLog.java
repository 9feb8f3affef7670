/*
 * Holds one archived workflow log entry: which process and node it belongs to, which action
 * happened, who did it and when, and up to six text parameters. Display text is not stored here;
 * getActionName, getActionDesc and getActionType build it from the resource bundle in
 * resource_common_baseName, using actionId in the key and the parameters as arguments, and cache
 * it in the matching field. clone fills the stored fields from a ProcessLog and toProcessLog
 * copies them back, so entries convert in either direction.
 */
package com.rentedex.ctp.common.po.processlog.his;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.po.processlog.ProcessLog;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;

/**
 * 工作流日志数据类
 */
public class HisProcessLog extends BasePO implements Serializable {

    private static final long serialVersionUID = -1054352368858693364L;

    /* *********************** properties ******************** */
    
    // 关联流程id
    private Long    processId;
    // 关联节点id，可为0，空
    private Long    activityId;
    // 操作内容id
    private Integer actionId;
    /**
     * When non-blank, getActionDesc returns this text as is and skips the bundle lookup; clone and
     * toProcessLog do not carry it.
     */
    private String desc;           //手动填充
    
    public Integer getActionId() {
		return actionId;
	}
    
    // 操作人id
    private Long    actionUserId;
    // 操作日期时间
    private Date    actionTime;
    /**
     * Parameters start as empty strings, so getParams and the bundle lookups see blanks rather
     * than nulls unless a setter stores null.
     */
    private String  param0 = "";
    private String  param1 = "";
    private String  param2 = "";
    private String  param3 = "";
    private String  param4 = "";
    private String  param5 = "";

    /* *********************** filds ***********************/
    
    private String  actionName;
    /**
     * This field and the ones beside it hold display text resolved on first use and then reused;
     * nothing in this class clears them when actionId or the parameters change.
     */
    private String  actionDesc;
    private String  actionType;
    private final String resource_common_baseName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";

    public HisProcessLog() {
    }

    /**
     * Stores the ids and parameters only; actionTime stays unset and the action enum contributes
     * just its key.
     */
    public HisProcessLog(long pid, long actId, ProcessLogAction actionId,
            long actionUid, String... params) {
        this.setProcessId(pid);
        this.setActivityId(actId);
        this.setActionId(actionId.getKey());
        this.setActionUserId(actionUid);
        this.setParams(params);
    }

    /* ************************ access method ************************ */

    public String getActionName() {
    	// The key is processLog.action.name. followed by actionId, formatted with getParams; null
    	// means not yet resolved.
    	if (null == actionName) {
    		actionName = ResourceBundleUtil.getString(resource_common_baseName, "processLog.action.name." + this.actionId, this.getParams());
    	}
        return actionName;
    }

    public String getActionDesc() {
    	//如果设置了desc，直接赋值返回
    	 if(Strings.isNotBlank(desc)){
    		 return desc;
    	 }
        if (null == actionDesc) {
            // A commit entry with blank param0 returns an empty string without caching it, so this
            // check runs again on every call.
            if (this.actionId == ProcessLogAction.commit.getKey() && Strings.isBlank(this.param0)) {
                return "";
            }
            String[] params = getParams();
            // For the edoc action param0 picks the key suffix and is dropped from the arguments:
            // params {"send", "A", "B"} look up processLog.action.edoc.send with {"A", "B"}. If
            // param0 is null nothing is cached and null is returned.
            if(this.actionId==ProcessLogAction.processEdoc.getKey()){
            	if(param0!= null){
            		String[] p =new String[params.length-1];
            		for(int i=0;i<p.length;i++){
            			p[i]=params[i+1];
            		}
            		actionDesc = ResourceBundleUtil.getString(resource_common_baseName, "processLog.action.edoc." + param0, p);
            	}
            }else{
            	// Every other action uses processLog.action. followed by actionId, with all
            	// trimmed parameters as arguments.
            	actionDesc = ResourceBundleUtil.getString(resource_common_baseName, "processLog.action." + this.actionId, params);
            }
            
        }
        return actionDesc;
    }
    
    public String getDesc() {
		return desc;
	}
    
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getActionTime() {
        return actionTime;
    }

    public String getActionType() {
        if(null==actionType){
            actionType = ResourceBundleUtil.getString(resource_common_baseName, "processLog.actionType." + this.actionId, new Object[0]);
        }
        return actionType;
    }

    public Long getActionUserId() {
        return actionUserId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public String getParam0() {
        return param0;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    public String getParam3() {
        return param3;
    }

    public String getParam4() {
        return param4;
    }

    public String getParam5() {
        return param5;
    }

    /**
     * Always includes param0, then param1 through the last non-blank parameter, keeping blanks
     * inside that range. For example param0 "a", param1 "", param2 "b" and the rest blank give
     * {"a", "", "b"}; all blank gives {param0}.
     */
    public String[] getParams() {
        String[] params;
        if (Strings.isNotBlank(this.param5)) {
            params = new String[] { this.param0, this.param1, this.param2, this.param3, this.param4, this.param5 };
        } else if (Strings.isNotBlank(this.param4)) {
            params = new String[] { this.param0, this.param1, this.param2, this.param3, this.param4 };
        } else if (Strings.isNotBlank(this.param3)) {
            params = new String[] { this.param0, this.param1, this.param2, this.param3 };
        } else if (Strings.isNotBlank(this.param2)) {
            params = new String[] { this.param0, this.param1, this.param2 };
        } else if (Strings.isNotBlank(this.param1)) {
            params = new String[] { this.param0, this.param1 };
        } else {
            params = new String[] { this.param0 };
        }
        return params;
    }

    public Long getProcessId() {
        return processId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }

    public void setActionTime(Date actionTime) {
        this.actionTime = actionTime;
    }

    public void setActionUserId(Long actionUserId) {
        this.actionUserId = actionUserId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setParam0(String param0) {
        this.param0 = param0;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }

    public void setParam5(String param5) {
        this.param5 = param5;
    }

    /**
     * A null or empty array changes nothing, and so does one longer than six because no case
     * matches. The cases fall through, so an array of length n sets param0 through param(n-1) and
     * the higher fields keep their old values.
     */
    public void setParams(String... params) {
        if (null != params && params.length > 0) {
            int i = params.length;
            switch (i) {
                case 6:
                    this.param5 = params[5];
                case 5:
                    this.param4 = params[4];
                case 4:
                    this.param3 = params[3];
                case 3:
                    this.param2 = params[2];
                case 2:
                    this.param1 = params[1];
                case 1: {
                    this.param0 = params[0];
                    // param0 最长保留84个字符，并截到最后一个逗号之前
                    if (this.param0.length() > 84) {
                        this.param0 = this.param0.substring(0, 84);
                        int k = this.param0.lastIndexOf(",");
                        if (k > 0) {
                            this.param0 = this.param0.substring(0, k);

                        }
                    }
                }
            }
        }
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    /**
     * Copies the stored fields, id included; desc and the cached display text are left as they
     * are, so text resolved before this call stays in use.
     */
    public void clone(ProcessLog processLog) {
        this.id = processLog.getId();
        this.processId = processLog.getProcessId();
        this.activityId = processLog.getActivityId();
        this.actionId = processLog.getActionId();
        this.actionUserId = processLog.getActionUserId();
        this.actionTime = processLog.getActionTime();
        this.param0 = processLog.getParam0();
        this.param1 = processLog.getParam1();
        this.param2 = processLog.getParam2();
        this.param3 = processLog.getParam3();
        this.param4 = processLog.getParam4();
        this.param5 = processLog.getParam5();
    }

    /**
     * Builds a new ProcessLog from the stored fields; desc and the cached display text are not
     * carried over.
     */
    public ProcessLog toProcessLog() {
        ProcessLog processLog = new ProcessLog();
        processLog.setId(this.id);
        processLog.setProcessId(this.processId);
        processLog.setActivityId(this.activityId);
        processLog.setActionId(this.actionId);
        processLog.setActionUserId(this.actionUserId);
        processLog.setActionTime(this.actionTime);
        processLog.setParam0(this.param0);
        processLog.setParam1(this.param1);
        processLog.setParam2(this.param2);
        processLog.setParam3(this.param3);
        processLog.setParam4(this.param4);
        processLog.setParam5(this.param5);
        return processLog;
    }
}
