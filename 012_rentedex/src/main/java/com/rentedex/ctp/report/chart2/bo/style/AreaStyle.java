package com.rentedex.ctp.report.chart2.bo.style;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * 面积样式配置
 *
 */
@XStreamAlias("AreaStyle")
public class AreaStyle extends Base<AreaStyle>
{

    private static final long serialVersionUID = 4601209220583407726L;

    /**
     * 按data顺序相应颜色列表
     */
    private String[] color;

    private String type;

    /**
     * @return the color
     */
    public String[] getColor()
    {
        return color;
    }

    /**
     * @param color the color to set
     */
    public AreaStyle setColor(String... color)
    {
        // Varargs are stored as given: setColor() with no arguments stores an empty array, and an
        // explicit null stores null.
        this.color = color;
        // Returns this so style setters can be chained.
        return this;
    }

    /**
     * @return the type
     */
    public String getType()
    {
        return type;
    }

    /**
     * @param type the type to set
     */
    public AreaStyle setType(String type)
    {
        this.type = type;
        return this;
    }
}
