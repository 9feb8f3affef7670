/*
 * Gives custom trigger actions a base in which every hook passes by default: canUse, preExecute
 * and afterColSummarySubmit each return true, so a subclass overrides only the hook it needs.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;

import java.util.Map;

/**
 * 自定义触发事件基础Action，自定义触发事件类需要继承该类
 */
public abstract class FormTriggerCustomBaseAction implements  FormTriggerBaseAction {

    /**
     * 如果需要定义表单相关的处理在FormTriggerCustomDesignManager中重写canUse4FormType
     * @return 始终返回true
     */
    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public boolean preExecute(Map<String, Object> param, FormTriggerBean triggerBean,
                              FormTriggerActionBean actionBean, TriggerTaskEvent event) {
        // Ignores param, triggerBean, actionBean and event, so no check on them is made before the
        // action runs.
        return true;
    }

    /**
     * 协同提交后的回调，默认返回true
     *
     * @param triggerBean
     * @param actionBean
     * @param param
     */
    @Override
    public boolean afterColSummarySubmit(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        return true;
    }
}
