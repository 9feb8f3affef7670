/*
 * Renders the value label of a circular gauge as a label element. getXmlStr always writes a
 * position element and fills it with whichever placement, alignment, padding, coordinate, size and
 * spread attributes are non-empty. It then adds an optional CDATA-wrapped format, an optional font
 * size and a background flag. All settings are strings passed through as text, with no parsing or
 * range checks.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import org.apache.commons.lang.StringUtils;

/**
 * 仪表盘-圆形控件 <br>
 * label 标签展示数值相关配置
 */
public class LabelNode extends XMLNode {
	private static final long serialVersionUID = 5146639906161954686L;
	private String placement_mode;
	private String halign;
	private String valign;

	private String padding;

	private String x;
	private String y;

	private String width;
	private String height;

	private String spread;

	private String format;
	/**
	 * Defaults to false, and the background element is written on every call.
	 */
	private Boolean background = false;
	private String font_size;

	public String getXmlStr() {
		StringBuilder xml = new StringBuilder("<label>");

		// The position element is written even when no attributes are set, giving <position />.
		xml.append("<position ");
		if (!StringUtils.isEmpty(placement_mode))
			xml.append("placement_mode='").append(placement_mode).append("' ");

		if (!StringUtils.isEmpty(halign))
			xml.append("halign='").append(halign).append("' ");

		if (!StringUtils.isEmpty(valign))
			xml.append("valign='").append(valign).append("' ");

		if (!StringUtils.isEmpty(padding))
			xml.append("padding='").append(padding).append("' ");

		if (!StringUtils.isEmpty(x))
			xml.append("x='").append(x).append("' ");

		if (!StringUtils.isEmpty(y))
			xml.append("y='").append(y).append("' ");

		if (!StringUtils.isEmpty(width))
			xml.append("width='").append(width).append("' ");

		if (!StringUtils.isEmpty(height))
			xml.append("height='").append(height).append("' ");

		if (!StringUtils.isEmpty(spread))
			xml.append("spread='").append(spread).append("' ");

		xml.append("/>");

		// Unlike the other fields, only null is checked here, so an empty format still yields an
		// empty format element; the CDATA section keeps characters such as < in the format from
		// being read as markup.
		if (format != null)
			xml.append("<format><![CDATA[").append(format).append("]]></format>");

		// Only the font size is written; no other font attributes are produced.
		if (!StringUtils.isEmpty(font_size))
			xml.append("<font size='").append(font_size).append("' />");

		xml.append("<background enabled='").append(background).append("' />");

		// With halign Center and nothing else set the result is <label><position halign='Center'
		// /><background enabled='false' /></label>.
		xml.append("</label>");
		return xml.toString();
	}

	public String getPlacementMode() {
		return placement_mode;
	}

	public void setPlacementMode(String placementMode) {
		this.placement_mode = placementMode;
	}

	public String getHalign() {
		return halign;
	}

	public void setHalign(String halign) {
		this.halign = halign;
	}

	public String getValign() {
		return valign;
	}

	public void setValign(String valign) {
		this.valign = valign;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getSpread() {
		return spread;
	}

	public void setSpread(String spread) {
		this.spread = spread;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public Boolean getBackground() {
		return background;
	}

	public void setBackground(Boolean background) {
		this.background = background;
	}

	public String getFontSize() {
		return font_size;
	}

	public void setFontSize(String fontSize) {
		this.font_size = fontSize;
	}

}
