/*
 * Declares the storage operations for report designs. These include fetching by id or id list,
 * queries by a condition map with optional FlipInfo paging, a lookup scoped to a list of user
 * domains, single and batch save and update, deletes by ids or by system id, and binding a
 * template to a design for a given platform.
 */
package com.rentedex.ctp.report.engine.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.po.ReportDesign;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface ReportDesignDao {
	
	ReportDesign getReportDesign(Long id);
	
	List<ReportDesign> findReportDesign(List<Long> designIds);
    
    List<ReportDesign> findByUserDomain(Map<String, Object> condition, List<Long> domainList) throws BusinessException;

	/**
	 * This query is declared never to return null, so callers can iterate its result directly.
	 */
	@Nonnull
	List<ReportDesign> findReportDesin(Map<String, Object> params);

	/**
	 * This overload also takes a FlipInfo. Unlike the one above, it carries no non-null
	 * declaration on its result.
	 */
	List<ReportDesign> findReportDesin(Map<String, Object> params, FlipInfo fi);
	
	void saveReportDesign(ReportDesign reportDesign);
	
	void saveReportDesign(List<ReportDesign> list);

	void updateReportDesign(ReportDesign reportDesign);
	
	void updateReportDesign(List<ReportDesign> list);

	void deleteReportDesign(List<Long> ids);

	void bindTpl(Long designId, Long tplId, ReportConstants.RptTplPlatform plateform);
	
	void saveAll(List<ReportDesign> list) throws BusinessException;
	
	void updateAll(List<ReportDesign> list) throws BusinessException;

	List<ReportDesign> findDesignWithoutTpl(Map<String, Object> params);
    
    void deleteReportDesignBySystemId(List<Long> systemIds);
}
