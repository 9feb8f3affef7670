/*
 * Converts report rows into a DataRecord for spreadsheet export. The title comes from the tag name
 * unless the drill data supplies a full report name. Column headers come from each column tag's
 * translated display text, and each row becomes a DataRow with one cell per column tag, in tag
 * order.
 */
package com.rentedex.ctp.reportengine.build.impl;

import com.rentedex.ctp.common.excel.DataRecord;
import com.rentedex.ctp.common.excel.DataRow;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.reportengine.build.IReportBuild;
import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;
import com.rentedex.ctp.reportengine.design.bo.ExcelTag;
import com.rentedex.ctp.reportengine.design.bo.common.BaseColumnTag;
import com.rentedex.ctp.util.Strings;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ReportBuildExcel extends IReportBuild<DataRecord>{

	@Override
	public DataRecord build() throws BusinessException {
		return null;
	}

	@Override
	public DataRecord build(List<Map> reportSource,Map drillData, BaseXMLBO xmlTag)
			throws BusinessException {
		ExcelTag excelTag = (ExcelTag) xmlTag;
		DataRecord dataRecord = new DataRecord();
		String title = ResourceUtil.getString(excelTag.getName());
		// drillData must not be null here, since containsKey is called on it directly.
		if(drillData.containsKey("reportFullName")){
			title = drillData.get("reportFullName").toString();
		}
		dataRecord.setTitle(title);
		String[] columnNames = new String[excelTag.getColumnList().size()];
		for (int i = 0; i < excelTag.getColumnList().size(); i++) {
			columnNames[i] =  ResourceUtil.getString(excelTag.getColumnList().get(i).getDisplay());
		}
		dataRecord.setColumnName(columnNames);
		//添加行数据
		if(CollectionUtils.isNotEmpty(reportSource)){
			//添加行数据
			DataRow[] dataRows = new DataRow[reportSource.size()];
			for (int i = 0; i < reportSource.size(); i++) {
				Map dataMap = reportSource.get(i); 
				DataRow dataRow = new DataRow();
				for (BaseColumnTag tag : excelTag.getColumnList()) {
					String value = "";
					// The key lookup tries the exact key, then lower case, then upper case. For
					// example, key "Amount" with a row holding "AMOUNT" matches on the third try,
					// and a key found under none of the three leaves the cell as an empty string.
					if(dataMap.containsKey(tag.getSourceKey())){
						value =String.valueOf(dataMap.get(tag.getSourceKey()));
					}else if(dataMap.containsKey(tag.getSourceKey().toLowerCase())){
						value =String.valueOf(dataMap.get(tag.getSourceKey().toLowerCase()));
					}else if(dataMap.containsKey(tag.getSourceKey().toUpperCase())){
						value =String.valueOf(dataMap.get(tag.getSourceKey().toUpperCase()));
					}
					if(Strings.isNotBlank(tag.getProperties().getProperty("dataType"))){
						// A non-numeric dataType property throws NumberFormatException here.
						dataRow.addDataCell(value,Integer.valueOf(tag.getProperties().getProperty("dataType")));
					}else{
						//默认类型
						dataRow.addDataCell(value,1);
					}
				}
				dataRows[i] = dataRow;
			}
			dataRecord.addDataRow(dataRows);
			return dataRecord;
		}else{
			return dataRecord;
		}
		
	}
	
	
	

}
