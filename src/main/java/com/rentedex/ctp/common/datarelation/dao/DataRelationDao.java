/*
 * Persistence contract for data relation configuration records. It covers single and batch save
 * and update, lookup by id, deletion by id or by a list of strings, and queries driven by a
 * parameter map or by process id.
 */
package com.rentedex.ctp.common.datarelation.dao;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;
import java.util.Map;

public interface DataRelationDao {

    public void save(DataRelationPO dataRelation);
    
    public void saveAll(List<DataRelationPO> dataRelations);
    
    public DataRelationPO getById(Long id);
	
	public void update(DataRelationPO dataRelation);
	
	/**
	 * Batch counterpart of update for a whole list of records.
	 */
	public void updateDataRelationPOs(List<DataRelationPO> pos);
	
	/**
	 * In the implementation, each string is matched against activityDataId, and the value returned
	 * is what the bulk delete reports.
	 */
	public int deleteByDRs(List<String> dRs);
	
	/**
	 * The implementation returns without touching the database when id is null.
	 */
	public void deleteById(Long id);
	
	/**
	 * 按条件查询数据关联配置
	 * 
	 * parames:accountId,title,processId,activityId,activityId_ne,id,activityDataId,dataType
	 * 
	 * @param params
	 * @return
	 */
	public List<DataRelationPO> findBy(Map<String, Object> params) ;
	
	/**
	 * 获取可被数据关联的节点
	 * @param params: accountId,title,activityId,activityId_ne,templateName
	 * @return
	 */
	public List<DataRelationPO> findCopyConfigTree(Map<String, Object> params);
	
	/**
	 * 获取流程中其他节点的数据关联标题
	 * @param processId
	 * @param activityId 排除的节点
	 * @return
	 */
	public List<String> findTitleByProcessId(Long processId, String activityId);
	
	/**
	 * 根据processId查询数据关联配置
	 * @param processId
	 * @return
	 */
	public List<DataRelationPO> findDataRelationPOsByProcessId(Long processId) throws BusinessException;
	
}
