/*
 * Declares the contract for a body handler bound to one MainbodyType. A handler renders a content
 * bean for viewing, takes part in saving through before and after hooks and a boolean
 * save-or-update result, checks access rights on the bean, and maps the bean to an application
 * category.
 */
package com.rentedex.ctp.common.content.mainbody.handler;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;

public interface MainbodyHandler {

	public MainbodyType getType();

	public CtpContentAllBean handleContentView(CtpContentAllBean content) throws BusinessException;
	
	public boolean handleContentSaveOrUpdate(CtpContentAllBean content, boolean newBusiness, String formIds) throws BusinessException;

	public void beforeSaveContent(CtpContentAllBean content) throws BusinessException;

	public void afterSaveContent(CtpContentAllBean content) throws BusinessException;

	public boolean checkRight(CtpContentAllBean content) throws BusinessException;

	public ApplicationCategoryEnum getCategoryEnum(CtpContentAllBean content) throws BusinessException;

}
