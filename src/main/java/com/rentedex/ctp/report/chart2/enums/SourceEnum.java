/*
 * Client kinds, PC or M1, passed to ChartRender.template to get a ChartTemplate.
 */
package com.rentedex.ctp.report.chart2.enums;

public enum SourceEnum {

    /**
     * 个人PC版
     */
    PC,

    /**
     * 移动M1移动版
     */
    M1;

}
