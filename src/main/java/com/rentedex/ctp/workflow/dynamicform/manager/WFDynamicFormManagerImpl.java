/*
 * Stores the rules that link a current form to base forms, and uses them to select base-form rows
 * while a workflow runs. Rule lists are built from client rows and staged in V3xShareMap under the
 * current form id. A separate "needDelMatchInfo"+id flag marks a pending delete. Reads check the
 * flag, then the staged list, then the DAO, and save2DataBase later writes either the staged list
 * or the delete to the database. findMatchBaseFormDatas loads base-form rows through
 * CapFormAdapter, evaluates each configured field pair, joins the results into a boolean
 * expression and keeps the rows for which the expression is true.
 */
package com.rentedex.ctp.workflow.dynamicform.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.formula.FormulaUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.shareMap.V3xShareMap;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.json.JSONUtil;
import com.rentedex.ctp.workflow.dynamicform.bo.DynamicMatchVO;
import com.rentedex.ctp.workflow.dynamicform.bo.WFDynamicConditonItem;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.CapFormAdapter;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleForm;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleFormDataMasterBean;
import com.rentedex.ctp.workflow.dynamicform.capAdapter.SimpleFormField;
import com.rentedex.ctp.workflow.dynamicform.dao.WFDynamicFormDao;
import com.rentedex.ctp.workflow.dynamicform.po.WFDynamicFormPO;
import com.rentedex.ctp.workflow.script.WorkFlowScriptEvaluator;
import com.rentedex.ctp.workflow.wapi.WorkflowFormDataMapManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptException;

import org.apache.commons.logging.Log;

public class WFDynamicFormManagerImpl implements WFDynamicFormManager
{
	private static final Log LOG = CtpLogFactory.getLog(WFDynamicFormManagerImpl.class);

	/**
	 * Holds the persisted rule rows; it is read only when no staged list exists for the current
	 * form.
	 */
	private WFDynamicFormDao wFDynamicFormDao;

	private OrgManager orgManager;

	private WorkflowFormDataMapManager	workflowFormDataMapManager;

	public WorkflowFormDataMapManager getWorkflowFormDataMapManager() {
		return workflowFormDataMapManager;
	}

	public void setWorkflowFormDataMapManager(WorkflowFormDataMapManager workflowFormDataMapManager) {
		this.workflowFormDataMapManager = workflowFormDataMapManager;
	}

	public OrgManager getOrgManager()
	{
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager)
	{
		this.orgManager = orgManager;
	}

	public WFDynamicFormDao getwFDynamicFormDao()
	{
		return wFDynamicFormDao;
	}

	public void setwFDynamicFormDao(WFDynamicFormDao wFDynamicFormDao)
	{
		this.wFDynamicFormDao = wFDynamicFormDao;
	}

	/**
	 * Groups the incoming rows by base form and stages one WFDynamicFormPO per base form in the
	 * cache, not in the database. Each row's "dynamicField" and "curFormField" are
	 * "formAppId|fieldId" strings. For example, "200|field0003" with "100|field0001" adds an item
	 * comparing field0001 of form 100 with field0003 of base form 200. An empty list returns a map
	 * with the single key "kong"; otherwise the method returns null after caching.
	 */
	@Override
	public Map saveDynamicFormMatchData(List list) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (Strings.isEmpty(list)) {
			map.put("kong", "空");
			return map;
		}
		// Items for each base form keep the order of the input rows, and that order later becomes
		// the order of the boolean expression.
		Map<String, List<WFDynamicConditonItem>> matchMap = new HashMap<String, List<WFDynamicConditonItem>>();//key为基准表单Id
		Map<String, Integer> sortMap = new HashMap<String, Integer>();

		// Each row overwrites this value, so the last row's current form id is used for every PO
		// and for the cache key.
		String currentFormAppId = "";
		for (int index = 0; index < list.size(); index++) {
			Map<String, String> m = (Map<String, String>) list.get(index);
			String bf = m.get("dynamicField");
			String cf = m.get("curFormField");
			String oper = m.get("oper");
			String rowOper = m.get("rowOper");
			// The pipe is wrapped in a character class because split takes a regex. A value
			// without a pipe fails at index 1 with ArrayIndexOutOfBoundsException.
			String[] bfs = bf.split("[|]");
			String[] cfs = cf.split("[|]");
			String baseFormAppId = bfs[0];
			// Each row overwrites the entry, so sort ends up as the index of the last row for that
			// base form; rows for bases A, B, A give A→2 and B→1.
			sortMap.put(baseFormAppId, index);
			String baseFormFieldId = bfs[1];
			String currentFormFieldId = cfs[1];
			currentFormAppId = cfs[0];
			List<WFDynamicConditonItem> fields = matchMap.get(baseFormAppId);
			if (fields == null) {
				fields = new ArrayList<WFDynamicConditonItem>();
			}
			// Each condition is wrapped in parentheses and carries the row's join operator;
			// findMatchBaseFormDatas reads these items back from JSON through the keys lc, cf, op,
			// bf, rc and rop.
			WFDynamicConditonItem item = new WFDynamicConditonItem("(", currentFormFieldId, oper, baseFormFieldId, ")", rowOper);
			fields.add(item);
			matchMap.put(baseFormAppId, fields);
		}

		Set<String> keySet = matchMap.keySet();
		User currentUser = AppContext.getCurrentUser();
		List<WFDynamicFormPO> cacheList = new ArrayList<WFDynamicFormPO>();
		// One PO per base form, whose configs field holds the JSON of its items; the create and
		// modify times share one Date, and the current user is both creator and modifier.
		for (String baseFormAppId : keySet) {
			WFDynamicFormPO po = new WFDynamicFormPO();
			List<WFDynamicConditonItem> fieldItems = matchMap.get(baseFormAppId);
			po.setConfigs(JSONUtil.toJSONString(fieldItems));
			po.setIdIfNew();
			po.setCreateUserId(currentUser.getId());
			po.setCurrentFormDefinitionId(Long.valueOf(currentFormAppId));
			po.setBaseFormDefinitionId(Long.valueOf(baseFormAppId));
			Date date = new Date();
			po.setCreateDate(date.getTime());
			po.setModifyDate(date.getTime());
			po.setModifyUserId(currentUser.getId());
			po.setSort(sortMap.get(baseFormAppId));
			cacheList.add(po);
		}

		// Caching replaces any list already staged for this current form and clears a pending
		// delete; nothing reaches the database until save2DataBase runs.
		save2Cache(Long.valueOf(currentFormAppId), cacheList);//保存到缓存
		return null;
	}

	/**
	 * Lists the fields of form formDefId as DynamicMatchVOs, taking metadata from
	 * CapFormAdapter.parseFormBean as three maps keyed by field name. When fieldType and inputType
	 * are both given, a field is kept only if both match case-insensitively. When fieldType is
	 * blank, a field is kept if its input type is in CapFormAdapter.dynamicField. If fieldType is
	 * given but inputType is blank, no field qualifies.
	 */
	@AjaxAccess
	public List findFormField(Map<String, String> pmap) {

		String dynamicFlagStr = pmap.get("dynamicFlag");//动态标识
		// The request's dynamicFlag is overwritten with "1", so the field-listing branch always
		// runs.
		dynamicFlagStr = "1";
		boolean dynamicFlag = "1".equals(dynamicFlagStr);

		String formDefId = pmap.get("formDefId");
		// A missing or non-numeric formDefId throws NumberFormatException here, before any lookup.
		Long defId = Long.valueOf(formDefId);
		String _fieldType = pmap.get("fieldType");//字段类型
		String _inputType = pmap.get("inputType");//录入类型

		boolean isCap4Flag = "true".equals(pmap.get("cap4Flag"));//是否为cap4表单，true为cap4表单

		List<DynamicMatchVO> reList = new ArrayList<DynamicMatchVO>();
		if (dynamicFlag) {//动态表
			Map<String, Map<String, String>> formInfos = CapFormAdapter.parseFormBean(isCap4Flag, defId);
			Map<String, String> name2InputType = formInfos.get("name2InputType");
			Map<String, String> name2Display = formInfos.get("name2Display");
			Map<String, String> name2FieldType = formInfos.get("name2FieldType");

			Set<String> fieldNames = name2InputType.keySet();
			if (Strings.isNotEmpty(fieldNames)) {
				DynamicMatchVO vo = null;
				for (String name : fieldNames) {
					String inputType = name2InputType.get(name);
					String fieldType = name2FieldType.get(name);
					if (!Strings.isBlank(_fieldType)
							&& !Strings.isBlank(_inputType) && !Strings.isBlank(inputType) && !Strings.isBlank(fieldType)
							&& _fieldType.toLowerCase().equals(fieldType.toLowerCase())// 类型一样
							&& _inputType.toLowerCase().equals(inputType.toLowerCase()) // 录入类型一样
					) {
						vo = new DynamicMatchVO(defId, name, inputType, name2Display.get(name), fieldType);
						reList.add(vo);
					} else if (Strings.isBlank(_fieldType) && CapFormAdapter.dynamicField.contains(inputType)) {
						vo = new DynamicMatchVO(defId, name, inputType, name2Display.get(name), fieldType);
						reList.add(vo);
					}
				}
			}
		}
		return reList;
	}

	/**
	 * A pending-delete flag takes priority over both cache and database and returns an empty list,
	 * so callers behave as if the rules were already gone. Otherwise a staged list, even an empty
	 * one, replaces the stored rows; only a missing cache entry falls back to the DAO.
	 */
	@Override
	public List<WFDynamicFormPO> findWFDynamicConifgs(Long currentFormAppId) {

		if (null != V3xShareMap.getReserved("needDelMatchInfo" + currentFormAppId)) {//需要删除缓存
			return new ArrayList<WFDynamicFormPO>();
		}

		List<WFDynamicFormPO> pos = findMacthDataFromCache(currentFormAppId);
		if (pos == null) {
			pos = wFDynamicFormDao.findWFDynamicConifgs(currentFormAppId);
		}
		return pos;
	}

	/**
	 * Filters the rules to one base form and always returns a new list, never null. Unlike the
	 * single-argument overload, it ignores the pending-delete flag.
	 */
	@Override
	public List<WFDynamicFormPO> findWFDynamicConifgs(Long currentFormAppId, Long baseFormAppId) {

		List<WFDynamicFormPO> ret = new ArrayList<WFDynamicFormPO>();

		List<WFDynamicFormPO> pos = findMacthDataFromCache(currentFormAppId);
		if (pos == null) {
			pos = wFDynamicFormDao.findWFDynamicConifgs(currentFormAppId);
			if (pos != null) {
				for (WFDynamicFormPO po : pos) {
					if (po.getBaseFormDefinitionId().equals(baseFormAppId)) {
						ret.add(po);
					}
				}
			}
		}else {
			for (WFDynamicFormPO po : pos) {
				if (po.getBaseFormDefinitionId().equals(baseFormAppId)) {
					ret.add(po);
				}
			}
		}

		return ret;
	}

	public void save(WFDynamicFormPO wFDynamicFormPO)
	{
		wFDynamicFormDao.save(wFDynamicFormPO);
	}

	@Override
	public void saveAll(List<WFDynamicFormPO> wFDynamicFormPOs) {
		wFDynamicFormDao.saveAll(wFDynamicFormPOs);
	}

	@Override
	public void deleteByFormDefinitionId(long currentFormDefinitionId) {
		wFDynamicFormDao.deleteByFormDefinitionId(currentFormDefinitionId);
	}

	/**
	 * Drops the staged list and raises the delete flag without touching stored rows;
	 * findWFDynamicConifgs(Long) then returns empty, and save2DataBase performs the real delete.
	 */
	@AjaxAccess
	public void deleteDynamicMatchInfo(Map pMap) {
		String currentFormId = (String) pMap.get("currentFormId");
		// The key must be a Long to match the autoboxed long key that save2Cache uses; removing
		// with the String id would leave the staged list in place.
		V3xShareMap.remove(Long.valueOf(currentFormId));
		V3xShareMap.put("needDelMatchInfo" + currentFormId, "1");
	}

	/**
	 * Clearing the flag here stops save2DataBase from treating an earlier delete request as still
	 * pending once new rules are staged.
	 */
	public void save2Cache(long currentFormDefinitionId, List<WFDynamicFormPO> cacheList) {
		V3xShareMap.put(currentFormDefinitionId, cacheList);
		V3xShareMap.remove("needDelMatchInfo" + currentFormDefinitionId);
	}

	/**
	 * Discards both the staged list and the delete flag, so reads fall back to the stored rows; a
	 * blank id does nothing.
	 */
	@AjaxAccess
	public void removeMacthDataFromCache(String currentFormDefinitionId) {
		if (Strings.isNotBlank(currentFormDefinitionId)) {
			V3xShareMap.remove(Long.valueOf(currentFormDefinitionId));
			V3xShareMap.remove("needDelMatchInfo" + currentFormDefinitionId);
		}
	}

	/**
	 * Returns null when nothing is staged; callers rely on null, not empty, to decide whether to
	 * query the DAO.
	 */
	public List<WFDynamicFormPO> findMacthDataFromCache(long currentFormDefinitionId) {
		return (List<WFDynamicFormPO>) V3xShareMap.getReserved(currentFormDefinitionId);
	}

	/**
	 * Writes the staged state for one current form to the database. A staged list replaces all
	 * stored rows for the form (delete, then saveAll) and is then removed from the cache. The "1"
	 * delete flag is acted on only when no list was staged, in which case the rows are deleted and
	 * the flag cleared.
	 */
	@Override
	public void save2DataBase(Long currentFormDefinitionId) {
		Object list = V3xShareMap.getReserved(currentFormDefinitionId);
		if (list != null) {
			deleteByFormDefinitionId(currentFormDefinitionId);
			List<WFDynamicFormPO> polist = (List<WFDynamicFormPO>) list;
			saveAll(polist);
			V3xShareMap.remove(currentFormDefinitionId);
		}
		Object delFlag = V3xShareMap.getReserved("needDelMatchInfo"+currentFormDefinitionId);
		if (null != delFlag && "1".equals(String.valueOf(delFlag)) && null == list) {
			wFDynamicFormDao.deleteByFormDefinitionId(currentFormDefinitionId);
			V3xShareMap.remove("needDelMatchInfo"+currentFormDefinitionId);
		}
	}

	/**
	 * Returns the base-form rows, as field maps that include "id", that satisfy every rule linking
	 * currentFormAppId to baseFormAppId, given the current form's values in formData.
	 * retFormFields lists the columns to fetch and is extended in place with the rule's base
	 * fields; log receives a row-count marker. A matching config with no items returns at once
	 * with whatever rows were already gathered.
	 */
	@Override
	public List<Map<String, Object>> findMatchBaseFormDatas(Long currentFormAppId, Long baseFormAppId, Map<String, Object> formData, List<String> retFormFields, StringBuilder log) {
		List<Map<String, Object>> retMap = new ArrayList<Map<String, Object>>();
		List<WFDynamicFormPO> dynamicForms = findWFDynamicConifgs(currentFormAppId);
		if (Strings.isNotEmpty(dynamicForms)) {
			for (WFDynamicFormPO dynamicForm : dynamicForms) {
				if (dynamicForm.getBaseFormDefinitionId().equals(baseFormAppId)) {
					String configs = dynamicForm.getConfigs();
					// Parsing as List.class yields maps at runtime despite the declared item type,
					// which is why items are read later through raw Map casts.
					List<WFDynamicConditonItem> items = JSONUtil.parseJSONString(configs, List.class);//条件的JSON解析为Map
					if (Strings.isEmpty(items)) {
						return retMap;
					}
					List<SimpleFormDataMasterBean> list = findDatas(baseFormAppId, retFormFields, log, items);
					Map<Long, Map<String, Object>> beanMap = new HashMap<Long, Map<String, Object>>();
					long t = System.currentTimeMillis();
					// beanMap serves both field lookup during evaluation and the final output, so
					// every returned map carries the row's "id".
					for (SimpleFormDataMasterBean bean : list) {
						Map<String, Object> valueMap = bean.getAllDataMap();
						valueMap.put("id", bean.getId());
						beanMap.put(bean.getId(), valueMap);
					}
					LOG.info("用户" + AppContext.currentUserName() + "=" + "将查询数据转为Map结果耗时：" + (System.currentTimeMillis() - t) + ",baseFormAppId:" + baseFormAppId);

					Iterator<SimpleFormDataMasterBean> it = list.iterator();
					while (it.hasNext()) {
						StringBuilder operations = new StringBuilder();//拼接表达式
						String lastRop = "";
						SimpleFormDataMasterBean bean = it.next();
						// Memoizes comparisons for this row, so a cf/bf/op triple that appears
						// twice in the rule is computed once.
						Map<String, Boolean> eqMap = new HashMap<String, Boolean>();
						StringBuilder infos = new StringBuilder();
						int size = items.size();
						for (int i = 0; i < size; i++) {
							Map<String, String> operationMap = (Map) items.get(i);

							String baseFormFieldId = operationMap.get("bf");
							Object currentFormFieldValue = getCurrentFormValue(currentFormAppId, formData, operationMap.get("cf"));

							Object baseFormFieldValue = getBaseFormFieldVlaue(baseFormAppId, beanMap, baseFormFieldId, bean);

							// getEq returns null when the base field is unknown, and null counts
							// as false here.
							boolean signle = Boolean.TRUE.equals(getEq(baseFormAppId, bean.getId(), operationMap, eqMap, currentFormFieldValue, baseFormFieldValue));

							infos.append("[" + currentFormFieldValue + operationMap.get("op") + baseFormFieldValue + ":" + signle + "]");


							/**
							 * 主要拼接表达式
							 */
							if (Strings.isNotBlank(lastRop)) {
								// For two items with the first rop "and", this builds
								// "(true)and(false)"; each item's rop joins it to the next item,
								// and the last item's rop is never appended.
								operations.append(lastRop);
							}
							operations.append(operationMap.get("lc"));
							operations.append(signle);
							operations.append(operationMap.get("rc"));

							lastRop = operationMap.get("rop");
						}
						Map<String, Object> params = new HashMap<String, Object>();
						boolean result = false;
						try {
							String expression = operations.toString();
							// Converts the join words to script operators, for example
							// "(true)and(false)" to "(true)&&(false)"; the operands "true" and
							// "false" contain neither substring.
							expression = expression.replaceAll("and", "&&");
							expression = expression.replaceAll("or", "||");
							// A script error is only logged and leaves result false, so the row is
							// dropped.
							result = (Boolean) WorkFlowScriptEvaluator.eval(expression, params);
						} catch (ScriptException e) {
							LOG.error("ScriptException:", e);
						}
						LOG.info("行记录估算结果：" + result + ",operations:[" + operations.toString() + "]," + "masterId:" + bean.getId() + ",expression：" + infos.toString());
						if (!result) {
							// Removing through the iterator filters list in place; the surviving
							// rows are then mapped back to their beanMap entries in query order.
							it.remove();
						}
					}
					if (Strings.isNotEmpty(list)) {
						Iterator<SimpleFormDataMasterBean> it1 = list.iterator();
						while (it1.hasNext()) {
							SimpleFormDataMasterBean bean = it1.next();
							retMap.add(beanMap.get(bean.getId()));
						}
					}
				}
			}
		}
		return retMap;
	}

	/**
	 * Fetches the first page of up to 10000 base-form master rows with an empty where map; all
	 * filtering happens afterwards in memory. The columns are retFormFields plus each distinct bf
	 * in items, deduplicated with the first occurrence kept. Any exception is logged, and the
	 * empty list is returned.
	 */
	private List<SimpleFormDataMasterBean> findDatas(Long baseFormAppId, List<String> retFormFields, StringBuilder log, List<WFDynamicConditonItem> items) {

		/**
		 * 查询条件
		 */
		Map<String, Object> where = new HashMap<String, Object>();
		/**
		 * 需要查询的字段
		 */
		String[] returnFeilds = null;
		/**
		 * 查询到的数据
		 */
		List<SimpleFormDataMasterBean> list = new ArrayList<SimpleFormDataMasterBean>();

		/**
		 * 分页信息
		 */
		FlipInfo flipInfo = new FlipInfo();

		try {
			/**
			 * 循环配置，拿到 需要查询的字段
			 */
			List<String> queryFields = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> condition = (Map) items.get(i);
				String whereBaseFormField = condition.get("bf");
				if (!queryFields.contains(whereBaseFormField)) {
					queryFields.add(whereBaseFormField);
				}
			}
			// The caller's list is mutated, so the base fields added here remain visible to the
			// caller after the query.
			retFormFields.addAll(queryFields);// 被关联表用到的字段
			removeDuplicateColumn(retFormFields);
			returnFeilds = new String[retFormFields.size()];
			returnFeilds = retFormFields.toArray(returnFeilds);

			flipInfo.setNeedTotal(false);
			flipInfo.setPage(1);
			// Skipping the total count saves a query; rows past the first 10000 are never
			// evaluated.
			flipInfo.setSize(10000);
			/**
			 * 实际查询
			 */
			long t =  System.currentTimeMillis();
			list = findByDataBase(baseFormAppId, where, returnFeilds, flipInfo);
			LOG.info("用户" + AppContext.currentUserName()+ "=" + "查询数据库耗时："+(System.currentTimeMillis() - t)+",baseFormAppId:" + baseFormAppId);
			// Appends a span tag whose query-data attribute holds the fetched row count, so the
			// caller's log can locate it.
			log.append("<span query-data='"); //做个标记。
			log.append("[从数据库中查询到").append(list.size()).append("条记录");
			log.append("' />");
		} catch (Exception e) {
			LOG.error("", e);
		}
		return list;
	}

	/**
	 * Compares one rule's two values and memoizes the result in eqMap under "masterId_cf_bf_op",
	 * for example "42_field0001_field0003_=". Multi-select organisation fields (multiaccount,
	 * multidepartment, multilevel, multimember, multipost) are compared as comma-separated sets,
	 * and op is ignored for them. All other fields go through compare. If the base field cannot be
	 * resolved, null is stored and returned.
	 */
	private Boolean getEq(Long baseFormAppid, Long masterBeanId, Map<String, String> condition, Map<String, Boolean> eqMap, Object currentFormFieldValue, Object baseFormFieldValue) {
		Boolean eq;
		String operation = condition.get("op");
		String key = masterBeanId + "_" + condition.get("cf") + "_" + condition.get("bf") + "_" + operation;
		eq = eqMap.get(key);
		if (eq == null) {
			SimpleFormField rffb = CapFormAdapter.getFormField(baseFormAppid, condition.get("bf"));
			if (rffb != null) {
				String inputType = rffb.getInputType();
				if ("multiaccount".equals(inputType)
						|| "multidepartment".equals(inputType)
						|| "multilevel".equals(inputType) // 输入类型--多级
						|| "multimember".equals(inputType)
						|| "multipost".equals(inputType)
						) {
					List<String> baseFieldValues = new ArrayList<String>();
					List<String> currentFieldValues = new ArrayList<String>();
					if (baseFormFieldValue != null) {
						// The base value is cast to String here, so multi-select values must
						// arrive as strings.
						baseFieldValues = Arrays.asList(((String) baseFormFieldValue).split(","));
					}
					if (currentFormFieldValue != null) {
						// Every "|1" is stripped before splitting, so "a|1,b|1" becomes the list
						// a, b.
						currentFormFieldValue = currentFormFieldValue.toString().replaceAll("\\|1", "");
						currentFieldValues = Arrays.asList(((String) currentFormFieldValue).split(","));
					}
					// For example, base "a,b" against current "b,a" gives true, while "a,a"
					// against "a,b" gives false because b is missing from the base values.
					eq = eqCollection(baseFieldValues, currentFieldValues);
				} else {
					eq = compare(currentFormFieldValue,baseFormFieldValue,operation);
				}
			}
			eqMap.put(key, eq);
		}
		return eq;
	}

	/**
	 * Order-insensitive equality: the sizes must match and each list must contain every element of
	 * the other. Duplicates are not counted, so [a,a,b] against [a,b,b] is true. getEq always
	 * passes lists, so two missing values compare as two empty lists and give true.
	 */
	private boolean eqCollection(List<String> baseValues, List<String> currentValues) {
		if (baseValues == null && currentValues == null) {
			return true;
		} else if (baseValues != null && currentValues != null) {
			if (baseValues.size() == currentValues.size()) {
				for (String s : baseValues) {
					if (!currentValues.contains(s)) {
						return false;
					}
				}
				for (String s : currentValues) {
					if (!baseValues.contains(s)) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 单值最新比较
	 */
	private static boolean compare(Object currentFormFieldValue , Object baseFormFieldValue,String operation){
		// When either side is a Long, String operands are parsed to Long and a null current value
		// becomes 0; BigDecimal is handled the same way, with zero as a BigDecimal. Only
		// BigDecimal comparisons use op: "=" becomes "==", and "currentValue op baseValue" is
		// evaluated by the script engine, so 5 > 3 gives true. Every other case ignores op and
		// tests equality.
		Object currentFormFieldValueFinal = currentFormFieldValue;
		Object baseFormFieldValueFinal = baseFormFieldValue;
		//Long类型----Long
		boolean isLong = currentFormFieldValue instanceof java.lang.Long || baseFormFieldValue instanceof java.lang.Long;
		//BigDecimal类型
		boolean isBigDecimal = currentFormFieldValue instanceof java.math.BigDecimal || baseFormFieldValue instanceof java.math.BigDecimal;
		if (isLong) {
			// An empty string is left as is, and a non-numeric string throws
			// NumberFormatException, which this method does not catch.
			if (currentFormFieldValue!=null&&!"".equals(currentFormFieldValue)&&(currentFormFieldValue instanceof java.lang.String)) {
				currentFormFieldValueFinal = new Long(currentFormFieldValue.toString());
			}else if (currentFormFieldValue==null) {
				currentFormFieldValueFinal = (long) 0;
			}

			if (baseFormFieldValue!=null&&!"".equals(baseFormFieldValue)&&(baseFormFieldValue instanceof java.lang.String)) {
				baseFormFieldValueFinal = new Long(baseFormFieldValue.toString());
			}
		}
		if (isBigDecimal) {
			if (currentFormFieldValue!=null&&!"".equals(currentFormFieldValue)&&(currentFormFieldValue instanceof java.lang.String)) {
				currentFormFieldValueFinal = new java.math.BigDecimal(currentFormFieldValue.toString());
			}else if (currentFormFieldValue==null) {
				currentFormFieldValueFinal = new java.math.BigDecimal(0);
			}

			if (baseFormFieldValue!=null&&!"".equals(baseFormFieldValue)&&(baseFormFieldValue instanceof java.lang.String)) {
				baseFormFieldValueFinal = new java.math.BigDecimal(baseFormFieldValue.toString());
			}
		}
		if (isBigDecimal) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("currentValue", currentFormFieldValueFinal);
			params.put("baseValue", baseFormFieldValueFinal);
			if ("=".equals(operation)) {
				operation = "==";
			}
			String expression = "currentValue" + operation + "baseValue";
			try {
				Object resultObj = WorkFlowScriptEvaluator.eval(expression, params);
				// A script that yields no value counts as not matching.
				if (null == resultObj) {
					return false;
				}
				return (Boolean) resultObj;
			} catch (ScriptException e) {
				LOG.error("groovy:" + expression + "，currentFormFieldValueFinal："
						+ currentFormFieldValueFinal + ",baseFormFieldValueFinal:"	+ baseFormFieldValueFinal + ",message:" + e.getMessage());
				return false;
			}
		}else {
			// Timestamps are compared by getTime, that is in milliseconds, so differences below
			// one millisecond do not count.
			if (currentFormFieldValueFinal!=null && currentFormFieldValueFinal instanceof java.sql.Timestamp &&
					baseFormFieldValueFinal!=null && baseFormFieldValueFinal instanceof java.sql.Timestamp) {
				java.sql.Timestamp time1 = (java.sql.Timestamp)currentFormFieldValueFinal;
				java.sql.Timestamp time2 = (java.sql.Timestamp)baseFormFieldValueFinal;
				return time1.getTime()==time2.getTime();
			}
			// Two nulls are equal, and a single null is unequal to any value.
			if (currentFormFieldValueFinal!= null) {
				return currentFormFieldValueFinal.equals(baseFormFieldValueFinal);
			}else if (baseFormFieldValueFinal!=null) {
				return baseFormFieldValueFinal.equals(currentFormFieldValueFinal);
			}else {
				return true;
			}
		}
	}

	/**
	 * Keeps the first occurrence of each name, so [a,b,a,c] becomes [a,b,c]; the list must support
	 * removal through its iterator.
	 */
	private void removeDuplicateColumn(List<String> retFormFields) {
		if (Strings.isNotEmpty(retFormFields)) {
			Set<String> filter = new HashSet<String>();
			Iterator<String> it = retFormFields.iterator();
			while(it.hasNext()){
				String s = it.next();
				if (!filter.contains(s)) {
					filter.add(s);
				}else {
					it.remove();
				}
			}
		}
	}

	/**
	 * Takes the value from the row's map, and when the base field is a DATETIME or TIMESTAMP type
	 * held as a string, converts it to a date so that it can be compared with the current form's
	 * parsed value. A minute-precision datetime string gets ":00" appended before parsing with
	 * "yyyy-MM-dd HH:mm:ss"; a date string is parsed with "yyyy-MM-dd". An unknown field or a
	 * non-string value is returned unchanged.
	 */
	private Object getBaseFormFieldVlaue(Long baseFormAppId, Map<Long, Map<String, Object>> beanMap, String baseFormFieldId, SimpleFormDataMasterBean bean) {
		Object baseFormFieldValue;
		Map<String, Object> beanValues = beanMap.get(bean.getId());
		baseFormFieldValue = beanValues.get(baseFormFieldId);
		if (baseFormAppId!=null) {
			SimpleFormField ffb = CapFormAdapter.getFormField(baseFormAppId, baseFormFieldId);
			String finalyFieldType = ffb == null ? null : ffb.getFinalFieldType();
			if ((Enums.FieldType.DATETIME.getKey().equals(finalyFieldType)//日期时间
					|| Enums.FieldType.TIMESTAMP.getKey().equals(finalyFieldType))//日期
					&& baseFormFieldValue instanceof String) {
				if (Enums.FieldType.DATETIME.getKey().equals(finalyFieldType)) {//日期时间
					String _currentFormValue = String.valueOf(baseFormFieldValue) + ":00";
					baseFormFieldValue = Datetimes.parseNoTimeZone(_currentFormValue, "yyyy-MM-dd HH:mm:ss");
				}else if (Enums.FieldType.TIMESTAMP.getKey().equals(finalyFieldType)) {
					baseFormFieldValue = Datetimes.parseNoTimeZone(String.valueOf(baseFormFieldValue), "yyyy-MM-dd");
				}
			}
		}
		return baseFormFieldValue;
	}

	/**
	 * Any query failure becomes an empty immutable list; the filtering loop never removes from it
	 * because it has no elements.
	 */
	private List<SimpleFormDataMasterBean> findByDataBase(Long baseFormAppId, Map<String, Object> where, String[] returnFeilds, FlipInfo flipInfo) {
		try {
			return CapFormAdapter.findMasterDataList(baseFormAppId, where, returnFeilds, flipInfo);
		} catch (Exception e) {
			LOG.error("", e);
		}
		return Collections.emptyList();
	}
	/**
	 * A cf starting with "getVar" is evaluated by FormulaUtil with an empty parameter map, and any
	 * failure is rethrown as a RuntimeException that aborts the whole match. Any other cf reads
	 * formData directly. Dates are parsed as on the base side, and VARCHAR values become strings.
	 * Here the field must exist in the form definition whenever currentFormAppId is non-null.
	 */
	private Object getCurrentFormValue(Long currentFormAppId, Map<String, Object> formData, String cf) {
		Object currentFormValue = null;
		boolean isFormula = cf.startsWith("getVar");// 是否为函数
		if (isFormula) {// 函数类型换算后的值获取
			try {
				currentFormValue = FormulaUtil.eval(cf,new HashMap<String, Object>());
				if (currentFormValue!=null&&currentFormValue instanceof Number) {
					// Numbers become strings, so compare can parse them again against a Long or
					// BigDecimal base value.
					currentFormValue = currentFormValue.toString();
				}
				if ((currentFormValue instanceof java.lang.String)) {
					currentFormValue = currentFormValue.toString().replaceAll("\\|1", "");
				}
				LOG.info("用户：" + AppContext.currentUserName() + ",登录名："+AppContext.currentUserLoginName()+",函数表达式：" + cf + ",解析出来的值：" + currentFormValue);
			} catch (Throwable e) {
				LOG.error("解析表达式异常", e);
				throw new RuntimeException(e);
			}
		} else {// 普通类型从表单数据直接获取
			currentFormValue = formData.get(cf);
			if (currentFormAppId!=null) {
				SimpleFormField ffb = CapFormAdapter.getFormField(currentFormAppId, cf);
				String finalyFieldType = ffb.getFinalFieldType();
				if ((Enums.FieldType.DATETIME.getKey().equals(finalyFieldType)//日期时间
						|| Enums.FieldType.TIMESTAMP.getKey().equals(finalyFieldType))//日期
						&& (currentFormValue instanceof String)) {
					if (Enums.FieldType.DATETIME.getKey().equals(finalyFieldType)) {//日期时间
						String _currentFormValue = String.valueOf(currentFormValue) + ":00";
						currentFormValue = Datetimes.parseNoTimeZone(_currentFormValue, "yyyy-MM-dd HH:mm:ss");
					}else if (Enums.FieldType.TIMESTAMP.getKey().equals(finalyFieldType)) {
						currentFormValue = Datetimes.parseNoTimeZone(String.valueOf(currentFormValue), "yyyy-MM-dd");
					}
				}else if (Enums.FieldType.VARCHAR.getKey().equals(ffb.getFieldType())) {
					// A non-string value held in a VARCHAR field becomes its string form, so it
					// can equal the base row's string value.
					currentFormValue = currentFormValue != null ? currentFormValue.toString() : null;//防止拿到的是 空指针
				}
			}
		}
		return currentFormValue;
	}
	
	/**
	 * Staged rules answer true early: any staged list counts when the base id is blank, and a
	 * staged PO with that base form counts when the base id is numeric. Otherwise the DAO decides.
	 * A positive DAO answer for a specific base form is turned into false when that form cannot be
	 * loaded or its use flag equals disabled.
	 */
	public boolean hasWFDynamicForm(String currentFormAppId, String baseFormAppId) {
		if (Strings.isBlank(currentFormAppId)) {
			return false;
		}
		
		List<WFDynamicFormPO> pos = findMacthDataFromCache(Long.valueOf(currentFormAppId));
		if(Strings.isNotEmpty(pos)) {
			if (Strings.isBlank(baseFormAppId)) {
				return true;
			}
			Long baseFormAppIdLongValue = null;
			if (Strings.isDigits(baseFormAppId)) {
				baseFormAppIdLongValue = Long.valueOf(baseFormAppId);
			}
			if (baseFormAppIdLongValue != null) {
				for (WFDynamicFormPO po : pos) {
					if(baseFormAppIdLongValue.equals(po.getBaseFormDefinitionId())) {
						return true;
					}
				}
			}
		}
		
		boolean has = wFDynamicFormDao.hasWFDynamicForm(currentFormAppId, baseFormAppId);
		/**
		 * 如果存在，但是 有可能停用了。
		 */
		if (has && Strings.isNotBlank(baseFormAppId)) {
			SimpleForm fb = CapFormAdapter.getCapForm(Long.valueOf(baseFormAppId));
			if (fb == null || Integer.valueOf(Enums.FormUseFlagEnum.disabled.getKey()).equals(fb.getUseFlag())) {
				has = false;
			}
		}
		return has;
	}

	/**
	 * Returns code "1" when fieldName is a base field (bf) in a rule whose base form is formId,
	 * "2" when it is a current field (cf) in a rule whose current form is formId, and "0"
	 * otherwise. Rules come from the DAO's base-or-current query plus any staged rules. The break
	 * leaves only the item loop, so a later PO can overwrite an earlier code.
	 */
	@AjaxAccess
	public Map<String, String> validateFormFieldUsed(Map<String, String> param) {
		Map<String, String> reMap = new HashMap<String, String>();
		String _fieldName = param.get("fieldName");
		String _formDefId = param.get("formId");
		List<WFDynamicFormPO> cache = findMacthDataFromCache(Long.valueOf(_formDefId));
		List<WFDynamicFormPO> pos = wFDynamicFormDao.findWFDynamicConifgsByBaseFormIdOrCurrentFormDefId(Long.valueOf(_formDefId));
		String isUsedForMatchDate = "0";
		if (null == pos) {
			pos = new ArrayList<WFDynamicFormPO>();
		}
		if (Strings.isNotEmpty(cache)) {
			pos.addAll(cache);
		}
		if (Strings.isNotEmpty(pos)) {
			for (WFDynamicFormPO po : pos) {
				String configs = po.getConfigs();
				List itemList = (List)JSONUtil.parseJSONString(configs);
				for (int index = 0; index < itemList.size(); index++) {
					Map item = (Map) itemList.get(index);//里面是 基准表单与判断字段的匹配信息
					String baseFormFieldName = (String) item.get("bf");
					if (baseFormFieldName.equals(_fieldName) && po.getBaseFormDefinitionId().equals(Long.valueOf(_formDefId))) {
						isUsedForMatchDate = "1";
						break;
					}else {
						String currentFormFieldName = (String)item.get("cf");
						if (currentFormFieldName.equals(_fieldName) && po.getCurrentFormDefinitionId().equals(Long.valueOf(_formDefId))) {
							isUsedForMatchDate = "2";
							break;
						}
					}
				}
			}
		}
		reMap.put("code", isUsedForMatchDate);
		return reMap;
	}

	/**
	 * defId is a comma-separated list of form ids. The first id used as a base form by a stored
	 * rule sets "cantdel" to "1" and adds its form name to the message. "code" holds the message
	 * text even when no form is referenced, so callers must test "cantdel". Staged rules are not
	 * checked.
	 */
	@AjaxAccess
	public Map<String, String> validateFormUsed(Map<String, String> param) {
		Map<String, String> reMap = new HashMap<String, String>();
		String defId = param.get("defId");
		String[] split = defId.split(",");
		StringBuilder buffer = new StringBuilder("审批路径动态表《");
		for (int index = 0; index < split.length; index++) {
			List<WFDynamicFormPO> pos = wFDynamicFormDao.findWFDynamicConifgsByBaseFormId(Long.valueOf(split[index]));
			if (pos.size() > 0) {
				SimpleForm fb = CapFormAdapter.getCapForm(Long.valueOf(split[index]));
				buffer.append(" "+fb.getName()+" ");
				reMap.put("cantdel", "1");
				break;
			}
		}
		buffer.append("》已被引用，不能删除");
		reMap.put("code",buffer.toString());
		return reMap;
	}
	

	/**
	 * 判断该动态表是否被其他表单绑定
	 * @param pmap key值：baseFormId
	 */
	@AjaxAccess
	public String checkIsBeMatched(Map pmap) {
		// Returns "" when no stored rule uses baseFormId as its base form; otherwise it returns a
		// message listing the names of the referencing current forms, separated by commas. Forms
		// that cannot be loaded are left out, and staged rules are not checked.
		String retVaue = "";
		String baseFormId = (String) pmap.get("baseFormId");

		List<WFDynamicFormPO> configsList = wFDynamicFormDao.findWFDynamicConifgsByBaseFormId(Long.valueOf(baseFormId));

		if(Strings.isNotEmpty(configsList)) {
			retVaue = "该动态表被《";
			for(int i = 0; i < configsList.size(); i++) {
				WFDynamicFormPO wfDynamicFormPO = configsList.get(i);
				Long currentFormDefinitionId = wfDynamicFormPO.getCurrentFormDefinitionId();

				SimpleForm form = CapFormAdapter.getCapForm(currentFormDefinitionId);
				if(null==form) {
					continue;
				}

				String formName = form.getName();

				if(i!=configsList.size()-1) {
					retVaue = retVaue + formName + ",";
				}else {
					retVaue = retVaue + formName;
					break;
				}
			}
			retVaue = retVaue + "》表单引用，需要解除绑定后再停用。";
			return retVaue;
		}
		return retVaue;
	}
}
