package com.rentedex.ctp.common.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * 导出到 Excel 的一行。
 */
public class DataRow {
	private final List<DataCell> cells = new ArrayList<DataCell>();

	/** @param type 见 DataCell 的类型 */
	public void addDataCell(String content, int type) {
		cells.add(new DataCell(content, type));
	}

	public void addDataCell(DataCell cell) {
		cells.add(cell);
	}

	public List<DataCell> getCells() {
		return cells;
	}
}
