/*
 * Declares the service contract for data relation configurations: saving, updating and deleting
 * DataRelationPO records singly or in lists, and fetching them by id, through the cache or by
 * process id. Its queries return config views, tree nodes, copy-config trees, form search and
 * report conditions, and form data maps. Most queries take a loose parameter map, so the types do
 * not enforce which keys must be present.
 */
package com.rentedex.ctp.common.datarelation.manager;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.datarelation.vo.DataRelationRQSTreeVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface DataRelationManager {
	void save(DataRelationPO dataRelationPO);
	void deleteById(Long id);

	void update(DataRelationPO dataRelationPO);

	/**
	 * Has the same parameters and result type as findByTempAndActive.
	 */
	List<BaseConfigVO> findByTempIdAndActiveId(String sort, String appId) throws BusinessException;

	List<DataRelationRQSTreeVO> findFormAppBOList(Map<String, Object> paramsMap) throws BusinessException;

	/**
	 * Declares CloneNotSupportedException besides BusinessException, so callers must catch or
	 * rethrow both.
	 */
	Map<String, Object> findFormBean(Map<String, Object> paramsMap, String key) throws BusinessException, CloneNotSupportedException;

	/**
	 * Shares its signature with getDataRelationPOByCache; only the names separate the direct and
	 * cache-named lookups.
	 */
	DataRelationPO get(Long id);
	Map<String, Object> findByDataRelationIds(Map<String, Object> paramsMap) throws BusinessException, SQLException;

	List<Map<String, Object>> findCopyConfigTree(Map<String, Object> paramsMap) throws BusinessException;

	List<Map<String, Object>> cacheConfigs(Map<String, String> resultMap, List<Map<String, Object>> configList) throws BusinessException;

	List<DataRelationPO> findTreeConfigs() throws BusinessException;
	List<BaseConfigVO> findRelationDatasByDR(Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * Overloaded: this form takes a parameter map, the next takes the module and content template
	 * ids directly.
	 */
	List<BaseConfigVO> findSelfCollConfig(Map<String, Object> paramsMap) throws BusinessException;
	List<BaseConfigVO> findSelfCollConfig(Long moduleId, Long contentTemplateId) throws BusinessException;

	/**
	 * Declares no checked exception, unlike most queries here.
	 */
	List<String> findTitleByProcessId(Long processId, String pageName);
	void saveConfigs(Map<String, String> map, List<String> idList, Long dataRelationId) throws BusinessException;

	List<Map<String, Object>> findFormReportCond(Long moduleId, Long dataRelationId) throws NumberFormatException, BusinessException;
	List<Map<String, Object>> findFormSearchCond(Long moduleId, Long dataRelationId) throws NumberFormatException, BusinessException;

	List<BaseConfigVO> findByTempAndActive(String sort, String appId) throws BusinessException;

	Map<String, Object> findFormCalcData(List<String> showField, Long rightId, Long dataId);

	String getSenderAffairId(String structName) throws BusinessException;

	Map<String, Object> fixUrlFieldAndImageField(String field) throws BusinessException;

	DataRelationPO getDataRelationPOByCache(Long id);

	/**
	 * Returns nothing, so any result can only travel through the passed lists or other side
	 * effects.
	 */
	void findFormBeanField(Long id, String field, List<Object> objects, List<String> strings, boolean flag) throws BusinessException;

	List<DataRelationPO> findDataRelationPOsByProcessId(Long processId) throws BusinessException;

	void saveDataRelationPOs(List<DataRelationPO> dataRelationPOs);
	void updateDataRelationPOs(List<DataRelationPO> dataRelationPOs);

}
