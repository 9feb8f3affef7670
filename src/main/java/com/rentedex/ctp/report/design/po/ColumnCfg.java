/*
 * Holds one report or chart column's settings as strings and flags.
 * loadFromXML(HierarchicalConfiguration) fills them from the element's attributes, a Value child
 * and Property children. toXMLString writes them back as a ReportColumn element with escaped
 * attribute values. The inherited properties map carries chartType and any other named Property
 * between the two, so loading and then writing keeps those entries.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.design.enums.DateTypeEnum;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

/**
 * A report or chart column, read from and written to a ReportColumn element.
 */
public class ColumnCfg extends XMLNode implements XMLCfg {
    private static final long serialVersionUID = -4654011403781618004L;
    public final static String CROSS_COLUMN = "cross";
    // 百分比标识
    public static final String Hundred_Tag = "%";
    // 千分位标识
    public static final String Thousand_Tag = "#";
    // 列名称
    protected String name = "";
    // 列代码，如： table.column -> name
    protected String tableCode = "";

    /**
     * Read from the tableName attribute and written back under the same name.
     */
    protected String tableName = "";

    protected String code = "";

    protected String var = "";
    //列类型
    protected String type = "";
    //  計算類型
    protected String calcType = "";

    protected String dateType = "";

    protected String title = "";

    protected String shortTitle = "";

    //父表头
    protected String parentTitle = "";

    /**
     * Read from and written to the attribute named link, not isLink.
     */
    protected boolean isLink;

    protected String formatType = "";
    // 公式
    protected String formula = "";

    /**
     * Read from the isCrossType attribute. In the output it is the only optional attribute.
     */
    protected boolean isCrossType;

    /**
     * Starts as an empty ValueCfg, so loadFromXML can fill it and toXMLString can read it with no
     * null check. setValueCfg replaces this instance.
     */
    protected ValueCfg valueCfg = new ValueCfg();

    @Override
    public void loadFromXML(HierarchicalConfiguration config)
            throws Exception {
        // Value is read into the existing valueCfg instance rather than a new one.
        if (config.containsKey("Value")) {
            valueCfg.loadFromXML(config.configurationAt("Value"));
        }
        // Each attribute overwrites its field only when present. A missing attribute keeps the
        // current value: "" on a new object, or whatever an earlier load set.
        if (config.containsKey("[@tableCode]")) {
            this.tableCode = config.getString("[@tableCode]");
        }
        if (config.containsKey("[@tableName]")) {
            this.tableName = config.getString("[@tableName]");
        }
        if (config.containsKey("[@name]")) {
            this.name = config.getString("[@name]");
        }
        if (config.containsKey("[@code]")) {
            this.code = config.getString("[@code]");
        }
        if (config.containsKey("[@var]")) {
            this.var = config.getString("[@var]");
        }
        if (config.containsKey("[@type]")) {
            this.type = config.getString("[@type]");
        }
        if (config.containsKey("[@calcType]")) {
            this.calcType = config.getString("[@calcType]");
        }
        if (config.containsKey("[@dateType]")) {
            this.dateType = config.getString("[@dateType]");
        }
        // link and isCrossType are read with getBoolean, so text that is not a boolean makes
        // loading fail.
        if (config.containsKey("[@link]")) {
            this.isLink = config.getBoolean("[@link]");
        }
        if (config.containsKey("[@title]")) {
            this.title = config.getString("[@title]");
        }
        if (config.containsKey("[@parentTitle]")) {
            this.parentTitle = config.getString("[@parentTitle]");
        }
        if (config.containsKey("[@formatType]")) {
            this.formatType = config.getString("[@formatType]");
        }
        if (config.containsKey("[@formula]")) {
            this.formula = config.getString("[@formula]");
        }
        // chartType is kept in properties, not in a field. toXMLString writes it back as a
        // Property element, which the loop below reads again, so it survives a round trip.
        if (config.containsKey("[@chartType]")) {
            this.properties.put("chartType", config.getString("[@chartType]"));
        }
        if (config.containsKey("[@isCrossType]")) {
            this.isCrossType = config.getBoolean("[@isCrossType]");
        }

        // Each Property child becomes a map entry. Children missing either name or value are
        // skipped. A repeated name keeps the later value, because put replaces the entry. A
        // Property named chartType therefore overrides the chartType attribute read above.
        List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
        for (HierarchicalConfiguration sub : properties) {
            if (sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
                this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
            }
        }
    }

    /**
     * True only when dateType is set and is not "day". For example, "month" gives true, while ""
     * or "day" gives false.
     */
    public boolean isNotDayColumn() {
        boolean notDay = true;
        // Blank covers null, "" and whitespace. For example, dateType "  " gives false, the same
        // as "day".
        if (StringUtils.isBlank(this.getDateType()) || DateTypeEnum.day.getValue().equals(this.getDateType())) {
            notDay = false;
        }
        return notDay;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCalcType() {
        return calcType;
    }

    public void setCalcType(String calcType) {
        this.calcType = calcType;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getFormatType() {
        return formatType;
    }

    public void setFormatType(String formatType) {
        this.formatType = formatType;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    @Override
    public void loadFromXML(Element element) throws Exception {

    }

    @Override
    public void loadFromXML(String xmlStr) throws Exception {

    }

    @Override
    public String toXMLString() {
        StringBuilder sb = new StringBuilder();
        // Each append after the first begins with the closing quote of the previous value, so the
        // element stays well formed only while the segments stay in this order.
        sb.append("<ReportColumn tableCode=\"").append(escapeAttr(this.tableCode)).append("\" tableName=\"").append(escapeAttr(this.tableName)).append("\" code=\"").append(escapeAttr(this.code)).append("\" name=\"").append(escapeAttr(this.name));
        // link is a boolean, so it needs no escaping and appears as true or false.
        sb.append("\" title=\"").append(escapeAttr(this.title)).append("\" link=\"").append(this.isLink).append("\" dateType = \"").append(escapeAttr(this.dateType));
        sb.append("\" type = \"").append(escapeAttr(this.type)).append("\" var = \"").append(escapeAttr(this.var)).append("\" calcType=\"").append(escapeAttr(this.calcType));
        sb.append("\" formatType = \"").append(escapeAttr(this.formatType)).append("\" formula = \"").append(escapeAttr(this.formula)).append("\" parentTitle=\"").append(escapeAttr(this.parentTitle));
        // isCrossType is written only when true. loadFromXML leaves it false when the attribute is
        // absent, so both states round-trip.
        if (this.isCrossType) {
            sb.append("\" isCrossType = \"").append(this.isCrossType);
        }
        // Closes the quote of the last attribute written, either parentTitle or isCrossType, then
        // closes the start tag.
        sb.append("\" >");
        // The Value element is written only when valueCfg holds a value according to
        // StringUtil.checkNull.
        if (!StringUtil.checkNull(valueCfg.getValue())) {
            sb.append(valueCfg.toXMLString());
        }

        // Properties, including chartType, follow as Property children after Value.
        if (this.properties != null) {
            // Keys and values pass through String.valueOf before escaping, so any non-string entry
            // is written as its text form.
            for (Map.Entry entry : this.properties.entrySet()) {
                sb.append("<Property name=\"" + escapeAttr(String.valueOf(entry.getKey())) + "\" value=\"" + escapeAttr(String.valueOf(entry.getValue())) + "\"/>");
            }
        }
        sb.append("</ReportColumn>");
        // Also kept in the inherited xmlStr field.
        xmlStr = sb.toString();
        return xmlStr;
    }

    /**
     * Returns null for null input, and the caller appends that as the text "null". Ampersand is
     * replaced first so the entities added by the later replacements are not escaped again. For
     * example, `a<b` becomes `a&lt;b`. If ampersand were replaced last, this would become
     * `a&amp;lt;b`.
     */
    private static String escapeAttr(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean isLink) {
        this.isLink = isLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ValueCfg getValueCfg() {
        return valueCfg;
    }

    /**
     * Replaces the object that loadFromXML reads into and that toXMLString asks for its value.
     */
    public void setValueCfg(ValueCfg valueCfg) {
        this.valueCfg = valueCfg;
    }

    public String getParentTitle() {
        return parentTitle;
    }

    public void setParentTitle(String parentTitle) {
        this.parentTitle = parentTitle;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * shortTitle is held only through this setter and its getter. loadFromXML does not read it and
     * toXMLString does not write it.
     */
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public boolean getIsCrossType() {
        return isCrossType;
    }

    /**
     * Written out only when true. A false value leaves the attribute out of toXMLString.
     */
    public void setIsCrossType(boolean isCrossType) {
        this.isCrossType = isCrossType;
    }
}
