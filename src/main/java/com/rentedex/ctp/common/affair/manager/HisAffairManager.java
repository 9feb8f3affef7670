/*
 * Declares how CtpAffairHis records are saved in batches and looked up: by id, by process id, by
 * app object, by summary and activity, or page by page from a FlipInfo and a conditions map. Every
 * method may throw BusinessException.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.ctp.common.affair.po.CtpAffairHis;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface HisAffairManager {
	void save(List<CtpAffairHis> his) throws BusinessException;
	
	CtpAffairHis getById(Long id) throws BusinessException;

	List<CtpAffairHis> getALLAvailabilityAffairsList(Long appObjectId) throws BusinessException;

	CtpAffairHis getCollaborationSenderAffair(Long processId) throws BusinessException;
	
	Long getByIdForForm(Long field00) throws BusinessException;
	
	List<CtpAffairHis> getAffairsBySummaryIdAndActivityId(Long summaryId, Long activityId)throws BusinessException;
	/**
	 * The conditions Map is raw, so this interface does not fix which keys or value types the
	 * query accepts.
	 */
	List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map conditions)throws BusinessException;
	
	 List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map conditions) throws BusinessException;
}
