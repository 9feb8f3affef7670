package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.AreaStyle;
import com.rentedex.ctp.report.chart2.bo.style.LineStyle;

/**
 *         样式提取Base
 */
public abstract class Style<T> extends Base<T>
{

    /**
     * T should be the subclass itself, as in Normal and Emphasis, so setters chain without casts.
     */
    private static final long serialVersionUID = -5522320913333231232L;

    /**
     * 颜色
     */
    private String color;

    /**
     * 线样式
     */
    private LineStyle lineStyle;

    /**
     * 面积样式
     */
    private AreaStyle areaStyle;

    /**
     * 文字样式
     */
    private Label label;

    /**
     * 视觉引导线配置项
     */
    private LabelLine labelLine;

    /**
     * @return the color
     */
    public String getColor()
    {
        // Every field starts null; a setter given null clears it again.
        return color;
    }

    /**
     * @param color the color to set
     */
    public T setColor(String color)
    {
        this.color = color;
        // This cast is unchecked and not verified here; if T is not this object's class, the
        // caller's assignment throws ClassCastException.
        return (T) this;
    }

    /**
     * @return the lineStyle
     */
    public LineStyle getLineStyle()
    {
        return lineStyle;
    }

    /**
     * @param lineStyle the lineStyle to set
     */
    public T setLineStyle(LineStyle lineStyle)
    {
        this.lineStyle = lineStyle;
        // Each setter returns this as T for the same chaining.
        return (T) this;
    }

    /**
     * @return the areaStyle
     */
    public AreaStyle getAreaStyle()
    {
        return areaStyle;
    }

    /**
     * @param areaStyle the areaStyle to set
     */
    public T setAreaStyle(AreaStyle areaStyle)
    {
        this.areaStyle = areaStyle;
        return (T) this;
    }

    /**
     * @return the label
     */
    public Label getLabel()
    {
        return label;
    }

    /**
     * @param label the label to set
     */
    public T setLabel(Label label)
    {
        this.label = label;
        return (T) this;
    }

    /**
     * @return the labelLine
     */
    public LabelLine getLabelLine()
    {
        return labelLine;
    }

    /**
     * @param labelLine the labelLine to set
     */
    public T setLabelLine(LabelLine labelLine)
    {
        this.labelLine = labelLine;
        return (T) this;
    }
}
