package com.rentedex.ctp.report.core.po;

import com.rentedex.ctp.util.json.JSONUtil;

import java.io.Serializable;
import java.util.Properties;

/**
 * Base of the report design and chart nodes: each node builds its XML fragment into xmlStr,
 * keeps free-form Property entries in properties and may carry a name and an id.
 * A plain XMLNode just wraps an XML string (see DrawChartManagerImpl).
 */
public class XMLNode implements Serializable {

    private static final long serialVersionUID = 7036622316530713523L;

    protected Long id;

    protected String name;

    protected String xmlStr;

    protected Properties properties = new Properties();

    public XMLNode() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXmlStr() {
        return xmlStr;
    }

    public void setXmlStr(String xmlStr) {
        this.xmlStr = xmlStr;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Escapes the five XML special characters so the text can stand in an attribute or element.
     * A null text gives an empty string.
     */
    public static String xmlEscape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The node as JSON (as BasePO.toJSON): null when it cannot be written. */
    public String toJSON() {
        try {
            return JSONUtil.toJSONString(this);
        } catch (Exception e) {
            return null;
        }
    }
}
