/*
 * Holds one drill-through parameter: its name, title, type and default value, plus a nested input
 * setting and an optional fixed value. loadFromXML copies only the attributes and child elements
 * that are present and hands the Input and Value children to InputCfg and ValueCfg. toXMLString
 * rebuilds a UserCondition element with the same attribute names and children.
 * UserConditionListCfg creates and fills these objects when it reads a UserCondition entry.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.dom4j.Element;

/**
 * 穿透钻取-参数配置
 */
public class UserConditionCfg extends XMLNode implements XMLCfg{

    private static final long serialVersionUID = -8377642100846340539L;
    protected String paramName;
    protected String title;
    protected String type;
    protected String value;
    /**
     * Both nested settings start as new objects, so the loader and toXMLString can call them
     * without null checks; a missing Input or Value child leaves these defaults in place.
     */
    protected InputCfg inputCfg = new InputCfg();
    protected ValueCfg valueCfg = new ValueCfg();

    public void loadFromXML(Element element) throws Exception {
    }

    @Override
    public void loadFromXML(HierarchicalConfiguration config) throws Exception {
        // Each attribute is copied only when present, so a missing one keeps the field's current
        // value, which is null for a new instance.
        if(config.containsKey("[@paramName]"))
            this.paramName = config.getString("[@paramName]");
        if(config.containsKey("[@title]"))
            this.title = config.getString("[@title]");
        if(config.containsKey("[@type]"))
            this.type = config.getString("[@type]");
        if(config.containsKey("[@value]"))
            this.value = config.getString("[@value]");
        // configurationsAt is checked first because configurationAt expects a matching node; only
        // then is the Input subtree passed to InputCfg.
        if (!CollectionUtils.isEmpty(config.configurationsAt("Input"))) {
            this.inputCfg.loadFromXML(config.configurationAt("Input"));
        }
        if (!CollectionUtils.isEmpty(config.configurationsAt("Value"))) {
            this.valueCfg.loadFromXML(config.configurationAt("Value"));
        }
    }

    public void loadFromXML(String xmlStr) throws Exception {
    }

    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // Every attribute goes through StringEscapeUtils.escapeXml, so a title such as a<b is
        // written as a&lt;b.
        sb.append(new StringBuilder("<UserCondition paramName=\"").append(StringEscapeUtils.escapeXml(this.getParamName())).append("\" title=\"").append(StringEscapeUtils.escapeXml(this.getTitle())).append("\" type=\"").append(StringEscapeUtils.escapeXml(this.getType())).append("\" value=\"").append(StringEscapeUtils.escapeXml(this.getValue())).append("\" >").toString());
        sb.append(this.inputCfg.toXMLString());
        // The input part is always written, but the Value child is added only when
        // StringUtil.checkNull does not flag valueCfg's value.
        if (!StringUtil.checkNull(this.valueCfg.getValue()))
            sb.append(this.valueCfg.toXMLString());
        sb.append("</UserCondition>");
        // The result is also kept in xmlStr before it is returned.
        xmlStr = sb.toString();
        return xmlStr;
    }

    public String getParamName() {
        return this.paramName;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public InputCfg getInputCfg() {
        return this.inputCfg;
    }

    public void setInputCfg(InputCfg inputCfg) {
        this.inputCfg = inputCfg;
    }

    public ValueCfg getValueCfg() {
        return this.valueCfg;
    }

    public void setValueCfg(ValueCfg valueCfg) {
        this.valueCfg = valueCfg;
    }
}
