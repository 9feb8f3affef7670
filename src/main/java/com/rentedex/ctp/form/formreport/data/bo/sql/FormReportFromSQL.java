/*
 * Builds the FROM clause of a form report query in sqlFrom, starting with " from " and the master
 * table. refresh() appends joins in a fixed order: sub tables, enum item tables, enum change-log
 * subqueries, an optional plan join, and the org-member table. Sub tables are taken from the where
 * text and from the report config together. setWhereSQL() and setFormType() must be called before
 * refresh(). The change-log joins add bind values to sqlParams in placeholder order, and getSQL()
 * and getParams() return them.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.sub.PostgreSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.data.bo.sql.ReportSQLBean;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * 自定义表单报表from结构语句块类
 *
 *
 */
public class FormReportFromSQL extends ReportSQLBean {

	private static final long serialVersionUID = 9210354154484837045L;

	public static final String SQL_FROM = " from ";
	public static final String SQL_LEFT_JOIN = " left join {0} on {1}";

	protected FormReportCfg frc;
	String masterTable;
	/**
	 * Join pattern: left alias, left column, right alias, right column. On PostgreSQL both sides
	 * are cast to varchar so columns of different types can still be compared.
	 */
	private String JOIN_ON = "{0}.{1}={2}.{3}";
	public FormReportFromSQL(FormReportCfg formReportCfg) {
		if (formReportCfg != null) {
			this.frc = formReportCfg;
			FormBean form = formReportCfg.getFormBean();
			masterTable = form.getMasterTableBean().getTableName();
		}
		// PostgreSQL: 关联字段转成varchar比较
		if (frc.getDbHandle() instanceof PostgreSQL) {
			JOIN_ON = "cast({0}.{1} as varchar)=cast({2}.{3} as varchar)";
		}
	}


	/**
	 * Accumulates the clause; every append method writes here, so calling refresh() twice repeats
	 * the joins.
	 */
	protected StringBuilder sqlFrom = new StringBuilder(SQL_FROM);

	/**
	 * Stays null until a change-log bound is bound, so getParams() returns null when no bind
	 * values exist.
	 */
	List sqlParams ;
	/** 主表SQL */
	public void fromMasterTableSQL() {
		sqlFrom.append(masterTable);
	}

	/** 从表SQL */
	public void leftJoinFormSonTable(Set<String> allFormTables) {
		String joinTable = null;
		String relation = null;
		for (String tableName : allFormTables) {
			// Every non-master table is joined on the master id equal to the sub table's
			// formmain_id column, so master rows without sub rows are kept.
			if(!frc.isMasterTable(tableName)) {
				joinTable = tableName;
				relation = MessageFormat.format(JOIN_ON, frc.getFormAlias(masterTable), Enums.MasterTableField.id.getKey(), frc.getFormAlias(tableName), Enums.SubTableField.formmain_id.getKey());
				sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));

			}
		}
	}

	/** 枚举类型SQL */
	public void leftJoinEnumTable(Set<String> allEnumLogs) {
		String joinTable = null;
		String relation = null;
		for (String formField : allEnumLogs) {
			// Each enum field gets its own aliased ctp_enum_item join, matching the item id to the
			// field's value in its owning table.
			joinTable = "ctp_enum_item " + frc.getEnumAlias(formField);
			relation = MessageFormat.format(JOIN_ON, frc.getEnumAlias(formField), "id",
											frc.getFormAliasByField(formField), formField);
			sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));
		}
	}

	/**
	 * The subquery counts change-log rows per FORMMAIN_ID for one field, filtered by old and new
	 * values. The doubled quotes make {3} a quoted string literal.
	 */
	private final String NESTED_SQL_FIELD_CHANGE_LOG = "(select count(FORMMAIN_ID) as {0},FORMMAIN_ID FROM form_field_change_log WHERE FIELD_VALUE_OLD {1} and FIELD_VALUE_NEW {2} AND FIELD_NAME = ''{3}'' GROUP BY FORMMAIN_ID) {4}";
	public void leftJoinEnumChangeLog(Set<ColumnCfg> allEnumLogs) {
		String joinTable = null;
		String relation = null;
		for (ColumnCfg columnCfg : allEnumLogs) {
			String logCount = "LOG_COUNT";
			// The start bound must be computed before the end bound. This keeps the bind values in
			// sqlParams in the same order as the two placeholders in the subquery.
			String enumStartSql = getEnumChangeFieldSql(columnCfg, "enum_start");
			String enumEndSql = getEnumChangeFieldSql(columnCfg, "enum_end");
			String columnCode = columnCfg.getCode();
			String logAlias = frc.getEnumLogAlias(columnCfg);
			joinTable = MessageFormat.format(NESTED_SQL_FIELD_CHANGE_LOG, logCount, enumStartSql, enumEndSql, columnCode, logAlias);
			// Joins the log subquery to the id column of the table that owns the field, using the
			// log alias and FORMMAIN_ID.
			relation = MessageFormat.format(JOIN_ON, frc.getFormAlias(frc.getFormBean().getFieldBeanByName(columnCfg.getCode()).getOwnerTableName()), Enums.MasterTableField.id.getKey(), frc.getEnumLogAlias(columnCfg), "FORMMAIN_ID");
			sqlFrom.append(MessageFormat.format(SQL_LEFT_JOIN, joinTable, relation));
		}
	}

	private String getEnumChangeFieldSql(ColumnCfg columnCfg, String enumkey){
		String condition;
		// A missing or blank bound becomes "is null". Otherwise a "?" placeholder is emitted and
		// the text before the first underscore is bound; for example, "123_abc" binds "123".
		if (columnCfg.getProperties().get(enumkey) == null || StringUtils.isBlank(columnCfg.getProperties().get(enumkey).toString())) {
			condition = "is null";
		} else {
			condition = "= ?";
			if (sqlParams == null){
				sqlParams = new ArrayList();
			}
			sqlParams.add(columnCfg.getProperties().getProperty(enumkey).split("_")[0]);
		}
		return condition;
	}

	public Set<String> findTableUsedFromWhere(String whereSQL) {
		// Matches the sub-table prefix, an underscore and four or more digits followed by a dot.
		// The name is stored without the dot, and the set removes duplicates.
		Pattern p = Pattern.compile(Enums.TableType.SLAVE.getTableSufName() + "_\\d{4,}\\.");
		Matcher m = p.matcher(whereSQL);
		Set<String> allFormTables = new HashSet<String>();
		while (m.find()) {
			allFormTables.add(m.group().replace(".", ""));
		}
		return allFormTables;
	}

	String whereSQL;
	public void setWhereSQL(String whereSQL){
		this.whereSQL = whereSQL;
	}

	public void refresh() {
		fromMasterTableSQL();
		Set<String> allFormTables = findTableUsedFromWhere(whereSQL);
		// Tables referenced only in the where text are joined too, so their columns resolve even
		// when the report config does not list them.
		allFormTables.addAll(frc.getAllFormTables());
		leftJoinFormSonTable(allFormTables);
		leftJoinEnumTable(frc.getAllEnumFields());
		leftJoinEnumChangeLog(frc.getAllEnumLogs());
		// Only a form type equal to the String "4" adds the plan join. Being an inner join, it
		// drops rows without matching content and plan records.
		innerJoinPlanReport();
		leftJoinOrgMember();
	}

	private void leftJoinOrgMember() {
		if (frc.getOrgMemberColumn() != null) {
			ColumnCfg memberColumn = frc.getOrgMemberColumn();
			String orgMember = "ORG_MEMBER " + frc.getOrgMemberAlias(memberColumn);
			String onSql = "{0}.{1}={2}";
			if (frc.getDbHandle() instanceof PostgreSQL) {
				onSql = "cast({0}.{1} AS VARCHAR )={2}";
			}
			String memberName = frc.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, memberColumn);
			String on = MessageFormat.format(onSql, frc.getOrgMemberAlias(memberColumn), "id", memberName);
			// Records the member column expression in the config's table code collection as a side
			// effect of building the join.
			frc.getTableCode().add(memberName);
			String sql = MessageFormat.format(" left join {0} on {1}", orgMember, on);
			sqlFrom.append(sql);
		}
	}
	Object formType;
	public void setFormType(Object formType){
		this.formType = formType;
	}

	static final String PLAN_CONTENT_SQL=" inner join CTP_CONTENT_ALL ctpcontent0_ on ctpcontent0_.CONTENT_DATA_ID={0} inner join PLAN_INFO {1} on ctpcontent0_.module_id = {1}.id ";
	private void innerJoinPlanReport() {
		if("4".equals(formType)){
			String mainId = frc.getFormAlias(masterTable) + ".ID";
			sqlFrom.append(MessageFormat.format(PLAN_CONTENT_SQL, mainId,"plan_info"));
		}
	}

	public String getSQL() {
		return sqlFrom.toString();
	}

	/**
	 * Returns the bind values collected by the change-log joins, in order, or null when none were
	 * added.
	 */
	public Object getParams() {
		return sqlParams;
	}
}
