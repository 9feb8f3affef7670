package com.rentedex.ctp.form.service;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.content.mainbody.handler.AbstractMainbodyHandler;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.util.FormUtil;

/**
 * 表单格式正文：无流程数据的查看权限由表单的无流程应用绑定授权决定。
 * 查看/新建时把正文的表单数据（contentDataId 行；新建正文没有数据时为一条新数据）连同权限（rightId 的最后一个 视图.权限 的权限）放入会话缓存，
 * 主表字段值作为 REST 改变字段信息返回；保存正文时把缓存中的这条数据写入表单表。正文 HTML 的生成（表单引擎的渲染）不在此做。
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

	@Override
	public void handleContentView(CtpContentAllBean content) throws BusinessException {
		FormBean form = content.getContentTemplateId() == null ? null : formCacheManager.getForm(content.getContentTemplateId());
		if (form == null) {
			throw new BusinessException("no form of the content: " + content.getContentTemplateId());
		}
		String rightId = content.getRightId() == null ? "" : content.getRightId().replaceAll(".*[._]", "");
		FormAuthViewBean auth = rightId.matches("-?\\d+") ? form.getAuthViewBeanById(Long.valueOf(rightId)) : null;
		FormDataMasterBean data;
		if (content.getStatus() == MainbodyStatus.STATUS_RESPONSE_NEW && content.getContentDataId() == null) {
			data = FormDataMasterBean.newInstance(form, auth);
			content.setContentDataId(data.getId());
		} else {
			try {
				data = content.getContentDataId() == null ? null : formManager().getDataMasterBeanById(content.getContentDataId(), form, null);
			} catch (java.sql.SQLException e) {
				throw new BusinessException(e);
			}
			if (data == null) {
				throw new BusinessException("no form data " + content.getContentDataId() + " of the form " + form.getId());
			}
		}
		if (auth != null) {
			data.putExtraAttr("viewRight", auth);
		}
		formManager().putSessioMasterDataBean(form, data, true, false);
		for (FormFieldBean field : form.getMasterTableBean().getFields()) {
			FormUtil.putRestChangeFieldInfo(field, field.getName(), data.getFieldValue(field.getName()));
		}
	}

	/** 缓存中有正文的表单数据时，把它写入表单表 */
	@Override
	public boolean handleContentSaveOrUpdate(CtpContentAllBean content) throws BusinessException {
		FormDataMasterBean data = content.getContentDataId() == null ? null : formManager().getSessioMasterDataBean(content.getContentDataId());
		if (data != null) {
			try {
				((com.rentedex.ctp.form.modules.engin.base.formData.FormDataManager) AppContext.getBean("formDataManager")).insertOrUpdateMasterData(data);
			} catch (java.sql.SQLException e) {
				throw new BusinessException(e);
			}
		}
		return true;
	}

	private static FormManager formManager() {
		return (FormManager) AppContext.getBean("formManager");
	}

	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}
}
