/*
 * Builds a grid dataset from report rows by delegating to a ReportGridTable tag. That tag turns
 * the rows, the drill data and the report head into one table string, which the dataset holds.
 */
package com.rentedex.ctp.reportengine.build.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.reportengine.build.IReportBuild;
import com.rentedex.ctp.reportengine.data.po.grid.ReportGridDataSet;
import com.rentedex.ctp.reportengine.data.po.grid.tag.BaseReportGridTag;
import com.rentedex.ctp.reportengine.data.po.grid.tag.ReportGridTable;
import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;

import java.util.List;
import java.util.Map;

public class ReportBuildGrid extends IReportBuild<ReportGridDataSet>{

	/**
	 * Yields null, so callers need the three-argument build to get a dataset back.
	 */
	@Override
	public ReportGridDataSet build() {
		return null;
	}

	@Override
	public ReportGridDataSet build(List<Map> reportSource,Map drillData, BaseXMLBO reportHead)  throws BusinessException {
		ReportGridDataSet gridDataSet = new ReportGridDataSet();
		//转换结果
		BaseReportGridTag tableBuild = new ReportGridTable();
		String table = tableBuild.build(reportSource,drillData,reportHead);
		gridDataSet.setTable(table);
		return gridDataSet;
	}

}
