package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeavePending;
import java.util.List;
import java.util.Map;

/**
 * Hand-over of the work of a member who leaves. Spring bean: memberLeaveManager.
 */
public interface MemberLeaveManager {

	List<MemberLeavePending> getMemberLeavePending(Long id) throws BusinessException;

	void save4LeaveFromTrigger(Long id, Map<String,Long> params) throws BusinessException;

	void saveLog(Long oldMemberId, Long newMemberId, String names, String category) throws BusinessException;

}
