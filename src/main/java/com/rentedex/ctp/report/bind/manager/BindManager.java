package com.rentedex.ctp.report.bind.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.DataSet;

/**
 * Binds a data set to a report as table data, as charts, or as the whole report. The varargs forms
 * also take request parameter values.
 */
public interface BindManager {
	/**
	 * 数据绑定
	 * 
	 * @param report 报表
	 * @param dataSet 数据集
	 * @throws BusinessException BusinessException
	 */
	void bindData(Report report, DataSet dataSet) throws BusinessException;

	/**
	 * 数据绑定
	 * 
	 * @param report 报表
	 * @param dataSet 数据集
	 * @param args 请求参数名的值
	 * @throws BusinessException BusinessException
	 */
	void bindData(Report report, DataSet dataSet, String... args) throws BusinessException;
	/**
	 * 图形绑定
	 * @param report 报表
	 * @param dataSet 数据集
	 * @throws BusinessException BusinessException
	 */
	void bindChartData(Report report, DataSet dataSet) throws BusinessException;
	
	/**
	 * 图形绑定
	 * 
	 * @param report 报表
	 * @param dataSet 数据集
	 * @param args 请求参数名的值
	 * @throws BusinessException BusinessException
	 */
	void bindChartData(Report report, DataSet dataSet, String... args) throws BusinessException;
	
	/**
	 * 报表绑定
	 * @param report 报表
	 * @param dataSet 数据集
	 * @throws BusinessException BusinessException
	 */
	void bindReportData(Report report, DataSet dataSet) throws BusinessException;
}
