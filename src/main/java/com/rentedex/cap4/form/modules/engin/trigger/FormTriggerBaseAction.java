package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * 流程处理基础action，各自映射的action类需要实现该接口
 */
public interface FormTriggerBaseAction {

	/**
	 * 返回类型
	 */
	String getId();

	/**
	 * 是否可用
	 */
	boolean canUse();

	/**
	 * 初始化
	 */
	void init();

	/**
	 * 流程预处理，返回是否可继续向下执行
	 */
	boolean preExecute(Map<String, Object> param, FormTriggerBean triggerBean, FormTriggerActionBean actionBean, TriggerTaskEvent event);

	/**
	 * 流程处理execute执行方法
	 */
	void execute(TriggerActionContext context) throws BusinessException;

	/**
	 * 流程处理后执行方法
	 */
	boolean afterColSummarySubmit(FormTriggerBean triggerBean, FormTriggerActionBean action, Map<String, Object> param);

}
