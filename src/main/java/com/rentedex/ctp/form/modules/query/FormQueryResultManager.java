/*
 * Declares the operations on form queries: listing query definitions as maps, tree nodes or
 * FormQueryBean lists, paging query results through a FlipInfo, and saving, loading, checking and
 * deleting the current user's own saved queries. Every method can throw BusinessException, and
 * getFormQueryResultInColl can also throw SQLException.
 */
package com.rentedex.ctp.form.modules.query;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormQueryBean;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.vo.FormTreeNode;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface FormQueryResultManager {
	public List<FormTreeNode> getQueryList4Tree(Map<String, String> parameterMap)throws BusinessException;

	/**
	 * Takes its options as a single flatOptions string rather than a parameter map.
	 */
	public List<Map<String, Object>> getMyQueryList(String flatOptions) throws BusinessException;

	public List<Map<String, Object>> getAccountQueryList(Long formAppId, String type) throws BusinessException;

	public List<FormTreeNode> getMyQueryList4Tree(Map<String, String> params) throws BusinessException;
	/**
	 * 根据查询信息设置查询显示字段,在保存查询时使用
	 * @param queryResultBean
	 * @return
	 * @throws BusinessException
	 */
	public Map<String, Object> setShowField(FormQueryBean queryResultBean) throws BusinessException;
	public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> parameterMap) throws BusinessException;
	/**
	 * Same as the two-argument overload with an added hasAuth flag; both take a FlipInfo and
	 * return one.
	 */
	public FlipInfo getQueryResult(FlipInfo fi, Map<String, Object> parameterMap, boolean hasAuth)throws BusinessException;
	/**
	 * Persists a personal query from separate maps of conditions, fields, ordering and field
	 * display types, plus the result rows.
	 */
	public void saveMyQuery(Map<String, String> conditionsMap,Map<String, String> fieldMap,List<Map<String, Object>> listResult,Map<String, String> orderMap,Map<String, String> fieldShowType) throws BusinessException;
	public FormQueryBean toFormQueryBean(long id)throws BusinessException;
	public String deleteMyQuery(long id)throws BusinessException;
	public List<FormQueryBean> listMyQuery() throws BusinessException;

	/**
	 * Narrows listMyQuery to the given form types.
	 */
	public List<FormQueryBean> listMyQuery(List<Enums.FormType> formType)throws BusinessException;
	/**
	 *
	 * 获取自定义查询定义
	 *
	 * @return
	 * @throws BusinessException
	 */
	public List<FormQueryBean> listQuery() throws BusinessException;

	public List<Map<String, Object>> listQuerySectionResult(FormQueryBean qb, Map<String, Object> parameterMap) throws BusinessException;

	/**
	 * Takes a raw Map, so the key and value types are not checked by the compiler.
	 */
	public boolean existsMyQuery(Map queryMap)throws BusinessException;

	public FlipInfo getFormQueryResultInColl(FlipInfo fi, Map<String, Object> parameterMap) throws BusinessException,SQLException;
}
