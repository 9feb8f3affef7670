/*
 * Holds what every chart series shares: type, name, symbol, data points, mark points and lines,
 * item style and tooltip. T is the concrete subclass, and each setter returns this cast to T, so
 * chained calls keep that type. The type field is protected and has only a getter; BarSerie,
 * LineSerie and the other concrete series set it in their constructors.
 */
package com.rentedex.ctp.report.chart2.bo.serie;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.Tooltip;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.rentedex.ctp.report.chart2.enums.ChartType;

import java.util.List;

public abstract class Serie<T> extends Base<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * 图表类型
	 */
	protected ChartType type;
	
	/**
	 * 系列名称
	 * 如果启用了 legend，该值将被用做 legend 的图例标记
	 */
	private String name;
	
	/**
	 * 标记的图形
	 */
	private String symbol;
	
	/**
	 * 系列中的数据内容数组
	 */
	private SerieItem[] data;
	
	/**
	 * 图表标注。
	 */
	private MarkPoint[] markPoint;
	
	/**
	 * 图表标线。
	 */
	private MarkLine[] markLine;
	
	/**
	 * 图形样式
	 */
	private ItemStyle itemStyle;
	
	
	public ChartType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public T setName(String name) {
		this.name = name;
		return (T) this;
	}

	public String getSymbol() {
		return symbol;
	}

	public T setSymbol(String symbol) {
		this.symbol = symbol;
		return (T) this;
	}

	public SerieItem[] getData() {
		return data;
	}

	/**
	 * Stores the varargs array as passed; calling setData() with no arguments leaves an empty
	 * array, not null.
	 */
	public T setData(SerieItem... data) {
		this.data = data;
		return (T) this;
	}
	
	/**
	 * Copies the list into a new array, so later changes to the list are not seen here; a null
	 * list throws NullPointerException.
	 */
	public T setData(List<SerieItem> data) {
		this.data = data.toArray(new SerieItem[0]);
		return (T) this;
	}

	public MarkPoint[] getMarkPoint() {
		return markPoint;
	}

	public T setMarkPoint(MarkPoint[] markPoint) {
		this.markPoint = markPoint;
		return (T) this;
	}

	public MarkLine[] getMarkLine() {
		return markLine;
	}

	public T setMarkLine(MarkLine[] markLine) {
		this.markLine = markLine;
		return (T) this;
	}

	public ItemStyle getItemStyle() {
		return itemStyle;
	}

	public T setItemStyle(ItemStyle itemStyle) {
		this.itemStyle = itemStyle;
		return (T) this;
	}

	private Tooltip tooltip;

	public Tooltip getTooltip() {
		return tooltip;
	}

	public T setTooltip(Tooltip tooltip) {
		this.tooltip = tooltip;
		return (T) this;
	}

}
