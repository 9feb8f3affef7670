/*
 * Holds the font size used for report charts, stored as a string.
 */
package com.rentedex.ctp.report.chart;

public class ReportChart4Constants {

    //图形字体大小
    public static final String FONT_SIZE = "12";

}
