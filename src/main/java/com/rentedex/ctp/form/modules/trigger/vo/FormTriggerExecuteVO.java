/*
 * Carries one trigger event through execution, in one of two modes. The first constructor builds a
 * single-action run with isFillBack false. The second builds a fill-back run: it takes a list of
 * trigger configurations and flattens all their actions into actionBeans. Callers can count
 * failures with addErrorTimes. forceExecute marks the first time it is checked and, on later
 * checks, reports whether more than thirty minutes have passed since then.
 */
package com.rentedex.ctp.form.modules.trigger.vo;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Form触发事件数据执行vo
 **/

public class FormTriggerExecuteVO {

    /**
     * 事件类型
     */
    private FormTriggerEvent            event;
    /**
     * 事件配置bean
     */
    private FormTriggerBean             triggerBean;
    /**
     * 业务参数
     */
    private Map<String, Object>         param;
    /**
     * 动作配置bean（非回写时使用）
     */
    private FormTriggerActionBean       actionBean;
    /**
     * Form表单配置bean
     */
    private FormBean                    formBean;
    /**
     * 是否是回写
     */
    private boolean                     isFillBack;

    /**
     * 是否是回退数据
     */
    private boolean                     isRollBack;

    /**
     * 触发配置列表
     */
    private List<FormTriggerBean>       triggerBeans;
    /**
     * 所有触发配置的动作列表
     */
    private List<FormTriggerActionBean> actionBeans;
    /**
     * 错误次数
     */
    private int                         errorTimes;

    /**
     * 首次判断强制执行的时间
     */
    private Date                        date;

    /**
     * Single-action mode: isFillBack is false, and triggerBeans and actionBeans stay null.
     * toString reads actionBean in this mode, so it must not be null here.
     */
    public FormTriggerExecuteVO(FormTriggerEvent event, FormTriggerBean triggerBean, Map<String, Object> param,
            FormTriggerActionBean actionBean, FormBean formBean) {
        this.event = event;
        this.param = param;
        this.triggerBean = triggerBean;
        this.actionBean = actionBean;
        this.formBean = formBean;
        this.isFillBack = false;
    }

    /**
     * Fill-back mode: no single triggerBean or actionBean is set, and actionBeans is built from
     * the given triggers.
     */
    public FormTriggerExecuteVO(FormTriggerEvent event, Map<String, Object> param, List<FormTriggerBean> triggerBeans,
            FormBean formBean) {
        this.event = event;
        this.param = param;
        this.formBean = formBean;
        this.isFillBack = true;
        this.triggerBeans = triggerBeans;
        // Must run after triggerBeans is assigned, because addTriggerActionBeen reads that field
        // rather than taking a parameter.
        addTriggerActionBeen();
    }

    /**
     * Appends every action of every trigger into one list, in trigger order. If Strings.isNotEmpty
     * rejects triggerBeans, actionBeans stays null rather than becoming an empty list.
     */
    private void addTriggerActionBeen() {
        if (Strings.isNotEmpty(triggerBeans)) {
            actionBeans = new ArrayList<>();
            for (FormTriggerBean triggerBean : triggerBeans) {
                actionBeans.addAll(triggerBean.getActions());
            }
        }
    }

    /**
     * 强制执行判断（超过半小时则强制执行）
     */
    public boolean forceExecute() {
        // The first call only stamps the start time and returns false, so a caller's first check
        // never forces execution.
        if (null == date) {
            date = DateUtil.currentDate();
            return false;
        }
        Date c = DateUtil.currentDate();
        // Elapsed milliseconds since the first check. For example, 1,801,000 ms is more than
        // 1,800,000 (30 × 60 × 1000), so it returns true; exactly 1,800,000 returns false.
        long s = c.getTime() - date.getTime();
        return s > (30 * 60 * 1000) ? true : false;
    }

    /**
     * errorTimes starts at 0 and changes only here, because there is no setter.
     */
    public void addErrorTimes() {
        errorTimes++;
    }

    @Override
    public String toString() {
        // Fill-back runs print the fixed label 回写 instead of reading actionBean, which the
        // fill-back constructor leaves null.
        return this.event.toString() + " 动作:" + (this.isFillBack ? "回写" : (this.actionBean.getId() + this.actionBean.getName()));
    }

    public FormTriggerActionBean getActionBean() {
        return actionBean;
    }

    public void setActionBean(FormTriggerActionBean actionBean) {
        this.actionBean = actionBean;
    }

    public FormTriggerEvent getEvent() {
        return event;
    }

    public void setEvent(FormTriggerEvent event) {
        this.event = event;
    }

    public FormTriggerBean getTriggerBean() {
        return triggerBean;
    }

    public void setTriggerBean(FormTriggerBean triggerBean) {
        this.triggerBean = triggerBean;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    public boolean isFillBack() {
        return isFillBack;
    }

    public void setFillBack(boolean fillBack) {
        this.isFillBack = fillBack;
    }

    public List<FormTriggerBean> getTriggerBeans() {
        return triggerBeans;
    }

    public void setTriggerBeans(List<FormTriggerBean> triggerBeans) {
        this.triggerBeans = triggerBeans;
    }

    public FormBean getFormBean() {
        return formBean;
    }

    public void setFormBean(FormBean formBean) {
        this.formBean = formBean;
    }

    public int getErrorTimes() {
        return errorTimes;
    }

    public List<FormTriggerActionBean> getActionBeans() {
        return actionBeans;
    }

    public boolean isRollBack() {
        return isRollBack;
    }

    public void setRollBack(boolean rollBack) {
        isRollBack = rollBack;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Setting null makes the next forceExecute call restart the thirty-minute window.
     */
    public void setDate(Date date) {
        this.date = date;
    }

}
