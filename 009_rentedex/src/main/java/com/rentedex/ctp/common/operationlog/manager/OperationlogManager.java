/*
 * Declares the operation-log service: recording an entry for an object and an optional sub-object,
 * listing entries by object, sub-object, module category or time range, and fetching or deleting
 * single entries. Each listing method takes needPagination to choose between a paged and an
 * unpaged result.
 */
package com.rentedex.ctp.common.operationlog.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.List;
import java.util.Map;

public abstract interface OperationlogManager
{
	public abstract void insertOplog(Long objectId, Long subObjectId, ApplicationCategoryEnum category, String actionType, String contentLabel, Object... contentParameters);
	/**
	 * Same as the first insertOplog, but with no sub-object.
	 */
	public abstract void insertOplog(Long objectId, ApplicationCategoryEnum category, String actionType, String contentLabel, Object... contentParameters);
	public abstract List<OperationLog> queryByObjectId(Long objectId, boolean needPagination);
	public abstract List<OperationLog> getAllOperationLog(boolean needPagination);
	public abstract List<OperationLog> getOperationLogByCondition(String category, String startTime, String endTime, boolean needPagination)
			throws Exception;
	public abstract List<OperationLog> getOperationLogByCat(int catId, boolean needPagination);
	public abstract List<OperationLog> queryBySubObjectId(Long subObjectId, boolean needPagination);
	public abstract List<OperationLog> queryBySubObjectIdAndObjectId(Long objectId, Long subObjectId, boolean needPagination);
	/**
	 * Matches entries where either the object id or the sub-object id matches, rather than both.
	 */
	public abstract List<OperationLog> queryBySubObjectIdOrObjectId(Long objectId, Long subObjectId, boolean needPagination);
	public abstract List<OperationLog> getAllOperationLog(List<Long> objectIds, boolean needPagination);
	public abstract void backupLog(String date);
	/**
	 * id may carry several ids separated by commas.
	 */
	public abstract void deleteLogById(String id)
			throws Exception;
	public abstract void deleteLogById(Long id);
	public abstract void deleteLogByObjectId(List<OperationLog> logList);
	public abstract OperationLog getOperationLogById(Long id);
	public abstract OperationLog getOperationLogByDocHistoryBodyId(Long id);
	/**
	 * params carries extra filters that are applied on top of the object id match.
	 */
	public abstract List<OperationLog> getAllOperationLogByConditions(List<Long> objectIds, boolean needPagination, Map<String, Object> params);
}
