/*
 * Bar-chart series: getSerieType is fixed to bar and the name and values fields are exposed
 * read-only. The class is abstract, so of() is the way to build one; it returns the private final
 * ImuteBarParam with both fields set.
 */
package com.rentedex.ctp.report.chart2.vo;

import com.rentedex.ctp.report.chart2.enums.ChartType;

import java.util.List;

public abstract class BarParam implements AxisParam, SerieType
{
    protected String name;

    protected List<? extends Number> values;

    @Override
    public ChartType getSerieType()
    {
        return ChartType.bar;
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
     * Stores the given list itself, so later changes to it show through getValues; a null name or
     * null values are kept as given.
     */
    public static BarParam of(String name, List<? extends Number> values)
    {
        return ImuteBarParam.of(name, values);
    }

    private static final class ImuteBarParam extends BarParam
    {

        public static ImuteBarParam of(String name, List<? extends Number> values)
        {
            ImuteBarParam barParam = new ImuteBarParam();
            barParam.name = name;
            barParam.values = values;
            return barParam;
        }

    }
}
