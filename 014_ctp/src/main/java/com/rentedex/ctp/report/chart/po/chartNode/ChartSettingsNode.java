/*
 * Builds the chart_settings element for one chart: the titles, the legend, the y and x axes with
 * their labels, scale, marker lines and extra axes, then the chart background. getXmlStr reads
 * only the fields set through the constructors and setters. Optional parts are written only when
 * their field holds a value; the title, subtitle, footer and axis titles instead get an explicit
 * disabled element. Nested nodes such as LegendNode, LabelsNode, ScaleNode, LineNode and
 * ExtraYaxisNode supply their own fragments, appended in a fixed order inside axes.
 */
package com.rentedex.ctp.report.chart.po.chartNode;

import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ExtraYaxisNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LabelsNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LegendNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LineNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>Title: 图形设置</p>
 */
public class ChartSettingsNode extends XMLNode{

	private static final long serialVersionUID = -6479358952373511500L;
	/**
	 * 统计图标题
	 */
	private String title;
	/**
	 * X轴标题
	 */
	private String xTitle;
	/**
	 * Y轴标题
	 */
	private String yTitle;
	/**
	 * 副标题
	 */
	private String subtitle;
	/**
	 * 备注
	 */
	private String footer;
	/**
	 * X轴项目倾斜角度
	 */
	private String xRotate;
	/**
	 * X轴项目缩放(显示X轴项目个数)
	 */
	private String xZoom;
	/**
	 * Label width for the x axis: the value -1 writes the literal text xLabelWidthFlag instead of
	 * a number, and any other non-empty value is copied into the width attribute.
	 */
	private String xLabelWidth;
	/**
	 * Format string placed in CDATA inside the x-axis labels element when set.
	 */
	private String xLabelFormat;
	/**
	 * 图例是否显示
	 */
	private String legend;
	/**
	 * 图例节点（legendNode属性不为空，legend属性则不生效）
	 */
	private LegendNode legendNode;
	/**
	 * 是否显示边框
	 */
	private Boolean border;
	/**
	 * X轴比例
	 */
	private ScaleNode xScale;
	/**
	 * Y轴比例
	 */
	private ScaleNode yScale;
	/**
	 * Y轴文字描述节点
	 */
	private LabelsNode yLabels;
	/**
	 * 线节点记录
	 */
	private List<LineNode> lines;
	/**
	 * 额外的Y轴节点
	 */
	private List<ExtraYaxisNode> extraYaxisNode;
	
	/**
	 * 字体大小，默认12
	 */
	private String fontSize = "12";
	
	/**
	 * 图形背景色
	 */
	private String background;
	
	/**
	 * Leaves subtitle and footer null, so getXmlStr writes them as disabled elements.
	 */
	public ChartSettingsNode(String title,String xTitle,String yTitle){
		super();
		this.title = title;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
	}
	
	/**
	 * Subtitle and footer are trimmed only when serialized; the stored values keep their
	 * whitespace.
	 */
	public ChartSettingsNode(String title,String xTitle,String yTitle,String subtitle,String footer){
		super();
		this.title = title;
		this.xTitle = xTitle;
		this.yTitle = yTitle;
		this.subtitle = subtitle;
		this.footer = footer;
	}
	
	/**
	 * This call has side effects. It may store a default yLabels in the
	 * field, and later calls and the getters then see that node.
	 */
	public String getXmlStr() {
		StringBuilder sbXML = new StringBuilder("<chart_settings>");
		// The title text goes into CDATA untrimmed, unlike the subtitle, footer and y title, which
		// are trimmed. A font element is added only while fontSize is non-empty, so setting
		// fontSize to null or empty drops every font element this method writes.
		if(!StringUtil.checkNull(title)){
			sbXML.append("<title enabled='true'>");
			sbXML.append("<text><![CDATA[").append(title).append("]]></text>");
			if(!StringUtil.checkNull(fontSize)) {
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei' color='#414141'/>");
			}
			sbXML.append("<background enabled='False'/>");
			sbXML.append("</title>");
		}else{
			sbXML.append("<title enabled='false' />"); 
		}
		if(!StringUtil.checkNull(subtitle)){
			sbXML.append("<subtitle enabled='true'>");
			sbXML.append("<text><![CDATA[").append(subtitle.trim()).append("]]></text>");
			if(!StringUtil.checkNull(fontSize)) {
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
			}
			sbXML.append("<background enabled='False'/>");
			sbXML.append("</subtitle>");
		}else{
			sbXML.append("<subtitle enabled='false'/>");
		}
		if(!StringUtil.checkNull(footer)){
			sbXML.append("<footer enabled='true'>");
			sbXML.append("<text><![CDATA[").append(footer.trim()).append("]]></text>");
			if(!StringUtil.checkNull(fontSize)) {
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
			}
			sbXML.append("<background enabled='False'/>");
			sbXML.append("</footer>");
		}else{
			sbXML.append("<footer enabled='false'/>"); 
		}
		
		//图例控制
		if(!StringUtil.checkNull(legend) && legendNode == null) {
			sbXML.append(new LegendNode().getXmlStr(legend));
		}else if(legendNode != null) {
			sbXML.append(legendNode.getXmlStr(null));
		}
		
		sbXML.append("<axes>");
		sbXML.append("<y_axis>");
		if(!StringUtil.checkNull(yTitle)){
			sbXML.append("<title>");
			sbXML.append("<text><![CDATA[").append(yTitle.trim()).append("]]></text>");
			if(!StringUtil.checkNull(fontSize)) {
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
			}
			sbXML.append("</title>");
		}else{
			sbXML.append("<title enabled='false' />"); 
		}
		
		// The default format is {%Value}{trailingZeros:false}. yLabels is written before yScale
		// and the marker lines, which keeps that order inside y_axis.
		if(yLabels == null){
			yLabels = new LabelsNode();
			yLabels.setFormat("{%Value}{trailingZeros:false}");
		}
		sbXML.append(yLabels.getXmlStr());
		
		if(yScale != null){
			sbXML.append(yScale.getXmlStr());
		}
		// Marker lines are wrapped in axis_markers and lines only when the list has entries, with
		// each line written in list order.
		if(!CollectionUtils.isEmpty(lines)){
			sbXML.append("<axis_markers>");
			sbXML.append("<lines>");
			for(LineNode line : lines){
				sbXML.append(line.getXmlStr());
			}
			sbXML.append("</lines>");
			sbXML.append("</axis_markers>");
		}
		sbXML.append("</y_axis>");
		sbXML.append("<x_axis>");
		
		if(!StringUtil.checkNull(xTitle)){
			sbXML.append("<title>");
			sbXML.append("<text><![CDATA[").append(xTitle).append("]]></text>");
			if(!StringUtil.checkNull(fontSize)) {
				sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
			}
			sbXML.append("</title>");
		}else{
			sbXML.append("<title enabled='false' />");
		}
		// Attributes are appended to an open labels tag, so each added attribute must end with a
		// space, and the tag is closed only after width and rotation.
		sbXML.append("<labels enabled='true' allow_overlap='true' ");
		if(!StringUtil.checkNull(xLabelWidth)) {
			if("-1".equals(xLabelWidth)) {
				sbXML.append("width='").append("xLabelWidthFlag").append("' ");
			}else {
				sbXML.append("width='").append(xLabelWidth).append("' ");//x轴项目width
			}
		}
		// xRotate is matched ignoring case. true gives a fixed rotation of 90 and false adds
		// nothing. Any other text, for example 45, is copied into the rotation attribute with
		// rotated display mode.
		if(!StringUtil.checkNull(xRotate)){
			if("true".equals(xRotate.toLowerCase())){
				sbXML.append("rotation='90' display_mode='rotated' align='Inside' ");
			}else if(!("false".equals(xRotate.toLowerCase()))){
				sbXML.append("rotation='").append(xRotate).append("' display_mode='rotated' align='Inside' ");
			}
		}
		sbXML.append(">");
		if(!StringUtil.checkNull(fontSize)) {
			sbXML.append("<font size='").append(fontSize).append("' family='Microsoft YaHei'/>");
		}
		if(!StringUtil.checkNull(xLabelFormat)){
			sbXML.append("<format><![CDATA[");
			sbXML.append(xLabelFormat);
			sbXML.append("]]></format>");
		}
		sbXML.append("</labels>");
		
		// With xZoom set to -1, the zoom element carries the literal tokens zoomEnableFlag and
		// zoomFlag. Any other non-empty value, say 10, gives enabled='true' with
		// visible_range='10'; an empty value leaves zoom out.
		if(!StringUtil.checkNull(xZoom) && "-1".equals(xZoom)){
			sbXML.append("<zoom enabled='zoomEnableFlag' inside='true' visible_range='").append("zoomFlag").append("' />");
		}else if(!StringUtil.checkNull(xZoom)){
			sbXML.append("<zoom enabled='true' inside='true' visible_range='").append(xZoom).append("' />");			
		}
		// Without an xScale, the x axis still gets a scale with a major interval of 1.
		if(xScale != null){
			sbXML.append(xScale.getXmlStr());
		} else {
			sbXML.append("<scale major_interval='1'/>");
		}
		
		sbXML.append("</x_axis>");
		// Extra y axes are written in an extra element after the x axis, still inside axes.
		if(!CollectionUtils.isEmpty(extraYaxisNode)){
			sbXML.append("<extra>");
			for(ExtraYaxisNode extraNode : extraYaxisNode){
				sbXML.append(extraNode.getXmlStr());
			}
			sbXML.append("</extra>");
		}
		sbXML.append("</axes>");
		// A null border is written as disabled. The fill is enabled only when background is
		// non-null, and it takes background as the colour, so #FFFFFF gives an enabled fill with
		// that colour.
		if(border != null){
			sbXML.append(new StringBuilder("<chart_background><border enabled='").append(border).append("'/>").toString());
			if(background != null){
				sbXML.append(new StringBuilder("<fill enabled='true' color='").append(background).append("'/>").toString());
			}else{
				sbXML.append("<fill enabled='false' />");
			}
			sbXML.append("</chart_background>");
		} else {
			sbXML.append("<chart_background><border enabled='false'/>");
			if(background != null){
				sbXML.append(new StringBuilder("<fill enabled='true' color='").append(background).append("'/>").toString());
			}else{
				sbXML.append("<fill enabled='false' />");
			}
			sbXML.append("</chart_background>");
		}
		sbXML.append("</chart_settings>");
		
		return sbXML.toString();
		
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getxTitle() {
		return xTitle;
	}

	public void setxTitle(String xTitle) {
		this.xTitle = xTitle;
	}

	public String getyTitle() {
		return yTitle;
	}

	public void setyTitle(String yTitle) {
		this.yTitle = yTitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getxRotate() {
		return xRotate;
	}

	public void setxRotate(String xRotate) {
		this.xRotate = xRotate;
	}

	public String getxZoom() {
		return xZoom;
	}

	public void setxZoom(String xZoom) {
		this.xZoom = xZoom;
	}

	public String getLegend() {
		return legend;
	}

	public void setLegend(String legend) {
		this.legend = legend;
	}

	public Boolean getBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}

	public ScaleNode getxScale() {
		return xScale;
	}

	public void setxScale(ScaleNode xScale) {
		this.xScale = xScale;
	}

	public ScaleNode getyScale() {
		return yScale;
	}

	public void setyScale(ScaleNode yScale) {
		this.yScale = yScale;
	}

	public LabelsNode getyLabels() {
		return yLabels;
	}

	/**
	 * Setting null makes the next getXmlStr create the default labels again.
	 */
	public void setyLabels(LabelsNode yLabels) {
		this.yLabels = yLabels;
	}

	public List<LineNode> getLines() {
		return lines;
	}

	public void setLines(List<LineNode> lines) {
		this.lines = lines;
	}

	public List<ExtraYaxisNode> getExtraYaxisNode() {
		return extraYaxisNode;
	}

	public void setExtraYaxisNode(List<ExtraYaxisNode> extraYaxisNode) {
		this.extraYaxisNode = extraYaxisNode;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public LegendNode getLegendNode() {
		return legendNode;
	}

	public void setLegendNode(LegendNode legendNode) {
		this.legendNode = legendNode;
	}

	public String getxLabelWidth() {
		return xLabelWidth;
	}

	public void setxLabelWidth(String xLabelWidth) {
		this.xLabelWidth = xLabelWidth;
	}

	public String getxLabelFormat() {
		return xLabelFormat;
	}

	public void setxLabelFormat(String xLabelFormat) {
		this.xLabelFormat = xLabelFormat;
	}

	/**
	 * @return the background
	 */
	public String getBackground() {
		return background;
	}

	/**
	 * @param background the background to set
	 */
	public void setBackground(String background) {
		this.background = background;
	}
	

	
}
