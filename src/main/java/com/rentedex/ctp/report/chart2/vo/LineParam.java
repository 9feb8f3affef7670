/*
 * Line-chart series, built like BarParam: getSerieType is fixed to line, and of() returns a
 * private ImuteLineParam holding the given name and values list.
 */
package com.rentedex.ctp.report.chart2.vo;

import com.rentedex.ctp.report.chart2.enums.ChartType;

import java.util.List;

public abstract class LineParam implements AxisParam, SerieType
{
    
    protected String name;

    protected List<? extends Number> values;

    @Override
    public ChartType getSerieType()
    {
        return ChartType.line;
    }

    @Override
    public String getName()
    {
        return name;
    }
    
    @Override
    public List<? extends Number> getValues()
    {
        return values;
    }
    /**
     * The list is kept by reference, so changes made to it later show through getValues.
     */
    public static LineParam of(String name, List<? extends Number> values)
    {
        return ImuteLineParam.of(name, values);
    }

    private static class ImuteLineParam extends LineParam
    {

        public static LineParam of(String name, List<? extends Number> values)
        {
            ImuteLineParam lineParam = new ImuteLineParam();
            lineParam.name = name;
            lineParam.values = values;
            return lineParam;
        }

    }

}
