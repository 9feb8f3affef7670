/*
 * Builds the XML text of one chart data point. The optional id, color, name and y attributes come
 * from its fields, and optional label and tooltip children carry their format text inside CDATA
 * sections. SeriesNode calls getXmlStr on each point in its list to fill the series body.
 */
package com.rentedex.ctp.report.chart.po.chartNode.dataNode.seriesNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 点元素
 */
public class PointNode extends XMLNode {

    private static final long serialVersionUID = 3962676923290668882L;

    private String pointId;                     //点ID
    
    private String pointName;                   //点名称
    
    private String pointValue;                  //点值
    
    private String pointColor;                  //点颜色
    
    private String label;                       //点标签
    
    private String toolTip;                     //点提示
    
    public PointNode(String pointName, String pointValue) {
        super();
        this.pointName = pointName;
        this.pointValue = pointValue;
    }

    public PointNode(String pointId, String pointName, String pointValue) {
        super();
        this.pointId = pointId;
        this.pointName = pointName;
        this.pointValue = pointValue;
    }

    public String getPointId() {
        return pointId;
    }

    public void setPointId(String pointId) {
        this.pointId = pointId;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getPointValue() {
        return pointValue;
    }

    public void setPointValue(String pointValue) {
        this.pointValue = pointValue;
    }

    public String getPointColor() {
        return pointColor;
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getXmlStr(){
        StringBuilder sbXML = new StringBuilder();
        sbXML.append("<point ");
        // The id is written in double quotes, while the other attributes use single quotes. An id
        // that is blank after trimming is left out; " p1 " becomes id="p1".
        if(pointId != null && !"".equals(pointId.trim())){
            sbXML.append("id=\"").append(StringEscapeUtils.escapeXml(pointId.trim())).append("\" ");
        }
        if(!StringUtils.isEmpty(this.pointColor)){
            sbXML.append("color='").append(StringEscapeUtils.escapeXml(this.pointColor)).append("' ");
        }
        // Any non-null name is written, even an empty one, which gives name=''.
        if(pointName != null){
            sbXML.append("name='").append(StringEscapeUtils.escapeXml(pointName.trim())).append("' ");
        }
        // A value that is blank after trimming leaves out the y attribute; otherwise it is
        // trimmed, escaped and written as text.
        if(pointValue != null && !"".equals(pointValue.trim())){
            sbXML.append("y='").append(StringEscapeUtils.escapeXml(pointValue.trim())).append("' ");
        }
        sbXML.append(">");
        // Label and tooltip text go into CDATA without XML escaping. A non-empty label always
        // means the label is enabled.
        if(!StringUtils.isEmpty(this.label)){
            sbXML.append("<label enabled='true'><format><![CDATA[").append(this.label).append("]]></format></label>");
        }
        if(!StringUtils.isEmpty(this.toolTip)){
            sbXML.append("<tooltip enabled='true'><format><![CDATA[").append(this.toolTip).append("]]></format></tooltip>");
        }
        sbXML.append("</point>");
        return sbXML.toString();
    }
    
}
