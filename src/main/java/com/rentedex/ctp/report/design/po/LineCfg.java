/*
 * Describes a Line element with colour, value, start and end values, two boolean flags and
 * free-form name/value properties. loadFromXML copies each attribute found on the node and
 * collects Property children into the inherited properties map. toXMLString writes every field
 * back, escaping string values with escapeAttr, and adds one Property child per map entry. The
 * attribute order on output is fixed and does not depend on the input.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

@SuppressWarnings("unchecked")
public class LineCfg extends XMLNode implements XMLCfg {

    /**
     * 颜色
     */
    private String color = "";

    /**
     * 开始值
     */
    private String startValue = "";
    
    /**
     * 结束值
     */
    private String endValue = "";
    
    /**
     * 显示在数据下面
     */
    private boolean displayUnderData ;

    /**
     * 虚线
     */
    private boolean dashed;
    
    /**
     * Like the other string fields it defaults to the empty string, so an absent attribute is
     * written back as value="" rather than null.
     */
    private String value = "";
    
    
    
    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.dom4j.Element)
     */
    @Override
    public void loadFromXML(Element element) throws Exception {
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(org.apache.commons.configuration.HierarchicalConfiguration)
     */
    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // Each attribute is optional; a missing one leaves the current field value, which starts
        // as the empty string or false.
        if (config.containsKey("[@color]")) {
            this.color = config.getString("[@color]");
        }
        
        if (config.containsKey("[@value]")) {
            this.value = config.getString("[@value]");
        }
        
        if (config.containsKey("[@startValue]")) {
            this.startValue = config.getString("[@startValue]");
        }
        
        if (config.containsKey("[@endValue]")) {
            this.endValue = config.getString("[@endValue]");
        }
        
        if (config.containsKey("[@displayUnderData]")) {
            // getBoolean throws if the attribute text cannot be converted to a boolean, which
            // aborts the rest of the load.
            this.displayUnderData = config.getBoolean("[@displayUnderData]");
        }
        
        if (config.containsKey("[@dashed]")) {
            this.dashed = config.getBoolean("[@dashed]");
        }
        
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            // A Property is kept only if it has both name and value. A repeated name overwrites
            // the earlier entry, since properties is used as a map keyed by name.
            if(sub.containsKey("[@name]") && sub.containsKey("[@value]")){
                this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
            }
        }
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#loadFromXML(java.lang.String)
     */
    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    /* (non-Javadoc)
     * @see com.rentedex.ctp.report.design.po.XMLCfg#toXMLString()
     */
    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Line color=\"" + escapeAttr(color) + "\""
                + " value=\"" + escapeAttr(value) + "\""
                + " startValue=\"" + escapeAttr(startValue) + "\""
                + " endValue=\"" + escapeAttr(endValue) + "\""
                + " dashed=\"" + dashed + "\""
                + " displayUnderData=\"" + displayUnderData + "\">");
        // Entries are written in the map's own iteration order, which this code does not control.
        if(properties != null){
            for (Map.Entry entry : properties.entrySet()) {
                sb.append("<Property name=\"" + escapeAttr(entry.getKey()) + "\""
                        +" value=\"" + escapeAttr(entry.getValue()) + "\"/>");
            }
        }
        // The closing tag is always written, even with no properties, so the output is never a
        // self-closing Line.
        sb.append("</Line>");
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * Replaces the four characters that would break a double-quoted attribute with entity
     * references and copies everything else unchanged. A null argument becomes the text null
     * through String.valueOf. Example: a"b&c becomes a&quot;b&amp;c.
     */
    private static String escapeAttr(Object obj) {
        String s = String.valueOf(obj);
        // Sized to the input length because the output is at least that long.
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * @return the color
     */
    public String getColor() {
        return color;
    }

    /**
     * @param color the color to set
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the startValue
     */
    public String getStartValue() {
        return startValue;
    }

    /**
     * @param startValue the startValue to set
     */
    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    /**
     * @return the endValue
     */
    public String getEndValue() {
        return endValue;
    }

    /**
     * @param endValue the endValue to set
     */
    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    /**
     * @return the displayUnderData
     */
    public boolean isDisplayUnderData() {
        return displayUnderData;
    }

    /**
     * @param displayUnderData the displayUnderData to set
     */
    public void setDisplayUnderData(boolean displayUnderData) {
        this.displayUnderData = displayUnderData;
    }

    /**
     * @return the dashed
     */
    public boolean isDashed() {
        return dashed;
    }

    /**
     * @param dashed the dashed to set
     */
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }
}
