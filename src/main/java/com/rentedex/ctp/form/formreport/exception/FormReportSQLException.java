/*
 * SimpleReportException subclass with no behaviour of its own; constructors hand an empty call, an
 * i18n key with arguments, or a message to the parent.
 */
package com.rentedex.ctp.form.formreport.exception;

import com.rentedex.ctp.report.exception.SimpleReportException;

public class FormReportSQLException extends SimpleReportException{

	/**
	 * 序列化号
	 */
	private static final long serialVersionUID = 4863277961812003233L;
	
	public FormReportSQLException(){
	        super();
	 }
	 
	public FormReportSQLException(String i18nKey, Object ...i18nArgs) {
		super(i18nKey, i18nArgs);
	}
	
	public FormReportSQLException(String message) {
		super(message);
	}
}
