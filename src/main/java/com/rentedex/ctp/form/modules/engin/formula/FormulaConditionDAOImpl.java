/*
 * Implements FormulaConditionDAO by handing each call to DBAgent. Entity saves, merges and deletes
 * pass straight through, while key-based deletes and lookups run as HQL with one bound value. Bulk
 * deletes fill a positional placeholder from an Object array, and lookups use a map whose key
 * matches the named placeholder.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.CtpFormulaCondition;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormulaConditionDAOImpl implements FormulaConditionDAO {

    @Override
    public void saveOrUpdate(CtpFormulaCondition formulaCondition) throws BusinessException {
        DBAgent.saveOrUpdate(formulaCondition);
    }
    
    @Override
    public void insertList(List<CtpFormulaCondition> formulaConditionList) throws BusinessException {
        DBAgent.saveAll(formulaConditionList);
    }

    @Override
    public void delete(CtpFormulaCondition formulaCondition) throws BusinessException {
        DBAgent.delete(formulaCondition);
    }
    
    @Override
    public void deleteByFieldId(Long fieldId) throws BusinessException {
        String hql = "delete from CtpFormulaCondition f where f.fieldId = ?";
        // Removes all conditions of the field in one HQL delete.
        DBAgent.bulkUpdate(hql, new Object[]{fieldId});
    }
    
    @Override
    public void deleteBySerialNumber(Long serialNumber) throws BusinessException {
        String hql = "delete from CtpFormulaCondition f where f.serialNumber = ?";
        // Serial number deletes likewise clear every matching condition at once.
        DBAgent.bulkUpdate(hql, new Object[]{serialNumber});
    }
    
    @Override
    public void deleteByModuleId(Long moduleId) throws BusinessException {
        // The module id is kept in the ownerId property, so module-based deletes and lookups
        // filter on ownerId.
        String hql = "delete from CtpFormulaCondition f where f.ownerId = ?";
        DBAgent.bulkUpdate(hql, new Object[]{moduleId});
    }

    @Override
    public CtpFormulaCondition selectById(Long id) throws BusinessException {
        return DBAgent.get(CtpFormulaCondition.class, id);
    }

    @Override
    public List<CtpFormulaCondition> selectAll() throws BusinessException {
        // Delegates with an empty version string, which selectAllByVersion passes through
        // StringUtil.checkNull.
        return selectAllByVersion("");
    }
    
    @Override
    public List<CtpFormulaCondition> selectAllByVersion(String version) throws BusinessException {
    	// Null versions get their own query because equality with a null parameter never matches a
    	// null column.
    	if (StringUtil.checkNull(version)) {
            String hql = " from CtpFormulaCondition f where f.version is null";
            return DBAgent.find(hql);
		} else {
			String hql = " from CtpFormulaCondition f where f.version = :version";
            Map<String, String> map = new HashMap<String, String>();
            map.put("version", version);
            return DBAgent.find(hql, map);
		}
    }
    
    @Override
    public List<CtpFormulaCondition> selectByModuleId(Long moduleId) throws BusinessException {
        String hql = " from CtpFormulaCondition f where f.ownerId = :ownerId";
        Map<String, Long> map = new HashMap<String, Long>();
        // The map key must equal the ":ownerId" placeholder, not the argument name.
        map.put("ownerId", moduleId);
        return DBAgent.find(hql, map);
    }
    
    @Override
    public List<CtpFormulaCondition> selectByFieldId(Long fieldId) throws BusinessException {
        String hql = " from CtpFormulaCondition f where f.fieldId = :fieldId";
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("fieldId", fieldId);
        return DBAgent.find(hql, map);
    }
    
    @Override
    public List<CtpFormulaCondition> selectBySerialNumber(Long serialNumber) throws BusinessException {
        String hql = " from CtpFormulaCondition f where f.serialNumber = :serialNumber";
        Map<String, Long> map = new HashMap<String, Long>();
        map.put("serialNumber", serialNumber);
        return DBAgent.find(hql, map);
    }
    
    @Override
    public void updateAll(List<CtpFormulaCondition> formulaConditionList) throws BusinessException {
        // Updates go through mergeAll, while insertList uses saveAll.
        DBAgent.mergeAll(formulaConditionList);
    }

}
