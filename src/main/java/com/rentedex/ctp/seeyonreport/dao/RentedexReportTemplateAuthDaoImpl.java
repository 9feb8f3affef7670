/*
 * Reads and bulk-deletes ReportTemplateAuth rows through DBAgent, keyed either by module id plus
 * module type or by auth id. Each method starts from "1=1" and appends a condition together with
 * its named parameter, skipping optional conditions whose argument is null. Guard clauses return
 * before any query when the key argument is null or empty, so a delete never runs without a key
 * condition. In that case the reads return an empty list, except getReportTemplateAuthsByAuthId,
 * which returns null.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.po.ReportTemplateAuth;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentedexReportTemplateAuthDaoImpl implements RentedexReportTemplateAuthDao {
    
    @Override
    public List<ReportTemplateAuth> getReportTemplateAuths(Long moduleId, Integer moduleType, Long accountId) throws BusinessException {
        StringBuilder hql = new StringBuilder("from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        if (moduleId == null) {
            return new ArrayList<ReportTemplateAuth>();
        }
        
        if (moduleId != null) {
            hql.append(" and a.moduleId = :moduleId");
            namedParameterMap.put("moduleId", moduleId);
        }
        
        if (moduleType != null) {
            hql.append(" and a.moduleType=:moduleType");
            namedParameterMap.put("moduleType", moduleType);
        }
        if (accountId != null) {
            hql.append(" and a.orgAccountId = :orgAccountId");
            namedParameterMap.put("orgAccountId", accountId);
        }
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public void deleteReportTemplateAuths(Long moduleId, Integer moduleType) throws BusinessException {
        StringBuilder hql = new StringBuilder("delete from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        if (moduleId == null) {
            return;
        }
        hql.append(" and a.moduleId = :moduleId");
        namedParameterMap.put("moduleId", moduleId);
        
        if (moduleType != null) {
            hql.append(" and a.moduleType=:moduleType");
            namedParameterMap.put("moduleType", moduleType);
        }
        DBAgent.bulkUpdate(hql.toString(), namedParameterMap);
    }
    
    @Override
    public void deleteReportTemplateAuths(List<Long> moduleId, Integer moduleType) throws BusinessException {
        StringBuilder hql = new StringBuilder("delete from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        // The same guard applies to the list form: a null or empty list deletes nothing.
        if (moduleId == null || moduleId.isEmpty()) {
            return;
        }
        hql.append(" and a.moduleId in (:moduleId) ");
        namedParameterMap.put("moduleId", moduleId);
        
        if (moduleType != null) {
            hql.append(" and a.moduleType=:moduleType");
            namedParameterMap.put("moduleType", moduleType);
        }
        DBAgent.bulkUpdate(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportTemplateAuth> getReportTemplateAuths(List<Long> moduleId, Integer moduleType) throws BusinessException {
        // Precondition: moduleId must be non-null, because isEmpty is called on it directly; an
        // empty list returns a new empty list without a query.
        if (moduleId.isEmpty()) {
            return new ArrayList<ReportTemplateAuth>();
        }
        StringBuilder hql = new StringBuilder("from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        if (!moduleId.isEmpty()) {
            hql.append(" and a.moduleId in (:moduleId) ");
            namedParameterMap.put("moduleId", moduleId);
        }
        
        if (moduleType != null) {
            hql.append(" and a.moduleType=:moduleType");
            namedParameterMap.put("moduleType", moduleType);
        }
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public void deleteReportAuths(List<Long> authId, Integer moduleType) throws BusinessException {
        StringBuilder hql = new StringBuilder("delete from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        // When moduleType is null the method returns without deleting, so the moduleType condition
        // below is always added. A null or empty authId list also returns without deleting.
        if (moduleType == null || authId == null || authId.isEmpty()) {
            return;
        }
        // Matches on authId, the column that getReportDataset's subquery joins to ReportAdmin.id,
        // rather than on moduleId.
        hql.append(" and a.authId in (:authId) ");
        namedParameterMap.put("authId", authId);
        
        if (moduleType != null) {
            hql.append(" and a.moduleType=:moduleType");
            namedParameterMap.put("moduleType", moduleType);
        }
        DBAgent.bulkUpdate(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportTemplateAuth> getReportTemplateAuthsByAuthId(Long authId, Integer moduleType) throws BusinessException {
        // Returns null rather than an empty list for a null authId, so callers must null-check the
        // result. moduleType is bound even when null.
        if (authId == null) {
            return null;
        }
        StringBuilder hql = new StringBuilder("from ReportTemplateAuth as a where 1=1");
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        
        hql.append(" and a.authId =:authId ");
        namedParameterMap.put("authId", authId);
        
        hql.append(" and a.moduleType=:moduleType");
        namedParameterMap.put("moduleType", moduleType);
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
}
