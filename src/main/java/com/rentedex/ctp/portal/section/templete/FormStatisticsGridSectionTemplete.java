/*
 * Carries the values for a statistics grid section: a report id, header, data and chart lists,
 * user-condition strings, a header count and three display strings. Every field is preset, so no
 * getter returns null before its setter is called. Each setter stores its argument unchanged, with
 * no validation or copying.
 */
package com.rentedex.ctp.portal.section.templete;

public class FormStatisticsGridSectionTemplete extends BaseSectionTemplete {

	private static final long serialVersionUID = -9223286392700173290L;
	public static final String RESOLVE_FUNCTION = "formStatisticsGridSectionTemplete";
	
	private String fromPortal="1";
	
	private String reportId="";
	
	/**
	 * Typed Object and preset to an empty String, so until setDataHeadList is called the getter
	 * yields "" rather than a list, and code reading it must check its type. The same holds for
	 * dataObjecList and chartList.
	 */
	private Object dataHeadList="";
	
	private Object dataObjecList="";
	
	private Object chartList="";
	
	private String hasUserCondition="";
	
	private String userCondition="";
	
	private String stateCon="";
	
	/**
	 * Stays 0 until set; nothing here ties it to the size of dataHeadList.
	 */
	private int headSize=0;
	
	private String scrolling="no";
	
	private String frameborder="0";
	
	/**
	 * Stored as text exactly as given, so a value such as 100% keeps its percent sign; nothing
	 * here converts it.
	 */
	private String height="100%";
	
	public String getResolveFunction() {
        return RESOLVE_FUNCTION;
    }

	/**
	 * @return the scrolling
	 */
	public String getScrolling() {
		return scrolling;
	}

	/**
	 * @param scrolling the scrolling to set
	 */
	public void setScrolling(String scrolling) {
		this.scrolling = scrolling;
	}

	/**
	 * @return the frameborder
	 */
	public String getFrameborder() {
		return frameborder;
	}

	/**
	 * @param frameborder the frameborder to set
	 */
	public void setFrameborder(String frameborder) {
		this.frameborder = frameborder;
	}

	/**
	 * @return the height
	 */
	public String getHeight() {
		return height;
	}

	/**
	 * @param height the height to set
	 */
	public void setHeight(String height) {
		this.height = height;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public Object getDataHeadList() {
		return dataHeadList;
	}

	public void setDataHeadList(Object dataHeadList) {
		this.dataHeadList = dataHeadList;
	}

	public Object getDataObjecList() {
		return dataObjecList;
	}

	public void setDataObjecList(Object dataObjecList) {
		this.dataObjecList = dataObjecList;
	}

	public Object getChartList() {
		return chartList;
	}

	public void setChartList(Object chartList) {
		this.chartList = chartList;
	}

	public String getHasUserCondition() {
		return hasUserCondition;
	}

	public void setHasUserCondition(String hasUserCondition) {
		this.hasUserCondition = hasUserCondition;
	}

	public String getUserCondition() {
		return userCondition;
	}

	public void setUserCondition(String userCondition) {
		this.userCondition = userCondition;
	}

	public String getStateCon() {
		return stateCon;
	}

	public void setStateCon(String stateCon) {
		this.stateCon = stateCon;
	}

	public int getHeadSize() {
		return headSize;
	}

	public void setHeadSize(int headSize) {
		this.headSize = headSize;
	}

	public String getFromPortal() {
		return fromPortal;
	}

	public void setFromPortal(String fromPortal) {
		this.fromPortal = fromPortal;
	}
}
