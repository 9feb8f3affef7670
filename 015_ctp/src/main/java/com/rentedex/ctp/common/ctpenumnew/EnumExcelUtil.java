/*
 * Builds the DataRecord for an enum Excel sheet and uses titleName as both the title and the sheet
 * name.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public class EnumExcelUtil {

	public static DataRecord exportEnumForExcelTemplate(String titleName, List<String> dataColumList,
			List<List<String>> resultDatas) throws BusinessException {
		DataRecord dataRecord = new DataRecord();
		if (resultDatas != null) {
			DataRow[] datarow = new DataRow[resultDatas.size()];
			DataRow row = null;
			for (int i = 0; i < resultDatas.size(); i++) {
				row = new DataRow();
				List<String> datas = resultDatas.get(i);
				// Reads only indexes 0 to 2, so each inner list needs at least three entries or
				// get throws IndexOutOfBoundsException.
				row.addDataCell(datas.get(0),1);
				row.addDataCell(datas.get(1), 7);
				row.addDataCell(datas.get(2), 7);
				datarow[i] = row;
			}
			dataRecord.addDataRow(datarow);
		}

		// A null resultDatas leaves the record with no rows, but dataColumList must be non-null.
		String[] columnName = new String[dataColumList.size()];
		for (int i = 0; i < dataColumList.size(); i++) {
			columnName[i] = dataColumList.get(i);
		}
		dataRecord.setColumnName(columnName);
		dataRecord.setTitle(titleName);
		dataRecord.setSheetName(titleName);

		return dataRecord;
	}

}
