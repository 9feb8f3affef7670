package com.rentedex.ctp.form.modules.engin.design.impl;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.modules.engin.design.FormDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;

import org.apache.log4j.Logger;

/**
 * Design manager for light forms. It prepares the FormBean to edit. The base-info page URL is an
 * empty string, and every other page URL is null.
 */
public class FormDesignManager4LightFormImpl implements FormDesignManager{
	private static final Logger LOGGER = Logger.getLogger(FormDesignManager4LightFormImpl.class);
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
			if(formBean==null){
				//修改的表单不存在！
				LOGGER.warn("修改的表单不存在！表单ID："+formId);
				throw new BusinessException("所修改表单不存在！");
			}else if(!formCacheManager.isFormOwner(formBean)){
				//无权限修改！
				LOGGER.warn(AppContext.currentUserName()+"试图修改无权限表单："+formBean.getFormName()+" "+formBean.getId());
				throw new BusinessException(ResourceUtil.getString("form.edit.noright"));
			}
			// Callers get a clone instead of the instance held by formCacheManager. This only
			// happens after the existence and ownership checks pass.
			formBean = (FormBean)formBean.clone();
		}
		// New and existing forms both leave here with edit flag 1.
		formBean.setEditFlag(1);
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
	public void setFormCacheManager(FormCacheManager formCacheManager) {this.formCacheManager = formCacheManager;}
}
