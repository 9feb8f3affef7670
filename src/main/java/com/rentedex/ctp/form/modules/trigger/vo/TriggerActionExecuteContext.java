/*
 * Holds the state for executing one trigger action. The constructor fixes the fill-back rows, the
 * trigger context and the target form. Callers fill in the source subtable, the source rows, all
 * form data and the target master and sub records later through setters, so any of these may still
 * be null when read. getSourceSubDataBean takes the first source row as the row to act on.
 */
package com.rentedex.ctp.form.modules.trigger.vo;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.util.Strings;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 参数
 */
public class TriggerActionExecuteContext implements Serializable{
    /**
     * Rows to fill back, one map per row. This list has no setter, so it is fixed at construction.
     */
    private   List<Map<String, Object>>       fillBack;
    /**
     * 是否重回数据
     */
    private boolean isWithHolding;
    /**
     * 触发配置处理上下文
     */
    private TriggerActionContext context;
    /**
     * 来源子表
     */
    private FormTableBean            sourceSubTableBean;
    /**
     * 来源子表数据(主要存触发所在的数据行)
     */
    private List<FormDataSubBean>    sourceSubDataList;
    /**
     * 所有数据
     */
    private Map<String, Object> allFormData;
    /**
     * 目标Form配置bean
     */
    private FormBean                   toFormBean;
    /**
     * Target master record; it is null until setTargetFormMasterBean is called.
     */
    private FormDataMasterBean         targetFormMasterBean;
    /**
     * Target subtable definition; it is null until its setter is called.
     */
    private FormTableBean targerSubTableBean;
    /**
     * Single target subtable row paired with targerSubTableBean; it is null until set.
     */
    private FormDataSubBean targerSubData;

    /**
     * Only fillBack, context and toFormBean are set here. isWithHolding stays false until
     * setWithHolding is called.
     */
    public TriggerActionExecuteContext(List<Map<String, Object>> fillBackList, TriggerActionContext triggerContext, FormBean formBean) {
        this.fillBack = fillBackList;
        this.context = triggerContext;
        this.toFormBean = formBean;
    }

    /**
     * Returns only the first source row. It returns null when Strings.isNotEmpty rejects the list,
     * for example when the list was never set, so callers must check for null.
     */
    public FormDataSubBean getSourceSubDataBean(){
        if(Strings.isNotEmpty(sourceSubDataList)){
            return sourceSubDataList.get(0);
        }
        return null;
    }

    public List<Map<String, Object>> getFillBack() {
        return fillBack;
    }

    public boolean isWithHolding() {
        return isWithHolding;
    }

    public void setWithHolding(boolean isWithHolding) {
        this.isWithHolding = isWithHolding;
    }

    public TriggerActionContext getContext() {
        return context;
    }

    public void setContext(TriggerActionContext context) {
        this.context = context;
    }

    public FormTableBean getSourceSubTableBean() {
        return sourceSubTableBean;
    }

    public void setSourceSubTableBean(FormTableBean sourceSubTableBean) {
        this.sourceSubTableBean = sourceSubTableBean;
    }

    public List<FormDataSubBean> getSourceSubDataList() {
        return sourceSubDataList;
    }

    public void setSourceSubDataList(List<FormDataSubBean> sourceSubDataList) {
        this.sourceSubDataList = sourceSubDataList;
    }

    public FormBean getToFormBean() {
        return toFormBean;
    }

    public void setToFormBean(FormBean toFormBean) {
        this.toFormBean = toFormBean;
    }

    public FormDataMasterBean getTargetFormMasterBean() {
        return targetFormMasterBean;
    }

    public void setTargetFormMasterBean(FormDataMasterBean targetFormMasterBean) {
        this.targetFormMasterBean = targetFormMasterBean;
    }

    public FormTableBean getTargerSubTableBean() {
        return targerSubTableBean;
    }

    public void setTargerSubTableBean(FormTableBean targerSubTableBean) {
        this.targerSubTableBean = targerSubTableBean;
    }

    public FormDataSubBean getTargerSubData() {
        return targerSubData;
    }

    public void setTargerSubData(FormDataSubBean targerSubData) {
        this.targerSubData = targerSubData;
    }

    public Map<String, Object> getAllFormData() {
        return allFormData;
    }

    public void setAllFormData(Map<String, Object> allFormData) {
        this.allFormData = allFormData;
    }
}
