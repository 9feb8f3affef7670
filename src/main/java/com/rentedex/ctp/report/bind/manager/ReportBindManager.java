package com.rentedex.ctp.report.bind.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.Map;

/**
 * Builds a Report from its configuration, with the data set bound in.
 */
public interface ReportBindManager {
	
	/**
	 * 数据绑定
	 * @param reportCfg 报表配置
	 * @param paramsMap 参数
	 * @param dataSet 数据集
	 * @return 绑好数据后的报表
	 */
	public Report bindData(ReportCfg reportCfg, Map paramsMap,DataSet dataSet) throws BusinessException;

}
