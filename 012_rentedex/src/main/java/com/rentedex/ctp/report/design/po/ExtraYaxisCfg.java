/*
 * Describes a secondary y-axis of a chart: a set of name/value properties plus the report columns
 * plotted against it. loadFromXML reads Property children, then ReportColumn children. toXMLString
 * writes them back in that order inside an ExtraYaxis element, escaping property text with its own
 * helper.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * <p/>
 * 副坐标轴
 */
public class ExtraYaxisCfg extends XMLNode implements XMLCfg {

    /**
     * Columns plotted on this axis, filled from ReportColumn children.
     */
    protected List<ColumnCfg> reportColumnList = new ArrayList<ColumnCfg>();

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            if (sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
                this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
                // A property named name is kept in properties and its value is also passed to
                // setName.
                if ("name".equals(sub.getString("[@name]"))) {
                    this.setName(sub.getString("[@value]"));
                }
            }
        }
        List<HierarchicalConfiguration> reportColumns = config.configurationsAt("ReportColumn");
        for (HierarchicalConfiguration sub : reportColumns) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            this.reportColumnList.add(columnCfg);
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<ExtraYaxis>");
        // Property order follows the iteration order of the inherited properties map.
        if (this.properties != null) {
            for (Map.Entry entry : this.properties.entrySet()) {
                sb.append("<Property name=\"" + escapeXml(entry.getKey()) + "\" value=\"" + escapeXml(entry.getValue()) + "\"/>");
            }
        }
        for (ColumnCfg columnCfg : reportColumnList) {
            sb.append(columnCfg.toXMLString());
        }
        sb.append("</ExtraYaxis>");
        return sb.toString();
    }

    /**
     * Replaces the five XML special characters with entities so property text fits inside a quoted
     * attribute. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null value is
     * written as the text null by String.valueOf.
     */
    private static String escapeXml(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public List<ColumnCfg> getReportColumnList() {
        return reportColumnList;
    }

    public void setReportColumnList(List<ColumnCfg> reportColumnList) {
        this.reportColumnList = reportColumnList;
    }
}
