package com.rentedex.ctp.organization.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.webmodel.RelationMemberAttribute;
import java.util.List;

/**
 * Member attributes that forms relate to. Spring bean: orgRelationDataManager.
 */
public interface OrgRelationDataManager {

	List<RelationMemberAttribute> getMemberRelationAttribute() throws BusinessException;

	Object getMemberInfoByRelationAttribute(Long memberId, String attributeCode) throws BusinessException;
}
