/*
 * Holds the chart-level display options (titles, legend, axis settings, background) and turns them
 * into one chart_settings XML element in getXmlStr. The constructors set only the titles, and the
 * other options arrive through setters. getXmlStr reads every field on each call and writes a
 * disabled element wherever a text is empty. Nested legend, scale, label, line and extra-axis
 * nodes render themselves, and their XML is spliced in at fixed points. fontSize defaults to "12"
 * and drives every title font and the x-axis label font, so an empty fontSize drops all of those
 * font elements.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ExtraYaxisNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LabelsNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LegendNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LineNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ChartSettingsNode extends XMLNode {
    
    private static final long serialVersionUID = -6479358952373511500L;
    //标题
    private String          title;
    //x轴标题
    private String          xTitle;
    //y轴标题
    private String          yTitle;
    //副标题
    private String          subtitle;
    //底部标题
    private String          footer;
    //x轴文本的旋转角度
    private String          xRotate;
    //是否开启Zoom 缩放模式及可见数据
    private String          xZoom;
    //x轴文本宽度
    private String          xLabelWidth;
    //x轴文本格式化
    private String          xLabelFormat;
    //字体大小
    private String          fontSize = "12";
    //背景色
    private String      background;
    //图例
    private String          legend;
    
    /**
     * When set, this node wins over the legend string and is rendered with a null argument; the
     * string is used only while this is null.
     */
    private LegendNode      legendNode;
    //x轴配置
    private ScaleNode       xScale;
    //y轴配置
    private ScaleNode       yScale;
    //y轴文本配置
    private LabelsNode      yLabels;
    //图表背景边框
    private Boolean         border;
    //y轴线条配置
    private List<LineNode>  lines;
    //Y轴扩展配置
    private List<ExtraYaxisNode> extraYaxisNode;
    
    /**
     * Subtitle and footer stay null here, so getXmlStr writes them as disabled elements.
     */
    public ChartSettingsNode(String title, String xTitle, String yTitle) {
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
    }
    
    public ChartSettingsNode(String title, String xTitle, String yTitle, String subtitle, String footer) {
        this.title = title;
        this.xTitle = xTitle;
        this.yTitle = yTitle;
        this.subtitle = subtitle;
        this.footer = footer;
    }
    
    /**
     * Children are written in a fixed order: title, subtitle, footer, legend, axes (y, x, extra),
     * then chart_background. The call can assign yLabels, so later calls see that
     * object instead of rebuilding the default.
     */
    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder("<chart_settings>");
        
        // Null or empty title gives a disabled title element. Text goes inside CDATA so characters
        // such as < or & need no escaping.
        if (!StringUtils.isEmpty(title)) {
            sbXML.append("<title enabled='true'>");
            //标题
            sbXML.append("<text><![CDATA[").append(title).append("]]></text>");
            //字体
            if (!StringUtils.isEmpty(fontSize)) {
                // Only the main title font carries a colour; the subtitle, footer and axis-title
                // fonts set size and family alone.
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#414141'/>");
            }
            sbXML.append("<background enabled='False'/>");
            sbXML.append("</title>");
        }
        else {
            sbXML.append("<title enabled='false' />");
        }
        
        if (!StringUtils.isEmpty(subtitle)) {
            sbXML.append("<subtitle enabled='true'>");
            //副标题
            sbXML.append("<text><![CDATA[").append(subtitle.trim()).append("]]></text>");
            //字体
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
            }
            sbXML.append("<background enabled='False'/>");
            sbXML.append("</subtitle>");
        }
        else {
            sbXML.append("<subtitle enabled='false'/>");
        }
        
        if (!StringUtils.isEmpty(footer)) {
            sbXML.append("<footer enabled='true'>");
            //底部标题
            sbXML.append("<text><![CDATA[").append(footer.trim()).append("]]></text>");
            //字体
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
            }
            sbXML.append("<background enabled='False'/>");
            sbXML.append("</footer>");
        }
        else {
            sbXML.append("<footer enabled='false'/>");
        }
        
        // A legend string alone renders through a new LegendNode on every call.
        if (!StringUtils.isEmpty(legend) && legendNode == null) {
            sbXML.append(new LegendNode().getXmlStr(legend));
        }
        else if (legendNode != null) {
            sbXML.append(legendNode.getXmlStr(null));
        }
        
        sbXML.append("<axes>");
        sbXML.append("<y_axis>");
        //y轴
        if (!StringUtils.isEmpty(yTitle)) {
            sbXML.append("<title>");
            sbXML.append("<text><![CDATA[").append(yTitle.trim()).append("]]></text>");
            //字体
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
            }
            sbXML.append("</title>");
        }
        else {
            sbXML.append("<title enabled='false' />");
        }
        
        // Without explicit y labels, a default LabelsNode formats each value with
        // trailingZeros:false.
        if (yLabels == null) {
            yLabels = new LabelsNode();
            yLabels.setFormat("{%Value}{trailingZeros:false}");
        }
        sbXML.append(yLabels.getXmlStr());
        
        // The y axis gets no scale element when yScale is null, unlike the x axis, which falls
        // back to a default scale below.
        if (yScale != null) {
            sbXML.append(yScale.getXmlStr());
        }
        
        // Axis marker lines are written only for a non-empty list, in list order, inside
        // axis_markers/lines under the y axis.
        if (!CollectionUtils.isEmpty(lines)) {
            sbXML.append("<axis_markers>");
            sbXML.append("<lines>");
            for (LineNode line : lines) {
                sbXML.append(line.getXmlStr());
            }
            sbXML.append("</lines>");
            sbXML.append("</axis_markers>");
        }
        sbXML.append("</y_axis>");
        
        sbXML.append("<x_axis>");
        //x轴
        if (!StringUtils.isEmpty(xTitle)) {
            sbXML.append("<title>");
            sbXML.append("<text><![CDATA[").append(xTitle).append("]]></text>");
            //字体
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
            }
            sbXML.append("</title>");
        }
        else {
            sbXML.append("<title enabled='false' />");
        }
        
        // X labels are always enabled and allowed to overlap; the optional attributes below are
        // appended before the tag is closed at the ">" step.
        sbXML.append("<labels enabled='true' allow_overlap='true' ");
        if (!StringUtils.isEmpty(xLabelWidth)) {
            // The value "-1" writes the fixed token xLabelWidthFlag as the width; any other value
            // is copied, e.g. "80" gives width='80'.
            if ("-1".equals(xLabelWidth)) {
                sbXML.append("width='").append("xLabelWidthFlag").append("' ");
            }
            else {
                sbXML.append("width='").append(xLabelWidth).append("' ");
            }
        }
        if (!StringUtils.isEmpty(xRotate)) {
            // xRotate is matched case-insensitively: "TRUE" gives rotation='90', "false" adds
            // nothing, and any other text is used as the angle, e.g. "45" gives rotation='45' with
            // display_mode='rotated'.
            if ("true".equals(xRotate.toLowerCase())) {
                sbXML.append("rotation='90' display_mode='rotated' align='Inside' ");
            }
            else if (!"false".equals(xRotate.toLowerCase())) {
                sbXML.append("rotation='").append(xRotate).append("' display_mode='rotated' align='Inside' ");
            }
        }
        sbXML.append(">");
        if (!StringUtils.isEmpty(fontSize)) {
            sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
        }
        // A label format is added only when set, wrapped in CDATA and copied without trimming.
        if (!StringUtils.isEmpty(xLabelFormat)) {
            sbXML.append("<format><![CDATA[");
            sbXML.append(xLabelFormat);
            sbXML.append("]]></format>");
        }
        sbXML.append("</labels>");
        // "-1" writes the fixed tokens zoomEnableFlag and zoomFlag. Another value such as "10"
        // turns zoom on with visible_range='10'. An empty xZoom writes no zoom element.
        if (!StringUtils.isEmpty(xZoom) && "-1".equals(xZoom)) {
            sbXML.append("<zoom enabled='zoomEnableFlag' inside='true' visible_range='").append("zoomFlag").append("' />");
        }
        else if (!StringUtils.isEmpty(xZoom)) {
            sbXML.append("<zoom enabled='true' inside='true' visible_range='").append(xZoom).append("' />");
        }
        
        // With no xScale, a scale with major_interval='1' is written.
        if (xScale != null) {
            sbXML.append(xScale.getXmlStr());
        }
        else {
            sbXML.append("<scale major_interval='1'/>");
        }
        sbXML.append("</x_axis>");
        
        // Extra y axes come after the x axis and are still inside axes, each rendered by its own
        // node in list order.
        if (!CollectionUtils.isEmpty(extraYaxisNode)) {
            sbXML.append("<extra>");
            for (ExtraYaxisNode extraNode : extraYaxisNode) {
                sbXML.append(extraNode.getXmlStr());
            }
            sbXML.append("</extra>");
        }
        
        sbXML.append("</axes>");
        
        // A null border renders as border enabled='false'. In both branches a non-null background
        // turns the fill on with the colour copied verbatim, and a null background writes a
        // disabled fill.
        if (border != null) {
            sbXML.append("<chart_background><border enabled='" + border + "'/>");
            if (background != null) {
                sbXML.append("<fill enabled='true' color='" + background + "'/>");
            }
            else {
                sbXML.append("<fill enabled='false' />");
            }
            sbXML.append("</chart_background>");
        }
        else {
            sbXML.append("<chart_background><border enabled='false'/>");
            if (background != null) {
                sbXML.append("<fill enabled='true' color='" + background + "'/>");
            }
            else {
                sbXML.append("<fill enabled='false' />");
            }
            sbXML.append("</chart_background>");
        }
        
        sbXML.append("</chart_settings>");
        return sbXML.toString();
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getxTitle() {
        return xTitle;
    }
    
    public void setxTitle(String xTitle) {
        this.xTitle = xTitle;
    }
    
    public String getyTitle() {
        return yTitle;
    }
    
    public void setyTitle(String yTitle) {
        this.yTitle = yTitle;
    }
    
    public String getSubtitle() {
        return subtitle;
    }
    
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    
    public String getFooter() {
        return footer;
    }
    
    public void setFooter(String footer) {
        this.footer = footer;
    }
    
    public String getxRotate() {
        return xRotate;
    }
    
    public void setxRotate(String xRotate) {
        this.xRotate = xRotate;
    }
    
    public String getxZoom() {
        return xZoom;
    }
    
    public void setxZoom(String xZoom) {
        this.xZoom = xZoom;
    }
    
    public String getLegend() {
        return legend;
    }
    
    public void setLegend(String legend) {
        this.legend = legend;
    }
    
    public Boolean getBorder() {
        return border;
    }
    
    public void setBorder(Boolean border) {
        this.border = border;
    }
    
    public ScaleNode getxScale() {
        return xScale;
    }
    
    public void setxScale(ScaleNode xScale) {
        this.xScale = xScale;
    }
    
    public ScaleNode getyScale() {
        return yScale;
    }
    
    public void setyScale(ScaleNode yScale) {
        this.yScale = yScale;
    }
    
    public LabelsNode getyLabels() {
        return yLabels;
    }
    
    public void setyLabels(LabelsNode yLabels) {
        this.yLabels = yLabels;
    }
    
    public List<LineNode> getLines() {
        return lines;
    }
    
    public void setLines(List<LineNode> lines) {
        this.lines = lines;
    }

    public List<ExtraYaxisNode> getExtraYaxisNode() {
        return extraYaxisNode;
    }

    public void setExtraYaxisNode(List<ExtraYaxisNode> extraYaxisNode) {
        this.extraYaxisNode = extraYaxisNode;
    }

    public String getFontSize() {
        return fontSize;
    }

    /**
     * An empty size removes every font element from getXmlStr's title and x-label output; null
     * behaves the same way.
     */
    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public LegendNode getLegendNode() {
        return legendNode;
    }

    /**
     * Setting a node here makes getXmlStr ignore the legend string.
     */
    public void setLegendNode(LegendNode legendNode) {
        this.legendNode = legendNode;
    }

    public String getxLabelWidth() {
        return xLabelWidth;
    }

    public void setxLabelWidth(String xLabelWidth) {
        this.xLabelWidth = xLabelWidth;
    }

    public String getxLabelFormat() {
        return xLabelFormat;
    }

    public void setxLabelFormat(String xLabelFormat) {
        this.xLabelFormat = xLabelFormat;
    }

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}
}
