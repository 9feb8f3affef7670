/*
 * Declares persistence for permission node operations: save, update, lookup by id, by account or
 * for all, and removal by a single id or a list of ids.
 */
package com.rentedex.ctp.common.permission.operation.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;

import java.util.List;

public interface CtpPermissionOperationDao {

    void save(CtpPermissionOperation ctpPermissionOperation) throws BusinessException;

    void update(CtpPermissionOperation ctpPermissionOperation) throws BusinessException;

    CtpPermissionOperation getById(Long id) throws BusinessException;

    void deleteById(Long id) throws BusinessException;

    List<CtpPermissionOperation> getAll();

    void deleteByIds(List<Long> ids) throws BusinessException;

    List<CtpPermissionOperation> getByAccountId(Long accountId);

    /**
     * 获取除自身以外其他动作
     * @param accountId
     * @param operId
     * @return
     */
    List<CtpPermissionOperation> getByAccountIdExcept(Long accountId,Long operId);

    /**
     * In the implementation this removes rows for good instead of flagging them, and it leaves
     * system operations in place.
     */
    void deleteByAttitudeIds(List<Long> ids) throws BusinessException;
}
