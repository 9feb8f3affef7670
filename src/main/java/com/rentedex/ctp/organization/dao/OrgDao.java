package com.rentedex.ctp.organization.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.organization.po.OrgVisitor;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.util.FlipInfo;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Storage of the organisation model: the persistent objects of the org_* tables. Spring bean: orgDao.
 */
public interface OrgDao {

	void deleteOrgRelationshipPO(String type, Long sourceId, Long accountId, EnumMap<OrgConstants.RelationshipObjectiveName, Object> enumMap) throws BusinessException;

	void deleteOrgRelationshipPOs(List<OrgRelationship> list) throws BusinessException;

	List<OrgVisitor> getOrgVisitor(FlipInfo flipInfo, Map<String,Object> params) throws BusinessException;

	void insertOrgRelationship(List<OrgRelationship> list) throws BusinessException;

	void insertOrgRole(List<OrgRole> list) throws BusinessException;

}
