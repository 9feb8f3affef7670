package com.rentedex.ctp.organization.memberleave.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import java.util.List;

/**
 * A kind of work that a leaving member hands over to another member.
 */
public interface MemberLeaveClearItemInterface {

	enum Category {
		Role, Manager, Business, process
	}

	Category getCategory();

	Integer getSortId();

	List<MemberLeaveDetail> getItems(long memberId) throws BusinessException;

	void updateAuthority(Long oldMemberId, Long newMemberId, List<String> authIds) throws BusinessException;
}
