/*
 * Gives trigger actions permissive defaults: each action is usable, needs no setup, lets
 * pre-processing continue, and reports true after summary submit. A subclass still has to supply
 * getId and execute, and overrides only the hooks it needs.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;

import java.util.Map;

/**
 * 流程处理基础action
 */
public abstract class FormTriggerAbstractBaseAction implements FormTriggerBaseAction {

	/**
	 * 是否可用，默认可用
	 */
	@Override
	public boolean canUse() {
		return true;
	}

	@Override
	public void init() {
	}

	/**
	 * 流程预处理
	 * @param param
	 * @param triggerBean
	 * @param actionBean
	 * @param event
	 * @return
	 */
	@Override
	public boolean preExecute(Map<String, Object> param, FormTriggerBean triggerBean, FormTriggerActionBean actionBean, TriggerTaskEvent event) {
		return true;
	}

	/**
	 * 流程处理后执行方法
	 */
	@Override
	public boolean afterColSummarySubmit(FormTriggerBean triggerBean, FormTriggerActionBean action,
			Map<String, Object> param) {
		return true;
	}

}
