/*
 * Reports which ChartType draws a series; BarParam answers bar, LineParam answers line.
 */
package com.rentedex.ctp.report.chart2.vo;

import com.rentedex.ctp.report.chart2.enums.ChartType;

public interface SerieType
{
    ChartType getSerieType();
}
