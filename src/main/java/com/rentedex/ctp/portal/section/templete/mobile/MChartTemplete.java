/*
 * Mobile chart section template: a subject, a more-link flag, a chart type and one ChartData
 * holding the report's id, name, chart content and current date, all as strings. It resolves to
 * RESOLVE_FUNCTION, which other code can read as a constant instead of repeating the literal.
 */
package com.rentedex.ctp.portal.section.templete.mobile;

import com.rentedex.ctp.portal.section.templete.BaseSectionTemplete;
import com.rentedex.ctp.util.ObjectToXMLBase;

import java.io.Serializable;

public class MChartTemplete extends BaseSectionTemplete {

	private static final long serialVersionUID = 5383526982911133816L;
	public static final String RESOLVE_FUNCTION = "mChartTemplete";

	private String subject;
	/**
	 * No default, unlike moreLink, so it reads null until set.
	 */
	private String hasMore;
	private String chartType;

	@Override
	public String getResolveFunction() {
		return RESOLVE_FUNCTION;
	}

	/**
	 * Flag kept as the string "true" or "false" rather than a boolean; it starts as "false".
	 */
	private String moreLink = "false"; // true, false
	private ChartData chartData;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getHasMore() {
		return hasMore;
	}

	public void setHasMore(String hasMore) {
		this.hasMore = hasMore;
	}

	public ChartData getChartData() {
		return chartData;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public String getMoreLink() {
		return moreLink;
	}

	public void setMoreLink(String moreLink) {
		this.moreLink = moreLink;
	}

	/**
	 * An inner (non-static) class, so each instance must be created through an MChartTemplete, as
	 * in template.new ChartData(), and keeps a hidden reference to that template.
	 */
	public class ChartData extends ObjectToXMLBase implements Serializable {

		private static final long serialVersionUID = 5079482660033917307L;
		private String reportID;
		private String reportName;
		private String formChart;
		private String currentDate;

		public String getReportID() {
			return reportID;
		}

		public void setReportID(String reportID) {
			this.reportID = reportID;
		}

		public String getReportName() {
			return reportName;
		}

		public void setReportName(String reportName) {
			this.reportName = reportName;
		}

		public String getFormChart() {
			return formChart;
		}

		public void setFormChart(String formChart) {
			this.formChart = formChart;
		}

		public String getCurrentDate() {
			return currentDate;
		}

		public void setCurrentDate(String currentDate) {
			this.currentDate = currentDate;
		}
	}

}
