/*
 * Writes one circular gauge as a `<circular>` element. Optional x, y, width and height attributes
 * position it. The children follow in a fixed order: the axis, then all pointers, then all labels,
 * each rendered by its own getXmlStr. Both lists start empty and their getters return the live
 * lists, so callers can add pointers and labels directly before rendering. An unset axis and empty
 * or null lists are simply left out, so a fresh instance renders as an empty circular element.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode;

import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.AxisNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.LabelNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.PointerNode;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * circular 仪表结点
 *
 */
public class CircularNode extends XMLNode {
    private static final long serialVersionUID = 8472761746922958899L;

    /**
     * Starts as an empty list so callers can add pointers to it through getPointers without
     * setting one first.
     */
    private List<PointerNode> pointers = new ArrayList<PointerNode>();

    private AxisNode          axis;

    private String            x;

    private String            y;

    private String            width;

    private String            height;

    /**
     * Starts as an empty list for the same reason; setLabels may replace it, even with null.
     */
    private List<LabelNode>   labels           = new ArrayList<LabelNode>();

    @Override
    public String getXmlStr() {
        StringBuilder xml = new StringBuilder("<circular ");
        if (!StringUtil.checkNull(this.x)) {
            // Position and size values are appended without escaping, so they must already be
            // valid attribute text.
            xml.append("x='").append(this.x).append("' ");
        }
        if (!StringUtil.checkNull(this.y)) {
            xml.append("y='").append(this.y).append("' ");
        }
        if (!StringUtil.checkNull(this.width)) {
            xml.append("width='").append(this.width).append("' ");
        }
        if (!StringUtil.checkNull(this.height)) {
            xml.append("height='").append(this.height).append("' ");
        }
        xml.append(">");

        if (this.axis != null) {
            xml.append(this.axis.getXmlStr());
        }

        // <pointers>
        if (!CollectionUtils.isEmpty(pointers)) {
            // The pointers wrapper is written only when at least one pointer exists.
            // CollectionUtils.isEmpty also treats a null list as empty.
            xml.append("<pointers>");
            for (PointerNode pointer : pointers) {
                xml.append(pointer.getXmlStr());
            }
            xml.append("</pointers>");
        }

        // <labels>
        if (!CollectionUtils.isEmpty(labels)) {
            // The labels wrapper follows the same rule, and its items are written in list order.
            xml.append("<labels>");
            for (LabelNode label : labels) {
                xml.append(label.getXmlStr());
            }
            xml.append("</labels>");
        }

        xml.append("</circular>");
        return xml.toString();
    }

    public List<LabelNode> getLabels() {
        return labels;
    }

    public void setLabels(List<LabelNode> labels) {
        this.labels = labels;
    }

    public List<PointerNode> getPointers() {
        return pointers;
    }

    public void setPointers(List<PointerNode> pointers) {
        this.pointers = pointers;
    }

    public AxisNode getAxis() {
        return axis;
    }

    public void setAxis(AxisNode axis) {
        this.axis = axis;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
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
}
