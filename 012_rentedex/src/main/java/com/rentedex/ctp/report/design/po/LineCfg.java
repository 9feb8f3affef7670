/*
 * Describes one fixed line on a chart as either a single value or a start/end range, with colour,
 * dash and layering flags and free-form name/value properties. loadFromXML copies whichever
 * attributes are present over the empty-string and false defaults. It then adds each complete
 * Property child to the inherited properties map. toXMLString writes the six fields as attributes
 * of a Line element, with the map entries as Property children.
 */
package com.rentedex.ctp.report.design.po;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**.
 * <p>
 * 固定线配置
 * </P>
 */
public class LineCfg extends XMLNode implements XMLCfg {
	//颜色
	private String color = "";
	//假如是范围，起始值
	private String startValue = "";
	//假如是范围，结束值
	private String endValue = "";
	//值
	private String value = "";
	//是否显示在数据下方
	private boolean displayUnderData;
	//是否虚线
	private boolean dashed;


	@Override
	public void loadFromXML(Element ele) throws Exception {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadFromXML(HierarchicalConfiguration config) throws Exception {

		// A missing attribute leaves the field's default in place, so after loading into a new
		// object every string field holds either the attribute text or an empty string.
		if(config.containsKey("[@color]")){
            this.color = config.getString("[@color]");
        }
		if(config.containsKey("[@value]")){
            this.value = config.getString("[@value]");
        }
		if(config.containsKey("[@startValue]")){
            this.startValue = config.getString("[@startValue]");
        }
		if(config.containsKey("[@endValue]")){
            this.endValue = config.getString("[@endValue]");
        }
		if(config.containsKey("[@displayUnderData]")){
            // getBoolean throws on text that is not a boolean rather than falling back to false;
            // the same applies to dashed.
            this.displayUnderData = config.getBoolean("[@displayUnderData]");
        }
		if(config.containsKey("[@dashed]")){
            this.dashed = config.getBoolean("[@dashed]");
        }
		//________________________Load Property_____________________


		List<HierarchicalConfiguration> properties = config.configurationsAt("Property");
		for(HierarchicalConfiguration sub : properties){
			// A Property needs both name and value, and one missing either is skipped. A repeated
			// name replaces the earlier value in the map.
			if(sub.containsKey("[@name]") && sub.containsKey("[@value]")) {
                this.properties.put(sub.getString("[@name]"), sub.getString("[@value]"));
            }
			
		}

	}

	@Override
	public void loadFromXML(String xmlStr) throws Exception {

	}

	@Override
	public String toXMLString() {
		StringBuilder sb = new StringBuilder();
		// Attributes are written in the order color, value, startValue, endValue, dashed,
		// displayUnderData, and the two booleans print as true or false.
		sb.append("<Line color=\"" + color + "\" value=\"" + value + "\" startValue=\"" + startValue + "\" endValue=\""
						+ endValue + "\" dashed=\"" + dashed+"\" displayUnderData=\""+displayUnderData+"\">");

		// Guards against the inherited map being null. With an empty map the element still gets an
		// explicit closing tag.
		if(properties != null){
			for(Map.Entry entry : properties.entrySet()){
				sb.append("<Property name=\"" + entry.getKey() + "\" value=\"" + entry.getValue() + "\"/>");
			}
		}
		sb.append("</Line>");
		xmlStr = sb.toString();
		return xmlStr;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getStartValue() {
		return startValue;
	}

	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}

	public String getEndValue() {
		return endValue;
	}

	public void setEndValue(String endValue) {
		this.endValue = endValue;
	}

	public boolean isDisplayUnderData() {
		return displayUnderData;
	}

	public void setDisplayUnderData(boolean displayUnderData) {
		this.displayUnderData = displayUnderData;
	}

	public boolean isDashed() {
		return dashed;
	}

	public void setDashed(boolean dashed) {
		this.dashed = dashed;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
