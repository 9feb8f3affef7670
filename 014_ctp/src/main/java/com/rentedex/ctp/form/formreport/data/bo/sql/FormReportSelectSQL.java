/*
 * Builds the select list of a form report query. Each head column is emitted with a quoted alias,
 * followed by each shown data column as a statistics expression with its alias. refresh() appends
 * to a shared builder, so it should run once per instance before getSQL(), which cuts everything
 * from the last comma on.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSqlFactory;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.StatisticsColumn;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.format.DataFormat;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.util.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FormReportSelectSQL extends ReportSQLBean {

	private static final long		serialVersionUID	= 6730913712699993875L;
	/**
	 * Filled only by refresh(). Each column fragment ends in a comma, so a second refresh would
	 * append a second copy of the list.
	 */
	protected StringBuilder				sql					= new StringBuilder(300);
	private static final String		DOUBLEQUOTATION		= "\"";
	public FormReportCfg			formReportCfg;

	private DBHandle				dBhHandle;

	public void refresh() {
		sql.append("select ");
		sql.append(getReportHead(true));
		sql.append(getShowDataList());
	}

	public void loadFrom(FormReportFromSQL fromSQL) {

		fromSQL.getClass();
	}

	public FormReportSelectSQL(FormReportCfg formReportCfg) {
		this.formReportCfg = formReportCfg;
		this.dBhHandle=this.formReportCfg.getDbHandle();
	}

	@Override
	public String getSQL() {
		// Needs at least one column after "select ": with no comma, lastIndexOf returns -1 and
		// substring throws. For example, "select a as "A",b as "B"," becomes "select a as "A",b as
		// "B" ".
		return sql.substring(0, sql.lastIndexOf(",")).concat(" ");
	}

	String getReportHead(boolean isSelect) {
		StringBuilder reportHeadSql = new StringBuilder();
		for (ColumnCfg columnCfg : getHeadList()) {
			
			reportHeadSql.append(getRortHeadSql(columnCfg));
			reportHeadSql.append(getShortTitle(columnCfg, isSelect));
		}
		return reportHeadSql.toString();
	}
	
	/**
	 * Starts from the member-select column. A date type wraps it in the DB handle's date format,
	 * and start or modify dates are then wrapped again in the full format, so both wrappers can
	 * apply.
	 */
	protected String getRortHeadSql(ColumnCfg columnCfg){
		String sql = formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM_MEMBER,
				columnCfg);
		if (!StringUtil.checkNull(columnCfg.getDateType())) {
			ArrayList<Object> format = DataFormat.getDataFormat(columnCfg);
			sql = dBhHandle.getDateFormatSql(sql, format);
		}
		if (DataTypeEnums.startDate.getKey().equals(columnCfg.getCode())
				|| DataTypeEnums.modifyDate.getKey().equals(
						columnCfg.getCode())) {
			sql = dBhHandle.getFullFormatSql(sql);
		}
		
		return sql;
	}

	/**
	 * The first format only appends a comma, because the alias pattern is passed as an argument
	 * and is not parsed. The second format fills in the quotes and title, giving ' as "Total",'
	 * for the title Total, or just ',' when isSelect is false.
	 */
	protected String getShortTitle(ColumnCfg columnCfg, Boolean isSelect) {
		String shortTitle = "";
		if (isSelect) {
			shortTitle = " as {0}{1}{2}";
		}
		return MessageFormat.format(MessageFormat.format("{0},", shortTitle), DOUBLEQUOTATION, columnCfg.getShortTitle(),
				DOUBLEQUOTATION);
	}

	@Override
	public Object getParams() {
		return null;
	}

	/**
	 * Walks the report config's filtered show-data list. Each column's SQL comes from
	 * ColumnSqlFactory, is wrapped in a StatisticsColumn and always gets a quoted alias.
	 */
	private String getShowDataList() {
		StringBuilder showDataSql = new StringBuilder(60);
		for (ColumnCfg columnCfg : formReportCfg.getReportCfg().filterShowDataList()) {
			ColumnSql columnSql = ColumnSqlFactory.getColumnSql(columnCfg, formReportCfg);
			StatisticsColumn statisColumn = new StatisticsColumn(columnSql);
			showDataSql.append(statisColumn.getStatisticsSql());
			showDataSql.append(getShortTitle(columnCfg, true));
		}
		return showDataSql.toString();
	}

	private List<ColumnCfg> getHeadList() {
		return formReportCfg.getReportCfg().getReportHeadCfg().getHeadList();
	}

}
