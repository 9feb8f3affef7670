/*
 * Builds ChartVO results from plain series data: bar and line each take one numeric series with a
 * name prefix and description labels, the multi variants take lists of named series parameters,
 * with multiAxis accepting AxisParam so bar and line series can be mixed and told apart by
 * getSerieType, and pie and raddar take label/value pairs, raddar also an indicator list. invoke
 * takes a method name and parameter map, and getMethod, getParameters and getSource report a
 * method name, a parameter map and the SourceEnum of the template.
 */
package com.rentedex.ctp.report.chart2.core;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart2.enums.SourceEnum;
import com.rentedex.ctp.report.chart2.vo.AxisParam;
import com.rentedex.ctp.report.chart2.vo.BarParam;
import com.rentedex.ctp.report.chart2.vo.ChartVO;
import com.rentedex.ctp.report.chart2.vo.LineParam;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface ChartTemplate
{

    ChartVO bar(String title, String prefixName, List<String> descriptions, List<? extends Number> rawData) throws BusinessException;

    ChartVO multiBar(String title, List<? extends BarParam> barParams, List<String> descriptions) throws BusinessException;

    ChartVO line(String title, String prefixName, List<String> descriptions, List<? extends Number> rawData) throws BusinessException;

    ChartVO multiLine(String title, List<? extends LineParam> lineParams, List<String> descriptions) throws BusinessException;

    ChartVO multiAxis(String title, List<? extends AxisParam> axisParams, List<String> descriptions) throws BusinessException;

    ChartVO pie(String title, String name, List<Pair<String, ? extends Number>> rawData) throws BusinessException;

    ChartVO raddar(String title, String name, List<String> indicator, List<Pair<String, ? extends Number>> rawData) throws BusinessException;

    ChartVO invoke(String methodName, Map<String, Object> params) throws BusinessException;

    String getMethod();

    Map<String, Object> getParameters();

    SourceEnum getSource();
}
