/*
 * Declares data relation lookups: condition lists for form searches and statistics, relation data
 * and custom collection configs as BaseConfigVO lists, the sender affair id for a summary id, and
 * fetching a DataRelationPO by id. Results from getById can then be passed to getBaseConfigVO to
 * obtain a typed config view.
 */
package com.rentedex.ctp.common.datarelation.api;

import com.rentedex.ctp.common.datarelation.po.DataRelationPO;
import com.rentedex.ctp.common.datarelation.vo.BaseConfigVO;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface DataRelationApi {
	/**
	 * The More variants add a content template id and a project id string; NumberFormatException
	 * is declared, so parsing failures can reach callers.
	 */
	List<Map<String, Object>> findFormSearchMoreCond(Long moduleId,
			Long contentTemplateId, Long dataRelationId, String projectId) throws NumberFormatException, BusinessException;
	List<Map<String, Object>> findFormStatMoreCond(Long moduleId,
			Long contentTemplateId, Long dataRelationId, String projectId) throws NumberFormatException, BusinessException;
	String getSenderAffairId(String summaryId) throws BusinessException;
	List<BaseConfigVO> findRelationDatasByDR(Map<String, Object> paramsMap) throws BusinessException;
	List<Map<String, Object>> findFormSearchCond(Long moduleId, Long dataRelationId) throws NumberFormatException, BusinessException;

	/**
     * 获取已配置的自定义收集配置
     * @param paramsMap
     * @return
     * @throws BusinessException
     */
	List<BaseConfigVO> findSelfCollConfig(Map<String, Object> paramsMap) throws BusinessException;
	/**
	 * Declares SQLException as well, so callers must handle a database-level failure too.
	 */
	Map<String, Object> findByDataRelationIds(Map<String, Object> paramsMap) throws BusinessException, SQLException;
	DataRelationPO getById(Long id);
	<T extends BaseConfigVO> T getBaseConfigVO(DataRelationPO poBean);

}
