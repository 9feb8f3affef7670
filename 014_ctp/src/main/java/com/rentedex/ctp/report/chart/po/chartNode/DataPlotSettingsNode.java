/*
 * Builds the data_plot_settings XML element for a chart from the settings held in this node.
 * getXmlStr picks a default series type from the default chart key and writes the 3D flag and an
 * optional z aspect mode. It then builds one tooltip fragment and copies it into a series element
 * for each chart type in the given set. Each series element gets its labels from parseLabelXML,
 * which hands "report_true" values to parseReportLabel. A "true_N" tooltip overwrites the fontSize
 * field, so later calls see that size.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.enums.keywords.KeywordsPointEnum;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.Set;

public class DataPlotSettingsNode extends XMLNode {

    private static final long serialVersionUID = -6682547278197602766L;

    // 是否是3D
    private Boolean            is3D;
    /**
     * Tooltip mode: null or empty gives no tooltip, "true" gives the default name-and-value
     * format, "true_" followed by a size gives that format with the size, and any other text is
     * used trimmed as the format body.
     */
    private String             toolTip;
    /**
     * Centered label mode: "true" gives a value-only format, "report_true" gives a report label,
     * and other text is used trimmed as the format body.
     */
    private String             insideLabel;
    /**
     * Outside label mode, read with the same values as insideLabel.
     */
    private String             outsideLabel;
    /**
     * Tooltip font size, "12" unless changed; a "true_" tooltip overwrites it while the XML is
     * built.
     */
    private String             fontSize    = "12";
    /**
     * Font size for every label_settings element, written only when StringUtil.checkNull does not
     * flag it.
     */
    private String             labelFontSize;

    // 是否点击切片，是否点击切片凸显
    private Boolean            explodeOnClick;

    /**
     * Written as the z_aspect_mode attribute only when set.
     */
    private String             zAspectMode;
    /**
     * Written as group_padding on bar and cylinder series only when set.
     */
    private String             groupPadding;
    /**
     * When true, pie and doughnut series get a pie_style with a disabled border.
     */
    private Boolean            pieNoBorder;

    /**
     * Only the 3D flag is set here; getXmlStr unboxes it, so it must be non-null by then.
     */
    public DataPlotSettingsNode(Boolean is3D) {
        this.is3D = is3D;
    }

    public Boolean getIs3D() {
        return is3D;
    }

    public void setIs3D(Boolean is3d) {
        is3D = is3d;
    }

    public String getToolTip() {
        return toolTip;
    }

    public String getLabelFontSize() {
        return labelFontSize;
    }

    public void setLabelFontSize(String labelFontSize) {
        this.labelFontSize = labelFontSize;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getInsideLabel() {
        return insideLabel;
    }

    public void setInsideLabel(String insideLabel) {
        this.insideLabel = insideLabel;
    }

    public String getOutsideLabel() {
        return outsideLabel;
    }

    public void setOutsideLabel(String outsideLabel) {
        this.outsideLabel = outsideLabel;
    }

    public Boolean getExplodeOnClick() {
        return explodeOnClick;
    }

    public void setExplodeOnClick(Boolean explodeOnClick) {
        this.explodeOnClick = explodeOnClick;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getzAspectMode() {
        return zAspectMode;
    }

    public void setzAspectMode(String zAspectMode) {
        this.zAspectMode = zAspectMode;
    }

    public String getGroupPadding() {
        return groupPadding;
    }

    public void setGroupPadding(String groupPadding) {
        this.groupPadding = groupPadding;
    }

    public Boolean getPieNoBorder() {
        return pieNoBorder;
    }

    public void setPieNoBorder(Boolean pieNoBorder) {
        this.pieNoBorder = pieNoBorder;
    }

    /**
     * defualtChart only chooses default_series_type, and chartTypeSets yields one series element
     * per recognised key in the set's iteration order. Keys matching no branch add nothing, so a
     * pie or radar default writes no default_series_type attribute.
     */
    @Override
    public String getXmlStr(int defualtChart, Set<Integer> chartTypeSets) {
        StringBuilder sbXML = new StringBuilder("<data_plot_settings ");

        // Column and bar, and further down their cylinder forms, all map to 'Bar'.
        if (ChartTypeEnum.column.getKey() == defualtChart || ChartTypeEnum.bar.getKey() == defualtChart) {
            sbXML.append("default_series_type='Bar' ");
        } else if (ChartTypeEnum.column_cylinder.getKey() == defualtChart
            || ChartTypeEnum.bar_cylinder.getKey() == defualtChart) {
            sbXML.append("default_series_type='Bar' ");
        } else if (ChartTypeEnum.area_horizontal.getKey() == defualtChart
            || ChartTypeEnum.area_vertical.getKey() == defualtChart) {
            sbXML.append("default_series_type='Area' ");
        } else if (ChartTypeEnum.line_horizontal.getKey() == defualtChart
            || ChartTypeEnum.line_vertical.getKey() == defualtChart) {
            sbXML.append("default_series_type='Line' ");
        } else if (ChartTypeEnum.spline_horizontal.getKey() == defualtChart
            || ChartTypeEnum.spline_vertical.getKey() == defualtChart) {
            sbXML.append("default_series_type='Spline' ");
        } else if (ChartTypeEnum.marker_horizontal.getKey() == defualtChart
            || ChartTypeEnum.marker_vertical.getKey() == defualtChart) {
            sbXML.append("default_series_type='Marker' ");
        }

        // Unboxes is3D, so a null flag fails here.
        if (getIs3D()) {
            sbXML.append("enable_3d_mode='true' ");
        } else {
            sbXML.append("enable_3d_mode='false' ");
        }

        if (!StringUtil.checkNull(zAspectMode)) {
            sbXML.append("z_aspect_mode='").append(zAspectMode).append("' ");
        }

        // Closes the opening tag, so every attribute must be appended before this point.
        sbXML.append(">");

        // Built once and reused in each series element, which keeps tooltips identical across the
        // chart types.
        String toolTipXML = "";
        if (!StringUtil.checkNull(toolTip)) {
            toolTipXML = "<tooltip_settings enabled='true'>";
            toolTipXML += "<format>";
            // For "true" the format is the Name keyword, a space, then the YValue keyword with
            // {trailingZeros:false}.
            if ("true".equalsIgnoreCase(toolTip)) {
                toolTipXML += KeywordsPointEnum.Name.getValue() + " " + KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}";
            } else {
                // For "true_14", splitting on "_" gives ["true", "14"], so fontSize becomes "14",
                // the default format is used, and the field keeps "14" for later calls.
                if (toolTip.startsWith("true_")) {
                    final String[] spliteToolTips = toolTip.split("_");
                    fontSize = spliteToolTips[1];
                    toolTipXML += KeywordsPointEnum.Name.getValue() + " " + KeywordsPointEnum.YValue.getValue()
                        + "{trailingZeros:false}";
                } else {
                    toolTipXML += toolTip.trim();
                }
            }
            toolTipXML += "</format>";
            // Because fontSize starts at "12", this font tag is written unless the size was
            // cleared.
            if (!StringUtil.checkNull(fontSize)) {
                toolTipXML += "<font size='" + fontSize + "' />";
            }
            toolTipXML += "</tooltip_settings>";
        }
        //堆叠时柱形图不输出标签
        final String isStacked = super.getProperties().getProperty("isStacked");
        for (final Integer integer : chartTypeSets) {
            final int chartType = integer.intValue();
            if (ChartTypeEnum.column.getKey() == chartType || ChartTypeEnum.bar.getKey() == chartType) {
                //2D柱状
                sbXML.append("<bar_series ");
                if(!StringUtil.checkNull(groupPadding)){
                    sbXML.append("group_padding='"+groupPadding+"'");
                }
                sbXML.append(">");
                sbXML.append(toolTipXML);
                // When stacked, passing nulls makes parseLabelXML return an empty string, so the
                // bar series carries a tooltip but no labels.
                if("true".equalsIgnoreCase(isStacked)){
                	sbXML.append(parseLabelXML(null, null, chartType));
                }else{
                	sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                }
                sbXML.append("</bar_series>");
            } else if(ChartTypeEnum.column_cylinder.getKey() == chartType || ChartTypeEnum.bar_cylinder.getKey() == chartType) {
                //2D圆柱图
                sbXML.append("<bar_series shape_type='Cylinder' ");
                if(!StringUtil.checkNull(groupPadding)){
                    sbXML.append("group_padding='"+groupPadding+"'");
                }
                sbXML.append(">");
                sbXML.append(toolTipXML);
                if("true".equalsIgnoreCase(isStacked)){
                	sbXML.append(parseLabelXML(null, null, chartType));
                }else{
                	sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                }
                sbXML.append("</bar_series>");
            }else if (ChartTypeEnum.area_horizontal.getKey() == chartType
                || ChartTypeEnum.area_vertical.getKey() == chartType) {
                //面积图
                sbXML.append("<area_series>");
                sbXML.append(toolTipXML);
                sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                sbXML.append("</area_series>");
            } else if (ChartTypeEnum.line_horizontal.getKey() == chartType
                || ChartTypeEnum.line_vertical.getKey() == chartType
                || ChartTypeEnum.spline_horizontal.getKey() == chartType
                || ChartTypeEnum.spline_vertical.getKey() == chartType) {
                //线图
                sbXML.append("<line_series>");
                sbXML.append(toolTipXML);
                sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                sbXML.append("</line_series>");
            } else if (ChartTypeEnum.pie.getKey() == chartType || ChartTypeEnum.doughnut.getKey() == chartType) {
                //饼图
                sbXML.append("<pie_series style='default' explode_on_click='").append(explodeOnClick).append("'>");
                // Unboxes pieNoBorder, so it must be non-null whenever a pie or doughnut key is in
                // the set.
                if(pieNoBorder){
                    sbXML.append("<pie_style><border enabled='false'/></pie_style>");
                }
                sbXML.append(toolTipXML);
                sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                sbXML.append("</pie_series>");
            } else if (ChartTypeEnum.marker_horizontal.getKey() == chartType
                || ChartTypeEnum.marker_vertical.getKey() == chartType) {
                //点形图
                sbXML.append("<marker_series>");
                sbXML.append(toolTipXML);
                sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                sbXML.append("</marker_series>");
            } else if (ChartTypeEnum.radar.getKey() == chartType) {
                //雷达图
                sbXML.append("<line_series>");
                sbXML.append(toolTipXML);
                sbXML.append(parseLabelXML(insideLabel, outsideLabel, chartType));
                sbXML.append("</line_series>");
            }
        }

        sbXML.append("</data_plot_settings>");

        return sbXML.toString();
    }

    /**
     * 标签xml 拼装
     */
    private String parseLabelXML(String insideLabel, String outsideLabel, int chartType) {
        final StringBuilder xml = new StringBuilder();
        if (!StringUtil.checkNull(insideLabel)) {
            // "report_true" replaces the centered label with a report label.
            if("report_true".equalsIgnoreCase(insideLabel)){
                xml.append(parseReportLabel(insideLabel,chartType));
            }else{
                // Centered in the point with no rotation.
                xml.append("<label_settings enabled='true' rotation='0'><position anchor='Center' halign='Center' valign='Center' /><format>");
                if ("true".equalsIgnoreCase(insideLabel)) {
                    xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
                } else {
                    xml.append(insideLabel.trim());
                }
                xml.append("</format>");
                if (!StringUtil.checkNull(labelFontSize)) {
                    xml.append("<font size='" + labelFontSize + "' />");
                }
                xml.append("</label_settings>");
            }
        }
        // Checked even when an inside label was written, so both can appear.
        if (!StringUtil.checkNull(outsideLabel)) {

            if("report_true".equalsIgnoreCase(outsideLabel)){
                xml.append(parseReportLabel(outsideLabel, chartType));
            }else{
                xml.append("<label_settings enabled='true' mode='outside'><format>");
                if ("true".equalsIgnoreCase(outsideLabel)) {
                    xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
                } else {
                    xml.append(outsideLabel.trim());
                }
                xml.append("</format>");
                if (!StringUtil.checkNull(labelFontSize)) {
                    xml.append("<font size='" + labelFontSize + "' />");
                }
                xml.append("</label_settings>");
            }
        }
        return xml.toString();
    }

    /**
     * 报表标签
     */
    private String parseReportLabel(String label, int chartType){
        final StringBuilder xml = new StringBuilder();
        xml.append("<label_settings enabled='true' mode='outside'><format>");
        if ("report_true".equalsIgnoreCase(label)) {
            xml.append(KeywordsPointEnum.YValue.getValue() + "{trailingZeros:false}");
        } else {
            xml.append(label.trim());
        }
        xml.append("</format>");
        if (!StringUtil.checkNull(labelFontSize)) {
            xml.append("<font size='" + labelFontSize + "' />");
        }
        // Bar-family types get padding -2 and other types get padding 1.
        if(ChartTypeEnum.column.getKey() == chartType
            || ChartTypeEnum.bar.getKey() == chartType || ChartTypeEnum.column_cylinder.getKey() == chartType
            || ChartTypeEnum.bar_cylinder.getKey() == chartType){
            xml.append("<position anchor='CenterTop' valign='Top' halign='Center' padding='-2'/>");
        }else{
            xml.append("<position anchor='CenterTop' valign='Top' halign='Center' padding='1'/>");
        }
        xml.append("</label_settings>");
        return xml.toString();
    }
}
