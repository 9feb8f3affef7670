/*
 * Builds the GROUP BY clause from the select builder's report-head columns plus any order-by group
 * fields. getSQL then appends each table code collected in the config that the clause doesn't yet
 * contain.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.formreport.utils.FormReportUtils;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;

import java.text.MessageFormat;
import java.util.List;

public class FormReportGroupBySQL extends ReportSQLBean{
	
	private static final long serialVersionUID = 4785267196514813590L;

	private FormReportSelectSQL selectSQL;
	
	private FormReportOrderBySQL orderBySQL;
	
	private FormReportCfg formReportCfg;
	
	public FormReportGroupBySQL(FormReportSelectSQL selectSQL,FormReportOrderBySQL orderBySQL){
		this.selectSQL = selectSQL;
		this.orderBySQL = orderBySQL;
		this.formReportCfg = selectSQL.formReportCfg;
	}
	/**
	 * Leaves selectSQL and formReportCfg null, so refresh and getSQL need the two-argument
	 * constructor.
	 */
	public FormReportGroupBySQL(){
	}
	
	public void refresh(){
		sql.append(" group by ");
		sql.append(selectSQL.getReportHead(false));
		if(orderBySQL != null) sql.append(this.orderBySQL.getGroupBySQL());
	}
	
	protected StringBuilder sql = new StringBuilder(100);
	
	@Override
	public String getSQL() {
		StringBuilder curSQL = new StringBuilder();
		curSQL.append(FormReportUtils.removeLastChar(sql.toString()));
		List<String> tableCode = formReportCfg.getTableCode();
		for (String tableName : tableCode) {
			// This is a plain substring test: a code that already appears anywhere in the clause,
			// even inside a longer name, is not added again.
			if(curSQL.indexOf(tableName)<0){
				curSQL.append(MessageFormat.format(",{0}",tableName)) ;
			}
		}
		return curSQL.toString();
	}

	@Override
	public Object getParams() {
		return null;
	}

}
