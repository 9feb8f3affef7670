/*
 * Builds the select fragment for an enum column holding decimal values: it resolves the column
 * under the SELECT_ENUM type and hands it to the inherited getCommonColumn.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;

/**
 * <p>Title       :Select 列的构成：</p>
 * <p>Description : 含有小数点的枚举字段AS AliaName (no group by)</p>
 */
public class EnumDecimalColumn extends ColumnSql {
	public EnumDecimalColumn(ColumnCfg columnCfg,FormReportCfg formReportCfg) {
		super(columnCfg,formReportCfg);
		// The type must be set here because getColumnSql reads sqlType to resolve the column.
		super.setSqlType(FormReportCfg.SQLType.SELECT_ENUM);
	}

	@Override
	public String getColumnSql() {
		String columnMain = formReportCfg.getSQLColumn(sqlType, this.columnCfg);
		// The default passed is the SQL literal text null, not a Java null.
		return getCommonColumn(columnMain,"null");
	}
}
