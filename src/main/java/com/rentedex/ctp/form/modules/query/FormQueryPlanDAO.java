/*
 * Declares the persistence operations for users' query plans (FormQueryPlan) linked to form
 * queries. Plans can be saved and looked up by record id, by query, by owner and form type, or by
 * a parameter map; they can be deleted by query id or by form id together with a list of query
 * ids.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormQueryPlan;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;
import java.util.Map;

public interface FormQueryPlanDAO {

	public void saveFormQueryPlan(FormQueryPlan plan)throws BusinessException;

	public FormQueryPlan selectFormQueryPlanById(long recordId)throws BusinessException;

	public List<Map<String, Object>> selectQueryPlan4User(long queryId,int orderType,List<Long> queryIds,String type)throws BusinessException;

	public void deleteQuery(long queryId)throws BusinessException;

	/**
	 * FormQueryDesignManagerImpl.deleteMyQuery calls this with the ids of queries that were
	 * removed from the form, and only when that list is non-empty.
	 */
	public void deleteMyQuery(long formId,List<Long> queryId)throws BusinessException;

	public List<Map<String, Object>> selectQueryByFormId(Long formId,List<Long> groupBys)throws BusinessException;

	/**
	 * This is marked deprecated; it takes a query id and a plan type and returns FormQueryPlan
	 * objects rather than row maps.
	 */
	@Deprecated
	public List<FormQueryPlan> selectQueryPlan4Uer(Long queryId,int planType)throws BusinessException;


	/**
	 * 返回一个用户的全部。
	 * @param ownerId
	 * @param planType
	 * @return
	 * @throws BusinessException
	 */
	public List<FormQueryPlan> selectOwnerQueryPlan(final long ownerId,final int planType,final List<Enums.FormType> formTypes
			,List<Long> ids)throws BusinessException;

	public List<FormQueryPlan> selectQueryPlan(Map<String,Object> parameterMap)throws BusinessException;
}
