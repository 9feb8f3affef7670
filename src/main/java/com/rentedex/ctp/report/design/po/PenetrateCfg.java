/*
 * Maps a Penetrate element's title, url and whole attributes, plus its Property children, onto
 * fields and the inherited properties map, and writes them back. toXMLString escapes string values
 * with escapeXml. It writes a self-closing element when there are no properties and otherwise
 * nests one Property per map entry.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * <Penetrate title="穿透标题" url="url地址" whole="true|false"/>
 */
public class PenetrateCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = -3862817408798651627L;
    
    private String title = "";
    
    private String url = "";

    /**
     * False unless the whole attribute is present; getBoolean throws on text it cannot convert.
     */
    private boolean whole;
    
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
    @SuppressWarnings("unchecked")
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        if(config.containsKey("[@title]")){
            this.title= config.getString("[@title]");
        }
        
        if(config.containsKey("[@url]")){
            this.url= config.getString("[@url]");
        }
        
        if(config.containsKey("[@whole]")){
            this.whole= config.getBoolean("[@whole]");
        }
        
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            // Only Property children that carry both name and value are kept; a repeated name
            // replaces the earlier value in the map.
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
        sb.append("<Penetrate title=\"" + escapeXml(title) + "\"" +
                " url=\"" + escapeXml(url) + "\"" +
                " whole=\"" + whole + "\"");
        // With no properties the output is a single self-closing tag, for example <Penetrate
        // title="t" url="u" whole="false"/>.
        if (properties.isEmpty()) {
            sb.append("/>");
        } else {
            sb.append(">");
            // Each value is looked up by key during the pass over keySet, in the map's own
            // iteration order.
            for (Object key : properties.keySet()) {
                sb.append("<Property name=\"" + escapeXml(key) + "\" value=\"" + escapeXml(properties.get(key)) + "\"/>");
            }
            sb.append("</Penetrate>");
        }
        
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * The ampersand must be replaced first; replacing it later would turn the & of an inserted
     * &lt; into &amp;lt;. Example: <a&b> becomes &lt;a&amp;b&gt;, and a null value becomes the
     * text null through String.valueOf.
     */
    private static String escapeXml(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the whole
     */
    public boolean isWhole() {
        return whole;
    }

    /**
     * @param whole the whole to set
     */
    public void setWhole(boolean whole) {
        this.whole = whole;
    }
    
}
