package com.rentedex.ctp.report.data.bo;

import java.io.Serializable;

/**
 * 报表数据的一个单元格：存储值、显示值、所属列标题、显示格式、类型（列的编码；合计行为 "add"），
 * 以及点击穿透的设置。
 */
public class DataObject implements Serializable {

	private static final long serialVersionUID = 2741190871453096651L;

	private String value;
	private String display;
	private String title;
	private String format;
	private String type;
	private DataPenetrate dataPenetrate;

	public DataObject() {
	}

	/** 只有显示值的单元格（值与显示值相同） */
	public DataObject(String display) {
		this.value = display;
		this.display = display;
	}

	/** 有类型的单元格，例如合计行的 ("", "add") */
	public DataObject(String display, String type) {
		this(display);
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DataPenetrate getDataPenetrate() {
		return dataPenetrate;
	}

	public void setDataPenetrate(DataPenetrate dataPenetrate) {
		this.dataPenetrate = dataPenetrate;
	}
}
