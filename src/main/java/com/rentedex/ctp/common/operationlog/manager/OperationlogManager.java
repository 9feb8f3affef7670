package com.rentedex.ctp.common.operationlog.manager;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.po.operationlog.OperationLog;

import java.util.List;

public interface OperationlogManager {

	/**
	 * 插入操作日志
	 * @param objectId        数据id
	 * @param category        包 ApplicationCategoryEnum
	 * @param actionType      操作响应名称
	 * @param contentLabel    页面模板显示label
	 * @param contentParameters       参数集合
	 * 
	 */
	public void insertOplog(Long objectId,ApplicationCategoryEnum category,String actionType,String contentLabel,Object...contentParameters);
	
	/**
	 * subObjectId may be null; the shorter overload stores null here.
	 */
	public void insertOplog(Long objectId,Long subObjectId,ApplicationCategoryEnum category,String actionType,String contentLabel,Object...contentParameters);
	
	
	/**
	 * Results are ordered newest first; needPagination chooses a paged or full result.
	 */
	public List<OperationLog> queryByObjectId(Long objectId,boolean needPagination);
	
	public List<OperationLog> getAllOperationLog(boolean needPagination);
	/**
	 * @param category 类型
	 * @param startTime 搜索条件  开始时间
	 * @param endTime 搜索条件   结束时间
	 * @param needPagination 是否需要分页
	 */
	public List<OperationLog> getOperationLogByCondition(String category,String startTime,String endTime,boolean needPagination) throws Exception;
	public List<OperationLog> getOperationLogByCat(int  catId,boolean needPagination);
	
	public List<OperationLog> queryBySubObjectId(Long subObjectId,boolean needPagination);
	
	public List<OperationLog> queryBySubObjectIdAndObjectId(Long objectId,Long subObjectId,boolean needPagination);
	
	/**
	 * Matches logs whose objectId equals objectId or whose subObjectId matches; a null subObjectId
	 * matches logs with no sub-object.
	 */
	public List<OperationLog> queryBySubObjectIdOrObjectId(Long objectId,Long subObjectId,boolean needPagination);
	/**
	 * 获得给定objectId的所有操作日志
	 * @param objectIdList 数据id集合
	 * @param pagenate 是否需要分页
	 */
	public List<OperationLog> getAllOperationLog(List<Long> objectIdList, boolean pagenate);
	public void backupLog(String oldDate);
	/**
	 * id is a comma-separated list of numeric ids; empty pieces are skipped.
	 */
	public void deleteLogById(String id)throws Exception;
	public void deleteLogById(Long id);
	public void deleteLogByObjectId(List<OperationLog> logList);
	public OperationLog getOperationLogById(Long id);
	
	/**
	 * 根据正文id查询操作日志
	 * @param docBodyId 正文id
	 */
	public OperationLog getOperationLogByDocHistoryBodyId(Long docBodyId);
}
