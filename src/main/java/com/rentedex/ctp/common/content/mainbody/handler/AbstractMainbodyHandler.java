/*
 * Supplies default hooks for content handlers: handleContentSaveOrUpdate returns true, and the
 * view, before-save and after-save hooks do nothing, so a subclass overrides only the steps its
 * content type needs.
 */
package com.rentedex.ctp.common.content.mainbody.handler;

import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;

public abstract class AbstractMainbodyHandler implements MainbodyHandler {
	
	@Override
	public boolean handleContentSaveOrUpdate(CtpContentAllBean mainData) throws BusinessException {
		return true;
	}
	
	@Override
	public void handleContentView(CtpContentAllBean mainData) throws BusinessException {
	}
	
    @Override
    public void beforeSaveContent(CtpContentAllBean content) throws BusinessException {
    }
    
    @Override
    public void afterSaveContent(CtpContentAllBean content) throws BusinessException {
    }
    
}
