/*
 * Historical process log entry as a persistent object, holding who did which action in which
 * process activity, plus up to six text parameters. Display strings for action name, type and
 * description are looked up lazily in the common resource bundle by keys built from actionId,
 * filled with the parameters, and cached in fields after the first lookup, so later changes to
 * actionId or parameters do not refresh them. clone and toProcessLog copy the stored fields from
 * and to a ProcessLog, leaving desc and the cached strings behind.
 */
package com.rentedex.ctp.common.po.processlog.his;

import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.po.ProcessLog;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.Date;

public class HisProcessLog extends BasePO implements Serializable {

    private static final long serialVersionUID = -1054352368858693364L;

    private String actionDesc;

    private String desc;

    private String actionName;

    /**
     * Numeric key from ProcessLogAction; most lookup keys end with it.
     */
    private Integer actionId;

    private Date actionTime;

    private String actionType;

    private Long actionUserId;

    private Long activityId;

    public Integer getActionId() {
        return actionId;
    }

    /**
     * Parameters start empty rather than null, so getParams has a non-null param0 unless a setter
     * stores null.
     */
    private String param0 = "";

    private String param1 = "";

    private String param2 = "";

    private String param3 = "";

    private String param4 = "";

    private String param5 = "";

    private Long processId;

    /**
     * Base name of the resource bundle used by all three lookups.
     */
    private final String resource_common_baseName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";

    public HisProcessLog() {
    }

    /**
     * Primitive ids are boxed by the setters; params follow the setParams rules, so more than six
     * are ignored entirely.
     */
    public HisProcessLog(long processId, long activityId, ProcessLogAction action, long actionUserId, String... params) {
        setProcessId(processId);
        setActivityId(activityId);
        setActionId(action.getKey());
        setActionUserId(actionUserId);
        setParams(params);
    }

    public String getActionName() {
        // Cached after the first lookup; the arguments come from getParams at that moment.
        if (this.actionName == null) {
            this.actionName = ResourceBundleUtil.getString(resource_common_baseName,
                    "processLog.action.name." + actionId, (Object[]) getParams());
        }
        return actionName;
    }

    public String getActionDesc() {
        // A non-blank desc overrides the built text and is never stored into actionDesc.
        if (Strings.isNotBlank(this.desc)) {
            return this.desc;
        }
        if (this.actionDesc == null) {
            // A commit without a first parameter describes nothing; this blank result is not
            // cached, so the check repeats on each call.
            if (actionId == ProcessLogAction.commit.getKey() && Strings.isBlank(this.param0)) {
                return "";
            }

            String[] params = getParams();
            if (actionId == ProcessLogAction.processEdoc.getKey()) {
                // When param0 is null, actionDesc stays null and null is returned.
                if (param0 != null) {
                    // param0 selects the message key, the rest are its arguments
                    String[] params2 = new String[params.length - 1];
                    for (int i = 0; i < params2.length; i++) {
                        params2[i] = params[i + 1];
                    }
                    // With params {"x", "7"} the key is processLog.action.edoc.x and the only
                    // argument is "7"; a lone param0 leaves an empty argument array.
                    this.actionDesc = ResourceBundleUtil.getString(resource_common_baseName,
                            "processLog.action.edoc." + param0, (Object[]) params2);
                }
            } else {
                this.actionDesc = ResourceBundleUtil.getString(resource_common_baseName,
                        "processLog.action." + actionId, (Object[]) params);
            }
        }
        return this.actionDesc;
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
        // Cached like actionName; this key takes no arguments.
        if (actionType == null) {
            actionType = ResourceBundleUtil.getString(resource_common_baseName,
                    "processLog.actionType." + actionId, new Object[0]);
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

    public String[] getParams() {
        // The array stops at the highest non-blank parameter and keeps blank ones below it: param0
        // "a", param1 "", param2 "b" gives {"a", "", "b"}. param0 is included even when blank.
        String[] params = null;
        if (Strings.isNotBlank(param5)) {
            params = new String[] { param0, param1, param2, param3, param4, param5 };
        } else if (Strings.isNotBlank(param4)) {
            params = new String[] { param0, param1, param2, param3, param4 };
        } else if (Strings.isNotBlank(param3)) {
            params = new String[] { param0, param1, param2, param3 };
        } else if (Strings.isNotBlank(param2)) {
            params = new String[] { param0, param1, param2 };
        } else if (Strings.isNotBlank(param1)) {
            params = new String[] { param0, param1 };
        } else {
            params = new String[] { param0 };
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

    public void setParams(String... params) {
        // Null or empty input leaves every parameter as it was; so does a length above six,
        // through the default branch.
        if (params == null || params.length <= 0) {
            return;
        }
        // intentional fall-through: fill from the highest given index down to param0
        switch (params.length) {
            case 6:
                param5 = params[5];
            case 5:
                param4 = params[4];
            case 4:
                param3 = params[3];
            case 3:
                param2 = params[2];
            case 2:
                param1 = params[1];
            case 1:
                // params[0] must be non-null for arrays of one to six, since its length is read
                // next.
                param0 = params[0];
                // cut param0 to 84 chars, then back to the last comma
                if (param0.length() > 84) {
                    // A 100-character value becomes its first 84 characters, then loses everything
                    // from the last comma among them onward; with no comma past the first
                    // character it stays at 84.
                    param0 = param0.substring(0, 84);
                    int index = param0.lastIndexOf(",");
                    if (index > 0) {
                        param0 = param0.substring(0, index);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setProcessId(Long processId) {
        this.processId = processId;
    }

    /**
     * Copies the stored fields of the given log, including its id; desc and display strings cached
     * earlier on this object are not touched.
     */
    public void clone(ProcessLog log) {
        this.id = log.getId();
        this.processId = log.getProcessId();
        this.activityId = log.getActivityId();
        this.actionId = log.getActionId();
        this.actionUserId = log.getActionUserId();
        this.actionTime = log.getActionTime();
        this.param0 = log.getParam0();
        this.param1 = log.getParam1();
        this.param2 = log.getParam2();
        this.param3 = log.getParam3();
        this.param4 = log.getParam4();
        this.param5 = log.getParam5();
    }

    /**
     * Builds a new ProcessLog with the same id and stored fields; desc is not carried over.
     */
    public ProcessLog toProcessLog() {
        ProcessLog log = new ProcessLog();
        log.setId(this.id);
        log.setProcessId(this.processId);
        log.setActivityId(this.activityId);
        log.setActionId(this.actionId);
        log.setActionUserId(this.actionUserId);
        log.setActionTime(this.actionTime);
        log.setParam0(this.param0);
        log.setParam1(this.param1);
        log.setParam2(this.param2);
        log.setParam3(this.param3);
        log.setParam4(this.param4);
        log.setParam5(this.param5);
        return log;

    }

}
