/*
 * Builds the legend element of a chart in one of two ways. When getXmlStr receives a non-empty
 * legend string, initParamLegend picks a preset layout from the string's prefix, and every field
 * except fontSize is ignored. Otherwise the legend is assembled from the fields, each attribute
 * written only when it is non-null. Both paths disable the legend title. Both close with the same
 * font element whenever fontSize is set; its family and color are fixed and its size comes from
 * fontSize.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 统计图设计中的legend
 */
public class LegendNode extends XMLNode {

    private static final long serialVersionUID = 7298330989104467751L;

    // 是否启用
    private Boolean           enabled          = true;

    // 模式
    private String            mode;

    // 是否忽略自动生成的条目
    private Boolean           ignore_auto_item;

    // 图例位置
    private String            position;

    // 排列方式
    private String            align;

    // Legend中的内容与Chart内容间距
    private String            padding;

    // 宽度
    private String            width;

    // 高度
    private String            height;

    // 内容格式
    private String            format;

    // 是否以分隔符分开每列
    private Boolean           columns_separator;

    // 条目
    private List<LegendItemNode> items;

    // 字体大小 12
    private String            fontSize         = "12";

    /*
     * 获取报表xml的legend节点
     */
    public String getXmlStr(String legend) {
        // Null and "" both mean no preset here, so only a non-empty string switches to
        // initParamLegend.
        StringBuilder xml = new StringBuilder();
        if (!StringUtils.isEmpty(legend)) {
            initParamLegend(xml, legend);
        } else {
            // align_by and rows_padding are fixed in this path. enabled defaults to true, so
            // enabled='true' is written unless the field is set to null.
            xml.append("<legend align_by='Chart' rows_padding='0' ");
            if (enabled != null) {
                xml.append("enabled='").append(enabled).append("' ");
            }
            if (mode != null) {
                xml.append("mode='").append(mode).append("' ");
            }
            if (ignore_auto_item != null) {
                xml.append("ignore_auto_item='").append(ignore_auto_item).append("' ");
            }
            if (position != null) {
                xml.append("position='").append(position).append("' ");
            }
            if (align != null) {
                xml.append("align='").append(align).append("' ");
            }
            if (padding != null) {
                xml.append("padding='").append(padding).append("' ");
            }
            if (width != null) {
                xml.append("width='").append(width).append("' ");
            }
            if (height != null) {
                xml.append("height='").append(height).append("' ");
            }
            xml.append(">");
            xml.append("<title enabled='false' />");
            // format is appended as plain element text, not wrapped in CDATA as it is in
            // LabelsNode and LineNode.
            if (format != null) {
                xml.append("<format>").append(format).append("</format>");
            }

            //持有一个条目列表
            if (!CollectionUtils.isEmpty(items)) {
                xml.append("<items>");
                for (LegendItemNode item : items) {
                    xml.append(item.getXmlStr());
                }
                xml.append("</items>");
            }
            // A false value still writes the element with enabled='false'; only null leaves it
            // out.
            if (columns_separator!=null) {
                xml.append("<columns_separator enabled='").append(columns_separator).append("'/>");
            }
            if (!StringUtils.isEmpty(fontSize)) {
                xml.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            xml.append("</legend>");
        }

        return xml.toString();
    }

    /**
     * Branch order matters because the prefixes overlap. true_Bottom also starts with true, so the
     * first branch excludes it, and points_true_Bottom must be tested before the shorter
     * points_true prefix. Any string matching none of the prefixes falls through to the last
     * branch and is used as the format text.
     */
    private void initParamLegend(StringBuilder sbXML, String legend) {
        if (legend.startsWith("true") && !"true_Bottom".equals(legend)) {
            sbXML.append("<legend enabled='True' align_by='Chart' rows_padding='0' ");
            // For true_200, removing true leaves _200, so the width written is 200. A plain true
            // leaves nothing, and no width attribute is written.
            if (!StringUtils.isEmpty(legend.replaceFirst("true", ""))) {
                sbXML.append("width='").append(legend.replaceFirst("true_", "")).append("'");
            }
            sbXML.append(">");
            sbXML.append("<title enabled='false'/>");
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            sbXML.append("</legend>");
        } else if ("true_Bottom".equals(legend)) {
            sbXML.append("<legend enabled='True' position='Bottom' align_by='Chart' rows_padding='0' >");
            sbXML.append("<title enabled='false'/>");
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            sbXML.append("</legend>");
        } else if (legend.startsWith("points_true_Bottom")) {
            sbXML.append("<legend enabled='True' ignore_auto_item='True' position='Bottom' align='Spread' align_by='Chart' rows_padding='0' ");
            // The emptiness test runs first so that a bare points_true_Bottom, which splits on _
            // into only three parts, never reaches index 3. points_true_Bottom_150 splits into
            // points, true, Bottom and 150 and writes height='150'. points_true_Bottom_noBorder
            // writes no height.
            if (!StringUtils.isEmpty(legend.replaceFirst("points_true_Bottom", ""))
                    && !"noBorder".equals(legend.split("[_]")[3])) {
                sbXML.append("height='").append(legend.split("[_]")[3]).append("'");
            }
            sbXML.append(">");
            // noBorder is searched for anywhere in the string, so points_true_Bottom_150_noBorder
            // gets both height 150 and a disabled background.
            if(legend.indexOf("noBorder")>-1){
                sbXML.append("<background enabled='false'/>");
            }
            sbXML.append("<columns_separator enabled='false'/>");
            sbXML.append("<title enabled='false' />");
            sbXML.append("<format>{%Icon}{%Name}{thousandsSeparator:,trailingZeros:false}</format>");
            // The preset takes its items from the Points source, and ignore_auto_item switches off
            // the automatically generated ones.
            sbXML.append("<items><item source='Points'></item></items>");
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            sbXML.append("</legend>");
        } else if (legend.startsWith("points_true")) {
            sbXML.append("<legend enabled='True' ignore_auto_item='True' align_by='Chart' rows_padding='0' ");
            if (!StringUtils.isEmpty(legend.replaceFirst("points_true", ""))) {
                sbXML.append("width='").append(legend.replaceFirst("points_true_", "")).append("'");
            }
            sbXML.append(">");
            sbXML.append("<title enabled='false' />");
            sbXML.append("<format>{%Icon}{%Name}{thousandsSeparator:,trailingZeros:false}</format>");
            sbXML.append("<items><item source='Points'></item></items>");
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            sbXML.append("</legend>");
        } else {
            sbXML.append("<legend enabled='True' ignore_auto_item='True' align_by='Chart' rows_padding='0' >");
            sbXML.append("<title enabled='false' />");
            sbXML.append("<format>").append(legend).append("</format>");
            sbXML.append("<items><item source='Points'></item></items>");
            if (!StringUtils.isEmpty(fontSize)) {
                sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#a3a3a3'/>");
            }
            sbXML.append("</legend>");
        }
    }

    // getters and setters
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Boolean getIgnoreAutoItem() {
        return ignore_auto_item;
    }

    public void setIgnoreAutoItem(Boolean ignoreAutoItem) {
        this.ignore_auto_item = ignoreAutoItem;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public List<LegendItemNode> getItems() {
        return items;
    }

    public void setItems(List<LegendItemNode> items) {
        this.items = items;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public Boolean getColumnsSeparator() {
        return columns_separator;
    }

    public void setColumnsSeparator(Boolean columnsSeparator) {
        columns_separator = columnsSeparator;
    }

}
