package com.rentedex.ctp.report.data.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.List;
import java.util.Map;

/**
 * Subclasses fetch raw rows and then wrap them in a DataSet, in that order. The step-by-step hooks
 * declare no BusinessException, so their failures can only surface as unchecked exceptions.
 */
public abstract class ReportDataManagerImpl implements
		ReportDataManager {

	/**
	 * The fetched rows go unchanged to the second step, with the same cfg and condition.
	 */
	@Override
	public DataSet getData(ReportCfg reportCfg, Map reportCondition) throws BusinessException {
		// 从数据源获取数据结果
		List<Map> datalist = getResultFromDataSource(reportCfg, reportCondition);
		// 保存以后需要用到的信息
		return getDataSetFromResult(reportCfg, reportCondition, datalist);
	}


	/**
	 * 从数据源获取数据结果
	 * @param reportCfg
	 * @param reportCondition
	 * @return
	 * @throws BusinessException
	 */
	protected abstract List<Map> getResultFromDataSource(ReportCfg reportCfg, Map reportCondition)throws BusinessException;


	/**
	 * 保存以后需要用到的信息
	 * @param reportCfg
	 * @param reportCondition
	 * @param datalist
	 * @return
	 * @throws BusinessException
	 */
	protected abstract DataSet getDataSetFromResult(ReportCfg reportCfg, Map reportCondition, List<Map> datalist)throws BusinessException;

	/**
	 * 分步统计时获取数据，获取封装过的统计数据
	 */
	@Override
	public DataSet getPenetrateDataSet(ReportCfg reportCfg, Map reportCondition)
			throws BusinessException {
		// 从数据源获取数据结果
		List<Map> datalist = getPenetrateResultFromDataSource(reportCfg, reportCondition);
		// 保存以后需要用到的信息
		return getPenetrateDataSetFromResult(reportCfg, reportCondition, datalist);
	}

	/**
	 * 分步统计时,从数据源获取数据结果
	 * @param reportCfg
	 * @param reportCondition
	 * @return
	 */
	protected abstract List<Map> getPenetrateResultFromDataSource(ReportCfg reportCfg, Map reportCondition);

	/**
	 * 分步统计时, 保存以后需要用到的信息
	 * @param reportCfg
	 * @param reportCondition
	 * @param datalist
	 * @return
	 */
	protected abstract DataSet getPenetrateDataSetFromResult(ReportCfg reportCfg, Map reportCondition, List<Map> datalist);
	
}
