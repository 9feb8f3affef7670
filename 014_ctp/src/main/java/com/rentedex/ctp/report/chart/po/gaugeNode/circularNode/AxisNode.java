/*
 * Builds the XML for the axis of a circular gauge from string and flag properties set through
 * setters. getXmlStr writes the radius and angle attributes, then nests the scale element from
 * ScaleNode, a scale bar flag, an optional label format, a minor tick flag and the color ranges,
 * each rendered by ColorRangeNode. Nothing is computed, and every value is copied into the markup
 * as text.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 圆形仪表盘轴
 */
public class AxisNode extends XMLNode {
	private static final long serialVersionUID = -6875986022828250210L;
	//坐标半径
	private String radius;
	//刻度起始角度
	private String start_angle;
	//刻度扫过的角度
	private String sweep_angle;
	//刻度
	private ScaleNode scale;
	//刻度范围（显示颜色）
	private Boolean scale_bar_enable = false;
	//仪表盘刻度显示数值
	private String yLabels;
	//是否显示短刻度
	private Boolean minor_tickmark = true;
	//刻度值范围颜色
	private List<ColorRangeNode> color_ranges = new ArrayList<ColorRangeNode>();
	/**
	 * Element order is fixed: attributes, scale, scale_bar, labels, minor_tickmark, color_ranges.
	 * With only radius '90' set and defaults kept, the result is <axis radius='90' ><scale_bar
	 * enabled='false'/><minor_tickmark enabled='true'/></axis>.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<axis ");
		if(!StringUtil.checkNull(radius))
			xml.append("radius='").append(radius).append("' ");		
		if(!StringUtil.checkNull(start_angle))
			xml.append("start_angle='").append(start_angle).append("' ");
		if(!StringUtil.checkNull(sweep_angle))
			xml.append("sweep_angle='").append(sweep_angle).append("' ");
		xml.append(">");
		if(scale!=null){
			xml.append(scale.getXmlStr());
		}
		// scale_bar and minor_tickmark are always written, unlike the optional parts, so their
		// Boolean defaults reach the output; a null Boolean would append as the text null.
		xml.append("<scale_bar enabled='").append(scale_bar_enable).append("'/>");
		if(!StringUtil.checkNull(yLabels)){
			xml.append("<labels enabled='true'>");
			xml.append("<format>").append(yLabels).append("</format>");
			xml.append("</labels>");
		}
		xml.append("<minor_tickmark enabled='").append(minor_tickmark).append("'/>");
		// CollectionUtils.isEmpty treats a null list like an empty one, so the wrapper element is
		// left out in both cases.
		if(!CollectionUtils.isEmpty(color_ranges)){
			xml.append("<color_ranges>");
			for(ColorRangeNode range : color_ranges){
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

	/**
	 * Returns the field itself, so ranges added to it are rendered by the next getXmlStr call.
	 */
	public List<ColorRangeNode> getColorRanges() {
		return color_ranges;
	}

	public void setColorRanges(List<ColorRangeNode> colorRanges) {
		this.color_ranges = colorRanges;
	}
}
