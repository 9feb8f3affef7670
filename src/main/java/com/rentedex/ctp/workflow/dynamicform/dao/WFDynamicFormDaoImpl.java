/*
 * Hibernate implementation of WFDynamicFormDao on top of BaseHibernateDao. The save methods
 * delegate directly to the base class. Every query is HQL with named parameters, and every list
 * query orders rows by sort ascending. Deletion is an HQL bulk statement, and the existence check
 * is a count query.
 */
package com.rentedex.ctp.workflow.dynamicform.dao;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFDynamicFormDaoImpl extends BaseHibernateDao<WFDynamicFormDao> implements WFDynamicFormDao {

    public void save(WFDynamicFormPO wFDynamicFormPO) {
        super.save(wFDynamicFormPO);
    }


    public void saveAll(List<WFDynamicFormPO> wFDynamicFormPOs) {
        super.saveAll(wFDynamicFormPOs);
    }


    public void deleteByFormDefinitionId(long currentFormDefinitionId) {
        String hql = " delete from WFDynamicFormPO where currentFormDefinitionId = :currentFormDefinitionId ";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("currentFormDefinitionId",currentFormDefinitionId);
        // An HQL bulk delete removes every row for the current form definition in one statement.
        // Hibernate does not apply cascades to it or update entities already loaded in the
        // session.
        super.bulkUpdate(hql,parameterMap,new Object[0]);
    }


    public List<WFDynamicFormPO> findWFDynamicConifgs(Long currentFormDefinitionId){
        String hql = " from WFDynamicFormPO where currentFormDefinitionId = :currentFormDefinitionId order by sort asc";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("currentFormDefinitionId",currentFormDefinitionId);
        return super.find(hql, -1, -1, parameterMap, new Object[0]);
    }

    /**
     * Returns rows where the given id is either the base or the current form definition.
     */
    public List<WFDynamicFormPO> findWFDynamicConifgsByBaseFormIdOrCurrentFormDefId(Long baseFormID) {
        String hql = " from WFDynamicFormPO where baseFormDefinitionId = :baseFormID or currentFormDefinitionId = :currentFormDefinitionId order by sort asc";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("baseFormID",baseFormID);
        // The same id is bound to both named parameters, which gives the either-side match.
        parameterMap.put("currentFormDefinitionId", baseFormID);
        return super.find(hql, -1, -1, parameterMap, new Object[0]);
    }

    @Override
    public List<WFDynamicFormPO> findWFDynamicConifgsByBaseFormId(Long baseFormID) {
        String hql = " from WFDynamicFormPO where baseFormDefinitionId = :baseFormID  order by sort asc";
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        parameterMap.put("baseFormID",baseFormID);
        return super.find(hql, -1, -1, parameterMap, new Object[0]);
    }

    /**
     * Both ids are parsed with Long.valueOf, so non-numeric text throws. A blank base id drops the
     * base filter and checks only the current form.
     */
    public boolean hasWFDynamicForm(String currentFormAppId,String baseFormAppId){
        Map<String, Object> parameterMap = new HashMap<String, Object>();
        StringBuilder hql = new StringBuilder();
        hql.append( " from WFDynamicFormPO where currentFormDefinitionId = :currentFormDefinitionId ");
        if(Strings.isNotBlank(baseFormAppId)){
            hql.append(" AND baseFormDefinitionId = :baseFormDefinitionId ");
            parameterMap.put("baseFormDefinitionId", Long.valueOf(baseFormAppId));
        }
        parameterMap.put("currentFormDefinitionId", Long.valueOf(currentFormAppId));
        // True when at least one matching row exists.
        return super.count(hql.toString(), parameterMap,new Object[0]) > 0;
    }
}
