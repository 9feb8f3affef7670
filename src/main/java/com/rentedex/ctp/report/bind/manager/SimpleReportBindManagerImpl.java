/*
 * Inherits header and body binding unchanged and overrides only chart binding, returning null so
 * the assembled Report receives a null chart map.
 */
package com.rentedex.ctp.report.bind.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.Map;

/**
 * 简单报表： 数据绑定管理
 */
public class SimpleReportBindManagerImpl extends ReportBindManagerImpl {
	/**
	 * 绑定图表
	 */
	@Override
	protected Map<String,Chart> bindChart(ReportCfg reportCfg, Map paramsMap,
			DataSet dataSet) throws BusinessException {
		return null;
	}

}
