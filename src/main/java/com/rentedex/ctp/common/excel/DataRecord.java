package com.rentedex.ctp.common.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出到 Excel 的一张表：标题、副标题、工作表名、表头（一行列名，或多行带跨行跨列的表头）和各行数据。
 */
public class DataRecord {
	private String title;
	private String subTitle;
	private String sheetName;
	private String[] columnName;
	private short[] columnWith;
	private final List<List<DataCell>> dataHeadList = new ArrayList<List<DataCell>>();
	private final List<DataRow> rows = new ArrayList<DataRow>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String[] getColumnName() {
		return columnName;
	}

	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}

	/** 各列宽度（字符数） */
	public short[] getColumnWith() {
		return columnWith;
	}

	public void setColumnWith(short[] columnWith) {
		this.columnWith = columnWith;
	}

	/** 多行表头，每行若干带跨行、跨列数的单元格 */
	public List<List<DataCell>> getDataHeadList() {
		return dataHeadList;
	}

	/** 加入若干行；数组中为 null 的行跳过 */
	public void addDataRow(DataRow... dataRows) {
		if (dataRows != null) {
			for (DataRow r : dataRows) {
				if (r != null) {
					rows.add(r);
				}
			}
		}
	}

	/** 换成这些行（为 null 的跳过） */
	public void setRow(DataRow[] dataRows) {
		rows.clear();
		addDataRow(dataRows);
	}

	public List<DataRow> getRows() {
		return rows;
	}
}
