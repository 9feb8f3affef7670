/*
 * Gives every MainbodyHandler method except getType a permissive default, so a concrete handler
 * overrides only what it needs. Save or update and the rights check return true, viewing returns
 * the bean unchanged, the before and after save hooks do nothing, and no application category is
 * reported.
 */
package com.rentedex.ctp.common.content.mainbody.handler;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;

public abstract class AbstractMainbodyHandler implements MainbodyHandler {

	@Override
	public boolean handleContentSaveOrUpdate(CtpContentAllBean content, boolean newBusiness, String formIds) throws BusinessException {
		return true;
	}
	
	@Override
	public CtpContentAllBean handleContentView(CtpContentAllBean content) throws BusinessException {
		return content;
	}
	@Override
	public void beforeSaveContent(CtpContentAllBean content) throws BusinessException {
	}

	@Override
	public void afterSaveContent(CtpContentAllBean content) throws BusinessException {
	}

	@Override
	public boolean checkRight(CtpContentAllBean content) throws BusinessException {
		return true;
	}

	@Override
	public ApplicationCategoryEnum getCategoryEnum(CtpContentAllBean content) throws BusinessException {
		return null;
	}

}
