/*
 * Chooses which ColumnSql subclass renders a column, checking in order. The change calc type
 * selects EnumLogChangeColumn, a DECIMAL field linked to an enum selects EnumDecimalColumn, and
 * anything else gets CommonColumn.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub.CommonColumn;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub.EnumDecimalColumn;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.column.sub.EnumLogChangeColumn;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.design.enums.ReportEnums;
import com.rentedex.ctp.report.design.po.ColumnCfg;

/**
 * 描述：定义列生成工厂
 *
 */
public class ColumnSqlFactory {

    public static ColumnSql getColumnSql(ColumnCfg columnCfg, FormReportCfg formReportCfg){
        ColumnSql columnSql = null;
        // The field is looked up by the column code before any branch, including for change
        // columns.
        FormFieldBean fieldBean = formReportCfg.getFormBean().getFieldBeanByName(columnCfg.getCode());
        // Checked first, so a change column uses the change-log class even for an enum-linked
        // DECIMAL field; this match is case-sensitive.
        if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equals(columnCfg.getCalcType())){//枚举值变更次数
            columnSql = new EnumLogChangeColumn(columnCfg, formReportCfg);
        }else if(fieldBean.getEnumId() != 0L && fieldBean.getFieldType().equals(Enums.FieldType.DECIMAL.getKey())){//针对关联枚举的数字字段求和处理
            columnSql = new EnumDecimalColumn(columnCfg, formReportCfg);
        }else{
            columnSql = new CommonColumn(columnCfg, formReportCfg);
        }
        return columnSql;
    }
}
