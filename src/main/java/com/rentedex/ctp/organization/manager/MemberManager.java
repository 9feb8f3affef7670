package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import java.util.Map;

/**
 * Administration of (external) members from the REST resources. Spring bean: memberManager.
 */
public interface MemberManager {

	Object createExtMember(String accountId, Map data) throws BusinessException;

	Object deleteMembers(Long[] ids) throws BusinessException;

}
