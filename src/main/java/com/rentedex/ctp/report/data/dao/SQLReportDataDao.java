/*
 * Declares report queries over raw SQL with bound parameters: an unpaged row list, a list paged
 * through FlipInfo, and a total count.
 */
package com.rentedex.ctp.report.data.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface SQLReportDataDao {
	
	List findReportList(String sql, List params) throws BusinessException;
	
	List findReportList(String sql, List params, FlipInfo fpi) throws BusinessException;
	
	Integer getReportCount(String sql, List params) throws BusinessException;

}
