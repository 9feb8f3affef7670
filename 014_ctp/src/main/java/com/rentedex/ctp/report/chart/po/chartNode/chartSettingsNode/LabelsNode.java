/*
 * Builds the labels element of an axis, with an alignment, an optional value format and a font
 * size.
 */
package com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

public class LabelsNode extends XMLNode{
	private static final long serialVersionUID = 3592381150638600384L;
	private String align;
	private String format;
	/**
	 * Defaults to 12, so a font element is written unless a caller replaces this with a value that
	 * StringUtil.checkNull flags.
	 */
	private String fontSize = "12";

	
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<labels ");
		// An align flagged by StringUtil.checkNull falls back to 'inside'. For example, with align
		// and format unset and the default font size, the result is <labels align='inside' ><font
		// size='12' /></labels>.
		if (!StringUtil.checkNull(align)) {
			xml.append("align='").append(align).append("' ");
		} else {
			xml.append("align='inside' ");
		}

		xml.append(">");
		
		if (!StringUtil.checkNull(format)) {
			xml.append("<format><![CDATA[").append(format).append("]]></format>");
		}

		if (!StringUtil.checkNull(fontSize)) {
			xml.append("<font size='").append(fontSize).append("' />");
		}
		xml.append("</labels>");
		return xml.toString();
	}


	public String getAlign() {
		return align;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}

	public String getFontSize() {
		return fontSize;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
}
