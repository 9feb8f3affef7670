package com.rentedex.ctp.organization.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgRelationship;
import java.util.EnumMap;
import java.util.List;

/**
 * Read access to the relations of the organisation model. Spring bean: orgCache.
 */
public interface OrgCache {

	List<V3xOrgRelationship> getV3xOrgRelationship(OrgConstants.RelationshipType type, Long sourceId, Long accountId, EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds) throws BusinessException;

}
