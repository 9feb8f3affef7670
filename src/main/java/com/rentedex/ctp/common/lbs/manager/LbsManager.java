/*
 * Service contract for attendance location records: saving, reading, modifying, copying, changing
 * state and deleting them by id, by form master data id or by state. Each operation is declared to
 * throw BusinessException.
 */
package com.rentedex.ctp.common.lbs.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.po.CmpLBSBase;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;

import java.util.List;
import java.util.Map;

public interface LbsManager {

	public AttendanceListItem transSaveAttendanceInfo(Map<String, Object> params) throws BusinessException;
	
	public boolean transSaveAttendanceInfo4M1(Map<String, Object> params) throws BusinessException;
	
	public AttendanceListItem getAttendanceInfoById(long id) throws BusinessException;
	
	public AttendanceListItem modifyAttendanceInfo(Map<String, Object> params) throws BusinessException;
	
	/**
	 * Ids arrive as strings, so implementations parse them to numbers before calling persistence.
	 */
	public boolean deleteAttendanceInfoByIds(List<String> ids) throws BusinessException;
	
	/**
	 * Returns a long rather than a boolean; the implementation gives back the id on success and -1
	 * on failure.
	 */
	public long updateStateById(long id, int state) throws BusinessException;
	
	public boolean updateStateByIds(List<String> ids, int state) throws BusinessException;
	
	public boolean deleteAttendanceInfoByMasterDataId(long masterDataId) throws BusinessException;
	
	/**
	 * Removes the records of a master data id except those whose ids appear in notIn.
	 */
	public boolean deleteNotInFormData(long masterDataId, List<Long> notIn) throws BusinessException;
	
	public boolean updateStateByMasterDataId(long masterDataId, int state) throws BusinessException;
	
	public boolean deleteInfoByState(int state) throws BusinessException;
	
	public CmpLBSBase lbsBaseCopy(long id, Map<String, Object> params) throws BusinessException;
}
