/*
 * Abstract base that renders one report column as a SQL expression. The column text comes from
 * FormReportCfg.getSQLColumn for the current sqlType, which defaults to SELECT_FORM and can be
 * changed with setSqlType before generating. getCommonColumn wraps that text in nested CASE
 * expressions guarded by null checks. getDigitNum gives the rounding precision that
 * StatisticsColumn uses.
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column;

import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.formreport.data.bo.sql.select.db.DBHandle;
import com.rentedex.ctp.form.formreport.design.po.FormReportCfg;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.po.ColumnCfg;

import java.text.MessageFormat;

/**
 * 描述：单个列的生成
 *
 */
public abstract class ColumnSql {

    protected FormReportCfg formReportCfg;
    protected ColumnCfg columnCfg;

    protected FormReportCfg.SQLType sqlType;

    public void setSqlType(FormReportCfg.SQLType sqlType){
        this.sqlType = sqlType;
    }

    public ColumnSql(ColumnCfg columnCfg, FormReportCfg formReportCfg){
        this.columnCfg = columnCfg;
        this.formReportCfg = formReportCfg;
        setSqlType(FormReportCfg.SQLType.SELECT_FORM);
    }

    /**
     * 普通模式打印列
     * @return
     */
    public String getColumnSql(){
        String column = formReportCfg.getSQLColumn(sqlType, columnCfg);
        return getCommonColumn(column, "null");
    }

    /**
     * 公用解析方式
     * @param column
     * @return
     */
    protected String getCommonColumn(String column, String defaultNull){
        StringBuilder sql = new StringBuilder();
        String normalColumn = formReportCfg.getSQLColumn(sqlType, columnCfg);
        // The outer CASE yields NULL whenever the configured column is null; the inner CASE tests
        // the column passed in and falls back to the default, and from getColumnSql both are the
        // same expression.
        sql.append(MessageFormat.format("CASE WHEN 1 = 1 AND {0} IS NOT NULL THEN ", normalColumn));
        sql.append(MessageFormat.format(" CASE WHEN {0} IS NOT NULL THEN ", column));

        String columnResult = column;
        String curDefaultValue = defaultNull;
        FormFieldBean formFieldBean = formReportCfg.getFormBean().getFieldBeanByName(columnCfg.getCode());
        // Enum-linked DECIMAL fields output the DB handle's statistics form of the configured
        // column instead of the passed column.
        if(Enums.FieldType.DECIMAL.getKey().equals(formFieldBean.getFieldType()) && formFieldBean.getEnumId() != 0L){
            DBHandle dbhandle = formReportCfg.getDbHandle();
            columnResult = dbhandle.getStaticsField(normalColumn);
        }
        // DECIMAL fields default to 0 instead of the given default. For column t.f the result is
        // CASE WHEN 1 = 1 AND t.f IS NOT NULL THEN  CASE WHEN t.f IS NOT NULL THEN  t.f ELSE 0 END
        // ELSE NULL END.
        if(Enums.FieldType.DECIMAL.getKey().equals(formFieldBean.getFieldType())){
            curDefaultValue = "0";
        }

        sql.append(MessageFormat.format(" {0} ELSE {1} END ELSE NULL END ", columnResult, curDefaultValue));

        return sql.toString();
    }

    /**
     * 获取精度
     * @return
     */
    public Object getDigitNum() {
        Object digitNum = formReportCfg.getFieldBeanByName(columnCfg.getCode()).getDigitNum();
        // For the count calc type the precision becomes 0; otherwise the field's own digit count
        // is returned.
        boolean isCountType = CalcOperatorEnum.count.getValue().equals(columnCfg.getCalcType());
        boolean isChangeType = CalcOperatorEnum.count.getValue().equals(columnCfg.getCalcType());
        if (isCountType && isChangeType)
            digitNum = 0;
        return digitNum;
    }
}
