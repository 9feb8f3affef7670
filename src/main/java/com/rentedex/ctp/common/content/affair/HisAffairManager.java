/*
 * Declares the service operations on affair history records (CtpAffairHis), each able to throw
 * BusinessException. In HisAffairManagerImpl, the summaryId-only getALLAvailabilityAffairsList
 * calls getALLAffairsList, which has no state filter. getALLAvailabilityAffairList, by contrast,
 * keeps only sent, done and pending rows that are not deleted.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffairHis;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 待办事项历史表的Manager接口
 */
public interface HisAffairManager {
	
	void save (List<CtpAffairHis> affairs) throws BusinessException;
	
	CtpAffairHis getById (Long id) throws BusinessException;
	
	//根据summaryId获取待办历史表中所有的记录
	List<CtpAffairHis> getALLAvailabilityAffairsList(Long summaryId) throws BusinessException;
	
	//根据summaryId获取待办历史表中 发送者的待办
	CtpAffairHis getCollaborationSenderAffair(Long summaryId) throws BusinessException;
	
	Long getByIdForForm(Long summaryId) throws BusinessException;
	
	//根据summaryId及activityId获取待办历史表中的 affair集合
	List<CtpAffairHis> getAffairsBySummaryIdAndActivityId(Long summaryId, Long activityId) throws BusinessException;
	
	/**
	 * 根据条件和分页查询待办历史表
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map params) throws BusinessException;
	
	/**
	 * 获取有效（已发送，已办，待办）的待办事项
	 * @param flipInfo
	 * @param params
	 * @return
	 * @throws BusinessException
	 */
	public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params) throws BusinessException;
}
