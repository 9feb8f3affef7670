package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.content.mainbody.handler.AbstractMainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;

/**
 * 表单格式正文：无流程数据的查看权限由表单的无流程应用绑定授权决定。
 */
public class FormMainbodyHandler extends AbstractMainbodyHandler {

	private FormCacheManager formCacheManager;

	@Override
	public MainbodyType getType() {
		return MainbodyType.FORM;
	}

	/** 当前用户在正文所属表单的任一无流程应用绑定授权范围内 */
	public boolean checkRight(CtpContentAllBean content) throws BusinessException {
		FormBean form = content.getContentTemplateId() == null ? null : formCacheManager.getForm(content.getContentTemplateId());
		return form != null && form.getBind() != null
				&& !form.getBind().getUnflowFormBindAuthByUserId(AppContext.currentUserId()).isEmpty();
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
}
