/*
 * Bundles the inputs an expression element is given: the expression text, the form it is evaluated
 * against, a second form bean and a query or report id. The constructors fill progressively more
 * of these. Any field a constructor leaves out stays null, so code receiving an instance built
 * from the one-argument constructor must not assume a form is present.
 */
package com.rentedex.ctp.form.modules.engin.formula.base;

import com.rentedex.ctp.form.bean.FormBean;

public class ElementParamVO {
	private String exp ;
	private FormBean formBean ;
	private FormBean oFormBean ;	 
 	private String queryOrReportId;

	public ElementParamVO()
	{
		
	}
	
	public ElementParamVO(String exp)
	{
		this.exp = exp ;
	}
	
	public ElementParamVO(String exp, FormBean formBean)
	{
		this.exp = exp ;
		this.formBean = formBean ;
	}
	
	public ElementParamVO(String exp, FormBean formBean, String queryOrReportId)
	{
		this.exp = exp ;
		this.formBean = formBean ;
		this.queryOrReportId = queryOrReportId ;
	}
	
	public ElementParamVO(String exp, FormBean formBean, FormBean oFormBean, String queryOrReportId)
	{
		this.exp = exp ;
		this.formBean = formBean ;
		this.oFormBean = oFormBean;
		this.queryOrReportId = queryOrReportId ;
	}
	
	public String getExp() {
		return exp;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public FormBean getFormBean() {
		return formBean;
	}

	public void setFormBean(FormBean formBean) {
		this.formBean = formBean;
	}

	public FormBean getoFormBean() {
		return oFormBean;
	}

	public void setoFormBean(FormBean oFormBean) {
		this.oFormBean = oFormBean;
	}

	public String getQueryOrReportId() {
		return queryOrReportId;
	}

	public void setQueryOrReportId(String queryOrReportId) {
		this.queryOrReportId = queryOrReportId;
	} 
	
	
}
