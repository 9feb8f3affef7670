/*
 * Describes a trigger action type at design time: its id, display and i18n names, sort value, and
 * availability by plugin and form type. It also gives the config page and trigger type, and says
 * how its action beans are read from XML or a request map, written back to XML, cloned, validated
 * and rebased during business redirects. getActionTypeManager links this design description to the
 * runtime FormTriggerActionTypeManagerInterface that executes the action.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

import org.dom4j.Element;

public interface FormTriggerActionDesignInterface {
	String getId();

	String getName();

	String geti18nName();

	Integer getSort();

	boolean needHighFormPlugin();

	boolean canUse();

	boolean canUse4FormType(Enums.FormType formtype);

	String getActionTypeManagerName();

	FormTriggerBean.TriggerType getConfigTriggerType();

	String getConfigPageURL();

	boolean getStandardFlag();

	boolean hasSettingPage();

	FormTriggerActionTypeManagerInterface getActionTypeManager();

	FormTriggerActionBean getActionFromXML(Element aelement,FormTriggerBean triggerBean) throws BusinessException;

	/**
	 * aSpace and needFormula are passed to the XML writer; the base class hands both unchanged to
	 * formApi4Cap3.
	 */
	String getActionXMLFromActionBean(FormTriggerActionBean actionBean,int aSpace, boolean needFormula) throws BusinessException;

	FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException;

	Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException;

	FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean) throws CloneNotSupportedException;

	/**
	 * In the base class, the two-argument form calls this one with the old bean's trigger.
	 */
	FormTriggerActionBean clone(FormTriggerActionBean newActionBean,FormTriggerActionBean oldActionBean,FormTriggerBean triggerBean) throws CloneNotSupportedException;

	String validateFormTriggerActionField(String fieldName,String newInputType, FormTriggerActionBean actionBean,
			FormTriggerBean triggerBean, FormBean fb) throws BusinessException;

	List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean oldTrigger, FormBean oldFormBean) throws BusinessException;

	void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean oldTrigger, FormBean oldFormBean,
			Map<String, Object> mapping) throws BusinessException;

	boolean needSortExecute();

	/**
	 * The form the action writes to; the base class returns 0 when no form id is found.
	 */
	Long getTargetFormId(FormTriggerActionBean actionBean);

}
