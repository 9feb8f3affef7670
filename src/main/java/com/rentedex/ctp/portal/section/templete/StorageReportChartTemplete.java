/*
 * Chart template for a storage analysis report. It carries a result map set by the caller and a
 * per-instance label map covering the chart actions and the doc, email, blog and unitaver entries.
 */
package com.rentedex.ctp.portal.section.templete;

import com.rentedex.ctp.common.i18n.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 *	存储分析报表
 */
public class StorageReportChartTemplete extends BaseSectionTemplete{

	private static final long serialVersionUID = 1L;
	/**
	 * Evaluates to "storageReportChartTemplete". The key follows the class name, so a rename
	 * changes what getResolveFunction returns.
	 */
	public final static String resolveFunction = StringUtils.uncapitalize(StorageReportChartTemplete.class.getSimpleName());
	// 结果集
	private Map<String,Object> result;
	// 国际化
	private Map<String,String> i18n = new HashMap<String, String>(){
		// The anonymous subclass's initializer fetches the labels through ResourceUtil, so each
		// new template does seven lookups. getI18n returns this live map, so a caller's put
		// changes it for this instance.
		private static final long serialVersionUID = 1L;
		{
			put("nodata", ResourceUtil.getString("performanceReport.result.chart.nodata"));
			put("restore", ResourceUtil.getString("performanceReport.result.chart.restore"));
			put("saveAsImage", ResourceUtil.getString("performanceReport.result.chart.saveAsImage"));
			put("doc", ResourceUtil.getString("performanceReport.storageReport.doc"));
			put("email", ResourceUtil.getString("performanceReport.storageReport.email"));
			put("blog", ResourceUtil.getString("performanceReport.storageReport.blog"));
			put("unitaver", ResourceUtil.getString("performanceReport.storageReport.unitaver"));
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
