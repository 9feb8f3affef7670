/*
 * Assembles form report queries from per-clause ReportSQLBean builders. Each builder is created
 * with the FormReportCfg and refreshed, then its SQL is concatenated in clause order while its
 * parameter list is appended in the same order, keeping placeholders and values aligned. WHERE
 * must be refreshed before FROM receives its SQL, and GROUP BY is built from the already refreshed
 * select and order-by. getFormReportSQL returns six items: report SQL and params, total-count SQL
 * and params, and cross-count SQL and params, the last two null unless the report is a cross
 * report.
 */
package com.rentedex.ctp.form.formreport.data.manager;

import com.rentedex.ctp.form.formreport.data.bo.penetrateSql.FormReportPenFrom;
import com.rentedex.ctp.form.formreport.data.bo.penetrateSql.FormReportPenSelect;
import com.rentedex.ctp.form.formreport.data.bo.penetrateSql.FormReportPenWhere;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportFromSQL;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportGroupBySQL;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportOrderBySQL;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportSelectSQL;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportWhereSQL;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataFormat;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormReportSQLManagerImpl implements FormReportSQLManager {
	
	/**
	 * Wraps an inner "select count(*) as TOTAL ..." query as subquery report_list and counts its
	 * rows. With GROUP BY, the result is the number of groups: three groups give TOTAL 3.
	 */
	private static final String SQL_COUNT = "select count(report_list.TOTAL) as TOTAL from ({0})report_list";
	/**
	 * 获取表单统计报表的SQL
	 * @param formReportCfg
	 * @param params
	 * @return
	 */
	public Object[] getFormReportSQL(FormReportCfg formReportCfg, Map params){
		//组装select部分的 SQL
		FormReportSelectSQL selectSQL = new FormReportSelectSQL(formReportCfg);
		// refresh builds each clause's SQL and params, which getSQL and getParams later return to
		// the joining methods.
		selectSQL.refresh();
		FormReportWhereSQL whereSQL = new FormReportWhereSQL(formReportCfg,params);
		// formType comes from params, so params must not be null.
		whereSQL.setFormType(params.get("formType"));
		whereSQL.refresh();
		
		FormReportOrderBySQL orderBySQL = new FormReportOrderBySQL(formReportCfg);
		orderBySQL.refresh();
		
		// Derived from the select and order-by builders, which is why both are refreshed first.
		FormReportGroupBySQL groupBySQL = new FormReportGroupBySQL(selectSQL, orderBySQL);
		groupBySQL.refresh();
		
		FormReportFromSQL fromSQL = new FormReportFromSQL(formReportCfg);
		//FROM部分的组装需要用到WHERE部分
		fromSQL.setWhereSQL(whereSQL.getWhereSQL());
		fromSQL.setFormType(params.get("formType"));
		fromSQL.refresh();
		
		//报表SQL
		ReportSQLBean[] reportBeans = {selectSQL, fromSQL, whereSQL,
									  groupBySQL,orderBySQL};
		// Parameters are appended in select, from, where, group by, order by order, matching the
		// clause order of the SQL.
		Object[] reportSql = getWholeSQL(reportBeans);
		//获取总记录数SQL
		ReportSQLBean[] countBeans = {fromSQL, whereSQL, groupBySQL};
		// The count drops select and order-by: count(*) replaces the select list, and ordering
		// does not change a row count.
		Object[] countSql = getCountSQL(countBeans);
		//横向统计条数
		Object[] countCrossSql = new Object[2];
		if(formReportCfg.isAcrossReport()){
			//横向统计情况
			ColumnCfg columnCfg = formReportCfg.getReportCfg().getReportHeadCfg().getCrossColumnCfg();
			// For a date column, the tableCode.code expression is wrapped by the database-specific
			// DBHandle using DataFormat's part list, so the cross count groups by formatted dates.
			String columnSql = MessageFormat.format("{0}.{1}", columnCfg.getTableCode(),columnCfg.getCode());
			if(!StringUtil.checkNull(columnCfg.getDateType())){
				//日期类型需要格式化
				ArrayList<Object> format = DataFormat.getDataFormat(columnCfg);
				columnSql = formReportCfg.getDbHandle().getDateFormatSql(columnSql,format);
			}
			String acrossGroupBySql = MessageFormat.format("group by {0}", columnSql);
			// Uses only FROM and WHERE, then groups by the cross column, so the count is the
			// number of distinct cross-column values.
			ReportSQLBean[] countAcrossBeans = {fromSQL, whereSQL};
			countCrossSql = getAcrossCountSQL(countAcrossBeans, acrossGroupBySql);
		}	
		return new Object[]{reportSql[0],reportSql[1],countSql[0],countSql[1],
				countCrossSql[0],countCrossSql[1]};
	}
	/**
	 * 取得横向统计条数的SQL
	 * @param countAcrossBeans
	 * @param crossGroupBySql
	 * @return
	 */
	private Object[] getAcrossCountSQL(ReportSQLBean[] countAcrossBeans, String crossGroupBySql){
		// Same joining as getCountSQL, except that the cross GROUP BY is appended before the query
		// is wrapped in SQL_COUNT.
		StringBuilder sql = new StringBuilder("select count(*) as TOTAL");
		List sqlParams = new ArrayList<Object>();
		
		String beanSQL = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean : countAcrossBeans){
			beanSQL = reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			if(beanParam != null && beanParam instanceof List){
				sqlParams.addAll((List)beanParam);
			}
		}
		//加上统计的分组部分
		sql.append(crossGroupBySql);
		return new Object[]{MessageFormat.format(SQL_COUNT, sql.toString()),sqlParams};
	}
	
	/**
	 * 获取总计数SQL
	 * @param reportBeans
	 * @return
	 */
	private Object[] getCountSQL(ReportSQLBean[] reportBeans) {
		// Bean SQL is appended straight after "TOTAL" with no separator, so each bean's SQL must
		// supply its own leading space.
		StringBuilder sql = new StringBuilder("select count(*) as TOTAL");
		List sqlParams = new ArrayList<Object>();
		
		String beanSQL = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean : reportBeans){
			beanSQL = reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			if(beanParam != null && beanParam instanceof List){
				sqlParams.addAll((List)beanParam);
			}
		}
		return new Object[]{MessageFormat.format(SQL_COUNT, sql.toString()),sqlParams};
	}
	/**
	 * 组装SQL，生成SQL数组和SQL参数
	 * @param selBeans
	 * @return
	 */
	public Object[] getWholeSQL(ReportSQLBean[] selBeans) {
		// Skips beans with empty SQL, collects only List parameters, and leaves a trailing space
		// after each clause.
		StringBuilder sql = new StringBuilder();
		List sqlParams = new ArrayList<Object>();
		
		String beanSQL = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean : selBeans){
			beanSQL = reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			if(beanParam != null && beanParam instanceof List){
				sqlParams.addAll((List)beanParam);
			}
		}
		
		// The first element is the StringBuilder itself, while the count methods return a
		// formatted String.
		return new Object[]{sql, sqlParams};
	}
	/**
	 * Drill-down uses the penetrate select, where and from builders, with where refreshed before
	 * from, exactly as in getFormReportSQL.
	 */
	public Object[] getFormReportPenetrateSQL(FormReportCfg frc,Map params) {
		FormReportPenSelect select = new FormReportPenSelect(frc,params);
		select.refresh();
		FormReportPenWhere where = new FormReportPenWhere(frc,params);
		where.setFormType(params.get("formType"));
		where.refresh();
		FormReportPenFrom from = new FormReportPenFrom(frc);
		from.setWhereSQL(where.getWhereSQL());
		from.setFormType(params.get("formType"));
		from.refresh();
		ReportSQLBean[] reportBeans = {select, from, where};
		return getWholeSQL(reportBeans);
	}

}
