/*
 * Renders a single legend item element whose source, series and threshold attributes are each
 * written only when set; the element never has content.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * legend中的item节点
 */
public class LegendItemNode extends XMLNode {

    private static final long serialVersionUID = -1665960968612426445L;

    // 数据来源节点
    private String            source;

    // 数据项
    private String            series;

    // 阈值
    private String            threshold;

    /**
     * Each set attribute is appended with a trailing space before the closing >. So source Points
     * alone yields <item source='Points' ></item>, and no settings at all yield <item ></item>.
     */
    public String getXmlStr() {
        StringBuilder xml = new StringBuilder();
        xml.append("<item ");
        if (!StringUtils.isEmpty(source)) {
            xml.append("source='").append(source).append("' ");
        }
        if (!StringUtils.isEmpty(series)) {
            xml.append("series='").append(series).append("' ");
        }
        if (!StringUtils.isEmpty(threshold)) {
            xml.append("threshold='").append(threshold).append("' ");
        }
        xml.append(">");
        xml.append("</item>");
        return xml.toString();
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

}
