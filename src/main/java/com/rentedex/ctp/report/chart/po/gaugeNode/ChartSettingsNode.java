/*
 * Builds the chart_settings XML element of a gauge. It writes either a disabled title or a title
 * holding the escaped text, followed by a chart background whose fill is always disabled.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 表的自身设置项
 */
public class ChartSettingsNode extends XMLNode{

    private static final long serialVersionUID = 7528842183373760125L;

    private String title;           //表的标题
    
    private Boolean border;         //边框
    
    public String getXmlStr(){
        StringBuilder xml = new StringBuilder("<chart_settings>");
        // A null or empty title yields a disabled title element rather than an empty text element.
        if(StringUtils.isEmpty(this.title)){
            xml.append("<title enabled='false'/>");
        }else{
            xml.append("<title>");
            xml.append("<text>").append(StringEscapeUtils.escapeXml(this.title)).append("</text>");
            xml.append("</title>");
        }
        // Concatenating the Boolean writes 'true' or 'false'; a null border is treated as false.
        if(border != null){
            xml.append("<chart_background><border enabled='" + this.border + "'/><fill enabled='false' /></chart_background>");
        }else{
            xml.append("<chart_background><border enabled='false'/><fill enabled='false' /></chart_background>");
        }
        xml.append("</chart_settings>");
        return xml.toString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getBorder() {
        return border;
    }

    public void setBorder(Boolean border) {
        this.border = border;
    }
    
}
