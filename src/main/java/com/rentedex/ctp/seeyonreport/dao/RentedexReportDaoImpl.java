/*
 * Builds HQL queries over ReportDataSet rows and runs them through DBAgent, filling a
 * named-parameter map step by step alongside the query text so each condition and its value are
 * added together. Listing methods add optional filters only for parameters that are present,
 * starting from "1=1" so every condition can begin with "and". Several queries scope results to
 * the signed-in user or account read from AppContext at call time, so they must run where that
 * context is set. Writes go through DBAgent.save, saveAll and bulkUpdate.
 */
package com.rentedex.ctp.seeyonreport.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.seeyonreport.enums.ReportDataSetEnum;
import com.rentedex.ctp.seeyonreport.po.ReportDataSet;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentedexReportDaoImpl implements RentedexReportDao {
    
    /**
     * Paged listing for the current user; returns the same FlipInfo instance it received, after
     * passing it to DBAgent.find with the query and parameters.
     */
    @Override
    public FlipInfo getReportDataset(FlipInfo fi, Map<String, Object> params) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("select rds from ReportDataSet rds ");
        // The parentheses group as ((formId in subquery and not deleted and in current account) or
        // type is type_inner), so inner-type rows pass regardless of deletion flag, account or
        // auth; the subject and memberId filters appended later sit outside that group and narrow
        // both branches.
        hql.append("where (( rds.formId in (select auth.moduleId from ReportTemplateAuth auth,ReportAdmin ad ");
        
        // The subquery yields module ids of template auths whose authId equals the id of a
        // ReportAdmin entry for the current user.
        hql.append(" where auth.authId = ad.id and ad.memberId =:memberId ) ");
        namedParameterMap.put("memberId", AppContext.currentUserId());
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        hql.append(" and rds.orgAccountId =:orgAccountId) ");
        namedParameterMap.put("orgAccountId", AppContext.currentAccountId());
        
        hql.append(" or rds.type = :orgType) ");
        namedParameterMap.put("orgType", ReportDataSetEnum.DataSetType.type_inner.getKey());
        
        Object subject = params.get("subject");
        if (subject != null) {
            // Contains match: the text goes through SQLWildcardUtil.escape and is then wrapped as
            // %text%, e.g. an escaped "sales" is bound as "%sales%".
            hql.append(" and rds.subject like :subject");
            namedParameterMap.put("subject", new StringBuilder("%")
                    .append(SQLWildcardUtil.escape(subject.toString())).append("%").toString());
        }
        
        Object memberId = params.get("memberId");
        if (memberId != null) {
            // Bound under rdsMemberId because "memberId" already holds the subquery's current-user
            // value; reusing that key would overwrite it. Long.parseLong on toString accepts a
            // Long or a numeric String and throws NumberFormatException otherwise.
            hql.append(" and rds.memberId =:rdsMemberId");
            namedParameterMap.put("rdsMemberId", Long.parseLong(memberId.toString()));
        }
        hql.append(" order by rds.type desc,rds.modifyDate desc,rds.subject ");
        
        DBAgent.find(hql.toString(), namedParameterMap, fi);
        return fi;
    }
    
    @Override
    public void saveReportDataset(ReportDataSet reportDataSet) throws BusinessException {
        DBAgent.save(reportDataSet);
    }
    
    @Override
    public void saveReportDataset(List<ReportDataSet> reportDataSets) throws BusinessException {
        DBAgent.saveAll(reportDataSets);
    }
    
    @Override
    public void deleteFormDataset(List<Long> formIdList) throws BusinessException {
        String hql = "delete from ReportDataSet c where c.type=:type and c.formId in (:id) ";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("type", ReportDataSetEnum.DataSetType.type_form.ordinal());
        namedParameterMap.put("id", formIdList);
        DBAgent.bulkUpdate(hql, namedParameterMap);
    }
    
    @Override
    public void updateReportDatasetState(List<Long> dataSetId, Integer state) throws BusinessException {
        String hql = "update ReportDataSet c set c.state=:state ,c.modifyDate=:modifyDate where c.id in (:id) ";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("state", state);
        namedParameterMap.put("id", dataSetId);
        namedParameterMap.put("modifyDate", new Date());
        DBAgent.bulkUpdate(hql, namedParameterMap);
    }
    
    @Override
    public List<ReportDataSet> getReportDataSet(Map<String, Object> params) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("from ReportDataSet rds where 1=1 ");
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        Object orgAccountId = params.get("orgAccountId");
        if (orgAccountId != null) {
            hql.append(" and rds.orgAccountId =:orgAccountId");
            namedParameterMap.put("orgAccountId", Long.parseLong(orgAccountId.toString()));
        }
        
        Object subject = params.get("subject");
        if (subject != null) {
            // An array value switches to exact matching against any element, e.g. new
            // String[]{"A","B"} gives subject in ('A','B'); any other value becomes a %text%
            // contains match.
            if (subject.getClass().isArray()) {
                hql.append(" and rds.subject in (:subject) ");
                namedParameterMap.put("subject", subject);
            } else {
                hql.append(" and rds.subject like :subject");
                namedParameterMap.put("subject", new StringBuilder("%")
                        .append(SQLWildcardUtil.escape(subject.toString())).append("%").toString());
            }
        }
        
        Object state = params.get("state");
        if (state != null) {
            hql.append(" and rds.state =:state");
            namedParameterMap.put("state", Integer.parseInt(state.toString()));
        }
        
        Object memberId = params.get("memberId");
        if (memberId != null) {
            hql.append(" and rds.memberId =:memberId");
            namedParameterMap.put("memberId", Long.parseLong(memberId.toString()));
        }
        hql.append(" order by rds.modifyDate desc,rds.type desc ");
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportDataSet> getReportDataSet(String dataSetName, Long orgAccountId) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("from ReportDataSet rds where 1=1 ");
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        hql.append(" and rds.state =:state");
        namedParameterMap.put("state", ReportDataSetEnum.DataSetState.NORMALSTATE.getKey());
        
        hql.append(" and rds.orgAccountId =:orgAccountId");
        namedParameterMap.put("orgAccountId", orgAccountId);
        
        hql.append(" and rds.subject =:subject");
        namedParameterMap.put("subject", dataSetName);
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportDataSet> getReportDataSet(Long orgAccountId, Integer type) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("from ReportDataSet rds where 1=1 ");
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        hql.append(" and rds.state =:state");
        namedParameterMap.put("state", ReportDataSetEnum.DataSetState.NORMALSTATE.getKey());
        
        if (type != null) {
            hql.append(" and rds.type =:type");
            namedParameterMap.put("type", type);
        }
        if (orgAccountId != null) {
            hql.append(" and rds.orgAccountId =:orgAccountId");
            namedParameterMap.put("orgAccountId", orgAccountId);
        }
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportDataSet> getReportDataSetByFormId(Long formId) throws BusinessException {
        if (formId == null) {
            return new ArrayList<ReportDataSet>();
        }
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("from ReportDataSet rds where 1=1 ");
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        hql.append(" and rds.orgAccountId =:orgAccountId");
        namedParameterMap.put("orgAccountId", AppContext.currentAccountId());
        
        hql.append(" and rds.type =:type");
        namedParameterMap.put("type", ReportDataSetEnum.DataSetType.type_form.getKey());
        
        hql.append(" and rds.formId =:formId");
        namedParameterMap.put("formId", formId);
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
    
    @Override
    public List<ReportDataSet> getReportDataSetByFormId(List<Long> formId) throws BusinessException {
        StringBuilder hql = new StringBuilder();
        
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        hql.append("from ReportDataSet rds where 1=1 ");
        
        hql.append(" and rds.isDelete =:isDelete");
        namedParameterMap.put("isDelete", false);
        
        hql.append(" and rds.orgAccountId =:orgAccountId");
        namedParameterMap.put("orgAccountId", AppContext.currentAccountId());
        
        hql.append(" and rds.type =:type");
        namedParameterMap.put("type", ReportDataSetEnum.DataSetType.type_form.getKey());
        
        hql.append(" and rds.formId in (:formId)");
        namedParameterMap.put("formId", formId);
        
        return DBAgent.find(hql.toString(), namedParameterMap);
    }
}
