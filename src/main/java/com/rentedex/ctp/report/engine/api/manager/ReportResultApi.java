/*
 * Query side of report rendering. Table, bar, line, pie, radar and funnel results each have their
 * own method, which takes a parameter map and returns an untyped Object. Alongside these are paged
 * penetration details through FlipInfo, widget configuration, Excel export as an Apache POI
 * Workbook, and lookup of a user's condition id.
 */
package com.rentedex.ctp.report.engine.api.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.Result;
import com.rentedex.ctp.report.engine.api.bo.RptParams;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Workbook;

public interface ReportResultApi {
	
	/**
	 * 查询结果
	 * 使用的地方：数据查询
	 * @return
	 */
	Object statsTableResult(Map<String,Object> param)throws BusinessException;
	Object getStatsBarResult(Map<String,Object> param)throws BusinessException;
	Object getStatsLineResult(Map<String,Object> param)throws BusinessException;
	Object getStatsPieResult(Map<String,Object> param)throws BusinessException;
	Object getStatsRadarResult(Map<String,Object> param)throws BusinessException;
    /**
     * 获取报表配置
     * 使用的地方：挂件布局
     * @return
     */
    Result getReportConfig(RptParams params)throws BusinessException;
    
	/**
	 * The same FlipInfo carries the paging in and the page of details back out; penetration
	 * criteria come in the params map.
	 */
	FlipInfo findStatsPenetrateDetails(FlipInfo flipInfo, Map<String, Object> params)throws BusinessException;
    
	 /**
     * 查询结果
     * 使用的地方：数据查询
     * @return
     */
    public Object queryTableResult(Map<String, Object> params) throws BusinessException;
	
    /**
     * Returns the Workbook instead of writing it, so the caller decides where it goes;
     * ReportApi.exportExcel instead takes the HttpServletResponse directly.
     */
    Workbook exportExcel(Map<String, Object> btnParams)throws BusinessException;
	
	 /**
	 * 当前用户使用条件ID
	 * @param id 条件ID
	 * @param userId  当前用户Id
	 * @param result  返回数据
	 * @throws BusinessException 
	 */
	 Long getUserConditionId(Long id, Long userId, List<Map<String, Object>> result) throws BusinessException;
	 
	 Object getStatsFunnelResult(Map<String,Object> param)throws BusinessException;
}
