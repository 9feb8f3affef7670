/*
 * Builds the axis element of a circular gauge as an XML string. getXmlStr writes radius and the
 * two angles as attributes only when they are non-empty, then nests the scale, a scale bar flag,
 * an optional label format, a minor tickmark flag and any color ranges. Each child element is
 * rendered by that child's own getXmlStr.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 仪表盘 
 * 圆形控件相关配置
 */
public class AxisNode extends XMLNode{
	private static final long serialVersionUID = -6875986022828250210L;
	private String radius; // 半径
	private String start_angle;
	private String sweep_angle;
	private ScaleNode scale; 
	/**
	 * Written on every call, so the scale bar element reads enabled='false' unless this is set to
	 * true.
	 */
	private Boolean scale_bar_enable = false;
	private String yLabels; // Y轴标签格式
	private Boolean minor_tickmark = true; // 刻度
	/**
	 * Starts as an empty list so getXmlStr can loop without a null check; an empty or null list
	 * writes no color_ranges wrapper at all.
	 */
	private List<ColorRangeNode> color_ranges = new ArrayList<ColorRangeNode>();
	
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<axis ");
		if (!StringUtils.isEmpty(radius))
			xml.append("radius='").append(radius).append("' ");
		
		if (!StringUtils.isEmpty(start_angle))
			xml.append("start_angle='").append(start_angle).append("' ");
		
		if (!StringUtils.isEmpty(sweep_angle))
			xml.append("sweep_angle='").append(sweep_angle).append("' ");
		
		// Closes the opening tag before any children; each attribute above ends with a space, so
		// radius 80 gives <axis radius='80' >.
		xml.append(">");
		
		if (scale != null)
			xml.append(scale.getXmlStr());
		
		xml.append("<scale_bar enabled='").append(scale_bar_enable).append("'/>");
		
		// A labels block is written only when a format is given, and the format text goes in as
		// plain content, not CDATA.
		if (!StringUtils.isEmpty(yLabels)) {
			xml.append("<labels enabled='true'>");
			xml.append("<format>").append(yLabels).append("</format>");
			xml.append("</labels>");
		}
		
		xml.append("<minor_tickmark enabled='").append(minor_tickmark).append("'/>");

		if (CollectionUtils.isEmpty(color_ranges) == false) {
			xml.append("<color_ranges>");
			for (ColorRangeNode range : color_ranges) {
				xml.append(range.getXmlStr());
			}
			xml.append("</color_ranges>");
		}
		
		xml.append("</axis>");
		
		return xml.toString();
	}

	
	
	public String getRadius() {
		return radius;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	public String getStartAngle() {
		return start_angle;
	}
	public void setStartAngle(String startAngle) {
		this.start_angle = startAngle;
	}
	public String getSweepAngle() {
		return sweep_angle;
	}
	public void setSweepAngle(String sweepAngle) {
		this.sweep_angle = sweepAngle;
	}
	public ScaleNode getScale() {
		return scale;
	}
	public void setScale(ScaleNode scale) {
		this.scale = scale;
	}
	public Boolean getScaleBarEnable() {
		return scale_bar_enable;
	}
	public void setScaleBarEnable(Boolean scaleBarEnable) {
		this.scale_bar_enable = scaleBarEnable;
	}
	public String getyLabels() {
		return yLabels;
	}
	public void setyLabels(String yLabels) {
		this.yLabels = yLabels;
	}
	public Boolean getMinorTickmark() {
		return minor_tickmark;
	}
	public void setMinorTickmark(Boolean minorTickmark) {
		this.minor_tickmark = minorTickmark;
	}
	public List<ColorRangeNode> getColorRanges() {
		return color_ranges;
	}
	public void setColorRanges(List<ColorRangeNode> colorRanges) {
		this.color_ranges = colorRanges;
	}

}
