/*
 * Renders one reference line on a y axis as a line element. String attributes are written only
 * when non-empty and Boolean ones only when non-null. A label child is added when either a font
 * color or a font format is set.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * Y轴节点下的参考线
 */
public class LineNode extends XMLNode {

    private static final long serialVersionUID = -7869759756966144220L;

    // y轴数值
    private String value;

    // 颜色
    private String color;

    // 起始位置
    private String start_value;

    // 结束位置
    private String end_value;

    // 置于底层
    private Boolean display_under_data;

    // 虚线
    private Boolean dashed;

    // 字体颜色
    private String  font_color;

    // 内容样式
    private String  font_format;

    /**
     * For example, value 80, color #f00 and dashed true give <line value='80' color='#f00'
     * dashed='true' ></line>. The attributes keep this fixed order no matter which setters were
     * called first.
     */
    public String getXmlStr() {
        StringBuilder xml = new StringBuilder("<line ");
        if(!StringUtils.isEmpty(value)){
            xml.append("value='").append(value).append("' ");
        }
        if(!StringUtils.isEmpty(color)){
            xml.append("color='").append(color).append("' ");
        }
        if(!StringUtils.isEmpty(start_value)){
            xml.append("start_value='").append(start_value).append("' ");
        }
        if(!StringUtils.isEmpty(end_value)){
            xml.append("end_value='").append(end_value).append("' ");
        }
        // A Boolean set to false is still written as 'false'; only leaving it null omits the
        // attribute.
        if(display_under_data!=null){
            xml.append("display_under_data='").append(display_under_data).append("' ");
        }
        if(dashed!=null){
            xml.append("dashed='").append(dashed).append("' ");
        }
        xml.append(">");
        
        // The label, when present, is always written with enabled='true'. With neither font field
        // set, no label element appears.
        if(!StringUtils.isEmpty(font_color)||!StringUtils.isEmpty(font_format)){
            xml.append("<label enabled='true'>");
            if(!StringUtils.isEmpty(font_color)){
                xml.append("<font color='").append(font_color).append("'/>");
            }
            
            if(!StringUtils.isEmpty(font_format)){
                // CDATA lets the format text contain characters such as < or & without escapes.
                xml.append("<format><![CDATA[").append(font_format).append("]]></format>");
            }
            xml.append("</label>");
        }
        
        xml.append("</line>");
        return xml.toString();
    }

    // getters and setters
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStartValue() {
        return start_value;
    }

    public void setStartValue(String startValue) {
        this.start_value = startValue;
    }

    public String getEndValue() {
        return end_value;
    }

    public void setEndValue(String endValue) {
        this.end_value = endValue;
    }

    public Boolean getDisplayUnderData() {
        return display_under_data;
    }

    public void setDisplayUnderData(Boolean displayUnderData) {
        this.display_under_data = displayUnderData;
    }

    public String getFontColor() {
        return font_color;
    }

    public void setFontColor(String fontColor) {
        this.font_color = fontColor;
    }

    public String getFontFormat() {
        return font_format;
    }

    public void setFontFormat(String fontFormat) {
        this.font_format = fontFormat;
    }

    public Boolean getDashed() {
        return dashed;
    }

    public void setDashed(Boolean dashed) {
        this.dashed = dashed;
    }

}
