/*
 * Assembles parameterised report SQL from separate clause builders. The select, where, order-by,
 * group-by and from beans are each configured and refreshed, then their SQL fragments are joined
 * in clause order while their List parameters are gathered in the same order. getFormReportSQL
 * yields the main query, a row-count query that wraps the grouped query in SQL_COUNT and, for
 * cross reports, a second count grouped by the cross column. getFormReportPenetrateSQL yields a
 * drill-through query made only of select, from and where. A builder that reads another builder's
 * output must be refreshed after that builder.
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

/**
 * 表单统计SQL
 */
public class FormReportSQLManagerImpl implements FormReportSQLManager {
	
	/**
	 * 统计总条数
	 */
	private final static  String  SQL_COUNT = "select count(report_list.TOTAL) as TOTAL from ({0})report_list";

	/**
	 * Returns six entries: main SQL and its params, count SQL and its params, then cross count SQL
	 * and its params. The last two stay null when the report is not a cross report.
	 */
	@Override
	public Object[] getFormReportSQL(FormReportCfg formReportCfg, Map params) {
		/**
		 * 查询
		 */
		FormReportSelectSQL formReportSelectSQL = new FormReportSelectSQL(formReportCfg);
		formReportSelectSQL.refresh();
		
		/**
		 * 查询条件
		 */
		FormReportWhereSQL  formReportWhereSQL = new FormReportWhereSQL(formReportCfg, params);
		formReportWhereSQL.setFormType(params.get("formType"));
		// The from builder below is given getWhereSQL() from this bean, so this refresh must come
		// before it.
		formReportWhereSQL.refresh();
		
		
		/**
		 * 排序
		 */
		FormReportOrderBySQL formReportOrderBySQL = new FormReportOrderBySQL(formReportCfg);
		formReportOrderBySQL.refresh();
		
		/**
		 * 分组
		 */
		FormReportGroupBySQL formReportGroupBySQL = new FormReportGroupBySQL(formReportSelectSQL,formReportOrderBySQL);
		// The group-by builder is built from the select and order-by beans, so it is refreshed
		// after both of them.
		formReportGroupBySQL.refresh();
		

		/**
		 * 表关联
		 */
		FormReportFromSQL formReportFromSQL = new FormReportFromSQL(formReportCfg);
		formReportFromSQL.setWhereSQL(formReportWhereSQL.getWhereSQL());
		formReportFromSQL.setFormType(params.get("formType"));
		formReportFromSQL.refresh();

		/**
		 * 获取完整SQL
		 */
		ReportSQLBean[] reportBeans = new ReportSQLBean[]{formReportSelectSQL,formReportFromSQL,formReportWhereSQL,formReportGroupBySQL,formReportOrderBySQL};
		// Fragment order here is the clause order of the final statement, and parameter order
		// follows it, so placeholders and values stay aligned.
		Object[] reportSql = this.getWholeSQL(reportBeans);
		
		/**
		 * 获取总条数 SQL
		 */
		ReportSQLBean[] countBeans = new ReportSQLBean[]{formReportFromSQL,formReportWhereSQL,formReportGroupBySQL};
		// The count leaves out select and order-by: the inner grouped query yields one row per
		// group and SQL_COUNT counts those rows, e.g. three groups give TOTAL 3.
		Object[] countSql = this.getCountSQL(countBeans);
		
		/**
		 * 交叉时，总条数查询
		 */
		Object[] countCrossSql = new Object[2];
		if(formReportCfg.isAcrossReport()){
			ColumnCfg columnCfg = formReportCfg.getReportCfg().getReportHeadCfg().getCrossColumnCfg();
			// The cross column is addressed as tableCode.code, e.g. table t1 and code field0005
			// give t1.field0005. A date-typed column is wrapped by the database-specific date
			// format, so grouping happens on the formatted value.
			String columnSql = MessageFormat.format("{0}.{1}", columnCfg.getTableCode(),columnCfg.getCode());
			if(!StringUtil.checkNull(columnCfg.getDateType())){
	          	ArrayList<Object> format = DataFormat.getDataFormat(columnCfg);
	        	 columnSql = formReportCfg.getDbHandle().getDateFormatSql(columnSql, format);
	        }
			String acrossGroupBySql = MessageFormat.format("group by {0}", columnSql);
			
			ReportSQLBean[] countAcrossBeans = new ReportSQLBean[]{formReportFromSQL,formReportWhereSQL};
			// Group-by and order-by beans are left out. Grouping only by the cross column makes
			// the count equal the number of distinct cross values among the filtered rows.
			Object[] across = this.getAcrossCountSQL(countAcrossBeans,acrossGroupBySql);
			countCrossSql[0] =  across[0];
			countCrossSql[1] = across[1];
		}
		
		return new Object[]{
				reportSql[0],
				reportSql[1],
				countSql[0],
				countSql[1],
				countCrossSql[0],
				countCrossSql[1]
				};
	}

	
	/**
	 * 交叉下的总条数
	 * @param countAcrossBeans
	 * @param crossGroupBySql
	 * @return
	 */
	private Object[] getAcrossCountSQL(ReportSQLBean[] countAcrossBeans,String crossGroupBySql){
		// The cross group-by text is appended after the from and where fragments, and the whole
		// statement then becomes the inner query of SQL_COUNT.
		StringBuilder sql  = new StringBuilder("select count(*) as TOTAL");
		List sqlParams  = new ArrayList();
		String beanSQL  = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean:countAcrossBeans){
			beanSQL =  reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			/**
			 * 拼接SQL
			 */
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			
			/**
			 * 拼接参数
			 */
			if(beanParam != null && beanParam instanceof List){
				// Only List parameters are merged; a parameter of any other type is ignored.
				sqlParams.addAll((List)beanParam);
			}
		}
		/**
		 * 交叉分组条件
		 */
		sql.append(crossGroupBySql);
		/**
		 * 拼接查询总条数
		 */
		String countSql = MessageFormat.format(SQL_COUNT, sql.toString());
		return new Object[]{countSql,sqlParams};
	}
	
	/**
	 * 获取总条数查询条件
	 * @param reportBeans
	 * @return
	 */
	private Object[] getCountSQL(ReportSQLBean[] reportBeans){
		
		// Same assembly as the cross count but with no extra grouping, so the caller's group-by
		// bean decides what one counted row is.
		StringBuilder sql  = new StringBuilder("select count(*) as TOTAL");
		List sqlParams  = new ArrayList();
		String beanSQL  = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean:reportBeans){
			beanSQL =  reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			//拼接SQL
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			//拼接参数
			if(beanParam != null && beanParam instanceof List){
				sqlParams.addAll((List)beanParam);
			}
		}
		String countSql = MessageFormat.format(SQL_COUNT, sql.toString());
		return new Object[]{countSql,sqlParams};
	}

	/**
	 * 获取SQL
	 * @param selBeans
	 * @return
	 */
	@Override
	public Object[] getWholeSQL(ReportSQLBean[] selBeans){
		
		// Empty fragments are skipped and each kept fragment gets a trailing space. Element 0 of
		// the result is the StringBuilder itself, not a String.
		StringBuilder sql  = new StringBuilder();
		List sqlParams  = new ArrayList();
		String beanSQL  = null;
		Object beanParam = null;
		for(ReportSQLBean reportSQLBean:selBeans){
			beanSQL =  reportSQLBean.getSQL();
			beanParam = reportSQLBean.getParams();
			//拼接SQL
			if(StringUtils.isNotEmpty(beanSQL)){
				sql.append(beanSQL).append(" ");
			}
			//拼接参数
			if(beanParam != null && beanParam instanceof List){
				sqlParams.addAll((List)beanParam);
			}
		}
		return new Object[]{sql,sqlParams};
	}
	
	/**
	 * 穿透数据SQL
	 * @param formReportCfg
	 * @param params
	 * @return
	 */
	@Override
	public Object[] getFormReportPenetrateSQL(FormReportCfg formReportCfg, Map params) {
		/**
		 * 查询
		 */
		FormReportPenSelect formReportSelectSQL = new FormReportPenSelect(formReportCfg, params);
		formReportSelectSQL.refresh();
		
		/**
		 * 查询条件
		 */
		FormReportPenWhere  formReportWhereSQL = new FormReportPenWhere(formReportCfg, params);
		formReportWhereSQL.setFormType(params.get("formType"));
		formReportWhereSQL.refresh();

		/**
		 * 表关联
		 */
		FormReportPenFrom formReportFromSQL = new FormReportPenFrom(formReportCfg);
		formReportFromSQL.setWhereSQL(formReportWhereSQL.getWhereSQL());
		formReportFromSQL.setFormType(params.get("formType"));
		formReportFromSQL.refresh();

		/**
		 * 获取完整SQL
		 */
		ReportSQLBean[] reportBeans = new ReportSQLBean[]{formReportSelectSQL,formReportFromSQL,formReportWhereSQL};
		// The drill-through statement has only select, from and where clauses, in that order, with
		// parameters in the same order.
		Object[] reportSql = this.getWholeSQL(reportBeans);
		return reportSql;
	}

	
}
