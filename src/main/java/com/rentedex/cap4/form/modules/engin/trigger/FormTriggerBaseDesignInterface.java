package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessDataBean;
import com.rentedex.cap4.form.modules.importandexport.BusinessRedirectDataBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Map;

/**
 * @Description: 流程处理基本设计器Action接口
 */
public interface FormTriggerBaseDesignInterface {

	/**
	 * 返回类型
	 */
	String getId();

	/**
	 * 流程处理名称
	 * @return
	 */
	String getName();

	/**
	 * 流程处理排序
	 *
	 * @return
	 */
	Integer getSort();

	/**
	 * 是否可用
	 *
	 * @return
	 */
	boolean canUse();

	/**
	 * 是否可用于fromType,默认true
	 *
	 * @param formType
	 * @return
	 */
	boolean canUse4FormType(Enums.FormType formType);

	/**
	 * 是否可用于fromType,默认true
	 *
	 * @param sourceType
	 * @param targetType
	 * @return
	 */
	boolean canUse4FormType(Enums.FormType sourceType, Enums.FormType targetType);

	/**
	 * 是否自定义trigger
	 *
	 * @return
	 */
	boolean isCustomTrigger();

	/**
	 * 从MAp加载Bean
	 *
	 * @param triggerBean
	 * @param map
	 * @return
	 * @throws BusinessException
	 */
	FormTriggerActionBean getActionFromMap(FormTriggerBean triggerBean, Map<String, String> map) throws BusinessException;

	/**
	 * 获取流程处理的VO对象
	 *
	 * @param actionBean
	 * @return
	 */
	Map<String, Object> getParamFromAction(FormTriggerBean triggerBean, FormTriggerActionBean actionBean) throws BusinessException;

	/**
	 * 验证actionBean内容，验证通过返回null，否则返回结果字符串
	 *
	 * @param fromForm
	 * @param transferFieldName
	 * @param actionBean
	 * @return
	 */
	String checkFieldInActionSet(FormBean fromForm, String transferFieldName, FormTriggerActionBean actionBean) throws BusinessException;

	/**
	 * 从JSON串初始化bean，用于复制
	 *
	 * @param actionBean
	 * @param jsonMap
	 * @throws BusinessException
	 */
	void initializeActionBean(FormTriggerActionBean actionBean, Map<String, Object> jsonMap,
			BusinessDataBean businessDataBean) throws BusinessException;

	/**
	 * 转换到JsonObject
	 * @param actionBean
	 * @param businessDataBean
	 * @param forRecord
	 * @return
	 */
	Map<String, Object> toJsonObject(FormTriggerActionBean actionBean, BusinessDataBean businessDataBean,
			boolean forRecord);

	/**
	 * 重定向ActionBean配置，用于复制
	 *
	 * @param actionBean
	 * @param businessRedirectDataBean
	 * @throws BusinessException
	 */
	void redirectActionBean(FormTriggerActionBean actionBean,
			BusinessRedirectDataBean businessRedirectDataBean, Map<String, String> valueShareMap)
			throws BusinessException;

	/**
	 * 更新重定向数据到流程处理
	 *
	 * @param actionBean
	 * @param redirectMap
	 * @throws BusinessException
	 */
	void updateRedirectAction(FormTriggerActionBean actionBean, Map<String, Object> redirectMap) throws BusinessException;

}
