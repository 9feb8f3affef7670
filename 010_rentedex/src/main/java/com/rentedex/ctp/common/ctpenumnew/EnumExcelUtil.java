/*
 * Turns prepared enum rows into a DataRecord for an Excel template. Each inner list of resultDatas
 * becomes one DataRow, the column headers are copied from dataColumList, and titleName is used as
 * both the title and the sheet name. The cell layout of a row is fixed and depends on langSize, so
 * callers must build every inner list in the same order.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public class EnumExcelUtil {

    public static DataRecord exportEnumForExcelTemplate(String titleName,List<String> dataColumList,List<List<String>> resultDatas,int langSize) throws BusinessException {
        DataRecord dataRecord = new DataRecord();
        // A null resultDatas gives a record with headers and a title but no rows. dataColumList is
        // read in every case and must not be null.
        if(resultDatas!=null) {
            DataRow[] datarow = new DataRow[resultDatas.size()];
            DataRow row = null;
            int start = 0;
            for (int i=0;i<resultDatas.size();i++) {
                start = 0;
                row = new DataRow();
                List<String> datas = resultDatas.get(i);
                // Each row reads, in order: langSize cells of type 1, one of type 7, langSize of
                // type 1, one of type 1, langSize of type 1, then 7, 7, 1, 1. A row therefore
                // needs at least 3*langSize+5 values, for example 11 for langSize 2, or get throws
                // IndexOutOfBoundsException.
                for(int a = 1; a <= langSize; a++) {
                    row.addDataCell(datas.get(start++), 1);
                }
                row.addDataCell(datas.get(start++), 7);
                for(int a = 1; a <= langSize; a++) {
                    row.addDataCell(datas.get(start++), 1);
                }
                row.addDataCell(datas.get(start++), 1);
                for(int a = 1; a <= langSize; a++) {
                    row.addDataCell(datas.get(start++), 1);
                }
                row.addDataCell(datas.get(start++), 7);
                row.addDataCell(datas.get(start++), 7);
                row.addDataCell(datas.get(start++), 1);
                row.addDataCell(datas.get(start++), 1);
                datarow[i] = row;
            }
            dataRecord.addDataRow(datarow);
        }
        String[] columnName = new String[dataColumList.size()];
        for(int i=0;i<dataColumList.size();i++){
            columnName[i] = dataColumList.get(i);
        }
        dataRecord.setColumnName(columnName);

        dataRecord.setTitle(titleName);
        dataRecord.setSheetName(titleName);

        return dataRecord;
    }
}
