/*
 * Reads and writes WFProcessProperty rows, keyed by a processId that holds either a process id or
 * a template id, with the type column telling the two apart. The case lookup asks for type 1 and
 * the template lookup for type 0. Single-row work goes through DBAgent or the inherited
 * BaseHibernateDao.delete. List saves and updates are skipped when Strings.isNotEmpty rejects the
 * list, and deletion by processId is one bulk HQL statement.
 */
package com.rentedex.ctp.workflow.dao.impl;

import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.workflow.dao.WFProcessPropertyDao;
import com.rentedex.ctp.workflow.po.WFProcessProperty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WFProcessPropertyDaoImpl extends BaseHibernateDao<WFProcessProperty> implements WFProcessPropertyDao {

    /**
     * A null id is ignored rather than passed to the inherited delete.
     */
    @Override
    public void deleteProcessPropertyById(Long id) {
        if (null != id) {
            super.delete(id);
        }
    }

    /**
     * Removes every property of the given processId in one statement, whatever its type, without
     * loading the rows.
     */
    @Override
    public void deleteProcessPropertyByProcessId(Long id) {
        String hsql = "delete from WFProcessProperty pp where pp.processId=:processId";
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("processId", id);
        DBAgent.bulkUpdate(hsql, nameParameters);
    }

    @Override
    public void deleteProcessProperty(WFProcessProperty processProperty) {
        DBAgent.delete(processProperty);
    }
    
    @Override
    public WFProcessProperty getProcessPropertyById(Long id) {
        return DBAgent.get(WFProcessProperty.class,id);
    }
    
    /**
     * Returns properties of both types for the id, since this query applies no type filter.
     */
    @Override
    public List<WFProcessProperty> findProcessPropertyByProcessId(Long processIdOrTemplateId) {
        String hsql = "from WFProcessProperty pp where pp.processId=:processId";
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("processId", processIdOrTemplateId);
        return DBAgent.find(hsql, nameParameters);
    }
    
    @Override
    public void insertProcessProperty(WFProcessProperty processProperty) {
        DBAgent.save(processProperty);
    }
    
    @Override
    public void insertProcessProperty(List<WFProcessProperty> processPropertyList) {
        if(Strings.isNotEmpty(processPropertyList)){
            DBAgent.saveAll(processPropertyList);
        }
    }    
    
    @Override
    public void updateProcessProperty(WFProcessProperty processProperty) {
        DBAgent.update(processProperty);
    }

    @Override
    public void updateProcessProperty(List<WFProcessProperty> processPropertyList) {
        if(Strings.isNotEmpty(processPropertyList)){
            DBAgent.updateAll(processPropertyList);
        }
    }
    
    @Override
    public WFProcessProperty getCaseProcessPropertyByProcessId(Long processIdOrTemplateId) {
        return this.getProcessPropertyByProcessId(processIdOrTemplateId, 1);
    }

    @Override
    public WFProcessProperty getTemplateProcessPropertyByProcessId(Long processIdOrTemplateId) {
        return this.getProcessPropertyByProcessId(processIdOrTemplateId, 0);
    }

    /**
     * Returns the first property that matches both processId and type, or null when none match.
     * The query has no order, so when several rows match, which one is returned is not fixed.
     */
    private WFProcessProperty getProcessPropertyByProcessId(Long processIdOrTemplateId, int type) {
        String hsql = "from WFProcessProperty pp where pp.processId=:processId and pp.type=:type";
        Map<String, Object> nameParameters = new HashMap<String, Object>();
        nameParameters.put("processId", processIdOrTemplateId);
        nameParameters.put("type", type);
        List<WFProcessProperty> processPropertyList = DBAgent.find(hsql, nameParameters);
        if(Strings.isNotEmpty(processPropertyList)){
            if (processPropertyList.size()<1) {
                return null;
            }
            return processPropertyList.get(0);
        }
        else{
            return null;
        }
    }
}
