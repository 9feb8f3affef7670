/*
 * Holds the state of one trigger action run: the constructor reads module, master data, form,
 * time-job flag, source type, triggering user, condition state and time-trigger sub-table rows out
 * of a parameter map, and the trigger and action beans are passed in beside it. Action code then
 * reads these through getters, appends the trigger records it produces to the shared records list
 * and, for time-triggered runs only, queues quartz data entries. The parameter map is copied into
 * a new map, so later changes to the caller's map do not reach getParam, though the values inside
 * are shared.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.vo.FormTriggerQuartzDataVo;
import com.rentedex.ctp.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class TriggerActionContext implements TriggerActionContextInterface {

    private int moduleType;
    private long moduleId;

    private FormDataMasterBean masterBean;

    /**
     * Stays false unless the parameter map carries ISTIMEJOB; it gates both addQuartzDataVo
     * methods.
     */
    private boolean isTime;

    /**
     * Defaults to NormalTrigger and is replaced only when SOURCE_TYPE is present in the
     * parameters.
     */
    private FormTriggerBean.TriggerSourceType sourceType = FormTriggerBean.TriggerSourceType.NormalTrigger;

    private FormTriggerBean triggerBean;
    private FormTriggerActionBean actionBean;

    private Map<String, Object> param;

    private FormBean formBean;

    /**
     * Starts with only the triggering user's id; the set is returned live, so callers can add more
     * receivers.
     */
    private Set<Long> errorReceivers;

    private FormTriggerBean.TriggerConditionState conditionState;

    /**
     * Returned without copying, so actions append their records directly to this list.
     */
    private List<FormTriggerRecord> records = new ArrayList<FormTriggerRecord>();

    private List<FormTriggerRecord> record4History;

    /**
     * Two entries from TriggerUtil: index 0 is the sub-table name, index 1 a Set<Long> of row ids.
     */
    private Object[] tableAndData4Date;

    private String conditionSubTableName;

    private FormTriggerEvent event;

    private String title;

    private List<FormDataMasterBean> targetMasterBeanList;

    /**
     * A set, so entries equal by FormTriggerQuartzDataVo's equals and hashCode are stored once.
     */
    private Set<FormTriggerQuartzDataVo> quartzDataVoList = new HashSet<FormTriggerQuartzDataVo>();

    public TriggerActionContext(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
        this.moduleType = ParamUtil.getInt(param, "MODULETYPE");
        this.moduleId = ParamUtil.getLong(param, "MODULEID");
        this.masterBean = (FormDataMasterBean) param.get("MASTER");
        this.formBean = (FormBean) param.get("FORMBEAN");
        this.param = new HashMap<String, Object>(param);
        this.event = event;
        // Without an event the form's name becomes the title, which needs a form bean under
        // FORMBEAN.
        this.title = event == null ? this.formBean.getFormName() : event.getTitle();
        Object isTimeJob = param.get("ISTIMEJOB");
        if (isTimeJob != null) {
            this.isTime = (Boolean) isTimeJob;
        }
        if (param.get("SOURCE_TYPE") != null) {
            this.sourceType = (FormTriggerBean.TriggerSourceType) param.get("SOURCE_TYPE");
        }
        // USERID is required: a missing entry throws NullPointerException and non-numeric text
        // throws NumberFormatException.
        Long receivers = Long.valueOf(param.get("USERID").toString());
        this.errorReceivers = new HashSet<Long>();
        if (receivers != null) {
            this.errorReceivers.add(receivers);
        }

        if (param.get("conditionState") != null) {
            conditionState = FormTriggerBean.TriggerConditionState.getEnumByKey(param.get("conditionState").toString());
        }

        this.actionBean = actionBean;
        this.triggerBean = triggerBean;
        // DateSubDataIds has the form table|id,id; for example "sub1|3,5" gives table sub1 and ids
        // {3, 5}, while a blank or "null" value gives an empty name and an empty set.
        this.tableAndData4Date = TriggerUtil.getSubDataIdAndTableName4TriggerDate((String) param.get("DateSubDataIds"));
        if (triggerBean != null) {
            this.conditionSubTableName = triggerBean.getConditionSubTableName();
        }
    }

    // 时间触发对应的子表名
    public String getDateSubTableName() {
        // Not null after construction, because the parsed array always has two entries; blank
        // input yields an empty name.
        return (String) this.tableAndData4Date[0];
    }

    @SuppressWarnings("unchecked")
    public Set<Long> getDateSubIds() {
        return (Set<Long>) this.tableAndData4Date[1];
    }

    public FormTriggerBean.TriggerSourceType getSourceType() {
        return sourceType;
    }

    @Override
    public FormDataMasterBean getMasterBean() {
        return masterBean;
    }

    public boolean isTime() {
        return isTime;
    }

    @Override
    public FormTriggerBean getTriggerBean() {
        return triggerBean;
    }

    @Override
    public FormTriggerActionBean getActionBean() {
        return actionBean;
    }

    /**
     * Both condition lookups dereference triggerBean, which the constructor allows to be null, so
     * they need a run built with a trigger bean.
     */
    public FormTriggerConditionBean getFormConditionBean() {
        return triggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
    }

    public FormTriggerConditionBean getDateConditionBean() {
        return triggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.date);
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public FormBean getFormBean() {
        return formBean;
    }

    public Set<Long> getErrorReceivers() {
        return errorReceivers;
    }

    @Override
    public List<FormTriggerRecord> getRecords() {
        return records;
    }

    public FormTriggerBean.TriggerConditionState getConditionState() {
        return conditionState;
    }

    public String getConfigValue() {
        return (String) actionBean.getParam(FormTriggerBean.ParamType.ConfigValue.getKey());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("MasterBeanId: ").append(masterBean.getId());
        sb.append("; triggerBean:").append(triggerBean.getId());
        sb.append("; ActionBeanType:").append(actionBean.getType());
        sb.append("; FormName:").append(formBean.getFormName());
        sb.append("; ConfigValue:").append(getConfigValue());

        return sb.toString();
    }

    // 历史数据
    public List<FormTriggerRecord> getRecord4History() {
        return record4History;
    }

    public void setRecord4History(List<FormTriggerRecord> record4History) {
        this.record4History = record4History;
    }

    public String getConditionSubTableName() {
        return conditionSubTableName;
    }

    public FormTriggerEvent getEvent() {
        return event;
    }

    public void setEvent(FormTriggerEvent event) {
        this.event = event;
    }

    public List<FormDataMasterBean> getTargetMasterBeanList() {
        return targetMasterBeanList;
    }

    public void setTargetMasterBeanList(List<FormDataMasterBean> targetMasterBeanList) {
        this.targetMasterBeanList = targetMasterBeanList;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Set<FormTriggerQuartzDataVo> getQuartzDataVoList() {
        return quartzDataVoList;
    }

    public void addQuartzDataVo(FormTriggerQuartzDataVo dataVo) {
        // Outside a time-triggered run the entry is dropped silently.
        if (this.isTime) {
            this.quartzDataVoList.add(dataVo);
        }
    }

    /**
     * Builds the queue entry from separate values and, like the overload, adds it only when the
     * run is time-triggered; the check comes first so no object is built otherwise.
     */
    public void addQuartzDataVo(int moduleType, long masterId, long formId, String rightStr, List<String> modifiedFields, boolean isAuto, long memberId, Locale locale) {
        if (!this.isTime) {
            return;
        }
        FormTriggerQuartzDataVo dataVo = new FormTriggerQuartzDataVo();
        dataVo.setModuleType(moduleType);
        dataVo.setMasterId(masterId);
        dataVo.setFormId(formId);
        dataVo.setRightStr(rightStr);
        dataVo.setModifiedFields(modifiedFields);
        dataVo.setAuto(isAuto);
        dataVo.setMemberId(memberId);
        dataVo.setLocale(locale);
        this.quartzDataVoList.add(dataVo);
    }
}
