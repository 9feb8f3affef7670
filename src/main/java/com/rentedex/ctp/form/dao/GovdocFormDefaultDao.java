/*
 * Declares the persistence operations for default form records, each keyed by form type, owner
 * unit, category, form id and a quick-send flag. It covers deletes by several key combinations,
 * inserting or saving a record, and lookups of default form ids.
 */
package com.rentedex.ctp.form.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.GovdocFormDefault;

import java.util.List;

public interface GovdocFormDefaultDao {

	boolean deleteDefaultGovdoc(int formType, long orgAccountId)
			throws BusinessException;
	
	boolean deleteDefaultGovdoc(int formType, long orgAccountId,Integer isQuickSend)
			throws BusinessException;

	boolean insertDefaultGovdoc(GovdocFormDefault govdocFormDefault)
			throws BusinessException;

	public List getDefaultFormId() throws BusinessException;
	
	Long getDefaultSendFormId(long nowCategoryId)
			throws BusinessException;
	
	Long getDefaultSendFormId(long nowCategoryId,Integer isQuickSend)
			throws BusinessException;
	
	Long getDefaultReceiveFormId() throws BusinessException;
	
	Long getDefaultSignFormId(long nowCategoryId)
			throws BusinessException;
	
	GovdocFormDefault getGovdocFormDefaultBySubApp(long accountId,String subApp,int isQuickSend) throws BusinessException;
	
	/**
	 * Takes a comma-separated id list and returns one matching form id as text, or an empty string
	 * when none match.
	 */
	String isTheDefaultForm(String ids,int isQuickSend)
			throws BusinessException;

	boolean deleteDefaultGovdocByCategory(int formType, long orgAccountId, long categoryId)
			throws BusinessException;
	
	boolean deleteDefaultGovdocByCategory(int formType, long orgAccountId, long categoryId, Integer isQuickSend)
			throws BusinessException;

	void deleteDefaultGovdoc(Long formId);
	
	void deleteDefaultGovdoc(Long formId,Integer isQuickSend);

	public GovdocFormDefault getByFormId(Long formId,int isQuickSend);

	public void saveOrUpdate(GovdocFormDefault po);
	
	public List getByisQuickSend();
}
