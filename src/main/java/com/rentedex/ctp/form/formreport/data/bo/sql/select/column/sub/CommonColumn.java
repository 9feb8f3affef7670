/*
 * Represents a plain grouped select column that keeps all of ColumnSql's inherited behaviour;
 * unlike the enum columns in this package, it sets no SQL type itself.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;

/**
 * <p>Title       : Select 列的构成：</p>
 * <p>Description : 1）分组字段：（普通的，无函数（日期除外））</p>
 */
public class CommonColumn extends ColumnSql {

    public CommonColumn(ColumnCfg columnCfg, FormReportCfg formReportCfg) {
		super(columnCfg, formReportCfg);
	}
}
