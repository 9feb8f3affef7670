/*
 * Implements the form design contract for light forms, where only getEditFormBean does real work.
 * For id -1 it builds a fresh bean for the current user. For any other id it fetches the form from
 * formCacheManager, checks that the form exists and that the current user owns it, then clones it.
 * The page URL getters return fixed values, and the editing-session, module-lookup and status
 * methods all throw. formCacheManager arrives through the setter and must be set before
 * getEditFormBean is called with an id other than -1, or that call throws NullPointerException.
 */
package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.modules.engin.design.FormModuleDesignManager;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import com.rentedex.ctp.form.service.FormCacheManager;

import org.apache.log4j.Logger;

/**
 * Design manager for light forms. It prepares the FormBean to edit. The base-info page URL is an
 * empty string, and every other page URL is null.
 */
public class FormDesignManager4LightFormImpl implements FormDesignManager{
	/**
	 * Used only for the two warnings that getEditFormBean logs just before it throws.
	 */
	private static final Logger LOGGER = Logger.getLogger(FormDesignManager4LightFormImpl.class);
	/**
	 * Gives access to existing forms and the owner check; only the non -1 branch of
	 * getEditFormBean reads it, and it stays null until setFormCacheManager runs.
	 */
	private FormCacheManager formCacheManager;
	@Override
	public FormBean getEditFormBean(Long formId) throws BusinessException,CloneNotSupportedException {
		FormBean formBean = null;
		// formId is unboxed for this comparison, so it must not be null.
		if(formId==-1){
			//formId为-1时新建表单基本信息
			formBean = new FormBean();
			formBean.setNewId();
			long userId = AppContext.currentUserId();
			formBean.setOwnerId(userId);
			formBean.setCreatorId(userId);
			// A new form starts in state 0, with the current user as both owner and creator.
			formBean.setState(0);
		}else{
			//判断是否有权限编辑
			formBean = formCacheManager.getForm(formId);
			// A null from the cache means no such form. It is logged with the requested id and
			// reported as a BusinessException, so the caller gets a message instead of a later
			// NullPointerException on formBean.
			if(formBean==null){
				//修改的表单不存在！
				LOGGER.warn("修改的表单不存在！表单ID："+formId);
				throw new BusinessException("所修改表单不存在！");
			}else if(!formCacheManager.isFormOwner(formBean)){
				//无权限修改！
				LOGGER.warn(AppContext.currentUserName()+"试图修改无权限表单："+formBean.getFormName()+" "+formBean.getId());
				// The failure is logged with the current user's name plus the form name and id,
				// but the exception carries only the localized text for the key form.edit.noright.
				throw new BusinessException(ResourceUtil.getString("form.edit.noright"));
			}
			// Callers get a clone instead of the instance held by formCacheManager. This only
			// happens after the existence and ownership checks pass.
			formBean = (FormBean)formBean.clone();
		}
		// New and existing forms both leave here with edit flag 1.
		formBean.setEditFlag(1);
		// Worked example: getEditFormBean(-1L) returns a new bean in state 0 with edit flag 1. For
		// an owned cached form, getEditFormBean(42L) returns a clone with edit flag 1; the flag is
		// set on the clone, not on the cached instance.
		return formBean;
	}
	@Override
	public String getDesignBaseInfoPageURL() throws BusinessException {
		return "";
	}
	@Override
	public String getDesignAuthPageURL() throws BusinessException {
		return null;
	}
	@Override
	public String getQueryDesignPageURL() throws BusinessException {
		return null;
	}
	@Override
	public String getReportDesignPageURL() throws BusinessException {
		return null;
	}
	@Override
	public String getBindDesignPageURL() throws BusinessException {
		return null;
	}
	@Override
	public String getTriggerDesignPageURL() throws BusinessException {
		return null;
	}
	@Override
	public String getFormListPageURL() throws BusinessException {
		return null;
	}
	// 编辑中的表单由formManager的formDesignManager保存，轻表单只取表单与页面
	@Override
	public void init() throws BusinessException {
		// Each method from here down to the setter throws UnsupportedOperationException whose
		// message is the method name. So this manager cannot hold an editing session, list or look
		// up module managers, or report form status or trigger and relation existence.
		throw new UnsupportedOperationException("init");
	}
	@Override
	public String getDesignUrl(String id) {
		throw new UnsupportedOperationException("getDesignUrl");
	}
	@Override
	public List<FormModuleDesignManager> get() {
		// The four get overloads share the message "get", so only the stack trace shows which
		// overload was called.
		throw new UnsupportedOperationException("get");
	}
	@Override
	public List<FormModuleDesignManager> get(int appEnum) {
		throw new UnsupportedOperationException("get");
	}
	@Override
	public List<FormModuleDesignManager> get(Enums.FormType formType) {
		throw new UnsupportedOperationException("get");
	}
	@Override
	public FormModuleDesignManager get(String id) {
		throw new UnsupportedOperationException("get");
	}
	@Override
	public String getSaveAllRedirectURL(FormBean formBean) {
		throw new UnsupportedOperationException("getSaveAllRedirectURL");
	}
	@Override
	public FormBean addEditForm(FormBean fb) {
		throw new UnsupportedOperationException("addEditForm");
	}
	@Override
	public FormBean getEditingForm(boolean ignoreNoExist) {
		throw new UnsupportedOperationException("getEditingForm");
	}
	@Override
	public FormBean getEditingForm(boolean ignoreNoExist, Long formBeanId) {
		throw new UnsupportedOperationException("getEditingForm");
	}
	@Override
	public void saveEditingForm(FormBean formBean) {
		throw new UnsupportedOperationException("saveEditingForm");
	}
	@Override
	public void removeEditForm(boolean ignoreNotFind) {
		throw new UnsupportedOperationException("removeEditForm");
	}
	@Override
	public void removeEditForm(boolean ignoreNotFind, Long formId) {
		throw new UnsupportedOperationException("removeEditForm");
	}
	@Override
	public void removeEditForm(boolean ignoreNotFind, Long userId, boolean flag) {
		throw new UnsupportedOperationException("removeEditForm");
	}
	@Override
	public boolean checkFormIsEdit(Long formBeanId) {
		throw new UnsupportedOperationException("checkFormIsEdit");
	}
	@Override
	public Long getEditFormMember(Long formBeanId) {
		throw new UnsupportedOperationException("getEditFormMember");
	}
	@Override
	public boolean editFormEmpty() {
		throw new UnsupportedOperationException("editFormEmpty");
	}
	@Override
	public boolean formCanUse(long formId) {
		throw new UnsupportedOperationException("formCanUse");
	}
	@Override
	public boolean formStop(long formId) {
		throw new UnsupportedOperationException("formStop");
	}
	@Override
	public boolean triggerOrActionExist(String formId, String tag, String collDataBase, String taskType, String actionBusinessType) {
		throw new UnsupportedOperationException("triggerOrActionExist");
	}
	@Override
	public boolean relationExist(String tag) {
		throw new UnsupportedOperationException("relationExist");
	}
	/**
	 * formCacheManager is assigned only here.
	 */
	public void setFormCacheManager(FormCacheManager formCacheManager) {this.formCacheManager = formCacheManager;}
}
