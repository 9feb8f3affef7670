/*
 * Builds the select fragment for a sub-table enum column as a CASE expression that applies the
 * dialect's statistics cast and substitutes 0 for NULL. getColumnSql delegates to the overridden
 * getCommonColumn, which resolves the column under the SELECT_ENUM_LOG_CHANGE type set by the
 * constructor.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub;

import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.ColumnSql;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;

/**
 * <p>Title       : Select 列的构成：</p>
 * <p>Description : 子表的枚举字段 AS AliaName （group by）</p>
 *
 */
public class EnumLogChangeColumn extends ColumnSql{

    public EnumLogChangeColumn(ColumnCfg columnCfg,FormReportCfg formReportCfg) {
		super(columnCfg,formReportCfg);
		super.setSqlType(FormReportCfg.SQLType.SELECT_ENUM_LOG_CHANGE);
	}

	@Override
	public String getColumnSql() {
			String columnMain= formReportCfg.getSQLColumn(sqlType, columnCfg);
			return getCommonColumn(columnMain,"0");
		}

	/**
	 *  子表的枚举字段生成如下形式的select：
	 *  CASE WHEN 1 = 1 AND 列 IS NOT NULL THEN  数据库统计字段(列)   ELSE 0  END
	 *  传入的参数不参与生成，列总是按当前sqlType重新取得
		*/
	@Override
	public String getCommonColumn(String column,String defaultNull){
		StringBuilder  sql= new StringBuilder();
		String normalColumn= formReportCfg.getSQLColumn(sqlType, this.columnCfg);
		sql.append(MessageFormat.format("CASE WHEN 1 = 1 AND {0} IS NOT NULL THEN ",normalColumn));

		DBHandle dbhandle= formReportCfg.getDbHandle();
		// The cast comes from the active dialect, for example cast(col as decimal(18,0)) for the
		// Oracle, DM and PostgreSQL handlers.
		String columnResult=dbhandle.getStaticsField(normalColumn);

		// With the Oracle handler and column t.f, the full result is CASE WHEN 1 = 1 AND t.f IS
		// NOT NULL THEN  cast(t.f as decimal(18,0))   ELSE 0 END.
		sql.append(MessageFormat.format(" {0}  ELSE 0 END ",columnResult));
		return sql.toString();
	}

}
