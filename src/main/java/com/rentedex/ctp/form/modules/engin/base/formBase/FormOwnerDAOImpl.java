/*
 * Stores and loads FormOwner rows, which tie a form id to an owner and account, through DBAgent.
 * Finders filter by version, id or form id. selectAll is the version query run with an empty
 * version, and the single-object update wraps its argument in a list for the batch merge.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormOwner;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormOwnerDAOImpl implements FormOwnerDAO {

	@Override
	public List<FormOwner> selectAll() throws BusinessException {
		return this.selectAllByVersion("");
	}

	@Override
	public List<FormOwner> selectAllByVersion(String version) throws BusinessException {
		// A version that StringUtil.checkNull reports empty selects rows whose version is null
		// rather than matching it as text.
		if(StringUtil.checkNull(version)) {
			String hql = " from FormOwner f where f.version is null";
			return DBAgent.find(hql);
		}
		String hql = " from FormOwner f where f.version = :version";
		Map<String,String> map = new HashMap<String, String>();
		map.put("version", version);
		return DBAgent.find(hql, map);
	}

	@Override
	public FormOwner selectById(Long id) throws BusinessException {
		return DBAgent.get(FormOwner.class, id);
	}

	@Override
	public List<FormOwner> selectByFormId(Long formId) throws BusinessException {
		String sql = " from FormOwner where formId = :formId ";
		Map map = new HashMap();
		map.put("formId", formId);
		return DBAgent.find(sql,map);
	}

	@Override
	public Long insert(FormOwner formOwner) throws BusinessException {
		// Returns the id that DBAgent.save yields, cast to Long.
		return (Long) DBAgent.save(formOwner);
	}

	@Override
	public void update(FormOwner formOwner) throws BusinessException {
		List<FormOwner> list = new ArrayList<FormOwner>();
	    list.add(formOwner) ;
		this.update(list );
	}

	@Override
	public List<Long> insert(List<FormOwner> formOwnerList) throws BusinessException {
		DBAgent.saveAll(formOwnerList);
		// Returns a new empty list rather than the saved ids.
		return new ArrayList<Long>();
	}

	@Override
	public void update(List<FormOwner> formOwnerList) throws BusinessException {
		DBAgent.mergeAll(formOwnerList);
	}

	@Override
	public int delete(long formId) throws BusinessException {
		String sql = " delete from FormOwner where formId=? ";
		// Deletes every owner row of the form through a positional parameter and returns the row
		// count from bulkUpdate.
		return DBAgent.bulkUpdate(sql, new Object[]{formId});
	}

}
