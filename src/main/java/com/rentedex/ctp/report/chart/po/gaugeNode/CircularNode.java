/*
 * Builds the XML element of a circular gauge. Optional x, y, width and height attributes are
 * copied as given. The child content is the axis XML, then pointers wrapped in a pointers element,
 * then labels wrapped in a labels element. Each child object renders itself through its own
 * getXmlStr, and this class only concatenates the results in that fixed order.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode;

import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.AxisNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.LabelNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.PointerNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 转盘类型
 */
public class CircularNode extends XMLNode{

    private static final long serialVersionUID = 8472761746922958899L;
    
    /**
     * Starts as an empty list so callers can add to it directly. A setter may replace it with
     * null, which CollectionUtils.isEmpty treats as empty.
     */
    private List<PointerNode> pointers = new ArrayList<PointerNode>();  //指针列表
    
    private AxisNode axis;                //转盘轴
    
    private String x;                     //x坐标
    
    private String y;                     //y坐标

    private String width;                 //宽度
    
    private String height;                //高度
    
    /**
     * Like pointers, starts empty; the labels wrapper is written only when this list has at least
     * one element.
     */
    private List<LabelNode> labels = new ArrayList<LabelNode>();    //元素标签列表
    
    public String getXmlStr(){
        StringBuilder xml = new StringBuilder("<circular ");
        // Position and size values are written without XML escaping; null or empty values drop the
        // attribute.
        if(!StringUtils.isEmpty(this.x)){
            xml.append("x='").append(this.x).append("' ");
        }
        if(!StringUtils.isEmpty(this.y)){
            xml.append("y='").append(this.y).append("' ");
        }
        if(!StringUtils.isEmpty(this.width)){
            xml.append("width='").append(this.width).append("' ");
        }
        if(!StringUtils.isEmpty(this.height)){
            xml.append("height='").append(this.height).append("' ");
        }
        xml.append(">");
        // A null axis is skipped, so the gauge may contain only pointers or labels.
        if(this.axis != null){
            xml.append(this.axis.getXmlStr());
        }
        // The pointers wrapper is written only when the list has entries, so an empty list
        // produces no empty pointers element.
        if(!CollectionUtils.isEmpty(this.pointers)){
            xml.append("<pointers>");
            for (PointerNode pointer : this.pointers) {
                xml.append(pointer.getXmlStr());
            }
            xml.append("</pointers>");
        }
        if(!CollectionUtils.isEmpty(this.labels)){
            xml.append("<labels>");
            for (LabelNode label : this.labels) {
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
