/*
 * Reads and writes FormResource records through the static DBAgent helper, using HQL strings with
 * named or positional parameters. The single-entity insert and update wrap the entity in a
 * one-element list and delegate to the list versions, so single and batch writes share one DBAgent
 * call. Deletes by form id run bulk HQL deletes. One delete overload narrows the rows to the given
 * property types, which are joined into the IN clause by StringUtils.arrayToString.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.util.StringUtils;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormResourceDAOImpl implements FormResourceDAO {
	
	@Override
	public List<FormResource> selectAll() throws BusinessException {
		// Reads across all forms, keeping only rows whose propertyType is one of the three listed
		// codes.
		String sql = "from FormResource where propertyType in (102,103,104)";
		return DBAgent.find(sql);
	}

	@Override
	public List<FormResource> selectByFormIdAndResourceName(Long formId, String resourceName) throws BusinessException {
		String sql = "from FormResource where formId = :formId and resourceName = :resourceName";
		// The map keys must match the :formId and :resourceName placeholders in the HQL exactly.
		Map map=new HashMap();
		map.put("formId",formId);
		map.put("resourceName",resourceName);
		return DBAgent.find(sql,map);
	}

	@Override
	public FormResource selectById(Long id) throws BusinessException {
		return DBAgent.get(FormResource.class, id);
	}

	@Override
	public List<Long> insert(List<FormResource> resourceList) throws BusinessException {
		return DBAgent.saveAll(resourceList);
	}

	@Override
	public void update(List<FormResource> resourceList) throws BusinessException {
		// Passes the whole list to DBAgent.mergeAll in one call.
		DBAgent.mergeAll(resourceList);
	}

	@Override
	public void merge(List<FormResource> resourceList) throws BusinessException {
		// A null or empty list does nothing. Otherwise each resource is merged with its own
		// DBAgent call, unlike update, which hands over the whole list at once.
		if (null != resourceList && resourceList.size() > 0) {
			for (FormResource resource : resourceList) {
				DBAgent.merge(resource);
			}
		}
	}

	@Override
	public Long insert(FormResource resource) throws BusinessException {
		List<FormResource> resourceList=new ArrayList<FormResource>();
		resourceList.add(resource);
		// Takes the first id from the list returned by the batch insert; for a one-element list,
		// that id belongs to this resource.
		return insert(resourceList).get(0);
	}

	@Override
	public void update(FormResource resource) throws BusinessException {
		List<FormResource> resourceList=new ArrayList<FormResource>();
		resourceList.add(resource);
		update(resourceList);
	}

	@Override
	public List<FormResource> selectByFormId(Long formId) throws BusinessException {
		String sql=" from FormResource where formId = :formId ";
		Map map=new HashMap();
		map.put("formId",formId);
		return DBAgent.find(sql,map);
	}

	@Override
	public int delete(long formId,int[] type) throws BusinessException {
		// The type array is written into the IN clause text, while formId is bound as the only
		// positional parameter. Returns the row count reported by bulkUpdate.
		final String s=" delete from FormResource where formId=? and propertyType in("+StringUtils.arrayToString(type)+")";
		return DBAgent.bulkUpdate(s, new Object[]{formId});
	}

	@Override
	public int delete(long formId) throws BusinessException {
		// Removes every resource of the form, whatever its propertyType.
		final String s=" delete from FormResource where formId=? ";
		return DBAgent.bulkUpdate(s, new Object[]{formId});
	}
}
