package com.rentedex.ctp.common.datarelation.po.json;

/**
 * A chart of a form statistics data relation (in FormStatConfigs): which chart of which
 * report is shown.
 */
public class FormStatChartItem {

	private Long reportId;
	private String chartId;
	private String chartName;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getChartId() {
		return chartId;
	}

	public void setChartId(String chartId) {
		this.chartId = chartId;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}
}
