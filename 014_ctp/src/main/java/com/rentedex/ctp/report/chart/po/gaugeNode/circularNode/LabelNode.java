/*
 * Produces the label element shown with a circular gauge's pointer. getXmlStr writes a position
 * element whose attributes come from the placement, alignment, padding, coordinate, size and
 * spread fields. It then adds an optional format text, an optional font size and a background
 * flag. Only fields that are set appear as attributes; unset ones are omitted rather than written
 * empty.
 */
package com.rentedex.ctp.report.chart.po.gaugeNode.circularNode;

import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.StringUtil;

/**
 * 圆形仪表盘指针上方显示得文字
 */
public class LabelNode extends XMLNode {
	private static final long serialVersionUID = 5146639906161954686L;
	/**
	 * 基本定位模式
	 * 可选项： placement_mode="basic" 系统方式
	 * 		placement_mode="absolute" 绝对方式
	 * 		placement_mode="relative" 相对方式
	 * 		placement_mode="anchored" 锚定方式
	 */
	private String placement_mode;
	/**水平对齐
	 * 可选项：left,right,center
	 */
	private String halign;
	/**垂直对齐
	 * 可选项：top,bottom,center
	 */
	private String valign;
	/**标签距坐标的间距*/
	private String padding;
	/**x坐标*/
	private String x;
	/**y坐标*/
	private String y;
	/**宽度*/
	private String width;
	/**高度*/
	private String height;
	/**各坐标轴相对于目标的位置（锚模式）
	 * 可选项如下：
	 * spread="top left"
	 * spread="top"
	 * spread="top right"
	 * spread="left"
	 * spread="center"
	 * spread="right"
	 * spread="bottom left" 
	 * spread="bottom" 
	 * spread="bottom right" 
	 */
	private String spread;	
	
	/**
	 * Label text template; unlike the other string fields it is tested only against null, not with
	 * StringUtil.checkNull.
	 */
	private String format;
	/**	是否显示背景*/
	private Boolean background = false;
	/**	字体大小*/
	private String font_size;
	/**
	 * With placement_mode 'anchored' and halign 'center' and nothing else set, the output is
	 * <label><position placement_mode='anchored' halign='center' /><background enabled='false'
	 * /></label>.
	 */
	@Override
	public String getXmlStr() {
		StringBuilder xml = new StringBuilder();
		xml.append("<label>");
		xml.append("<position ");
		if(!StringUtil.checkNull(placement_mode))
			xml.append("placement_mode='").append(placement_mode).append("' ");		
		if(!StringUtil.checkNull(halign))
			xml.append("halign='").append(halign).append("' ");
		if(!StringUtil.checkNull(valign))
			xml.append("valign='").append(valign).append("' ");
		if(!StringUtil.checkNull(padding))
			xml.append("padding='").append(padding).append("' ");
		if(!StringUtil.checkNull(x))
			xml.append("x='").append(x).append("' ");
		if(!StringUtil.checkNull(y))
			xml.append("y='").append(y).append("' ");
		if(!StringUtil.checkNull(width))
			xml.append("width='").append(width).append("' ");
		if(!StringUtil.checkNull(height))
			xml.append("height='").append(height).append("' ");
		if(!StringUtil.checkNull(spread))
			xml.append("spread='").append(spread).append("' ");
		// The position element closes itself here, so every position attribute must be appended
		// before this line.
		xml.append("/>");
		// An empty but non-null format still produces an empty format element. The CDATA wrapper
		// keeps characters such as < and & in the text from being parsed as markup.
		if(format!=null)
			xml.append("<format><![CDATA[").append(format).append("]]></format>");
		// The font element is written only when a size is set, and it carries no other font
		// attribute.
		if(!StringUtil.checkNull(font_size)){
			xml.append("<font size='").append(font_size).append("' />");
		}
		// Background is always written, so the false default explicitly turns it off in the
		// output.
		xml.append("<background enabled='").append(background).append("' />");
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
