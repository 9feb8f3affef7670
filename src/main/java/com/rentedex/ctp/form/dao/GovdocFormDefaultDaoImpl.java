/*
 * Implements the default-form store with HQL run through DBAgent: deletes go through bulkUpdate
 * with positional parameters, lookups go through find with named parameters, and writes go through
 * save and saveOrUpdate. Several lookups scope themselves to the account of the current request
 * via AppContext rather than a caller-supplied id. Lookups that expect one record take the first
 * row of the result and return null when it is empty. Deletes report true once bulkUpdate returns,
 * so failures surface only as exceptions.
 */
package com.rentedex.ctp.form.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.GovdocFormDefault;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class GovdocFormDefaultDaoImpl  implements GovdocFormDefaultDao{
	/**
	 * Values stored in the isQuickSend column; the overloads and queries that take no flag use
	 * FALSE, except deleteDefaultGovdoc(Long), which ignores the column, and getByisQuickSend,
	 * which uses TRUE.
	 */
	private static final Integer IS_QUCIK_SEND_FALSE = 0;
	private static final Integer IS_QUCIK_SEND_TRUE = 1;
	
	@Override
	public boolean deleteDefaultGovdoc(int formType, long orgAccountId)
			throws BusinessException {
		return deleteDefaultGovdoc(formType, orgAccountId,IS_QUCIK_SEND_FALSE);
	}
	
	
	@Override
	public boolean deleteDefaultGovdoc(int formType, long orgAccountId,Integer isQuickSend)
			throws BusinessException {
		String sql = " delete from GovdocFormDefault where formType=? and ownerUnit = ? and isQuickSend = ?";
		// Removes every category of the given type and owner; deleteDefaultGovdocByCategory is the
		// variant that limits the delete to one category.
		DBAgent.bulkUpdate(sql, new Object[] {formType, orgAccountId,isQuickSend});
		return true;
	}
	
	@Override
	public boolean insertDefaultGovdoc(GovdocFormDefault govdocFormDefault)
			throws BusinessException {
		// Persists a new record; saveOrUpdate is the path for a record that may already exist.
		DBAgent.save(govdocFormDefault);
		return true;
	}

	@Override
	public List getDefaultFormId() throws BusinessException {
		// Covers every form type and every owner unit, returning the raw form ids of all
		// non-quick-send defaults; the list may be empty.
		String hql = "select gfd.formId from GovdocFormDefault gfd where gfd.isQuickSend= :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("isQuickSend", IS_QUCIK_SEND_FALSE);
		return DBAgent.find(hql, params);
	}

	@Override
	public Long getDefaultSendFormId(long nowCategoryId) throws BusinessException {
		return getDefaultSendFormId(nowCategoryId,IS_QUCIK_SEND_FALSE);
	}
	
	@Override
	public Long getDefaultSendFormId(long nowCategoryId, Integer isQuickSend)
			throws BusinessException {
		// Scoped to send forms of the current account; if several rows match the given category,
		// the first row returned by the query wins.
		String hql = "select gfd.formId from GovdocFormDefault gfd where gfd.formType= :formType and gfd.ownerUnit= :ownerUnit and gfd.categoryId= :categoryId and gfd.isQuickSend= :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("formType", Enums.FormType.govDocSendForm.getKey());
		params.put("ownerUnit", AppContext.currentAccountId());
		params.put("categoryId", nowCategoryId);
		params.put("isQuickSend", isQuickSend);
		List list = DBAgent.find(hql, params);
		if(CollectionUtils.isNotEmpty(list)){
			return (Long)list.get(0);
		}
		return null;
	}

	@Override
	public Long getDefaultReceiveFormId() throws BusinessException {
		String hql = "select gfd.formId from GovdocFormDefault gfd where gfd.formType= :formType and gfd.ownerUnit= :ownerUnit and gfd.isQuickSend= :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("formType", Enums.FormType.govDocReceiveForm.getKey());
		params.put("ownerUnit", AppContext.currentAccountId());
		params.put("isQuickSend", IS_QUCIK_SEND_FALSE);
		List list = DBAgent.find(hql, params);
		if(CollectionUtils.isNotEmpty(list)){
			return (Long)list.get(0);
		}
		return null;
	}

	@Override
    public String isTheDefaultForm(String ids,int isQuickSend) throws BusinessException {
        String hql="from GovdocFormDefault gfd where gfd.formId in (:ids) and gfd.isQuickSend= :isQuickSend";
        Map<String, Object> params = new HashMap<String,Object>();
        // Blank pieces are skipped, so "5,,7," yields [5, 7]; a non-numeric piece makes
        // Long.parseLong throw NumberFormatException, and ids must not be null.
        String idTem[] = ids.split(",");
        List<Long> idArray = new ArrayList<Long>();
        if(idTem.length > 0){
            for (String current : idTem) {
            	if(Strings.isNotBlank(current)){
            		idArray.add(Long.parseLong(current));
            	}
            }
        }
        params.put("ids", idArray);
        params.put("isQuickSend", isQuickSend);
        List<GovdocFormDefault> list = DBAgent.find(hql,params);
        if(CollectionUtils.isNotEmpty(list)){
        	// Only the first matching record's id is reported, so a caller learns whether any of
        	// the given ids is a default, not which ones are.
        	return list.get(0).getFormId().toString();
		}
        return "";
    }

	@Override
	public boolean deleteDefaultGovdocByCategory(int formType, long orgAccountId,
			long categoryId) throws BusinessException {
		return deleteDefaultGovdocByCategory(formType, orgAccountId, categoryId, IS_QUCIK_SEND_FALSE);
	}
	
	@Override
	public boolean deleteDefaultGovdocByCategory(int formType,
			long orgAccountId, long categoryId, Integer isQuickSend)
			throws BusinessException {
		String sql = " delete from GovdocFormDefault where formType=? and ownerUnit = ?  and categoryId = ? and isQuickSend = ?";
		DBAgent.bulkUpdate(sql, new Object[] {formType, orgAccountId, categoryId, isQuickSend});
		return true;
	}
	
	@Override
	public void deleteDefaultGovdoc(Long formId) {
		// Matches on form id alone, removing the record for both quick-send values.
		String sql = " delete from GovdocFormDefault where formId = ?";
		DBAgent.bulkUpdate(sql, new Object[] {formId});
	}
	
	@Override
	public void deleteDefaultGovdoc(Long formId,Integer isQuickSend) {
		String sql = " delete from GovdocFormDefault where formId = ?  and isQuickSend = ?";
		DBAgent.bulkUpdate(sql, new Object[] {formId,isQuickSend});
	}

	@Override
	public GovdocFormDefault getByFormId(Long formId,int isQuickSend) {
		String hql = "from GovdocFormDefault where formId = :formId and isQuickSend = :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("formId", formId);
		params.put("isQuickSend", isQuickSend);
		List<GovdocFormDefault> list = DBAgent.find(hql, params);
		if(CollectionUtils.isNotEmpty(list)){
			return list.get(0);
		}
		return null;
	}
	
	@Override
	public void saveOrUpdate(GovdocFormDefault po) {
		DBAgent.saveOrUpdate(po);
	}


	@Override
	public Long getDefaultSignFormId(long nowCategoryId)
			throws BusinessException {
		// Filters by sign form type, the current account and the non-quick-send flag, returning
		// the first id or null.
		String hql = "select gfd.formId from GovdocFormDefault gfd where gfd.formType= :formType and gfd.ownerUnit= :ownerUnit and gfd.isQuickSend= :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("formType", Enums.FormType.govDocSignForm.getKey());
		params.put("ownerUnit", AppContext.currentAccountId());
		params.put("isQuickSend", IS_QUCIK_SEND_FALSE);
		List list = DBAgent.find(hql, params);
		if(CollectionUtils.isNotEmpty(list)){
			return (Long)list.get(0);
		}
		return null;
	}


	@Override
	public GovdocFormDefault getGovdocFormDefaultBySubApp(long AccountId,
			String subApp,int isQuickSend) throws BusinessException {
		String hql = "from GovdocFormDefault where formType =:formType and ownerUnit = :ownerUnit and isQuickSend = :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		// Maps subApp "1" to send, "2" to receive and "3" to sign forms; the account id comes from
		// the caller, unlike the current-account lookups above.
		if("1".equals(subApp)){
			params.put("formType", Enums.FormType.govDocSendForm.getKey());
			
		}else if("2".equals(subApp)){
			params.put("formType", Enums.FormType.govDocReceiveForm.getKey());
		}else if("3".equals(subApp)){
			params.put("formType", Enums.FormType.govDocSignForm.getKey());
		}
		params.put("ownerUnit", AccountId);
		params.put("isQuickSend", isQuickSend);
		List<GovdocFormDefault> list = DBAgent.find(hql, params);
		if(CollectionUtils.isNotEmpty(list)){
			return list.get(0);
		}
		return null;
	}


	@Override
	public List getByisQuickSend() {
		String hql = "select gfd.formId from GovdocFormDefault gfd where gfd.isQuickSend= :isQuickSend";
		Map<String, Object> params = new HashMap<String,Object>();
		params.put("isQuickSend", IS_QUCIK_SEND_TRUE);
		List list = DBAgent.find(hql, params);
		// Returns null rather than an empty list when no quick-send record exists, so callers must
		// check for null.
		if(CollectionUtils.isNotEmpty(list)){
			return list;
		}
		return null;
	}
	
}
