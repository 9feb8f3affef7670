/*
 * Holds the settings of one report column and converts them between an XML configuration tree and
 * an XML string. loadFromXML reads the column's attributes from a HierarchicalConfiguration node.
 * It reads a nested Value child into valueCfg and Property children into the inherited properties
 * map. toXMLString writes the same data back as a ReportColumn element. Each attribute is copied
 * only when present, so fields missing from the XML keep their current values; shortTitle is never
 * read by loadFromXML or written by toXMLString, so it lives only in memory.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.apps.colCube.enums.DateTypeEnum;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Element;

public class ColumnCfg extends XMLNode implements XMLCfg {

	private static final long serialVersionUID = -4654011403781618004L;
	public static final String CROSS_COLUMN = "cross";
	/**
	 * String fields start as empty strings, so toXMLString prints empty attribute values, not the
	 * word null, for anything the XML did not set.
	 */
	protected String name = "";
	protected String tableCode = "";
	protected String tableName = "";
	protected String code = "";
	protected String var = "";
	protected String type = "";
	protected String calcType = "";
	protected String dateType = "";
	protected String title = "";
	protected String shortTitle = "";
	protected String parentTitle = "";
	protected boolean isLink;
	protected String formatType = "";
	protected String formula = "";
	//是否是交叉表列
	protected boolean isCrossType;

	/**
	 * Created eagerly, so loadFromXML and toXMLString can use it without a null check; replacing
	 * it with null through setValueCfg makes toXMLString throw.
	 */
	protected ValueCfg valueCfg = new ValueCfg();

	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {
		// Hands the Value child to ValueCfg, which parses its own subtree.
		if (config.containsKey("Value")) {
			valueCfg.loadFromXML(config.configurationAt("Value"));
		}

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

		if (config.containsKey("[@link]")) {
			// getBoolean converts the attribute text; if the configuration library cannot read it
			// as a boolean, it raises an exception, and the fields assigned before this line keep
			// their new values.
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

		if (config.containsKey("[@isCrossType]")) {
			this.isCrossType = config.getBoolean("[@isCrossType]");
		}

		// Only Property children that carry both name and value are kept; a repeated name
		// overwrites the earlier entry, so the last one wins.
		List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
		for (HierarchicalConfiguration sub : properties) {
			if (sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
				this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
			}
		}
	}


	/**
	 * Returns false when dateType is blank or equals the value of DateTypeEnum.day, and true for
	 * any other value; for example, an empty dateType gives false, so a column with no date type
	 * counts as a day column.
	 */
	public boolean isNotDayColumn(){
		boolean notDay = true;
		if (StringUtils.isBlank(this.getDateType()) || DateTypeEnum.day.getValue().equals(this.getDateType())){
			notDay = false;
		}
		return notDay;
	}


	/**
	 * @return the tableCode
	 */
	public String getTableCode() {
		return tableCode;
	}

	/**
	 * @param tableCode
	 *            the tableCode to set
	 */
	public void setTableCode(String tableCode) {
		this.tableCode = tableCode;
	}
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName
	 *            the tableName to set
	 */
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

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code
	 *            the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * @return the var
	 */
	public String getVar() {
		return var;
	}

	/**
	 * @param var
	 *            the var to set
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the calcType
	 */
	public String getCalcType() {
		return calcType;
	}

	/**
	 * @param calcType
	 *            the calcType to set
	 */
	public void setCalcType(String calcType) {
		this.calcType = calcType;
	}



	/**
	 * @return the dateType
	 */
	public String getDateType() {
		return dateType;
	}

	/**
	 * @param dateType
	 *            the dateType to set
	 */
	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	/**
	 * @return the formatType
	 */
	public String getFormatType() {
		return formatType;
	}

	/**
	 * @param formatType
	 *            the formatType to set
	 */
	public void setFormatType(String formatType) {
		this.formatType = formatType;
	}

	/**
	 * @return the formula
	 */
	public String getFormula() {
		return formula;
	}

	/**
	 * @param formula
	 *            the formula to set
	 */
	public void setFormula(String formula) {
		this.formula = formula;
	}

	/**
	 * Does nothing, like the String overload below; a column is filled only through the
	 * HierarchicalConfiguration overload.
	 */
	@Override
	public void loadFromXML(Element element) throws Exception {
	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Only tableName, title, formula, parentTitle and the property names and values go through
		// escapeXml; the other attribute values are written as they stand.
		sb.append("<ReportColumn tableCode=\"" + tableCode + "\"");
		sb.append(" tableName=\"" + StringEscapeUtils.escapeXml(tableName) + "\"");
		sb.append(" code=\"" + code + "\"");
		sb.append(" name=\"" + name + "\"");
		sb.append(" title=\"" + StringEscapeUtils.escapeXml(title) + "\" link=\"" + this.isLink + "\" dateType = \"" + dateType + "\"");
		sb.append(" type = \"" + type + "\" var = \"" + var + "\" calcType=\"" + calcType + "\"");
		sb.append(" formatType = \"" + formatType + "\" formula = \"" + StringEscapeUtils.escapeXml(formula) + "\" parentTitle=\"" + StringEscapeUtils.escapeXml(parentTitle) + "\"");
		// The attribute is written only when true; on reload a missing attribute leaves the
		// default false, so the flag still survives the round trip.
		if(isCrossType){
			sb.append(" isCrossType = \"" + isCrossType + "\"");
		}

		sb.append(" >");
		// The Value element is written only when StringUtil.checkNull returns false for the value,
		// so an unset value gives a ReportColumn with no Value child.
		if(!StringUtil.checkNull(valueCfg.getValue())){
			sb.append(valueCfg.toXMLString());
		}

		if(this.properties!=null){
			for (Map.Entry entry : properties.entrySet()) {
				sb.append("<Property name=\"" + StringEscapeUtils.escapeXml(String.valueOf(entry.getKey())) + "\" value=\"" + StringEscapeUtils.escapeXml(String.valueOf(entry.getValue())) + "\"/>");
			}
		}
		sb.append("</ReportColumn>");
		// The result is also stored in the inherited xmlStr field, replacing whatever was kept
		// there.
		xmlStr = sb.toString();
		return xmlStr;
	}

	/**
	 * @return the isLink
	 */
	public boolean isLink() {
		return isLink;
	}

	/**
	 * @param isLink
	 *            the isLink to set
	 */
	public void setLink(boolean isLink) {
		this.isLink = isLink;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the valueCfg
	 */
	public ValueCfg getValueCfg() {
		return valueCfg;
	}

	/**
	 * @param valueCfg
	 *            the valueCfg to set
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

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}



	public boolean getIsCrossType() {
		return isCrossType;
	}

	public void setIsCrossType(boolean isCrossType) {
		this.isCrossType = isCrossType;
	}
}
