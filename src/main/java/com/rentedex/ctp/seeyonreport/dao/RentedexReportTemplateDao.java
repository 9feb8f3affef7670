/*
 * Declares the persistence contract for ReportTemplate rows: several overloaded lookups that
 * return entity lists, two paged searches that take a FlipInfo with a parameter map and return a
 * FlipInfo, two lookups that return per-row maps, bulk deletes and bulk path or state updates. Ids
 * for the path and state updates arrive as Long arrays, while the other bulk operations take
 * lists.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportTemplate;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface RentedexReportTemplateDao {
    
    List<ReportTemplate> getReportTemplate(Long templateId, Long accountId) throws BusinessException;
    
    List<ReportTemplate> getReportTemplateByAuth(Long memberId, List<Long> authIds) throws BusinessException;
    
    List<ReportTemplate> getReportTemplateByAuth(Long memberId, List<Long> authIds, Long accountId) throws BusinessException;
    
    FlipInfo getReportTemplates(FlipInfo fi, Map<String, Object> params) throws BusinessException;
    
    void deleteReportTemplate(List<Long> templateIds) throws BusinessException;
    
    List<ReportTemplate> getReportTemplate(String name, Long accountId, boolean isDelete) throws BusinessException;
    
    void updateReportTemplatePath(Long[] templateIds, Long pathId) throws BusinessException;
    
    void updateReportTemplateState(Long[] templateIds, Integer state) throws BusinessException;
    
    /**
     * 我能查看报表模板
     * 
     * @param subject
     * @param authIds
     * @param templateIds
     * @return
     * @throws BusinessException
     */
    List<Map<String, Object>> getMyReportTemplateByAuth(String subject, List<Long> authIds, List<Long> templateIds) throws BusinessException;
    
    /**
     * 我创建的报表模板
     * 
     * @param subject
     * @param memberIds
     * @return
     * @throws BusinessException
     */
    List<Map<String, Object>> getMyCreateReportTemplate(String subject, List<Long> memberIds) throws BusinessException;
    
    List<ReportTemplate> getReportTemplateById(List<Long> templateIds) throws BusinessException;
    
    FlipInfo getReportTemplatesByAuth(FlipInfo fi, Map<String, Object> params) throws BusinessException;
    
    List<ReportTemplate> getReportTemplate(Map<String, Object> params) throws BusinessException;
    
    /**
     * Answers yes or no for a member against a set of auth ids, rather than returning the matching
     * templates.
     */
    boolean checkReportTemplateAuth(List<Long> authIds, Long memberId) throws BusinessException;
    
    Integer getMaxReprotTemplateSort() throws BusinessException;
    
    List<ReportTemplate> getMyCreateReportTemplate(Long memberId, Long accountId) throws BusinessException;
    
    void deleteReportTemplateByMemberId(List<Long> memberIds) throws BusinessException;
    
    List<ReportTemplate> getReportTemplate(List<Long> templateIds) throws BusinessException;
    
}
