/*
 * One named numeric series, typed through SerieType as a bar or line series.
 */
package com.rentedex.ctp.report.chart2.vo;

import java.util.List;

public interface AxisParam extends SerieType
{
    String getName();
    
    List<? extends Number> getValues();
}
