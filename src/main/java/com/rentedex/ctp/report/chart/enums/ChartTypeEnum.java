/*
 * Chart kinds, each with a numeric key and a Chinese label; keys run from 1 to 15, with 101 for
 * the circular gauge.
 */
package com.rentedex.ctp.report.chart.enums;

import com.rentedex.ctp.common.code.EnumsCode;

public enum ChartTypeEnum implements EnumsCode{

    column(1, "柱状图"),
    bar(2, "条形图"),
    line_vertical(3, "折线图-竖直"),
    line_horizontal(4, "折线图-水平"),
    spline_vertical(5, "曲线图-竖直"),
    spline_horizontal(6, "曲线图-水平"),
    pie(7, "饼状图"),
    doughnut(8, "圆环图"),
    area_vertical(9, "面积图-竖直"),
    area_horizontal(10, "面积图-水平"),
    radar(11, "雷达图"),
    marker_vertical(12, "标记图(气泡)-竖直"),
    marker_horizontal(13, "标记图(气泡)-水平"),
    column_cylinder(14, "圆柱柱状图"),
    bar_cylinder(15, "圆柱条形图"),
    gauges_circular(101, "圆型仪表图")
    ;


    private int key;
    private String typeStr;


    ChartTypeEnum(int key, String typeStr){
        this.key = key;
        this.typeStr = typeStr;
    }


    public int getKey() {
        return key;
    }


    public String getTypeStr() {
        return typeStr;
    }


    /**
     * Returns the same label as getTypeStr.
     */
    public String getText() {
        return typeStr;
    }

    @Override
    public String getValue() {
        // The code value is the key as text, for example pie gives "7".
        return String.valueOf(key);
    }

    /**
     * Linear scan of all constants; a key with no match, such as 16, returns null, so callers must
     * check the result.
     */
    public static ChartTypeEnum keyOf(int key){
        for(ChartTypeEnum e : ChartTypeEnum.values()) {
            if(e.getKey() == key) {
                return e;
            }
        }
        return null;
    }


}
