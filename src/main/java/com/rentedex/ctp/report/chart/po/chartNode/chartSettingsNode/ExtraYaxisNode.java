/*
 * Renders one extra y axis of a chart as a y_axis XML fragment. getXmlStr writes the axis name and
 * then a title, or a disabled title when none is set. It then adds the fragments produced by an
 * optional LabelsNode and ScaleNode, and finally the reference lines, each rendered by its own
 * LineNode. The child nodes are held by reference and rendered only when getXmlStr is called, so
 * changes made to them after they are set still appear in the output. The series name has a getter
 * and setter but is not written into the XML.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Y轴节点
 */
public class ExtraYaxisNode extends XMLNode {

    private static final long serialVersionUID = 6373853418547340066L;

    private String            name;

    // 关联到哪条系列
    private String            seriesName;

    // 标题
    private String            yTitle;

    // 刻度
    private ScaleNode         yScale;

    // 标签
    private LabelsNode        yLabels;

    // 参考线
    private List<LineNode>    lines;

    /**
     * Children are appended in a fixed order: title, labels, scale, then axis markers.
     */
    @Override
    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder();
        sbXML.append("<y_axis name='").append(name).append("'>");
        // isEmpty treats null and "" alike, and both give the disabled title. A blank title such
        // as "  " passes this check, and after trim it is written as empty CDATA text.
        if (!StringUtils.isEmpty(yTitle)) {
            sbXML.append("<title>");
            // CDATA lets the title carry characters such as < or & without escaping them.
            sbXML.append("<text><![CDATA[").append(yTitle.trim()).append("]]></text>");
            sbXML.append("</title>");
        } else {
            sbXML.append("<title enabled='false' />");
        }
        if (yLabels != null) {
            sbXML.append(yLabels.getXmlStr());
        }
        if (yScale != null) {
            sbXML.append(yScale.getXmlStr());
        }
        // A null or empty list produces no axis_markers element at all, rather than an empty one.
        // Otherwise each LineNode is rendered in list order inside lines.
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
        return sbXML.toString();
    }

    // getters and setters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getyTitle() {
        return yTitle;
    }

    public void setyTitle(String yTitle) {
        this.yTitle = yTitle;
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

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

}
