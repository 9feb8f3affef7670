/*
 * Holds a drill-through target with a title, a URL and a whole flag. On load it also collects
 * Property name/value pairs into the inherited properties map. toXMLString writes a single
 * Penetrate element: title and url go through escapeAttr, and the flag is written as true or
 * false.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

public class PenetrateCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = -3862817408798651627L;

    private String title = "";
    
    private String url = "";
    
    private boolean whole;
    
    @Override
    public void loadFromXML(Element ele) throws Exception {
        
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if(config.containsKey("[@title]")){
            this.title = config.getString("[@title]");
        }
        if(config.containsKey("[@url]")){
            this.url = config.getString("[@url]");
        }
        if(config.containsKey("[@whole]")){
            this.whole = config.getBoolean("[@whole]");
        }
        //________________________Load Property_____________________
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for(HierarchicalConfiguration sub : properties){
        	// Pairs missing either attribute are skipped, and a repeated name overwrites the
        	// earlier value.
        	if(sub.containsKey("[@name]") && sub.containsKey("[@value]")){
        		this.properties.put(sub.getString("[@name]"),sub.getString("[@value]"));
        	}
        }
    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {
        
    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Penetrate title=\"" + escapeAttr(title) + "\" url=\"" + escapeAttr(url) + "\" whole=\"" + whole + "\"/>");
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * Ampersands are replaced first so the entities added by the later replacements are not
     * escaped a second time; for example a&<" becomes a&amp;&lt;&quot;. String.valueOf turns a
     * null argument into the text null.
     */
    private static String escapeAttr(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isWhole() {
        return whole;
    }

    public void setWhole(boolean whole) {
        this.whole = whole;
    }

}
