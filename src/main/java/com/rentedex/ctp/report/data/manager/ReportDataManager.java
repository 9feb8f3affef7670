/*
 * Declares how a report DataSet is produced from a ReportCfg and a map of query conditions.
 */
package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.Map;

public interface ReportDataManager {
	
	/**
	 * 获取统计数据
	 * @param reportCfg
	 * @param reportCondition 查询报表条件对象
	 * @return
	 * @throws BusinessException
	 */
	DataSet getData(ReportCfg reportCfg, Map reportCondition) throws BusinessException;
	
	/**
	 * Serves step-wise statistics; the abstract implementation routes it through its own fetch and
	 * build hooks instead of those used by getData.
	 */
	DataSet getPenetrateDataSet(ReportCfg reportCfg, Map reportCondition) throws BusinessException;

}
