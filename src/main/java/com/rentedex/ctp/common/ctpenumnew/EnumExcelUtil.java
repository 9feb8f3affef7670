/*
 * Turns lists of strings into a DataRecord for Excel export, one DataRow per inner list, and uses
 * the title as both sheet title and sheet name.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public class EnumExcelUtil {

	/** The rows of one language (EnumController's export: category, enum and item, each name with its sort number). */
	public static DataRecord exportEnumForExcelTemplate(String titleName, List<String> dataColumList,
			List<List<String>> resultDatas) throws BusinessException {
		// Same layout with a single language column per name.
		return exportEnumForExcelTemplate(titleName, dataColumList, resultDatas, 1);
	}
	
	/**
	 * Each inner list must hold 3 * langSize + 4 strings in order: langSize cells with width
	 * argument 1 and then one with 7, three times over, plus a last 7 cell; with langSize 2 that
	 * is 10, fewer throws IndexOutOfBoundsException and extra strings are ignored.
	 */
	public static DataRecord exportEnumForExcelTemplate(String titleName, List<String> dataColumList,
			List<List<String>> resultDatas, int langSize) throws BusinessException {
		 DataRecord dataRecord = new DataRecord();
         // A null resultDatas adds no rows, but the column names and title are still set, so
         // dataColumList must be non-null.
         if(resultDatas!=null){
        	 DataRow[] datarow = new DataRow[resultDatas.size()];
        	 DataRow row = null;
        	 for (int i = 0; i < resultDatas.size(); i++) {
        		int index=0;
 				row = new DataRow();
 				List<String> datas = resultDatas.get(i);
 				for(int start=1;start<=langSize;start++){
 					row.addDataCell(datas.get(index++), 1);
 				}
 				row.addDataCell(datas.get(index++), 7);
 				for(int start=1;start<=langSize;start++){
 					row.addDataCell(datas.get(index++), 1);
 				}
 				row.addDataCell(datas.get(index++), 7);
 				for(int start=1;start<=langSize;start++){
 					row.addDataCell(datas.get(index++), 1);
 				}
 				row.addDataCell(datas.get(index++), 7);
 				row.addDataCell(datas.get(index++), 7);
 				datarow[i] = row;
 			}
        	dataRecord.addDataRow(datarow);
         }
    	String[] columnName = new String[dataColumList.size()];
    	for(int i=0;i<dataColumList.size();i++){
    		columnName[i]=dataColumList.get(i);
    	}
        dataRecord.setColumnName(columnName );
        dataRecord.setTitle(titleName);
        dataRecord.setSheetName(titleName);
        return dataRecord;
	}

}
