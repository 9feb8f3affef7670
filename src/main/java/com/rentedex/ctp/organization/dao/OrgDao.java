package com.rentedex.ctp.organization.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.po.OrgRelationship;
import com.rentedex.ctp.organization.po.OrgRole;
import com.rentedex.ctp.organization.po.OrgVisitor;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.organization.OrgConstants;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Storage of the organisation model: the persistent objects of the ORG_* tables. Spring bean: orgDao.
 */
public interface OrgDao {

	<T> T get(Class<T> clazz, Long id);

	/**
	 * The rows of clazz whose properties equal the given values (pairs of property name and value;
	 * a null value matches null), ordered by sortId when the class has one, else by id.
	 */
	<T> List<T> find(Class<T> clazz, Object... propertyValues);

	void save(Object po);

	void update(Object po);

	void delete(Object po);

	/**
	 * Relations of the given type (a RelationshipType name); sourceId, accountId and each objective
	 * id are filters when not null.
	 */
	List<OrgRelationship> getOrgRelationshipPOs(String type, Long sourceId, Long accountId, EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds);

	void deleteOrgRelationshipPO(String type, Long sourceId, Long accountId, EnumMap<OrgConstants.RelationshipObjectiveName, Object> objectiveIds) throws BusinessException;

	void deleteOrgRelationshipPOs(List<OrgRelationship> list) throws BusinessException;

	void insertOrgRelationship(List<OrgRelationship> list) throws BusinessException;

	void insertOrgRole(List<OrgRole> list) throws BusinessException;

	List<OrgVisitor> getOrgVisitor(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException;
}
