/*
 * Declares queries over pending affairs and templates: a count of pending templates for one
 * member, per-template and per-staff detail counts, recent template affairs with paging, and
 * lookups of templates and template categories by lists of ids.
 */
package com.rentedex.ctp.common.affair.dao;

import com.rentedex.ctp.common.affair.bo.AffairCondition;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface PendingDao{

    /**
     * 根据个人Id获取待办模板数量
     *
     * @param memberId
     * @return
     */
    public int getPendingTemplateCount(Long memberId);

    /**
     * 获取待办模板
     *
     * @param affairCondition
     * @param prefixHql
     * @param namedParameterMap
     * @return
     */
    public Map<Long, Integer> getPendingTemplateDetailCount(AffairCondition affairCondition, StringBuilder prefixHql, Map<String, Object> namedParameterMap);

    /**
     * Takes an affair condition together with a caller-built HQL prefix and its named parameters,
     * and returns counts keyed by a Long id.
     */
    public Map<Long, Integer> getPendingStaffDetailCount(AffairCondition affairCondition, StringBuilder prefixHql, Map<String, Object> namedParameterMap);

    public List<CtpAffair> getRecentTemplate(AffairCondition affairCondition, StringBuilder prefixHql, Map<String, Object> namedParameterMap, FlipInfo flipInfo);

    /**
     * Shares the condition, HQL prefix and parameter inputs of getRecentTemplate but takes no
     * paging info and returns an int.
     */
    public int getRecentTemplateCount(AffairCondition affairCondition, StringBuilder prefix, Map<String, Object> namedParameterMap);

    public List<CtpTemplate> getTemplateById(List<Long> idList);

    public List<CtpTemplateCategory> getTemplateCategoryByIds(List<Long> categoryIds);
}
