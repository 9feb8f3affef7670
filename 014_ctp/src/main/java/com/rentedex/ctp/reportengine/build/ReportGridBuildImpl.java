/*
 * Wraps report rows as a grid dataset. The three-argument build passes rows, drill data and the
 * report head to a ReportGridTable tag and stores the table string it returns. The no-argument
 * build yields null.
 */
package com.rentedex.ctp.reportengine.build;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.reportengine.data.po.grid.ReportGridDataSet;
import com.rentedex.ctp.reportengine.data.po.grid.tag.BaseReportGridTag;
import com.rentedex.ctp.reportengine.data.po.grid.tag.ReportGridTable;
import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;

import java.util.List;
import java.util.Map;

public class ReportGridBuildImpl extends IReportBuild<ReportGridDataSet>{

	@Override
	public ReportGridDataSet build() {
		return null;
	}

	@Override
	public ReportGridDataSet build(List<Map> reportSource, Map drillData, BaseXMLBO reportHead) throws BusinessException {
		ReportGridDataSet gridDataSet = new ReportGridDataSet();
		//转换结果
		BaseReportGridTag tableBuild = new ReportGridTable();
		// The tag does all of the conversion, and any BusinessException it raises passes straight
		// out to the caller.
		String table = tableBuild.build(reportSource,drillData,reportHead);
		gridDataSet.setTable(table);
		return gridDataSet;
	}

}
