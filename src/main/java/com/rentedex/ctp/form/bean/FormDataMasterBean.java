/*
 * Holds one master-table record of a form together with its repeating sub-table rows, kept in a
 * map from table name to row list. Both constructors load field values through the parent class
 * and then call setConstantFieldValue, which copies the system columns (state, member ids, dates,
 * flags, sort) into typed fields; every setter writes back into the field values so the two stay
 * in step. Row-adding methods renumber rows with refreshSort and record each new row in the
 * request-wide thread context entries "onceAddedSubLineIds" and "addSubDataLines". Formula
 * evaluation merges the parent's map, system variables cached per request and form, and per-column
 * lists of sub-row values. A per-table queue of hidden row ids is handed out twenty at a time for
 * paging.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;

public class FormDataMasterBean extends FormDataBean {

	private static final Log LOGGER = CtpLogFactory.getLog(FormDataMasterBean.class);
	private static final long serialVersionUID = -2631096486340727939L;
	/**
	 * Used by getFormulaMap as the cache key when no FormBean can be found; in that case every
	 * FormulaVar is evaluated, not just the form's referenced subset.
	 */
	private static final long DEFAULT_FORM_ID = 111111111111111111L;
	//流程状态
	private int state;
	//发起人Id
	private long startMemberId;
	//发起时间
	private Date startDate;
	//审核人Id
	private long approveMemberId;
	//审核时间
	private Date approveDate;
	//是否完成字段
	private int finishedFlag;
	//分组显示排序
	private int sort;
	//批量审核字段 0：不允许批量，1：允许批量
	private int ratifyFlag;
	//之后修改人ID
	private long ratifyMemberId;
	//之后修改时间
	private Date ratifyDate;
	//最后修改人ID
	private long modifyMemberId;
	//最后修改时间
	private Date modifyDate;
	//重复表数据Map,key:表名,value:子表数据列表
	private Map<String,List<FormDataSubBean>> subTables;
	//等待显示的重复表数据,key:表名,value:子表数据Id列表
	//如果查看出示没20条，分页显示 则记录为与显示的数据ID到对应子表
	private Map<String,List<Long>> hasNotShowSubTables = new HashMap<String,List<Long>>();
	//每个表是否初始化
	private Map<String,String> notShowSubTableIsInit = new HashMap<String,String>();
	//引用关联关系表
	private Map<String,FormRelationRecord> formRelationRecordMap = null;

	/**
	 * The parent builds the field values from the auth view, passing fillNull through unchanged;
	 * setConstantFieldValue then fills the typed system fields from those values or from defaults.
	 */
	public FormDataMasterBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable,boolean... fillNull) {
		super(formAuthViewBean, formTable,fillNull);
		setConstantFieldValue();
	}

	/**
	 * Creates the sub-table map with insertion order only if none exists yet, so an existing map
	 * is never replaced; later loops over sub tables (formula maps, JSON, export) visit them in
	 * the order they were added.
	 */
	@Override
	protected void init() {
		super.init();
		if (subTables == null)
			subTables = new LinkedHashMap<String, List<FormDataSubBean>>();
	}

	/**
	 * Same as the auth-view constructor, but starts from an existing column-to-value map, so
	 * stored system columns take precedence over the defaults in setConstantFieldValue.
	 */
	public FormDataMasterBean(Map<String, Object> dataMap, FormTableBean formTable,boolean... fillNull) {
		super(dataMap, formTable,fillNull);
		setConstantFieldValue();
	}

	@Override
	public void initData(FormAuthViewBean formAuthViewBean,boolean... fillNull){
		// Re-initializes the master values, then every row of every sub table with the same auth
		// view and fillNull.
		super.initData(formAuthViewBean,fillNull);
		if(this.subTables!=null){
			Iterator<String> it = subTables.keySet().iterator();
			while(it.hasNext()){
				String tName = it.next();
				List<FormDataSubBean> subDatas = subTables.get(tName);
				// Loops over a copy of the row list, so a row's initData that changes the original
				// list cannot break the iteration.
				List<FormDataSubBean> tSubDatas = new ArrayList<FormDataSubBean>(subDatas);
				for(FormDataSubBean subData : tSubDatas){
					subData.initData(formAuthViewBean,fillNull);
				}
			}
		}
		// Default values are recomputed only when a "changedFields" extra attribute is present.
		if(this.getExtraAttr("changedFields")!=null){
			Object obj = AppContext.getThreadContext("isNew");
			// isNew is true only when the thread value's string form equals "true" ignoring case;
			// a missing value becomes "null" and gives false.
			boolean isNew = "true".equalsIgnoreCase(String.valueOf(obj));
			this.refreshByAllDefaultValue(formAuthViewBean, isNew, (List<FormFieldBean>)this.getExtraAttr("changedFields"));
		}
	}

	/**
	 * For each system column, a null stored value gets a default and any other value is parsed
	 * from its string form; for example a stored state of "2" becomes 2, and a missing
	 * start_member_id becomes the current user id. Non-numeric text throws NumberFormatException,
	 * and date columns must hold Date objects or the cast fails. ratify_date is copied as is, null
	 * included. Because each value goes through its setter, the parsed or defaulted value is also
	 * written back into the field values.
	 */
	public void setConstantFieldValue() {
		// One timestamp is taken up front, so every date defaulted in this call is the same
		// instant.
		Date currentTime = DateUtil.currentTimestamp();
		setState(this.getFieldValue(Enums.MasterTableField.state.getKey()) == null ? 0 : Integer.parseInt(this.getFieldValue(Enums.MasterTableField.state.getKey()).toString()));
		setStartMemberId(this.getFieldValue(Enums.MasterTableField.start_member_id.getKey())==null ? AppContext.currentUserId() : Long.parseLong(String.valueOf(getFieldValue(Enums.MasterTableField.start_member_id.getKey()))));
		setStartDate((Date)this.getFieldValue(Enums.MasterTableField.start_date.getKey()) == null ?
				currentTime :
					(Date)getFieldValue(Enums.MasterTableField.start_date.getKey()));
		setApproveMemberId(this.getFieldValue(Enums.MasterTableField.approve_member_id.getKey())==null ? 0 : Long.parseLong(String.valueOf(getFieldValue(Enums.MasterTableField.approve_member_id.getKey()))));
		setApproveDate((Date)this.getFieldValue(Enums.MasterTableField.approve_date.getKey()) == null ?
				currentTime :
					(Date)getFieldValue(Enums.MasterTableField.approve_date.getKey()));
		setFinishedFlag(this.getFieldValue(Enums.MasterTableField.finishedflag.getKey()) == null ? 0 :
			Integer.parseInt(String.valueOf(getFieldValue(Enums.MasterTableField.finishedflag.getKey()).toString())));
		setRatifyFlag(this.getFieldValue(Enums.MasterTableField.ratifyflag.getKey())==null ? 0 : Integer.parseInt(String.valueOf(getFieldValue(Enums.MasterTableField.ratifyflag.getKey()).toString())));
		setRatifyMemberId(this.getFieldValue(Enums.MasterTableField.ratify_member_id.getKey())==null ? 0L : Long.parseLong(String.valueOf(getFieldValue(Enums.MasterTableField.ratify_member_id.getKey()))));
		setRatifyDate((Date)this.getFieldValue(Enums.MasterTableField.ratify_date.getKey()));
		setSort(this.getFieldValue(Enums.MasterTableField.sort.getKey())==null ?0 :Integer.parseInt(
				String.valueOf(getFieldValue(Enums.MasterTableField.sort.getKey()).toString())));
		// Must run after setStartMemberId: when no modifier is stored and no user is logged in,
		// the start member id set above is used instead.
		setModifyMemberId(this.getFieldValue(Enums.MasterTableField.modify_member_id.getKey()) == null ?
				(AppContext.getCurrentUser() == null ? getStartMemberId() : AppContext.currentUserId())
				: Long.parseLong(String.valueOf(getFieldValue(Enums.MasterTableField.modify_member_id.getKey()))));
		setModifyDate((Date)this.getFieldValue(Enums.MasterTableField.modify_date.getKey()) == null ?
				currentTime :
					(Date)getFieldValue(Enums.MasterTableField.modify_date.getKey()));
	}

	/**
	 * Unlike setConstantFieldValue, this ignores stored values: state and flags go to 0, all
	 * member ids except the ratify member go to the current user, and all dates except ratifyDate
	 * go to one shared timestamp. sort and ratifyDate are left unchanged.
	 */
	public void resetConstantFieldValue() {
		Date currentTime = DateUtil.currentTimestamp();
		setState(0);
		setStartMemberId(AppContext.currentUserId());
		setApproveMemberId(AppContext.currentUserId());
		setStartDate(currentTime);
		setApproveDate(currentTime);
		setFinishedFlag(0);
		setRatifyFlag(0);
		setRatifyMemberId(0L);
		setModifyMemberId(AppContext.currentUserId());
		setModifyDate(currentTime);
	}

	/**
	 * Appends the row and also records its id as added in this request.
	 */
	public void addSubData(String subTableName, FormDataSubBean subData) {
		addSubData(subTableName, subData, true);
	}

	/**
	 *
	 * @param subTableName
	 *            重复表名
	 * @param subData
	 * @param needAddRecord
	 *            是否需要把刚添加子表数据ID记录进去
	 */
	public void addSubData(String subTableName, FormDataSubBean subData,
			boolean needAddRecord) {
		// The first row of a table creates its list; the row is then appended, the whole list is
		// renumbered so the new row gets number list size, and the row is published to the
		// request's thread context.
		List<FormDataSubBean> subDataList = subTables.get(subTableName);
		if (subDataList == null) {
			subDataList = new ArrayList<FormDataSubBean>();
			subTables.put(subTableName, subDataList);
		}
		subDataList.add(subData);
		refreshSort(subDataList);
		if (needAddRecord) {
			recordOnceReqAddedLines(subData.getId());
		}
		addSubDataToThreadLocal(subTableName, subData);
	}

	/**
	 * 添加子表数据到线程中
	 *
	 * @param subTableName
	 * @param subData
	 */
	private void addSubDataToThreadLocal(String subTableName,
			FormDataSubBean subData) {
		// The thread-context entry "addSubDataLines" maps table name to a LinkedHashSet of rows,
		// so rows keep their insertion order and a row already present by equals is not added
		// twice.
		Object o = AppContext.getThreadContext("addSubDataLines");
		Map<String, Set<FormDataSubBean>> addSubDataThreadMap = null;
		if (o != null) {
			addSubDataThreadMap = (Map<String, Set<FormDataSubBean>>) o;
		} else {
			addSubDataThreadMap = new HashMap<String, Set<FormDataSubBean>>();
			AppContext.putThreadContext("addSubDataLines", addSubDataThreadMap);
		}
		Set<FormDataSubBean> onSubLineList = null;
		if (null == addSubDataThreadMap.get(subTableName)) {
			onSubLineList = new LinkedHashSet<FormDataSubBean>();
			addSubDataThreadMap.put(subTableName, onSubLineList);
		} else {
			onSubLineList = addSubDataThreadMap
					.get(subTableName);
		}
		onSubLineList.add(subData);
	}

	/**
	 * Queues a row id for a later page; each table has its own LinkedList, which keeps queue order
	 * and allows duplicates.
	 */
	public void addNotShowSubLine(String subTableName, Long subId) {
		List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
		if (notShowSubTableLineIds == null) {
			notShowSubTableLineIds = new LinkedList<Long>();
			hasNotShowSubTables.put(subTableName, notShowSubTableLineIds);
		}
		notShowSubTableLineIds.add(subId);
	}

	/**
	 * Does nothing for a table with no queue; removeAll drops every occurrence of each given id.
	 */
	public void removeNotShowSubLine(String subTableName, List<Long> ids) {
		List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
		if (null != notShowSubTableLineIds) {
			notShowSubTableLineIds.removeAll(ids);
		}
	}

	/**
	 * Takes at most the first 20 queued ids and removes them from the queue. For example, 45
	 * queued ids return 20 and leave 25; 7 queued ids return all 7 and leave an empty list rather
	 * than null. A table with no queue yields an empty result.
	 */
	public List<Long> getNextPageNotShowSubLineId(String subTableName) {
		List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
		List<Long> result = new LinkedList<Long>();
		if (notShowSubTableLineIds != null) {
			if (20 > notShowSubTableLineIds.size()) {
				result.addAll(notShowSubTableLineIds);
			} else {
				// subList is only a view of the queue, so its ids are copied into result before
				// the queue is changed below.
				result.addAll(notShowSubTableLineIds.subList(0, 20));
			}
			// removeAll also drops any later duplicates of the returned ids from the queue.
			notShowSubTableLineIds.removeAll(result);
		}
		return result;
	}

	/**
	 * 获取重复表等待显示的数据id
	 */
	public List<Long> getNotShowSubDataIds(String subTableName) {
		// Returns the live queue, so changes made by the caller affect paging; null when nothing
		// was ever queued for the table.
		return hasNotShowSubTables.get(subTableName);
	}

	public String getNotShowSubTableIsInit(String subTableName) {
		return notShowSubTableIsInit.get(subTableName);
	}

	public void setNotShowSubTableIsInit(String subTableName, String isInit) {
		notShowSubTableIsInit.put(subTableName, isInit);
	}

	/**
	 * Links the row to this master, then inserts it right after the row whose id equals recordId;
	 * if the table is new or no row matches, it is appended at the end. The id is always recorded
	 * as added in this request. recordId must be non-null whenever the table already has rows.
	 */
	public void addSubData(String subTableName, FormDataSubBean subData,
			Long recordId) {
		subData.setFormmainId(getId());
		List<FormDataSubBean> subDataList = subTables.get(subTableName);
		boolean added = false;
		if (subDataList != null) {
			for (FormDataSubBean tData : subDataList) {
				if (tData.getId().longValue() == recordId.longValue()) {
					// Inserting into the list being looped over is fine here only because the loop
					// ends with break right after.
					subDataList.add(subDataList.indexOf(tData) + 1, subData);
					added = true;
					break;
				}
			}
		} else {
			subDataList = new ArrayList<FormDataSubBean>();
			subTables.put(subTableName, subDataList);
		}
		if (!added) {
			subDataList.add(subData);
		}
		refreshSort(subDataList);
		recordOnceReqAddedLines(subData.getId());
		addSubDataToThreadLocal(subTableName, subData);
	}

	/**
	 * 记录本次请求中新增的重复行ID
	 * @param recordId
	 */
	private void recordOnceReqAddedLines(Long recordId) {
		// Ids go into the request-wide set stored under "onceAddedSubLineIds"; the stored value is
		// cast to HashSet, so anything else that stores this key must use a HashSet.
		Object o = AppContext.getThreadContext("onceAddedSubLineIds");
		Set<Long> onceAddedids = null;
		if (o != null) {
			onceAddedids = (HashSet<Long>) o;
		} else {
			onceAddedids = new HashSet<Long>();
			AppContext.putThreadContext("onceAddedSubLineIds", onceAddedids);
		}
		onceAddedids.add(recordId);
	}

	/**
	 * @param subTableName
	 *            重复表名
	 * @param recordId
	 *            行ID
	 * @return 删除的数据
	 */
	public FormDataSubBean removeSubData(String subTableName, Long recordId) {
		// subTableName must name a table that is already present. The first row with an equal id
		// is removed and marked with the extra attribute "removed". Its id also leaves the
		// hidden-row queue, and the remaining rows are renumbered. Returns null when no row
		// matches.
		LOGGER.info("==============>>>>>>>删除数据，主表数据id：" + this.getId()
				+ "重复表：" + subTableName + "重复行id:" + recordId);
		FormDataSubBean removedData = null;
		List<FormDataSubBean> formDataSubBeans = this.getSubData(subTableName);
		for (FormDataSubBean formDataSubBean : formDataSubBeans) {
			if (formDataSubBean.getId().equals(recordId)) {
				removedData = formDataSubBean;
				// break follows the removal at once, so the for-each loop never continues over the
				// changed list.
				formDataSubBeans.remove(formDataSubBean);
				break;
			}
		}

		List<Long> notShowLines = hasNotShowSubTables.get(subTableName);
		if (notShowLines != null) {
			// recordId is a Long, so List.remove(Object) runs and removes the first equal id, not
			// the element at that index.
			notShowLines.remove(recordId);
		}
		// Runs even when nothing was removed, so numbering is contiguous either way; for example,
		// removing the second of three rows leaves numbers 1 and 2.
		refreshSort(formDataSubBeans);
        if (null != removedData) {
            removedData.putExtraAttr("removed", "removed"); //标记删除
        }
		return removedData;
	}

	/**
	 * Writes each row's 1-based position into the sub table's sort column and into every field
	 * whose input type is LINE_NUMBER, using each row's own table definition to find those fields.
	 */
	public void refreshSort(List<FormDataSubBean> subDataList) {
		int index;
		for (int i = 0; i < subDataList.size(); i++) {
			index = i + 1;
			FormDataSubBean subData = subDataList.get(i);
			subData.addFieldValue(Enums.SubTableField.sort.getKey(), index);
			FormTableBean formTable = subData.getFormTable();
			List<FormFieldBean> fields = formTable.getFields();
			for (FormFieldBean field : fields) {
				if (field.getInputType() != null && field.getInputType().equalsIgnoreCase(FormFieldComBean.FormFieldComEnum.LINE_NUMBER.getKey())) {
					subData.addFieldValue(field.getName(), index);
				}
			}
		}
	}

	public void setSubData(String subTableName,
			List<FormDataSubBean> subDataList) {
		// Renumbers the rows by default.
		setSubData(subTableName, subDataList, true);
	}

	public void setSubData(String subTableName,
			List<FormDataSubBean> subDataList, boolean refreshSort) {
		// Stores the given list itself, not a copy; passing refreshSort false keeps whatever sort
		// values the rows already carry.
		subTables.put(subTableName, subDataList);
		if(refreshSort){
			refreshSort(subDataList);
		}
	}

	public List<FormDataSubBean> getSubData(String subTableName) {
		// An empty list comes back only when the whole map is missing; a table name that is not
		// present returns null.
		if (this.subTables == null)
			return new ArrayList<FormDataSubBean>();
		return subTables.get(subTableName);
	}

	/**
	 * A master-table field gives a one-element list with its value. Otherwise the value is
	 * collected from every row of every sub table whose definition has that field, in table order
	 * and then row order. An unknown field gives an empty list, and a null name gives null.
	 */
	public List<Object> getDataList(String fieldName) {
		if (fieldName == null)
			return null;
		FormFieldBean field = formTable.getFieldBeanByName(fieldName);
		List<Object> fieldValueList = new ArrayList<Object>();
		if (field != null) {
			fieldValueList.add(this.getFieldValue(fieldName));
		} else {
			for(Map.Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()){
				List<FormDataSubBean> subDatas = subTableEntry.getValue();
				for(FormDataSubBean subData : subDatas){
					if (subData.getFormTable().getFieldBeanByName(fieldName) != null) {
						fieldValueList.add(subData.getFieldValue(fieldName));
					}
				}
			}
		}
		return fieldValueList;
	}

	/**
	 * Flattens the record into one map: master columns as single values, and each sub-table column
	 * as a list of its values across rows. For example, two rows with field0001 = 1 and 2 give
	 * field0001 -> [1, 2]. A sub-table column with the same name as a master column replaces it,
	 * and a column name used in several sub tables gets one combined list.
	 */
	public Map<String, Object> getAllDataMap() {
		Map<String, Object> masterDataMap = this.getRowData();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.putAll(masterDataMap);

		// 对列表数据进行处理
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		List<Object> keyValue = null;
		for(Map.Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()){
			List<FormDataSubBean> subDatas = subTableEntry.getValue();
			for(FormDataSubBean subData : subDatas){
				Set<Entry<String, Object>> tempSet = subData.getRowData().entrySet();
				for (Entry<String, Object> subDataValue : tempSet) {
					if (subDataMap.containsKey(subDataValue.getKey())) {
						keyValue = (List<Object>) subDataMap.remove(subDataValue.getKey());
						keyValue.add(subDataValue.getValue());
						subDataMap.put(subDataValue.getKey(), keyValue);
					} else {
						keyValue = new ArrayList<Object>();
						keyValue.add(subDataValue.getValue());
						subDataMap.put(subDataValue.getKey(), keyValue);
					}
				}
			}
		}
		returnMap.putAll(subDataMap);
		return returnMap;
	}

	@Override
	public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
		// Starts from the parent's formula map and adds this bean and, when the table is known,
		// its FormBean looked up through the "formApi4Cap3" bean.
		Map<String, Object> param = super.getFormulaMap(formulaType);

		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		param.put("formDataBean", this);
		FormBean formBean = null;
		if (this.getFormTable() != null) {
			formBean = formApi4Cap3.getForm(this.getFormTable().getFormId());
			param.put("formBean", formBean);
		}

		long key;
		Collection<FormulaVar> vars;
		// Without a form, every FormulaVar is evaluated under the default key; otherwise only the
		// variables the form references, under the form's id.
		if(formBean == null){
			key = FormDataMasterBean.DEFAULT_FORM_ID;
			vars = Arrays.asList(FormulaVar.values());
		}else{
			key = formBean.getId();
			vars = formBean.getReferenceFormulaVar();
		}

		@SuppressWarnings("unchecked")
		Map<Long,Map<String,Object>> sysVar4FormBean = (Map<Long,Map<String,Object>>)AppContext.getThreadContext("formulaVarCache_" + formulaType);
		Map<String,Object> formulaVarCache;
		if(sysVar4FormBean != null && sysVar4FormBean.containsKey(key)){
			formulaVarCache = sysVar4FormBean.get(key);
		}else{
			if(sysVar4FormBean == null){
				sysVar4FormBean = new HashMap<Long,Map<String,Object>>();
			}
			formulaVarCache = new HashMap<String,Object>();
			sysVar4FormBean.put(key, formulaVarCache);
			// A variable whose evaluation throws is logged and cached as null, so one bad variable
			// does not stop the others.
			for(FormulaVar e : vars){
				Object o2 = null;
				try {
					o2 = e.getFormFieldBean().findRealFieldBean().getFormulaValue(e.getValue(), formulaType);
				} catch (Exception e1) {
					LOGGER.error("获取系统变量报错",e1);
				}
				formulaVarCache.put(e.getFormFieldBean().getName(), o2);
			}
			formulaVarCache.put(SystemDataField.modify_date.getKey(), SystemDataField.modify_date.getFormFieldBean().findRealFieldBean().getFormulaValue(getModifyDate(), formulaType));

			// Stored back in the thread context so later calls in the same request get a cache
			// hit.
			AppContext.putThreadContext("formulaVarCache_" + formulaType, sysVar4FormBean);
		}
		//修改时间和创建时间每次都刷新，缓存命中时也一样
		formulaVarCache.put(SystemDataField.modify_date.getKey(), SystemDataField.modify_date.getFormFieldBean().findRealFieldBean().getFormulaValue(getModifyDate(), formulaType));
		formulaVarCache.put(SystemDataField.createDate.getKey(), SystemDataField.createDate.getFormFieldBean().findRealFieldBean().getFormulaValue(getStartDate(), formulaType));

		// Cached system variables overwrite any parent entries with the same key.
		param.putAll(formulaVarCache);


		List<Object> keyValue = null;
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		try {
			// Repeating values are added only when the form was found. A failure is logged and
			// reported as BusinessException.
			if(null != subTables && formBean != null){
				// Each sub table adds its per-column value lists; a column name shared by two sub
				// tables keeps the last table's list.
				for(Map.Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()){
					List<FormDataSubBean> subDatas = subTableEntry.getValue();
					subDataMap.putAll(getFormulaMap(formBean, subTableEntry.getKey(), subDatas, formulaType));
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(),e);
			throw new BusinessException(e.getMessage());
		}
		param.putAll(subDataMap);

		return param;
	}

	/**
	 * Builds the formula values of one sub table as column name to list of row values, in row
	 * order. With no rows, each field of the table's definition is mapped to null so formulas
	 * naming those columns still find a key. For example, rows giving field0002 = 3 and 4 yield
	 * field0002 -> [3, 4].
	 */
	public Map<String, Object> getFormulaMap(FormBean form, String tableName, List<FormDataSubBean> subDatas, String formulaType) throws BusinessException {
		FormTableBean subTable = form.getTableByTableName(tableName);
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		if(Strings.isEmpty(subDatas)){
			List<FormFieldBean> fieldList = subTable.getFields();
			for(FormFieldBean field : fieldList){
				subDataMap.put(field.getName(), null);
			}
		}else{
			for(FormDataSubBean subData : subDatas){
				// Each row supplies its own formula map for the same formula type, so any keys the
				// row-level map adds are collected into lists as well.
				Map<String, Object>  temp = subData.getFormulaMap(formulaType);
				Set<Entry<String, Object>> tempSet = temp.entrySet();
				for (Entry<String, Object> subDataValue : tempSet) {
					if (subDataMap.containsKey(subDataValue.getKey())) {
						List<Object> keyValue = (List<Object>) subDataMap.get(subDataValue.getKey());
						subDataMap.remove(subDataValue.getKey());
						keyValue.add(subDataValue.getValue());
						subDataMap.put(subDataValue.getKey(), keyValue);
					} else {
						List<Object> keyValue = new ArrayList<Object>();
						keyValue.add(subDataValue.getValue());
						subDataMap.put(subDataValue.getKey(), keyValue);
					}
				}
			}
		}
		return subDataMap;
	}

	/**
	 * Returns a new map holding a copy of the matching row's values, or an empty map when no row
	 * matches.
	 */
	public Map<String, Object> getSubDataMapById(String tableName, Long recordId) {
		Map<String, Object> map = new HashMap<String, Object>();
		FormDataSubBean subData = getFormDataSubBeanById(tableName, recordId);
		if(subData != null){
			map.putAll(subData.getRowData());
		}
		return map;
	}

	/**
	 * Linear search by id value. Returns null when the table is missing or empty, when recordId is
	 * null, or when no row matches; rows with a null id are skipped.
	 */
	public FormDataSubBean getFormDataSubBeanById(String tableName, Long recordId) {
		List<FormDataSubBean> subLines = subTables.get(tableName);
		if (subLines != null && subLines.size() > 0 && recordId != null) {
			for (FormDataSubBean subData : subLines) {
				if (subData != null && subData.getId() != null
						&& subData.getId().longValue()==recordId.longValue()) {
					return subData;
				}
			}
		}
		return null;
	}

	/**
	 * Keeps the order of ids and puts null for each id not found, so the result always has as many
	 * entries as ids; ids must not be null.
	 */
	public List<FormDataSubBean> getFormDataSubBeansByIdList(String tableName, List<Long> ids) {
		List<FormDataSubBean> result = new LinkedList<FormDataSubBean>();
		for(Long id : ids){
			result.add(getFormDataSubBeanById(tableName, id));
		}
		return result;
	}

	public void addFieldValue(String fieldName, Object value) {
		super.addFieldValue(fieldName, value);
	}

	public int getState() {
		return state;
	}

	/**
	 * Each setter updates the typed field and writes the same value into the field values; state
	 * and sort use literal column names, the others use the column keys.
	 */
	public void setState(int state) {
		this.state = state;
		addFieldValue("state", state);
	}

	public long getStartMemberId() {
		return startMemberId;
	}

	public void setStartMemberId(long startMemberId) {
		this.startMemberId = startMemberId;
		addFieldValue(Enums.MasterTableField.start_member_id.getKey(), startMemberId);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		addFieldValue(Enums.MasterTableField.start_date.getKey(), startDate);
	}

	public long getApproveMemberId() {
		return approveMemberId;
	}

	public void setApproveMemberId(long approveMemberId) {
		this.approveMemberId = approveMemberId;
		addFieldValue(Enums.MasterTableField.approve_member_id.getKey(), approveMemberId);
	}

	public Date getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
		addFieldValue(Enums.MasterTableField.approve_date.getKey(), approveDate);
	}

	public int getFinishedFlag() {
		return finishedFlag;
	}

	public void setFinishedFlag(int finishedFlag) {
		this.finishedFlag = finishedFlag;
		addFieldValue(Enums.MasterTableField.finishedflag.getKey(), finishedFlag);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		addFieldValue("sort", sort);
	}

	public int getRatifyFlag() {
		return ratifyFlag;
	}

	public void setRatifyFlag(int ratifyFlag) {
		this.ratifyFlag = ratifyFlag;
		addFieldValue(Enums.MasterTableField.ratifyflag.getKey(), ratifyFlag);
	}

	public long getRatifyMemberId() {
		return ratifyMemberId;
	}

	public void setRatifyMemberId(long ratifyMemberId) {
		this.ratifyMemberId = ratifyMemberId;
		addFieldValue(Enums.MasterTableField.ratify_member_id.getKey(), ratifyMemberId);
	}

	public Date getRatifyDate() {
		return ratifyDate;
	}

	public void setRatifyDate(Date ratifyDate) {
		this.ratifyDate = ratifyDate;
		addFieldValue(Enums.MasterTableField.ratify_date.getKey(),ratifyDate);
	}

	public Map<String, List<FormDataSubBean>> getSubTables() {
		return subTables;
	}

	/**
	 * Replaces the whole map; the hidden-row queues and init markers are left unchanged.
	 */
	public void setSubTables(Map<String, List<FormDataSubBean>> subTables) {
		this.subTables = subTables;
	}

	/**
	 * Deep-copies every sub row through its own clone into a new insertion-ordered map, then
	 * builds the master from its current values and a cloned table definition. The constructor
	 * runs setConstantFieldValue again, and the new bean starts with its own empty paging queues,
	 * null relation map and empty content cache.
	 */
	public Object clone() throws CloneNotSupportedException {
		Map<String,List<FormDataSubBean>> tempSubTables = new LinkedHashMap<String,List<FormDataSubBean>>();
		Iterator<Map.Entry<String,List<FormDataSubBean>>> it = subTables.entrySet().iterator();
		Map.Entry<String,List<FormDataSubBean>> tempEntry = null;
		List<FormDataSubBean> lists = null;
		while(it.hasNext()){
			tempEntry = it.next();
			lists = tempEntry.getValue();
			List<FormDataSubBean> innerLists = new ArrayList<FormDataSubBean>();
			for(FormDataSubBean temp : lists){
				innerLists.add((FormDataSubBean)temp.clone());
			}
			tempSubTables.put(tempEntry.getKey(), innerLists);
		}
		FormDataMasterBean tempBean = new FormDataMasterBean(this.getRowData(),(FormTableBean)this.getFormTable().clone());
		tempBean.setSubTables(tempSubTables);
		return tempBean;
	}

	/**
	 * 获取导出的值
	 * @param entry
	 * @return
	 * @throws BusinessException
	 */
	private Object getEntryValue4Export(Entry<String, Object> entry) throws BusinessException{
		Object val = entry.getValue();
		if(val instanceof Double){
		}
		return val;
	}

	//获得各张表Map,key为表名，value值为map，key字段名，value字段值
	public Map<String, Object> getTableDataMap() throws Exception{
	    Map<String, Object> dataMap = new HashMap<String, Object>();
		Map<String, Object> masterDataMap = new HashMap<String, Object>();
		for (Entry<String, Object> entry : this.getRowData().entrySet()) {
			masterDataMap.put(entry.getKey(), getEntryValue4Export(entry));
	    }
		dataMap.put(this.formTable.getTableName(), masterDataMap);
        if (this.getSubTables()!=null) {
        	for (Entry<String, List<FormDataSubBean>> tableEntry : this.getSubTables().entrySet()) {
        		List<Map<String, Object>> subDataList = new ArrayList<Map<String, Object>>();
        	    for (FormDataSubBean bean : tableEntry.getValue()) {
        	    	Map<String, Object> subRowMap = new HashMap<String, Object>();
        	    	for (Entry<String, Object> subEntry : bean.getRowData().entrySet()) {
        	    		subRowMap.put(subEntry.getKey(), getEntryValue4Export(subEntry));
        		    }
        	    	subDataList.add(subRowMap);
        		}
        	    dataMap.put(tableEntry.getKey(), subDataList);
        	}
        }
        dataMap.put("formId", String.valueOf(this.formTable.getFormId()));
        return dataMap;
	}

	/**
	 * Builds a new master from the auth view and gives every sub table exactly one empty row,
	 * linked to the master and numbered 1. Defaults for the changed fields are then applied as for
	 * a new record. The "changedFields" attribute is removed afterwards, so a later initData does
	 * not apply them again.
	 */
	public static FormDataMasterBean newInstance(FormBean form, FormAuthViewBean formAuthViewBean){
		FormDataMasterBean masterBean = null;
		// A plain HashMap, so after setSubTables the sub tables no longer iterate in form order.
		Map<String,List<FormDataSubBean>> subTables = new HashMap<String,List<FormDataSubBean>>();
		masterBean = new FormDataMasterBean(formAuthViewBean,form.getMasterTableBean());
		List<FormTableBean> subTableBean = form.getSubTableBean();
		for(FormTableBean tableBean : subTableBean){
			List<FormDataSubBean> valueList = new ArrayList<FormDataSubBean>();
			FormDataSubBean subValue = new FormDataSubBean(
					formAuthViewBean, tableBean , masterBean,true);
			subValue.setFormmainId(masterBean.getId());
			//添加重复表数据行
			valueList.add(subValue);
			subTables.put(tableBean.getTableName(), valueList);
			masterBean.refreshSort(valueList);
		}
		masterBean.setSubTables(subTables);
		masterBean.refreshByAllDefaultValue(formAuthViewBean, true,(List<FormFieldBean>)masterBean.getExtraAttr("changedFields"));
		masterBean.getExtraMap().remove("changedFields");
		return masterBean;
	}

	@Override
	public void refreshByAllDefaultValue(FormAuthViewBean formAuthViewBean, boolean isNew, List<FormFieldBean> changedField) {
		if(changedField != null && changedField.size() > 0){
			this.refreshBySingleDefaultValue(this, formAuthViewBean, isNew, changedField);
		}
	}

	/**
	 * Fills every master column missing from the caller's map with the field's database default,
	 * changing that map in place. Each sub table takes its rows from sonMaps by table name,
	 * filling in missing columns the same way; a table with no entry gets one all-default row.
	 * Rows go through addSubData, so they are numbered and recorded as added in this request.
	 */
	public static FormDataMasterBean newInstance4ExcelImport(FormBean form, Map<String,Object> map, Map<String, List<Map<String, Object>>> sonMaps){
		FormDataMasterBean masterBean = null;
		List<FormFieldBean> fieldList = form.getMasterTableBean().getFields();
		for(FormFieldBean f : fieldList){
			if(!map.containsKey(f.getName())){
				map.put(f.getName(), f.getDefaultVal4Db(null));
			}
		}
		masterBean = new FormDataMasterBean(map, form.getMasterTableBean());
		List<FormTableBean> subTableBean = form.getSubTableBean();
		for(FormTableBean tableBean : subTableBean){
			String tableName = tableBean.getTableName();
			List<Map<String,Object>> sonList = sonMaps==null?null:sonMaps.get(tableName);
			if(sonList!=null){
				for(Map<String, Object> submap : sonList){
					// The master id is put into the row map before the row is built, so its data
					// already carries the link.
					submap.put(Enums.SubTableField.formmain_id.getKey(), masterBean.getId());
					List<FormFieldBean> fList = tableBean.getFields();
					for(FormFieldBean f : fList){
						if(!submap.containsKey(f.getName())){
							submap.put(f.getName(), f.getDefaultVal4Db(null));
						}
					}

					FormDataSubBean subValue = new FormDataSubBean(submap, tableBean , masterBean);
					subValue.setFormmainId(masterBean.getId());
					//添加重复表数据行
					masterBean.addSubData(tableName, subValue);
				}
			}else{
				Map<String, Object> submap = new HashMap<String, Object>();
				submap.put(Enums.SubTableField.formmain_id.getKey(), masterBean.getId());
				List<FormFieldBean> fList = tableBean.getFields();
				for(FormFieldBean f : fList){
					submap.put(f.getName(), f.getDefaultVal4Db(null));
				}

				FormDataSubBean subValue = new FormDataSubBean(submap, tableBean , masterBean);
				subValue.setFormmainId(masterBean.getId());
				//添加重复表数据行
				masterBean.addSubData(tableName, subValue);
			}
		}
		return masterBean;
	}

	/**
	 * Looks in the master table first, then in the definition of each sub table that has at least
	 * one row; a sub table with no rows cannot be searched. Throws BusinessException when no table
	 * defines the field.
	 */
	public FormFieldBean getFieldBeanByFieldName(String fieldName) throws BusinessException {

		FormFieldBean field = formTable.getFieldBeanByName(fieldName);
		if(field == null){
			for (Map.Entry<String, List<FormDataSubBean>> entry : this.subTables.entrySet()) {
				List<FormDataSubBean> list = entry.getValue();
				if (list != null && list.size() > 0) {
					FormDataSubBean subData = list.get(0);
					field = subData.getFormTable().getFieldBeanByName(fieldName);
					if (field != null) {
						break;
					}
				}
			}
		}

		if(field == null){
			throw new BusinessException("找不到" + fieldName + "所对应的FormFieldBean。");
		}
		return field;
	}

	public Map<String,FormRelationRecord> getFormRelationRecordMap() {
		return formRelationRecordMap;
	}


	public void setFormRelationRecordMap(Map<String, FormRelationRecord> formRelationRecordMap) {
		// The records are collected before clear, so the map is not changed while it is being
		// iterated.
		if (formRelationRecordMap != null) {
			List<FormRelationRecord> records = new ArrayList<FormRelationRecord>();
			Iterator<String> keyIt = formRelationRecordMap.keySet().iterator();
			while (keyIt.hasNext()) {
				String s = keyIt.next();
				records.add(formRelationRecordMap.get(s));


			}
			formRelationRecordMap.clear();
			for (FormRelationRecord record : records) {
				// Each record is stamped with this master's id and form id, then re-keyed in the
				// caller's map as masterId_fieldName_subdataId, for example "5_field0001_7".
				// Records that end up with the same key collapse to the last one. A null map is
				// stored as null.
				record.setFromMasterDataId(this.getId());
				record.setFromFormId(getFormTable().getFormId());
				formRelationRecordMap.put(record.getFromMasterDataId() + "_" +
						record.getFieldName() + "_" +
						record.getFromSubdataId(), record);
			}

		}
		this.formRelationRecordMap = formRelationRecordMap;
	}

	public long getModifyMemberId() {
		return modifyMemberId;
	}

	public void setModifyMemberId(long modifyMemberId) {
		this.modifyMemberId = modifyMemberId;
		// Keyed by the enum constant's name.
		addFieldValue(Enums.MasterTableField.modify_member_id.name(), modifyMemberId);
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
		addFieldValue(Enums.MasterTableField.modify_date.name(),modifyDate);
	}

	/**
	 * 返回Json字符串
	 * @return
	 * @throws NumberFormatException
	 * @throws BusinessException
	 */
	public String getDataJsonString() throws NumberFormatException, BusinessException {
		List<Object> jsonList = new ArrayList<Object>();
		Map<String, Object> masterDataMap = new HashMap<String, Object>();
		for (Entry<String, Object> entry : this.getRowData().entrySet()) {
			Object val = entry.getValue();
			if (val instanceof Double) {
				FormFieldBean field = formTable.getFieldBeanByName(entry.getKey());
				val = field.getDisplayValue(val)[1];
			}
			masterDataMap.put(entry.getKey(), val);
	    }
		jsonList.add(masterDataMap);
		if (this.getSubTables() != null) {
			Map<String, Object> subTableMap = new HashMap<String, Object>();
			for (Entry<String, List<FormDataSubBean>> entry : this.getSubTables()
					.entrySet()) {
				List<Map<String, Object>> subDataList = new ArrayList<Map<String, Object>>();
				for (FormDataSubBean bean : entry.getValue()) {
					subDataList.add(bean.getRowData());
				}
				subTableMap.put(entry.getKey(), subDataList);
			}
			jsonList.add(subTableMap);
		}
		return JSONUtil.toJSONString(jsonList);
	}

	/**
	 * Sets the new master id, gives every sub row a new id only when resetSubId is true, and
	 * always relinks rows to the master. The old-to-new id map is stored in the extra map under
	 * "oldNewSubDataIdMap"; with resetSubId false each id maps to itself.
	 */
	public void resetId(Long id, boolean resetSubId) {
		this.setId(id);
		Map<Long,Long> oldNewSubDataIdMap = new HashMap<Long, Long>();//保存旧子表数据id，新添加的子表数据id。
		Iterator<String> it = subTables.keySet().iterator();
		while (it.hasNext()) {
			String k = it.next();
			List<FormDataSubBean> beans = subTables.get(k);
			for (FormDataSubBean bean : beans) {
				Long oldSubDataId = bean.getId();
				if(resetSubId){
					bean.resetId();
				}
				bean.setFormmainId(this.getId());
				Long newSubDataId = bean.getId();
				oldNewSubDataIdMap.put(oldSubDataId, newSubDataId);
			}
		}
		getExtraMap().put("oldNewSubDataIdMap",oldNewSubDataIdMap);
	}

	@Override
	public void resetId() {
		// Uses a fresh generated long id and also renews every sub-row id.
		resetId(UUIDLong.longUUID(),true);
	}

	/**
	 * 保存等检查数据
	 * @param formBean
	 */
	public void checkData(FormBean formBean) {
		// Checks the master against its table, then the rows of each table listed by the form;
		// tables with no rows are skipped.
		this.checkData(formBean.getMasterTableBean());//验证主表
		List<FormTableBean> tables = formBean.getTableList();//验证子表
		for (FormTableBean formTableBean : tables) {
			List<FormDataSubBean> subBeans = this.getSubData(formTableBean.getTableName());
			if (Strings.isNotEmpty(subBeans)) {
				for (FormDataSubBean formDataSubBean : subBeans) {
					formDataSubBean.checkData(formTableBean);
				}
			}
		}
	}

	/**
	 * 删除主表和子表中没有权限的字段值
	 */
	@Override
	public void removeNoAuthFieldVal(FormBean form,FormAuthViewBean formAuthViewBean){
	    // Does nothing when no auth view is given; otherwise it clears unauthorized values from
	    // the master and then from every sub row.
	    if (null != formAuthViewBean) {
	        super.removeNoAuthFieldVal(form,formAuthViewBean);//校验删除掉主表
	        for(Map.Entry<String, List<FormDataSubBean>> m : subTables.entrySet()){
	            List<FormDataSubBean> subDatas = m.getValue();
	            for(FormDataSubBean subData : subDatas){
	                subData.removeNoAuthFieldVal(form,formAuthViewBean);//校验删除掉子表
	            }
	        }
        }
	}

	// 按主表数据id缓存正文内容
	private Map<Long, CtpContentAllBean> ctpContentAllCache = new HashMap<Long, CtpContentAllBean>();

	public CtpContentAllBean getContentAllBean() {
		// The cache is keyed by this record's current id, so after resetId an entry stored under
		// the old id is no longer returned.
		return ctpContentAllCache.get(this.id);
	}

	public void setCtpContentAllCache(CtpContentAllBean CtpContentAllBean) {
		ctpContentAllCache.put(this.id, CtpContentAllBean);
	}

	public void removeCtpContentAllCache() {
		ctpContentAllCache.remove(this.id);
	}

}
