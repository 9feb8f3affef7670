/*
 * Declares the report result operations exposed over Ajax: table query and statistics results,
 * penetrate detail paging, chart data for bar, line, pie, radar and funnel charts, and screen slot
 * data.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.Map;

/**
 * 分析结果  ajax接口定义
 *
 */
public interface ResultAjaxManager {
	@AjaxAccess
	public Object queryTableResult(Map<String,Object> params) throws BusinessException;
	@AjaxAccess
	public Object statsTableResult(Map<String,Object> params) throws BusinessException;
	/**
	 * The paged methods take a FlipInfo next to the params map and return a FlipInfo instead of a
	 * plain Object.
	 */
	@AjaxAccess
	FlipInfo findStatsPenetrateDetails(FlipInfo paoSetting, Map<String,Object> params) throws BusinessException;
    //统计图模块相关
    @AjaxAccess
	Object getReportBarResult(Map<String,Object> params) throws BusinessException;
    @AjaxAccess
    Object getReportLineResult(Map<String,Object> params) throws BusinessException;
    @AjaxAccess
	Object getReportPieResult(Map<String,Object> params) throws BusinessException;
    @AjaxAccess
	Object getReportRadarResult(Map<String,Object> params) throws BusinessException;
    
    
//    大屏
    @AjaxAccess
	Map<String,Object> screenSlot(Map<String, Object> params) throws BusinessException;
    @AjaxAccess
    FlipInfo getStatsPenetrateList(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
    
    //漏斗图
    @AjaxAccess
    Object getReportFunnelResult(Map<String,Object> params) throws BusinessException;
    
}
