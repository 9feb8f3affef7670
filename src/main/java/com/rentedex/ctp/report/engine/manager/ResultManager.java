/*
 * Declares result operations that return penetrate infos for a report design plus request params,
 * and statistics penetrate data as a FlipInfo page.
 */
package com.rentedex.ctp.report.engine.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.bo.PenetrateInfo;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 分析结果
 * 
 *
 */
public interface ResultManager { 
    List<PenetrateInfo>        getPenetrateInfos(ReportDesign design, Map<String, Object> params) throws BusinessException;
	FlipInfo getStatsPenetrateData(FlipInfo paoSetting, Map<String, Object> params) throws BusinessException;
}
