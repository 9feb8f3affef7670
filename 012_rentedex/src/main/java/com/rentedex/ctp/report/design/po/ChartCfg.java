/*
 * Holds one chart definition of a report and converts it between hierarchical XML configuration
 * and an XML string. loadFromXML(HierarchicalConfiguration) reads the chart attributes, then the
 * head and data columns, lines, extra y-axes and name/value properties, handing each child to its
 * own config class. toXMLString writes the same parts back in the same order under a ReportChart
 * element. properties and xmlStr are fields inherited from XMLNode.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class ChartCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = 45516560458278411L;
    protected String title = "";
    /**
     * Zero means no id has been assigned yet; toXMLString replaces it with a generated id on first
     * serialization.
     */
    protected Long chartId = 0L;
    protected String name = "";
    /**
     * Data columns, read from ChartColum.ReportColumn and written inside ChartColum.
     */
    protected List<ColumnCfg> reportColumnList = new ArrayList<ColumnCfg>();
    /**
     * Header columns, read from ChartHead.ReportColumn and written inside ChartHead.
     */
    protected List<ColumnCfg> reportHeadList = new ArrayList<ColumnCfg>();
    protected List<LineCfg> lineCfgList = new ArrayList<LineCfg>();
    protected List<ExtraYaxisCfg> extraYaxisCfgList = new ArrayList<ExtraYaxisCfg>();
    protected String type = "";

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getChartId() {
        return chartId;
    }

    public void setChartId(Long chartId) {
        this.chartId = chartId;
    }

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // Each attribute is copied only when present, so missing ones keep their defaults of an
        // empty string or 0.
        if (config.containsKey("[@name]")) {
            this.name = config.getString("[@name]");
        }
        if (config.containsKey("[@title]")) {
            this.title = config.getString("[@title]");
        }
        if (config.containsKey("[@type]")) {
            this.type = config.getString("[@type]");
        }
        if (config.containsKey("[@chartId]")) {
            // Long.parseLong throws NumberFormatException for a non-numeric chartId, which aborts
            // the whole load.
            this.chartId = Long.parseLong(config.getString("[@chartId]"));
        }
        // Children are appended to the existing lists without clearing them, so loading twice into
        // the same instance duplicates columns, lines and axes.
        List<HierarchicalConfiguration> reportHeads = config.configurationsAt("ChartHead.ReportColumn");
        for (HierarchicalConfiguration sub : reportHeads) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            this.reportHeadList.add(columnCfg);
        }
        List<HierarchicalConfiguration> reportColumns = config.configurationsAt("ChartColum.ReportColumn");
        for (HierarchicalConfiguration sub : reportColumns) {
            ColumnCfg columnCfg = new ColumnCfg();
            columnCfg.loadFromXML(sub);
            this.reportColumnList.add(columnCfg);
        }

        List<HierarchicalConfiguration> lines = config.configurationsAt("Line");
        for (HierarchicalConfiguration line : lines) {
            LineCfg lineCfg = new LineCfg();
            lineCfg.loadFromXML(line);
            this.lineCfgList.add(lineCfg);
        }

        List<HierarchicalConfiguration> extraYaxises = config.configurationsAt("ExtraYaxis");
        for (HierarchicalConfiguration extraYaxis : extraYaxises) {
            ExtraYaxisCfg extraYaxisCfg = new ExtraYaxisCfg();
            extraYaxisCfg.loadFromXML(extraYaxis);
            this.extraYaxisCfgList.add(extraYaxisCfg);
        }

        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            // A Property lacking either attribute is skipped, and a later one with the same name
            // replaces the earlier entry.
            if (sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
                this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
            }
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // Serializing mutates this object: the generated id is stored back, so later calls and
        // reloads of the output keep the same chartId.
        if (this.chartId.intValue() == 0) {
            this.chartId = UUIDLong.longUUID();
        }
        // Name and title are escaped through XMLNode.xmlEscape, while type and the numeric id are
        // written as they are.
        sb.append("<ReportChart name=\"" + XMLNode.xmlEscape(getName()) + "\" title=\"" + XMLNode.xmlEscape(this.title) + "\" type=\"" + getType() + "\" chartId=\"" + this.chartId.toString() + "\">");
        //报表表头字段
        sb.append("<ChartHead>");
        for (ColumnCfg columnCfg : reportHeadList) {
            sb.append(columnCfg.toXMLString());
        }
        sb.append("</ChartHead>");
        //报表列字段
        sb.append("<ChartColum>");
        for (ColumnCfg columnCfg : reportColumnList) {
            sb.append(columnCfg.toXMLString());
        }
        sb.append("</ChartColum>");

        // Lines and extra axes are appended without wrapper elements, since loadFromXML reads Line
        // and ExtraYaxis as direct children.
        for (LineCfg lineCfg : this.lineCfgList) {
            sb.append(lineCfg.toXMLString());
        }

        for (ExtraYaxisCfg extraYaxisCfg : this.extraYaxisCfgList) {
            sb.append(extraYaxisCfg.toXMLString());
        }

        // Each property becomes a Property element with an escaped name and value, matching what
        // loadFromXML reads back.
        if (this.properties != null) {
            for (Map.Entry entry : this.properties.entrySet()) {
                sb.append("<Property name=\"" + XMLNode.xmlEscape(String.valueOf(entry.getKey())) + "\" value=\"" + XMLNode.xmlEscape(String.valueOf(entry.getValue())) + "\"/>");
            }
        }
        sb.append("</ReportChart>");
        // The result is also cached in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

    public List<ColumnCfg> getReportColumnList() {
        return reportColumnList;
    }

    public void setReportColumnList(List<ColumnCfg> reportColumnList) {
        this.reportColumnList = reportColumnList;
    }

    public List<ColumnCfg> getReportHeadList() {
        return reportHeadList;
    }

    public void setReportHeadList(List<ColumnCfg> reportHeadList) {
        this.reportHeadList = reportHeadList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<LineCfg> getLineCfgList() {
        return lineCfgList;
    }

    public void setLineCfgList(List<LineCfg> lineCfgList) {
        this.lineCfgList = lineCfgList;
    }

    public List<ExtraYaxisCfg> getExtraYaxisCfgList() {
        return extraYaxisCfgList;
    }

    public void setExtraYaxisCfgList(List<ExtraYaxisCfg> extraYaxisCfgList) {
        this.extraYaxisCfgList = extraYaxisCfgList;
    }
}
