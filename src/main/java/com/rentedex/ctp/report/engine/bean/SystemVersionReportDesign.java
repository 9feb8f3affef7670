/*
 * Subclass adding only its own serialVersionUID; toXML names it for categories other than "edoc".
 */
package com.rentedex.ctp.report.engine.bean;

public class SystemVersionReportDesign extends SystemReportDesign{
	   private static final long serialVersionUID = -6898876789895642367L;

}
