/*
 * Declares assembly of form report SQL: report and count queries from a FormReportCfg and params,
 * bean joining, and the drill-down query.
 */
package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;

import java.util.Map;

public interface FormReportSQLManager {
	Object[] getFormReportSQL(FormReportCfg formReportCfg, Map params);
	public Object[] getWholeSQL(ReportSQLBean[] selBeans);
	public Object[] getFormReportPenetrateSQL(FormReportCfg frc,Map params);
}
