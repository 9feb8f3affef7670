/*
 * Builds one axis marker line element. Its value or range, color, layering and dash flags become
 * attributes, and an optional label child carries a font color and format. ExtraYaxisNode places
 * these elements inside its axis_markers and lines block.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

public class LineNode extends XMLNode{
	private static final long serialVersionUID = -7869759756966144220L;
	private String value;
	private String color;
	private String start_value;
	private String end_value;
	/**
	 * These Boolean flags are tri-state: null leaves the attribute out, while true or false is
	 * written as 'true' or 'false'.
	 */
	private Boolean display_under_data;
	private Boolean dashed;
	private String font_color;
	private String font_format;

	/**
	 * String attributes are filtered through StringUtil.checkNull and Boolean ones through null
	 * checks. For example, value '50', color '#ff0000' and dashed true give <line value='50'
	 * color='#ff0000' dashed='true' ></line>.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<line ");

		if (!StringUtil.checkNull(value)) {
			xml.append("value='").append(value).append("' ");
		}

		if (!StringUtil.checkNull(color)) {
			xml.append("color='").append(color).append("' ");
		}

		if (!StringUtil.checkNull(start_value)) {
			xml.append("start_value='").append(start_value).append("' ");
		}

		if (!StringUtil.checkNull(end_value)) {
			xml.append("end_value='").append(end_value).append("' ");
		}

		if (display_under_data != null) {
			xml.append("display_under_data='").append(display_under_data).append("' ");
		}

		if (dashed != null) {
			xml.append("dashed='").append(dashed).append("' ");
		}

		xml.append(">");

		// The label child is written only when a font color or font format is set, and it is
		// always marked enabled. The format is wrapped in CDATA so its text is not parsed as
		// markup.
		if (!StringUtil.checkNull(font_color) || !StringUtil.checkNull(font_format)) {
			xml.append("<label enabled='true'>");

			if (!StringUtil.checkNull(font_color)) {
				xml.append("<font color='").append(font_color).append("'/>");
			}

			if (!StringUtil.checkNull(font_format)) {
				xml.append("<format><![CDATA[").append(font_format).append("]]></format>");
			}

			xml.append("</label>");
		}

		xml.append("</line>");
		return xml.toString();
	}
	
	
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
