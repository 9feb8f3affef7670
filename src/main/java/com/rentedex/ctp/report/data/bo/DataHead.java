package com.rentedex.ctp.report.data.bo;

import java.io.Serializable;

/**
 * 报表表头的一个单元格：标题、所占行列数、在表头中的位置，以及对应的数据列。
 */
public class DataHead implements Serializable {

	private static final long serialVersionUID = -1815463358413416071L;

	private Long id;
	private String title;
	private int rowSpan = 1;
	private int colSpan = 1;
	private int xPosition;
	private int yPosition;
	private DataObject dataObject;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getxPosition() {
		return xPosition;
	}

	public void setxPosition(int xPosition) {
		this.xPosition = xPosition;
	}

	public int getyPosition() {
		return yPosition;
	}

	public void setyPosition(int yPosition) {
		this.yPosition = yPosition;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObject dataObject) {
		this.dataObject = dataObject;
	}
}
