/*
 * Holds, as a mutable bean, whether one sub-process trigger fired, along with its display name,
 * condition title, template name, sender, a force flag and a people list. Instances are the values
 * of CPMatchResultVO's sub-process map, and each accessor reads or writes one field without
 * checks.
 */
package com.rentedex.ctp.workflow.vo;

import java.util.List;

public class SubProcessMatchResultVO {

    
    private String id = null;
    private String subProcessTempleteName = null;
    private String subProcessSender = null;
    private boolean  triggerResult = false;
    private String triggerResultName = null;
    /**
     * Defaults to an empty string while the other String fields start null, so on a new object
     * only this title can be concatenated or measured without a null check.
     */
    private String triggerConditionTitle = "";
    private boolean isForce = false;
    /**
     * Starts null and is kept by reference by setPeoples.
     */
    private List<User> peoples;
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
