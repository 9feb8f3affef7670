/*
 * Chart template for an online analysis report. It carries a result map set by the caller and a
 * table of localized labels built when the object is created. The labels and the key from
 * getResolveFunction are fixed per instance, and only result changes, through its setter.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *	在线分析报表
 */
public class OnlineAnalysisReportChartTemplete extends BaseSectionTemplete{

	private static final long serialVersionUID = 1L;
	/**
	 * Derived from the class name, so it is "onlineAnalysisReportChartTemplete". Renaming the
	 * class changes the key.
	 */
	public final static String resolveFunction = StringUtils.uncapitalize(OnlineAnalysisReportChartTemplete.class.getSimpleName());
	// 结果集
	private Map<String,Object> result;
	// 国际化
	private Map<String,String> i18n = new HashMap<String, String>(){
		// The map is an anonymous HashMap subclass filled by an instance initializer. Each
		// template looks up its labels through ResourceUtil once, at construction, not when
		// getI18n is called. getI18n hands out that same mutable map, so a caller's put changes it
		// for this instance.
		private static final long serialVersionUID = 1L;
		{
			put("nodata", ResourceUtil.getString("performanceReport.result.chart.nodata"));
			put("restore", ResourceUtil.getString("performanceReport.result.chart.restore"));
			put("saveAsImage", ResourceUtil.getString("performanceReport.result.chart.saveAsImage"));
			put("online", ResourceUtil.getString("performanceReport.onlineAnalysis.online"));
			put("deptonline", ResourceUtil.getString("performanceReport.onlineAnalysis.deptonline"));
			put("pctime", ResourceUtil.getString("performanceReport.onlineAnalysis.pctime"));
			put("mtime", ResourceUtil.getString("performanceReport.onlineAnalysis.mtime"));
			put("time", ResourceUtil.getString("performanceReport.onlineAnalysis.time"));
			put("times", ResourceUtil.getString("performanceReport.onlineAnalysis.times"));
			put("online", ResourceUtil.getString("performanceReport.onlineAnalysis.online"));
			put("deptonline", ResourceUtil.getString("performanceReport.onlineAnalysis.deptonline"));
			put("pctime", ResourceUtil.getString("performanceReport.onlineAnalysis.pctime"));
		}
	};

	public Map<String, Object> getResult() {
		return result;
	}

	public void setResult(Map<String, Object> result) {
		this.result = result;
	}

	public Map<String, String> getI18n() {
		return i18n;
	}
	
    public String getResolveFunction() {
        return resolveFunction;
    }
}
