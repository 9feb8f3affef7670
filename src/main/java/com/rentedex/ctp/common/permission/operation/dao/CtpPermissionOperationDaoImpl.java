/*
 * Implements the operation DAO through DBAgent and HQL. deleteById and deleteByIds are soft
 * deletes that set isDelete to true, and every list query keeps only rows with isDelete = 0,
 * ordered by modifyDate with the newest first. So a flagged row drops out of every list but stays
 * in the table. deleteByAttitudeIds is the only method that removes rows.
 */
package com.rentedex.ctp.common.permission.operation.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtpPermissionOperationDaoImpl implements CtpPermissionOperationDao {

    public void save(CtpPermissionOperation ctpPermissionOperation) throws BusinessException {
        DBAgent.save(ctpPermissionOperation);
    }

    public void update(CtpPermissionOperation ctpPermissionOperation) throws BusinessException {
        DBAgent.update(ctpPermissionOperation);
    }

    public CtpPermissionOperation getById(Long id) throws BusinessException {
        // Does not check isDelete, so a soft-deleted operation is still returned by its id.
        return DBAgent.get(CtpPermissionOperation.class, id);
    }

    public void deleteById(Long id) throws BusinessException {
        // Sets the flag in one bulk HQL update without loading the entity, so the row stays in the
        // table.
        final String hql = "update CtpPermissionOperation p set p.isDelete=:delete where p.id=:id";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("delete" , Boolean.TRUE);
        namedParameterMap.put("id" , id);
        DBAgent.bulkUpdate(hql , namedParameterMap);
    }


    public List<CtpPermissionOperation> getAll() {
        StringBuilder sb = new StringBuilder("from CtpPermissionOperation p where p.isDelete = 0 order by p.modifyDate desc");
        return DBAgent.find(sb.toString());
    }

    public void deleteByIds(List<Long> ids) throws BusinessException {
        // Same soft delete as deleteById, with the list bound to the named "ids" parameter of the
        // IN clause.
        final String hql = "update CtpPermissionOperation p set p.isDelete=:delete where p.id in (:ids)";
        Map<String, Object> namedParameterMap = new HashMap<String, Object>();
        namedParameterMap.put("delete" , Boolean.TRUE);
        namedParameterMap.put("ids" , ids);
        DBAgent.bulkUpdate(hql , namedParameterMap);
    }

    public List<CtpPermissionOperation> getByAccountId(Long accountId) {
        StringBuilder sb = new StringBuilder("from CtpPermissionOperation p where p.isDelete = 0 and p.orgAccountId = :accountId order by p.modifyDate desc");
        Map<String,Object> namedParameterMap = new HashMap<>();
        namedParameterMap.put("accountId",accountId);
        return DBAgent.find(sb.toString(),namedParameterMap);
    }

    /**
     * 获取除自身以外其他动作
     * @param accountId
     * @param operId
     * @return
     */
    public List<CtpPermissionOperation> getByAccountIdExcept(Long accountId,Long operId){
        // Returns the account's undeleted operations except the one with operId, for example every
        // other operation when checking against a record being edited.
        StringBuilder sb = new StringBuilder("from CtpPermissionOperation p where p.isDelete = 0 and p.orgAccountId = :accountId and id !=:id order by p.modifyDate desc");
        Map<String,Object> namedParameterMap = new HashMap<>();
        namedParameterMap.put("accountId",accountId);
        namedParameterMap.put("id",operId);
        return DBAgent.find(sb.toString(),namedParameterMap);
    }

    @Override
    public void deleteByAttitudeIds(List<Long> ids) throws BusinessException {
        // A hard delete matched on the operation id column; any id in the list that belongs to a
        // system operation (isSystem true) is left untouched.
        String hql = "delete CtpPermissionOperation p where p.id in (:ids) and p.isSystem = :isSystem";
        Map<String, Object> parameterMap = new HashMap<>();
        parameterMap.put("ids", ids);
        parameterMap.put("isSystem", false);
        DBAgent.bulkUpdate(hql, parameterMap);
    }
}
