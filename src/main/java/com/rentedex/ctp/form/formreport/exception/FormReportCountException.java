/*
 * SimpleReportException subclass adding no state; its constructors forward either nothing, an i18n
 * key plus format arguments, or a plain message unchanged to the parent.
 */
package com.rentedex.ctp.form.formreport.exception;

import com.rentedex.ctp.report.exception.SimpleReportException;

/**
 * 表单引用次数超出最大限制
 *
 */
public class FormReportCountException   extends SimpleReportException{
	
	/**
	 * 序列化号
	 */
	private static final long serialVersionUID = 2200890134975226104L;
	 
	public FormReportCountException(){
	        super();
	 }
	 
	public FormReportCountException(String i18nKey, Object ...i18nArgs) {
		super(i18nKey, i18nArgs);
	}
	
	public FormReportCountException(String message) {
		super(message);
	}
}
