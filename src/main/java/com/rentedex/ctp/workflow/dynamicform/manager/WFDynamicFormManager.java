/*
 * Declares operations for dynamic form match configurations: finding them by form definition and
 * optional source field, saving and deleting them, holding match data in a cache and writing it to
 * the database, checking whether forms or fields are in use, and querying matching base form data.
 * Only the contract is given here, so null handling and return contents are up to the implementing
 * class.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;

import java.util.List;
import java.util.Map;

public interface WFDynamicFormManager {
	List<WFDynamicFormPO> findWFDynamicConifgs(Long formDefinitionId);
	
	List<WFDynamicFormPO>findWFDynamicConifgs(Long formDefinitionId,Long sourceFieldId);

	List findFormField(Map<String,String> paramMap);

	void save(WFDynamicFormPO dynamicConifg);

	void saveAll(List<WFDynamicFormPO> dynamicConifgList);

	void deleteByFormDefinitionId(long formDefinitionId);

	void deleteDynamicMatchInfo(Map paramsMap);

	/**
	 * The three cache methods take different keys (an account id here, a string key for removal, a
	 * form definition id for lookup), so callers must use the key form each method expects.
	 */
	void save2Cache(long accountId, List<WFDynamicFormPO> keyData);

	
	void removeMacthDataFromCache(String cacheKey);

	List<WFDynamicFormPO> findMacthDataFromCache(long formDfId);

	void save2DataBase(Long formDefinitionId);

	Map saveDynamicFormMatchData(List matchData);

	Map<String, String> validateFormFieldUsed(Map<String, String> validateFormFieldMap);

	Map<String, String> validateFormUsed(Map<String,String> validateFormMap);

	/**
	 * The caller passes in and owns the StringBuilder named hql, so its contents after the call
	 * depend on the implementation.
	 */
	List<Map<String, Object>> findMatchBaseFormDatas(Long customFormId,
			Long triggerFieldId, Map<String, Object> formDataMap,
			List<String> targetFormKeyList, StringBuilder hql);

	boolean hasWFDynamicForm(String dynamicFormViewId, String customFormId);
	
	String checkIsBeMatched(Map paramsMap);
}
