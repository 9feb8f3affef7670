package com.rentedex.v3x.common.search.manager;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

@SuppressWarnings({"rawtypes", "deprecation", "unchecked"})
public interface SearchManager {

	// The implementation skips this map key when binding parameters, so a value stored under it
	// never reaches the query. Callers must spell the key exactly as written here.
	public static final String NAME_LIST = "parameterrNameList";

	/**
	 * 按条件查询信息
	 * 
	 * @param detachedCriteria
	 * @return
	 */
	List searchByCriteria(DetachedCriteria detachedCriteria);

	List searchByHql(String hqlStr, Map<String, Object> parameterMap);

	List searchByHql(String hqlStr, Map<String, Object> parameterMap, boolean isPaginate);

	/**
	 * @deprecated 使用List searchByHql(String hqlStr, Map map);
	 */
	@Deprecated
	List searchByHql(String hqlStr, String type, Map map);

	// Not paged: every row is returned, mapped to clazz.
	List searchBySql(String sqlStr, Class clazz);

	/**
	 * 按SQL分页查询，结果映射为两个实体
	 * 
	 * @param sqlStr
	 * @param clazz
	 * @return
	 */
	List searchBySql(String sqlStr, Class clazz, String cText, Class cClazz, String ctext);

	/**
	 * 注意 不适合分页

	 * @param firstResult
	 *            首结果集的位置
	 * @param maxResults
	 *            最大返回结果数量
	 * @param namedParameterMap
	 *            名称参数Map
	 * @param indexParameter
	 *            位置参数
	 */
	List searchByHql(String queryString, int firstResult, int maxResults,
			Map<String, Object> namedParameterMap, Object... indexParameter);

}
