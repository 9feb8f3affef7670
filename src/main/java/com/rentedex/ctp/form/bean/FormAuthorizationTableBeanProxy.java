/*
 * Wraps a FormAuthorizationTableBean that it builds itself and forwards each setter to that inner
 * bean, so callers fill the wrapped object through the proxy.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.po.BasePO;

public class FormAuthorizationTableBeanProxy extends BasePO {
	
	private static final long serialVersionUID = 1L;
	
	private FormAuthorizationTableBean authorizationTableBean;
	
	public FormAuthorizationTableBeanProxy(String tableName, boolean allowAdd, boolean allowDelete) {
		this.authorizationTableBean = new FormAuthorizationTableBean(tableName, allowAdd, allowDelete);
	}
	
	/**
	 * Writes the id to both the proxy and the wrapped bean, so the two report the same id.
	 */
	public void setId(Long id) {
		super.setId(id);
		this.authorizationTableBean.setId(id);
	}
	
	public void setTableName(String tableName) {
		this.authorizationTableBean.setTableName(tableName);
	}
	
	public void setAllowAdd(boolean allowAdd) {
		this.authorizationTableBean.setAllowAdd(allowAdd);
	}
	
	public void setAllowDelete(boolean allowDelete) {
		this.authorizationTableBean.setAllowDelete(allowDelete);
	}

	public FormAuthorizationTableBean getAuthorizationTableBean() {
		return authorizationTableBean;
	}

	/**
	 * Changes which bean later setters forward to; the new bean keeps its own id and does not take
	 * the proxy's.
	 */
	public void setAuthorizationTableBean(
			FormAuthorizationTableBean authorizationTableBean) {
		this.authorizationTableBean = authorizationTableBean;
	}
	
	

}
