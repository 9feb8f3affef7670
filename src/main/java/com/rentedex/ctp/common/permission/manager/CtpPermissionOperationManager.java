/*
 * Declares service operations on node permission operation definitions: saving and fetching
 * records, listing them, paged and filtered queries into view objects, batch deletion, adding from
 * a map of submitted fields, and separate preset and custom lists.
 */
package com.rentedex.ctp.common.permission.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.permission.bo.PermissionOperation;
import com.rentedex.ctp.common.permission.po.CtpPermissionOperation;
import com.rentedex.ctp.common.permission.vo.PermissionOperationVO;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 节点权限操作定义
 *
 */
public interface CtpPermissionOperationManager {
	
	void save(CtpPermissionOperation ctpPermissionOperation) throws BusinessException;
	
	CtpPermissionOperation getById(Long id) throws BusinessException;
	
	/**
	 * Takes a business name string rather than a numeric id, and returns a string-to-string map.
	 */
	Map<String,String> getJsonById(String businessName) throws BusinessException;
	
	List<CtpPermissionOperation> getAll();
	
	FlipInfo getCtpPermissionOperationVOs(FlipInfo flipInfo,Map<String,Object> params) throws BusinessException;
	
	List<PermissionOperationVO> findPermissionOperationVOListForQuery(Map<String,Object> params) throws BusinessException;
	
	List<PermissionOperationVO> findAllPermissionOperationVOList() throws BusinessException;
	
	/**
	 * Ids arrive as an array of strings, and the outcome comes back as a String rather than a
	 * count.
	 */
	String deleteByIds(String[] ids) throws BusinessException;
	
	String addCtpPermissionOperation(Map<String,Object> infomation) throws BusinessException;
	
	List<PermissionOperation> findPresetPermissionOperationVOList() throws BusinessException;
	
	List<PermissionOperation> findCustomPermissionOperationVOList() throws BusinessException;
	
	PermissionOperation newLinePeration() throws BusinessException;
	
	List<CtpPermissionOperation> findBindFormList() throws BusinessException;
	
	List<CtpPermissionOperation> getCtpPermissionOperationByAction(Map<String, String> params) throws BusinessException;
	
	List<String> getSubmitOperation() throws BusinessException;
	
	PermissionOperation newLablePeration() throws BusinessException;
	
	List<PermissionOperationVO> findUserAllPermissionOperationVOList() throws BusinessException;
	
	/**
	 * Paged form of findAllPermissionOperationVOList: takes and returns a FlipInfo instead of a
	 * list.
	 */
	FlipInfo findAllPermissionOperationVOList(FlipInfo flipInfo) throws BusinessException;
	
	/**
	 * Like getAll, declares no BusinessException, while most methods here do. It returns business
	 * objects rather than persistence records or view objects.
	 */
	List<PermissionOperation> findAllPermissionOperation();
}
