/*
 * Renders the labels element of a y axis from three optional string settings. A missing align
 * falls back to inside and the format is wrapped in CDATA. Font size starts at 12, so a font
 * element is written unless that field is cleared.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * Y轴节点中的标签
 */
public class LabelsNode extends XMLNode {

    private static final long serialVersionUID = 3592381150638600384L;

    // 位置
    private String            align;

    // 标签样式
    private String            format;

    // 字体大小
    private String            fontSize         = "12";

    /**
     * With no setter called, the result is <labels align='inside' ><font size='12' /></labels>.
     * The space before > comes from the trailing space that each attribute appends.
     */
    @Override
    public String getXmlStr() {
        StringBuilder xml = new StringBuilder("<labels ");
        if (!StringUtils.isEmpty(align)) {
            xml.append("align='").append(align).append("' ");
        } else {
            xml.append("align='inside' ");
        }
        xml.append(">");
        if (!StringUtils.isEmpty(format)) {
            xml.append("<format><![CDATA[").append(format).append("]]></format>");
        }
        // Setting fontSize to null or "" is the only way to drop the font element, since the field
        // defaults to 12.
        if (!StringUtils.isEmpty(fontSize)) {
            xml.append("<font size='").append(fontSize).append("' />");
        }
        xml.append("</labels>");
        return xml.toString();
    }

    // getters and setters
    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

}
