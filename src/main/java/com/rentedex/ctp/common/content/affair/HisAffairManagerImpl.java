/*
 * Implements HisAffairManager by forwarding three query methods to a HisAffairDao injected through
 * setHisAffairDao. That setter must run before those methods are called, or the field dereference
 * throws NullPointerException.
 */
package com.rentedex.ctp.common.content.affair;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.affair.CtpAffairHis;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public class HisAffairManagerImpl implements HisAffairManager {
	private HisAffairDao hisAffairDao;

	public HisAffairDao getHisAffairDao() {
		return hisAffairDao;
	}

	public void setHisAffairDao(HisAffairDao hisAffairDao) {
		this.hisAffairDao = hisAffairDao;
	}
	
	
	@Override
	public void save(List<CtpAffairHis> affairs) throws BusinessException {

	}

	@Override
	public CtpAffairHis getById(Long id) throws BusinessException {
		return null;
	}

	@Override
	public List<CtpAffairHis> getALLAvailabilityAffairsList(Long summaryId) throws BusinessException {
		// Calls getALLAffairsList, which applies no state or delete filter and returns null for a
		// null summaryId.
		return hisAffairDao.getALLAffairsList(summaryId);
	}

	@Override
	public CtpAffairHis getCollaborationSenderAffair(Long summaryId) throws BusinessException {
		return null;
	}

	@Override
	public Long getByIdForForm(Long summaryId) throws BusinessException {
		return null;
	}

	@Override
	public List<CtpAffairHis> getAffairsBySummaryIdAndActivityId(Long summaryId, Long activityId)
			throws BusinessException {
		return null;
	}

	@Override
	public List<CtpAffairHis> getByConditionsPagination(FlipInfo flipInfo, Map params) throws BusinessException {
		// Paging and the createDate ordering are handled entirely by the dao's HQL built from the
		// params keys.
		return hisAffairDao.getByConditionsPagination(flipInfo, params);
	}

	@Override
	public List<CtpAffairHis> getALLAvailabilityAffairList(FlipInfo flipInfo, Map params) throws BusinessException {
		// Returns null when params has no objectId.
		return hisAffairDao.getALLAvailabilityAffairList(flipInfo, params);
	}

}
