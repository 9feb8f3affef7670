/*
 * Wraps a ColumnSql expression in an aggregate plus rounding, giving round(calc(expr),digits); for
 * example, calc type sum with 2 digits gives "round(sum(<expr>),2) ".
 */
package com.rentedex.ctp.form.formreport.data.bo.sql.select.column;

import com.rentedex.ctp.report.design.enums.ReportEnums;

/**
 * 描述：定义列统计类
 *
 */
public class StatisticsColumn {

    private ColumnSql columnSql;

    public StatisticsColumn(ColumnSql columnSql){
        this.columnSql = columnSql;
    }

    /**
     * 计算类型（统计类型为change时，对应的计算方式是sum）
     * @return
     */
    private String getCalcType(){
        String calcType = columnSql.columnCfg.getCalcType();
        // Matched ignoring case and aggregated with sum; every other calc type is inserted
        // verbatim as the SQL function name.
        if(ReportEnums.CalcOperatorOtherEnum.change.getKey().equalsIgnoreCase(calcType)) {
            calcType = "sum";
        }
        return calcType;
    }

    /**
     * 获取统计列sql
     * @return
     */
    public String getStatisticsSql(){
        StringBuilder sql = new StringBuilder(30);
        sql.append("round(");
        sql.append(getCalcType());
        sql.append("(");
        sql.append(columnSql.getColumnSql());
        sql.append("),");
        // Precision comes from getDigitNum, which is 0 for count columns.
        sql.append(columnSql.getDigitNum());
        sql.append(") ");
        return sql.toString();
    }
}
