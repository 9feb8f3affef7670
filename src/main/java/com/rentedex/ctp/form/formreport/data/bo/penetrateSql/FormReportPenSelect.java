/*
 * Builds the SELECT list for a drill-down query on a form report. It lists the report head
 * columns, then the single data column whose title matches the "title" parameter, then the master
 * table id. refresh() appends to the inherited sql buffer; getGroupSQL() and getColumnSql() return
 * fragments that it concatenates. The SELECT is DISTINCT when the report config is
 * master-table-only.
 */
package com.rentedex.ctp.form.formreport.data.bo.penetrateSql;

import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.FormReportSelectSQL;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

/**
 *
 * 报表穿透SQL查询字段处理类
 *
 */
public class FormReportPenSelect extends FormReportSelectSQL{

	private static final long serialVersionUID = -5063875434928114176L;
	protected Map params;

	public FormReportPenSelect(FormReportCfg formReportCfg, Map params) {
		super(formReportCfg);
		this.params =params;
	}

	/**
	 * Appends to the inherited buffer without clearing it, so each call adds another select list.
	 * The output ends with the master id and a trailing comma.
	 */
	public void refresh() {
		sql.append("select ");
		if(formReportCfg.getReportCfg().isMasterTableOnly()){
			sql.append("distinct ");
		}
		sql.append(getGroupSQL());

		// Only the first shown data column whose title equals this value is added. If none
		// matches, no data column is selected.
		String penetrateTitle=params.get("title").toString();
		List<ColumnCfg> columnCfgs=formReportCfg.getReportCfg().filterShowDataList();
		for(ColumnCfg columnCfg :columnCfgs){
			if(columnCfg.getTitle().equals(penetrateTitle)){
				sql.append(getColumnSql(columnCfg));
				break;
			}
		}
		FormBean form = formReportCfg.getFormBean();
		// The master table id is always selected last, using the form's alias for the master
		// table.
		sql.append(formReportCfg.getSQLField(formReportCfg.getFormAlias(form.getMasterTableBean().getTableName()), Enums.MasterTableField.id.getText())).append(",");
	}

	/**
	 * Each head column contributes its SQL expression followed by its short-title alias. The head
	 * SQL comes from getRortHeadSql, which uses the member-aware column type.
	 */
	public String getGroupSQL() {
		StringBuilder _sql = new StringBuilder("");
		List<ColumnCfg> headList = formReportCfg.getReportCfg().getReportHeadCfg().getHeadList();
		for (int w = 0; w < headList.size(); w++) {
			ColumnCfg columnCfg = headList.get(w);
			_sql.append(getRortHeadSql(columnCfg));
			_sql.append(super.getShortTitle(columnCfg, true));
			// For the starter-member column, every occurrence of "<orgMemberAlias>.id," built so
			// far is stripped from the accumulated text.
			if (Enums.MasterTableField.start_member_id.getKey().equals(columnCfg.getCode())) {
				String orgMemberName = formReportCfg.getOrgMemberAlias(columnCfg) + ".id,";
				String temp = _sql.toString().replace(orgMemberName, "");
				_sql.setLength(0);
				_sql.append(temp);
			}
		}
		return _sql.toString();
	}

	@Override
	protected String getRortHeadSql(ColumnCfg printreport) {
		return formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM_MEMBER, printreport);
	}

	/**
	 * Formats the data column as "<expr> as \"<alias>\",". The alias is capped by the number of
	 * head columns.
	 */
	private String getColumnSql(ColumnCfg columnCfg) {
		final String COLUMN_FORMAT = "{0} as \"{1}\",";
		String sql=formReportCfg.getSQLColumn(FormReportCfg.SQLType.SELECT_FORM, columnCfg);
		int size=formReportCfg.getReportCfg().getReportHeadCfg().getHeadList().size();

		// Removes everything up to the last non-digit, leaving the trailing digits. For example,
		// "R5" gives "5"; with 2 head columns, 2 < 5, so the alias becomes "R2".
		String s=columnCfg.getShortTitle().replaceFirst("^.*\\D", "");
		String shortTitle = columnCfg.getShortTitle();
		if(size<Integer.parseInt(String.valueOf(s))){
			shortTitle = "R"+size;
		}
		return MessageFormat.format(COLUMN_FORMAT,sql,shortTitle);
	}
}
