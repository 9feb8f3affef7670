package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.LineStyle;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 *         标签视觉引导线配置项
 */
@XStreamAlias("LabelLine")
public class LabelLine extends Base<LabelLine>
{

    /**
     * show defaults to true, while length and lineStyle start null until set.
     */
    private static final long serialVersionUID = -4869931063374543327L;

    /**
     * 是否显示视觉引导线
     */
    private Boolean show = true;

    /**
     * 视觉引导线第一段的长度
     */
    private String length;

    /**
     * 引导线样式
     */
    private LineStyle lineStyle;

    /**
     * @return the show
     */
    public Boolean isShow()
    {
        // This is a boxed Boolean, so it returns null after setShow(null), and callers that unbox
        // it would then throw.
        return show;
    }

    /**
     * @param show the show to set
     */
    public LabelLine setShow(Boolean show)
    {
        // Stores null as given, replacing the default true.
        this.show = show;
        return this;
    }

    /**
     * @return the length
     */
    public String getLength()
    {
        return length;
    }

    /**
     * @param length the length to set
     */
    public LabelLine setLength(String length)
    {
        this.length = length;
        return this;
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
    public LabelLine setLineStyle(LineStyle lineStyle)
    {
        this.lineStyle = lineStyle;
        return this;
    }
}
