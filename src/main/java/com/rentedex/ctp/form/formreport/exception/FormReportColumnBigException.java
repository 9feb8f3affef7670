/*
 * SimpleReportException subclass whose three constructors pass nothing, an i18n key with format
 * arguments, or a plain message straight to the parent.
 */
package com.rentedex.ctp.form.formreport.exception;

import com.rentedex.ctp.report.exception.SimpleReportException;

public class FormReportColumnBigException extends SimpleReportException {

	/**
	 * 序列化号
	 */
	private static final long serialVersionUID = 1337930315262849137L;
	 
	public FormReportColumnBigException(){
	        super();
	 }
	 
	public FormReportColumnBigException(String i18nKey, Object ...i18nArgs) {
		super(i18nKey, i18nArgs);
	}
	
	public FormReportColumnBigException(String message) {
		super(message);
	}
}
