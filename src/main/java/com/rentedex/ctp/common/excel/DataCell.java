package com.rentedex.ctp.common.excel;

/**
 * 导出到 Excel 的一个单元格：内容、类型，以及表头中的跨行、跨列数。
 * 类型：{@link #TYPE_NUMBER} 按数值写（内容不是数时按文本），{@link #TYPE_DATE} 为日期时间文本，其余按文本写。
 */
public class DataCell {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_DATE = 5;
	public static final int TYPE_NUMBER = 7;

	private String content;
	private int type = TYPE_STRING;
	private int colSpan = 1;
	private int rowSpan = 1;

	public DataCell() {
	}

	public DataCell(String content, int type) {
		this.content = content;
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	/**
	 * 单元格写好内容之后调用，子类可以改写样式或值
	 * @param target 所写的单元格（POI 的 Cell）
	 */
	public void afterCellRender(Object target) {
	}
}
