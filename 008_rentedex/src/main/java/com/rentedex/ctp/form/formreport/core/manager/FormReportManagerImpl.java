/*
 * Adapts the generic report manager for form reports. Before generation it rewrites the report
 * configuration from the request params. After generation it appends two subtitles to the report:
 * the form name, when the first table is a form, and the statistics date.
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

public class FormReportManagerImpl extends ReportManagerImpl {
	
	/**
	 * Set through the setter below; afterCompletion reads it whenever the first table is a form,
	 * so it must be set before such a report completes.
	 */
	private FormCacheManager formCacheManager;
	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	@Override
	protected void preHandle(ReportCfg reportCfg, final Map params) throws BusinessException {
		//按params转换报表配置
		ReportUtils.convertReportCfg(reportCfg, params);
		// Runs after convertReportCfg, so the base handling sees the converted configuration.
		super.preHandle(reportCfg, params);
	}

	@Override
	protected void afterCompletion(ReportCfg reportCfg,final Map params,final Report report) throws BusinessException {
		// Base completion runs first, so these subtitles follow whatever it added.
		super.afterCompletion(reportCfg, params, report);
		
		// Only the first configured table is checked, and an empty table list makes get(0) throw.
		TableCfg tableCfg = (TableCfg)reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0);
		if(tableCfg!=null && tableCfg.isForm()){
			Map<String, String> mapFormName=new HashMap();
			// For a form table the table name holds the form id, so it must parse as a Long.
			String formName  =  formCacheManager.getForm(Long.valueOf(tableCfg.getName())).getFormName();
			mapFormName.put("formName",ResourceUtil.getString("report.queryReport.index_right.formName")+formName);
			report.getSubTitles().add(mapFormName);
		}
		
		// The date subtitle is added for every report, after the form name when both appear.
		Map<String, String> mapCurrentDate=new HashMap();
		mapCurrentDate.put("currentDate",ResourceUtil.getString("report.queryReport.index_right.statisticalDate")+DateUtil.currentDateDefaultString());
		report.getSubTitles().add(mapCurrentDate);
	}
}
