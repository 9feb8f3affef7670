/*
 * Builds the SELECT list of a form statistics report. Each header column becomes a form-member
 * expression, date-formatted where configured, and each shown data column becomes a statistics
 * aggregate; every item is followed by a quoted alias from its short title and a comma. refresh
 * assembles the text into sql, and getSQL cuts it at the last comma.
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FormReportSelectSQL extends ReportSQLBean {

	private static final long serialVersionUID = 6730913712699993875L;
	/**
	 * Reused buffer; refresh resets it before each build.
	 */
	protected StringBuilder sql = new StringBuilder(300);
	private static final String DOUBLEQUOTATION = "\"";

	public FormReportCfg formReportCfg;

	private DBHandle dBhHandle;

	/**
	 * Clears sql and rebuilds it, so each call leaves exactly one complete select list.
	 */
	public void refresh() {
		this.sql.setLength(0);
		this.sql.append("select ");
		this.sql.append(getReportHead(true));
		this.sql.append(getShowDataList());
	}

	public FormReportSelectSQL(FormReportCfg formReportCfg) {
		this.formReportCfg = formReportCfg;
		this.dBhHandle = this.formReportCfg.getDbHandle();
	}

	public void loadFrom(FormReportFromSQL fromSQL) {
	}

	@Override
	public String getSQL() {
		// Cuts everything from the last comma, the separator after the final alias, and adds a
		// space. This needs refresh to have written at least one column, since without a comma
		// lastIndexOf returns -1 and substring throws.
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
	 * A header date type wraps the column in the DBHandle date format; the start and modify date
	 * codes are then also wrapped by getFullFormatSql, after any date formatting.
	 */
	protected String getRortHeadSql(ColumnCfg columnCfg) {
		String sql = this.formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM_MEMBER, columnCfg);
		if (StringUtils.isNotEmpty(columnCfg.getDateType())) {
			ArrayList<Object> format = DataFormat.getDataFormat(columnCfg);
			sql = this.dBhHandle.getDateFormatSql(sql, format);
		}

		if (DataTypeEnums.startDate.getKey().equals(columnCfg.getCode()) || DataTypeEnums.modifyDate.getKey().equals(columnCfg.getCode())) {
			sql = dBhHandle.getFullFormatSql(sql);
		}

		return sql;
	}

	/**
	 * Uses two passes of MessageFormat: the first appends the comma to the pattern, giving " as
	 * {0}{1}{2},", and the second fills in the quotes and title, so title Qty yields ' as "Qty",'.
	 * With isSelect false only "," is returned.
	 */
	protected String getShortTitle(ColumnCfg columnCfg, Boolean isSelect) {
		String shortTitle = "";
		if (isSelect) {
			shortTitle = " as {0}{1}{2}";
		}
		return MessageFormat.format(MessageFormat.format("{0},", shortTitle), DOUBLEQUOTATION, columnCfg.getShortTitle(), DOUBLEQUOTATION);
	}

	private String getShowDataList() {
		StringBuilder showDataSql = new StringBuilder(60);
		// Only columns passed by filterShowDataList are selected, each through its ColumnSql
		// aggregate.
		for (ColumnCfg columnCfg : this.formReportCfg.getReportCfg().filterShowDataList()) {
			ColumnSql columnSql = ColumnSqlFactory.getColumnSql(columnCfg, formReportCfg);
			StatisticsColumn statisColumn = new StatisticsColumn(columnSql);
			showDataSql.append(statisColumn.getStatisticsSql());

			showDataSql.append(getShortTitle(columnCfg, Boolean.TRUE));
		}

		return showDataSql.toString();
	}

	private List<ColumnCfg> getHeadList() {
		return this.formReportCfg.getReportCfg().getReportHeadCfg().getHeadList();
	}

	/**
	 * No bind parameters are produced; all values are part of the select text.
	 */
	@Override
	public Object getParams() {
		return null;
	}
}
