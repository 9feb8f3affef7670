package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import java.util.List;

/**
 * Recently selected organisation entities of a member. Spring bean: orgIndexManager.
 */
public interface OrgIndexManager {

	List<V3xOrgEntity> getRecentData(Long memberId, String type, boolean firstOnly) throws BusinessException;

	void saveCustomOrgRecent(Long memberId, String typeAndIds) throws BusinessException;

}
