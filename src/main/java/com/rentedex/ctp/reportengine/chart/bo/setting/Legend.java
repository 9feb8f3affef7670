/*
 * Describes a chart legend: whether it shows, its title, font, format, mode, position, alignment
 * and anchor, padding, fixed size, background and an optional list of custom items. Every field
 * starts null and is only stored and returned. Nothing here checks related values against each
 * other, such as position and anchor. Size and padding are kept as free strings.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.bo.style.Background;
import com.rentedex.ctp.reportengine.chart.bo.style.Font;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

import java.util.List;

/**
 * 图例
 * 
 *
 */
public class Legend extends BaseChartBO {
	

	/**
	 * Kept fixed so that serialized legends remain readable.
	 */
	private static final long serialVersionUID = -8568355725908216041L;
	/**
	 * whether the chart legend is enabled
	 */
	private Boolean enabled;
	//标题
	private  Title tilte;
	
    //字体
	private Font font;
	
	/**
	 * the legend format	
	 */
	private String format;
	
	
	/**
	 * 图例展示模式(LegendMode)
	 */
	private RentedexChartEnums.LegendMode mode;
	
	/**
	 * legend position
	 */
	private RentedexChartEnums.Position position;
	

	/**
	 * the padding 
	 */
	private String padding;
	
	

	/**
	 *图例对齐方式
	 */
	private RentedexChartEnums.Align align;
	
	/**
	 * 图例样式位置
	 */
	private RentedexChartEnums.PositionAnchor anchor;
	
	
	/**
	 * fixed width
	 */
	private String width;
	
	
	
	/**
	 * fixed height
	 */
	private String  height;
	
	/**
	 * should ignore auto generated items
	 */
	private Boolean ignoreAutoItem;
	
	/**
	 * background of the legend
	 */
	private Background background;
	
	/**
	 * the custom items of the chart legend
	 */
	private List<LegendItem> legendItemList;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The accessors keep the field's spelling, so JavaBeans introspection exposes this as a
	 * property named tilte.
	 */
	public Title getTilte() {
		return tilte;
	}

	public void setTilte(Title tilte) {
		this.tilte = tilte;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * Mode, position, align and anchor take constants from RentedexChartEnums, and nothing here
	 * rejects any combination of them.
	 */
	public RentedexChartEnums.LegendMode getMode() {
		return mode;
	}

	public void setMode(RentedexChartEnums.LegendMode mode) {
		this.mode = mode;
	}

	public RentedexChartEnums.Position getPosition() {
		return position;
	}

	public void setPosition(RentedexChartEnums.Position position) {
		this.position = position;
	}

	public String getPadding() {
		return padding;
	}

	public void setPadding(String padding) {
		this.padding = padding;
	}

	public RentedexChartEnums.Align getAlign() {
		return align;
	}

	public void setAlign(RentedexChartEnums.Align align) {
		this.align = align;
	}

	public RentedexChartEnums.PositionAnchor getAnchor() {
		return anchor;
	}

	public void setAnchor(RentedexChartEnums.PositionAnchor anchor) {
		this.anchor = anchor;
	}

	/**
	 * Width and height are stored as the given strings with no unit or range check, and they are
	 * null when never set.
	 */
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

	/**
	 * This is a Boolean wrapper, so unboxing an unset value throws NullPointerException.
	 */
	public Boolean getIgnoreAutoItem() {
		return ignoreAutoItem;
	}

	public void setIgnoreAutoItem(Boolean ignoreAutoItem) {
		this.ignoreAutoItem = ignoreAutoItem;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Returns the stored list itself, which is null until set; edits to it, or to the list passed
	 * to the setter, change this legend's items.
	 */
	public List<LegendItem> getLegendItemList() {
		return legendItemList;
	}

	public void setLegendItemList(List<LegendItem> legendItemList) {
		this.legendItemList = legendItemList;
	}

	
	

	

	
}
