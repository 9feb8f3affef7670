/*
 * Subclass adding only its own serialVersionUID; toXML names it for category "edoc".
 */
package com.rentedex.ctp.report.engine.bean;

public class SystemUserReportDesign extends SystemReportDesign{
	   private static final long serialVersionUID = -1003473522530585702L;

}
