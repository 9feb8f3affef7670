package com.rentedex.ctp.report.engine.bean;

import com.rentedex.ctp.report.engine.bean.ConditionStyle.Style;

import java.io.Serializable;

/**
 * 指标的计算结果：所属设计、指标、名称、实际值与显示值、原字段与显示样式。
 */
public class ReportIndexResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long designId;
	private Long indexId;
	private String name;
	private Object realValue;
	private String display;
	private Field originalField;
	private Style style;

	public Long getDesignId() {
		return designId;
	}

	public void setDesignId(Long designId) {
		this.designId = designId;
	}

	public Long getIndexId() {
		return indexId;
	}

	public void setIndexId(Long indexId) {
		this.indexId = indexId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getRealValue() {
		return realValue;
	}

	public void setRealValue(Object realValue) {
		this.realValue = realValue;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public Field getOriginalField() {
		return originalField;
	}

	public void setOriginalField(Field originalField) {
		this.originalField = originalField;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}
}
