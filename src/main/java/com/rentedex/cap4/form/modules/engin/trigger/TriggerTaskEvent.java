/*
 * Adds to FormTriggerEventObject getters for state, module type and ID, form name, master and user
 * IDs, condition state, source type, extended attributes, creation time, title and group ID.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.ctp.form.modules.trigger.FormTriggerEventObject;

import java.util.Date;

public interface TriggerTaskEvent extends FormTriggerEventObject {
    public Integer getState();

    public Integer getModuleType();

    public Long getModuleId();

    public String getFormName();

    public Long getMasterId();

    public Long getUserId();

    public String getConditionState();

    public String getSourceType();

    public String getExtendAttr();

    public Date getCreateTime();

    public String getTitle();

    public Long getGroupId();
}
