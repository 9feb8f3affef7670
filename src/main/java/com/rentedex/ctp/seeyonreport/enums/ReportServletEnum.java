/*
 * Holds two constant sets: service operation names and the HTTP methods POST and GET. A private
 * constructor prevents instances.
 */
package com.rentedex.ctp.seeyonreport.enums;

public class ReportServletEnum {
	private ReportServletEnum(){
		super();
	}

	public static enum ServiceType{
		SAVE,SELECT,SELECTCPT,DELETE,SAVECONNECTION,CREATEFOLDER,SAVEAUTHORITYDATASET,
		SHOWREPORT,CHECKUSER,CHECKINITENV,DELETEFOLDER,DELETECONNECTION,CREATEDEFAULTHY
	}

	public static enum MethodType{POST,GET}
}
