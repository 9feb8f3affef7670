/*
 * Declares persistence operations for form permission layout records: save, update and fetch by
 * id, which may throw BusinessException, plus listing by form application id or listing every
 * record.
 */
package com.rentedex.ctp.common.permission.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.po.PermissionLayout;

import java.util.List;

/**
 * 表单权限Dao接口
 *
 */
public interface PermissionLayoutDao {

	void save(PermissionLayout permissionLayout)  throws BusinessException;
	void update(PermissionLayout permissionLayout)  throws BusinessException;
	PermissionLayout getById(Long id)  throws BusinessException;
	List<PermissionLayout> getByFormAppId(Long formAppId);
	List<PermissionLayout> getAll();

}
