/*
 * Read-only view of one trigger action run. It bundles the form, its master data record, the
 * trigger and action definitions, the call parameters, module type and ID, a config value, sets of
 * IDs, record and history lists, a title and a log operation type.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.po.CAP4FormTriggerRecord;
import com.rentedex.cap4.form.util.Enums;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface TriggerActionContext {

    public FormBean getFormBean();

    public FormDataMasterBean getMasterBean();

    public FormTriggerBean getTriggerBean();

    public FormTriggerActionBean getActionBean();

    public Map<String, Object> getParam();

    public int getModuleType();

    public long getModuleId();

    public String getConfigValue();

    public Set<Long> getDateSubIds();

    public List<CAP4FormTriggerRecord> getRecords();

    public List<CAP4FormTriggerRecord> getRecord4History();

    public Set<Long> getErrorReceivers();

    public String getTitle();

    public Enums.CapLogType getLogOperateType();
}
