/*
 * Shared item-style fields for the Emphasis and Normal subclasses: color, line and area styles,
 * label and label line. Each setter stores its value and returns this cast to T, so a chain of
 * calls keeps the subclass type.
 */
package com.rentedex.ctp.report.chart2.bo.style.itemStyle;

import com.rentedex.ctp.report.chart2.bo.Base;
import com.rentedex.ctp.report.chart2.bo.style.AreaStyle;
import com.rentedex.ctp.report.chart2.bo.style.LineStyle;

/**
 * T must be the subclass itself, as Emphasis and Normal declare it. Otherwise the unchecked cast
 * in each setter fails where the caller uses the result.
 */
public abstract class Style<T> extends Base<T>{
	
	private static final long serialVersionUID = 1L;

	private String color;
	
	private LineStyle lineStyle;
	
	private AreaStyle areaStyle;
	
	private Label label;
	
	private LabelLine labelLine;


	public String getColor() {
		return color;
	}

	@SuppressWarnings("unchecked")
	public T setColor(String color) {
		this.color = color;
		return (T)this;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}

	@SuppressWarnings("unchecked")
	public T setLineStyle(LineStyle lineStyle) {
		this.lineStyle = lineStyle;
		return (T)this;
	}

	public AreaStyle getAreaStyle() {
		return areaStyle;
	}

	@SuppressWarnings("unchecked")
	public T setAreaStyle(AreaStyle areaStyle) {
		this.areaStyle = areaStyle;
		return (T)this;
	}

	public Label getLabel() {
		return label;
	}

	@SuppressWarnings("unchecked")
	public T setLabel(Label label) {
		this.label = label;
		return (T)this;
	}

	public LabelLine getLabelLine() {
		return labelLine;
	}

	@SuppressWarnings("unchecked")
	public T setLabelLine(LabelLine labelLine) {
		this.labelLine = labelLine;
		return (T)this;
	}

}
