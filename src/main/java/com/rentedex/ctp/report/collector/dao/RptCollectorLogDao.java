package com.rentedex.ctp.report.collector.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.collector.enums.RptTypeEnum;
import com.rentedex.ctp.report.collector.po.RptCollectorLog;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * Storage and queries for collector run logs.
 */
public interface RptCollectorLogDao {

	void save(RptCollectorLog rptCollectorLog) throws BusinessException;

	/**
	 * 
	 * @param categorys
	 *            可为null 做不过滤
	 * @param rptType
	 *            可为null 做不过滤
	 * @param year
	 *            可为null 做不过滤
	 * @param month
	 *            可为null 做不过滤
	 * @param orderBy
	 *            可以为空 做不排序 如果 orderBy 参数长度大于1，则按照orderBy的顺序进行排序
	 */
	List<RptCollectorLog> find(List<String> categorys, RptTypeEnum rptType, Integer year, Integer month, int firstResult, int maxResult, String... orderBy)
			throws BusinessException;

	/**
	 * Returns true when no log matches, not when one exists.
	 */
	boolean checkExistLogByCategory(Map<String, Object> params);

	/**
	 * Returns true when no log with the given state ran on that day.
	 */
	boolean checkQuartResultByCategory(Map<String, Object> params);

	FlipInfo find(FlipInfo fi, Map<String, Object> params);

	/**
	 * A value of -1 skips that date filter. A null or empty category list skips the category
	 * filter.
	 */
	void deleteLog(int year, int month, int day, List<String> logCategorys);
}
