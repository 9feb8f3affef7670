/*
 * Chart template for an online trend report. It holds a result map set by the caller and chart
 * labels, including the peak and avg entries, looked up through ResourceUtil when the instance is
 * built.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *	在线趋势报表
 */
public class OnlineTrendReportChartTemplete extends BaseSectionTemplete{

	private static final long serialVersionUID = 1L;
	/**
	 * Evaluates to "onlineTrendReportChartTemplete", the uncapitalized simple class name.
	 */
	public final static String resolveFunction = StringUtils.uncapitalize(OnlineTrendReportChartTemplete.class.getSimpleName());
	// 结果集
	private Map<String,Object> result;
	// 国际化
	private Map<String,String> i18n = new HashMap<String, String>(){
		// Anonymous HashMap subclass with an instance initializer. Its label strings are read once
		// per instance and stored, so an existing template keeps the text it got at construction.
		private static final long serialVersionUID = 1L;
		{
			put("nodata", ResourceUtil.getString("performanceReport.result.chart.nodata"));
			put("restore", ResourceUtil.getString("performanceReport.result.chart.restore"));
			put("saveAsImage", ResourceUtil.getString("performanceReport.result.chart.saveAsImage"));
			put("peak", ResourceUtil.getString("performanceReport.onlineTrend.peak"));
			put("avg", ResourceUtil.getString("performanceReport.onlineTrend.avg"));
		}
	};

	public void setResult(Map<String, Object> result) {
		this.result = result;
	}

	public Map<String, Object> getResult() {
		return result;
	}

	public Map<String, String> getI18n() {
		return i18n;
	}
	
    public String getResolveFunction() {
        return resolveFunction;
    }
}
