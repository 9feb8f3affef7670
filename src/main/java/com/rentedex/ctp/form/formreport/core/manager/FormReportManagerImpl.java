/*
 * Extends the generic report manager with two hooks for form-based reports. preHandle rewrites the
 * report configuration from the query parameters through ReportUtils before the parent runs.
 * afterCompletion lets the parent finish, then appends subtitles: a form-name line when the first
 * table is a form, looked up through the injected formCacheManager, and a statistical-date line.
 */
package com.rentedex.ctp.form.formreport.core.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.core.manager.ReportManagerImpl;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.TableCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 表单统计报表处理类
 *
 */
public class FormReportManagerImpl extends ReportManagerImpl {

	private FormCacheManager formCacheManager;
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	/**
	 * 预处理报表配置，按查询参数转换后交由父类处理
	 */
	@Override
	protected void preHandle(ReportCfg reportCfg, Map params)
			throws BusinessException {
		// Conversion happens before super.preHandle, so the parent only ever sees the converted
		// configuration.
		ReportUtils.convertReportCfg(reportCfg,params);
		super.preHandle(reportCfg, params);
	}

	@Override
	protected void afterCompletion(ReportCfg reportCfg, Map params, Report report) throws BusinessException {
		// The parent runs first, so the subtitles below come after any the parent adds.
		super.afterCompletion(reportCfg, params, report);
		
		// Only the first table is checked, which requires the table list to be non-empty.
		TableCfg tableCfg = reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0);
		if (tableCfg!=null&&tableCfg.isForm()) {
			Map<String,String> mapFormName = new HashMap<String, String>();
			// For form tables the table name is parsed as the form id.
			String formName = formCacheManager.getForm(Long.valueOf(tableCfg.getName())).getFormName();
			mapFormName.put("formName", ResourceUtil.getString("report.queryReport.index_right.formName") + formName);
			report.getSubTitles().add(mapFormName);
		}
		
		// The date subtitle is added whether or not the source is a form.
		Map<String,String> mapCurrentDate = new HashMap<String, String>();
		mapCurrentDate.put("currentDate",ResourceUtil.getString("report.queryReport.index_right.statisticalDate") + DateUtil.currentDateDefaultString());
		report.getSubTitles().add(mapCurrentDate);
	}
}
