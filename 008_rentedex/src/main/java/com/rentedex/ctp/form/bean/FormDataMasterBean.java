/*
 * Holds one master-table record of a form together with its detail-table rows, keyed by detail
 * table name. Typed system columns (state, starter, approver, ratify, sort, modifier) are kept in
 * step with the generic field map, because each setter also writes through addFieldValue. Both
 * constructors delegate to the parent bean and then call setConstantFieldValue, which reads those
 * columns back and fills defaults. Every row-editing method ends with refreshSort, which renumbers
 * the rows from 1. The aggregation methods flatten master values and turn each detail field into a
 * list of its values in row order, for display, JSON or formula evaluation.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.lbs.manager.LbsManager;
import com.rentedex.ctp.common.lbs.vo.AttendanceListItem;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.FormulaVar;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.modules.engin.formula.FormulaUtil;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums.MasterTableField;
import com.rentedex.ctp.form.util.Enums.SubTableField;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

import www.seeyon.com.utils.UUIDUtil;

/**
 * 
 * 业务javabean
 * 
 */
public class FormDataMasterBean extends FormDataBean {
	private static final Logger LOGGER = Logger.getLogger(FormDataMasterBean.class);
	private static final long serialVersionUID = -2631096486340727939L;

	/**
	 * Typed copies of master system columns; each setter below also stores the value in the field
	 * map under that column's key, so both views agree only while callers go through the setters.
	 */
	private int state;

	private long startMemberId;

	private java.util.Date startDate;

	private long approveMemberId;

	private java.util.Date approveDate;

	private int finishedFlag;

	private int sort;

	private int ratifyFlag;

	private long ratifyMemberId;

	private Date ratifyDate;
	
	//修改人ID
	private long modifyMemberId;
	//修改时间
	private Date modifyDate;
	/**
	 * Detail rows per detail table name. init creates it as a LinkedHashMap when absent, but
	 * setSubTables and newInstance can replace it with any map (newInstance uses a HashMap), so
	 * table iteration order is not guaranteed.
	 */
	private Map<String, List<FormDataSubBean>> subTables;
	
	/**
	 * 每个Record，自己Reference出去的；或者引用到别人。是一个Reference起作用的对象。
	 * @see FormRelationRecord
	 * @see FormRelationRecord#getFromMasterDataId()
	 * @see FormRelationRecord#getFromSubdataId()
	 */
	private Map<String, FormRelationRecord> formRelationRecordMap = null;
	
	/**
	 * Creates the detail map only when it is null, so a map already assigned is kept.
	 */
	protected void init(){
		super.init();
		if(this.subTables == null){
			this.subTables = new LinkedHashMap<String, List<FormDataSubBean>>();
		}
	}
	
	/**
	 * fillNull is passed straight to the parent; system columns are then read back and defaulted
	 * by setConstantFieldValue.
	 */
	public FormDataMasterBean(FormAuthViewBean formAuthViewBean, FormTableBean formTable,boolean ... fillNull) {
		super(formAuthViewBean, formTable,fillNull);
		setConstantFieldValue();
	}
	
	/**
	 * System columns present in dataMap are parsed into the typed fields; missing ones get the
	 * defaults from setConstantFieldValue.
	 */
	public FormDataMasterBean(Map<String, Object> dataMap, FormTableBean formTable,boolean ...fillNull) {
		super(dataMap, formTable,fillNull);
		setConstantFieldValue();
	}
	
	/**
	 * 按formTable初始化数据，包括各明细表的数据
	 * @param formAuthViewBean
	 * @param fillNull 是否填充null值
	 */
	public void initData(FormAuthViewBean formAuthViewBean,boolean ...fillNull){
		// Re-initialises the master fields through the parent, then every row of every detail
		// table with the same view and fillNull.
		super.initData(formAuthViewBean,fillNull);
		if(subTables != null){
			for(Iterator<String> it = subTables.keySet().iterator();it.hasNext();){
				String tName = it.next();
				List<FormDataSubBean> subDatas = subTables.get(tName);
				for(FormDataSubBean subData : subDatas){
					subData.initData(formAuthViewBean,fillNull);
				}
			}
		}
		
	}
	
	/**
	 * Reads each system column from the field map and writes it back through its setter. Missing
	 * state, approver, finished flag, ratify flag, ratify member and sort become 0. A missing
	 * starter becomes the current user id. Numbers are parsed from String.valueOf, so a stored "3"
	 * or Integer 3 both yield 3, while non-numeric text throws NumberFormatException. Dates are
	 * cast directly, and the ratify date may stay null.
	 */
	public void setConstantFieldValue(){
		// One timestamp is shared, so defaulted start, approve and modify dates are identical.
		Date currentTime = DateUtil.currentTimestamp();
		this.setState((this.getFieldValue(MasterTableField.state.getKey()) == null ?0:Integer.parseInt(this.getFieldValue(
				MasterTableField.state.getKey()).toString())));
		this.setStartMemberId((this.getFieldValue(MasterTableField.start_member_id.getKey()) == null ? AppContext.currentUserId():Long.parseLong(String.valueOf(this.getFieldValue(MasterTableField.start_member_id.getKey())))));
		this.setStartDate((Date)this.getFieldValue(MasterTableField.start_date.getKey()) == null ? currentTime:(Date)this.getFieldValue(MasterTableField.start_date.getKey()));
		this.setApproveMemberId(this.getFieldValue(MasterTableField.approve_member_id.getKey()) == null ? 0l:Long.parseLong(String.valueOf(this.getFieldValue(MasterTableField.approve_member_id.getKey()))));
		this.setApproveDate((Date)this.getFieldValue(MasterTableField.approve_date.getKey()) == null ? currentTime:(Date)this.getFieldValue(MasterTableField.approve_date.getKey()));
		this.setFinishedFlag(this.getFieldValue(MasterTableField.finishedflag.getKey()) == null ? 0:Integer.parseInt(String.valueOf(this.getFieldValue(MasterTableField.finishedflag.getKey()).toString())));
		this.setRatifyFlag(this.getFieldValue(MasterTableField.ratifyflag.getKey()) == null ? 0:Integer.parseInt(String.valueOf(this.getFieldValue(MasterTableField.ratifyflag.getKey()).toString())));
		this.setRatifyMemberId( (this.getFieldValue(MasterTableField.ratify_member_id.getKey()) == null ? 0l:Long.parseLong(String.valueOf(this.getFieldValue(MasterTableField.ratify_member_id.getKey())))));
		this.setRatifyDate((Date)this.getFieldValue(MasterTableField.ratify_date.getKey()));
		this.setSort(this.getFieldValue(MasterTableField.sort.getKey()) == null ?0:Integer.parseInt(String.valueOf(this.getFieldValue(MasterTableField.sort.getKey()).toString())));
		// Modifier fallback order: the stored value, else the current user, else (no user in
		// context) the starter already set above. For example, with nothing stored and no user, a
		// starter of 42 also becomes the modifier.
		this.setModifyMemberId(this.getFieldValue(MasterTableField.modify_member_id.getKey()) == null ? (AppContext.getCurrentUser() == null ? this.getStartMemberId():AppContext.currentUserId()):Long.parseLong(String.valueOf(this.getFieldValue(MasterTableField.modify_member_id.getKey()))));
		this.setModifyDate((Date)this.getFieldValue(MasterTableField.modify_date.getKey()) == null ? currentTime:(Date)this.getFieldValue(MasterTableField.modify_date.getKey()));
	}

	/**
	 * Appends at the end, creating and registering the list for an unseen table, then renumbers
	 * the whole list; three existing rows plus one new row give sorts 1 to 4.
	 */
	public void addSubData(String subTableName, FormDataSubBean subData) {
		List<FormDataSubBean> subDataList = this.subTables.get(subTableName);
		if (subDataList == null) {
			subDataList = new ArrayList();
			this.subTables.put(subTableName, subDataList);
		}
		subDataList.add(subData);
		this.refreshSort(subDataList);
	}

	/**
	 * Inserts subData just after the row whose id equals recordId. If no row matches, or the table
	 * has no list yet, subData is not added; the list is only renumbered, or an empty list is
	 * registered. Example: ids [10,20,30] and recordId 20 put the new row at index 2, and sorts
	 * become 1 to 4.
	 */
	public void addSubData(String subTableName, FormDataSubBean subData, Long recordId) {
		FormDataSubBean tData;
		subData.setFormmainId(this.getId());
		List<FormDataSubBean> subDataList = this.subTables.get(subTableName);
		if (subDataList != null) {
			Iterator iterator = subDataList.iterator();
			do {
				if (!iterator.hasNext()) {
					this.refreshSort(subDataList);
					return;
				}
				tData = (FormDataSubBean) iterator.next();
			} while (tData.getId().longValue() != recordId.longValue());
			subDataList.add(subDataList.indexOf(tData) + 1, subData);
		} else {
			subDataList = new ArrayList();
			this.subTables.put(subTableName, subDataList);
		}
		this.refreshSort(subDataList);
	}
	/**
	 * Removes the first row whose id equals recordId and renumbers the rows left. The removed row
	 * is tagged with the extra attribute "removed" so later code can tell it apart. Returns null
	 * when no row matches.
	 */
	public FormDataSubBean removeSubData(String subTableName, Long recordId) {
		FormDataSubBean removedData = null;
		List<FormDataSubBean> formDataSubBeans = this.getSubData(subTableName);
		for(FormDataSubBean formDataSubBean : formDataSubBeans){
			if(formDataSubBean.getId().equals(recordId)){
				removedData = formDataSubBean;
				// Breaking right after the removal keeps the for-each from advancing over a list
				// it has just modified, which would throw ConcurrentModificationException.
				formDataSubBeans.remove(formDataSubBean);
				break;
			}
		}
		this.refreshSort(formDataSubBeans);
		if(removedData != null){
			removedData.putExtraAttr("removed","removed");
		}
		return removedData;
	}

	/**
	 * Works like the recordId overload of addSubData, but first fills subData from the matching
	 * source row, then inserts it after that row. Attachment, document and image fields get fresh
	 * ids, and map-marked fields get a copied location record. Every other field is copied only
	 * where subData has no value yet. formmainId is not set here.
	 */
	public void addSubData4CopyRow(String subTableName, FormDataSubBean subData, Long recordId) {
		FormDataSubBean tData;
		List<FormDataSubBean> subDataList = this.subTables.get(subTableName);
		if (subDataList != null) {
			Iterator iterator = subDataList.iterator();
			do {
				if (!iterator.hasNext()) {
					this.refreshSort(subDataList);
					return;
				}
				tData = (FormDataSubBean) iterator.next();
			} while (tData.getId().longValue() != recordId.longValue());
			List<FormFieldBean> fields = tData.getFormTable().getFields();
			for (FormFieldBean tempField : fields) {
				if (tempField != null) {
					if (tempField.getInputType().equals(FormFieldComEnum.EXTEND_ATTACHMENT.getKey()) || 
						tempField.getInputType().equals(FormFieldComEnum.EXTEND_DOCUMENT.getKey()) || 
						tempField.getInputType().equals(FormFieldComEnum.EXTEND_IMAGE.getKey())) {
						// A new random id is written instead of the source row's value, so the
						// copy does not share the source's id.
						subData.addFieldValue(tempField.getName(), UUIDUtil.getUUIDLong() + "");
						continue;
					}
					if (tempField.getInputType().equals(FormFieldComEnum.MAP_MARKED.getKey())) {
						if (!StringUtil.checkNull(String.valueOf(tData.getFieldValue(tempField.getName())))) {
							// The source value is read as a location record id and duplicated
							// under a new id tied to this form, this master record, the new row
							// and the field name; summary and template references are 0.
							LbsManager lbsManager = (LbsManager) AppContext.getBean("lbsManager");
							Long lbsId = Long.parseLong(String.valueOf(tData.getFieldValue(tempField.getName())));
							try {
								AttendanceListItem lbsBean = lbsManager.getAttendanceInfoById(lbsId);
								// When no record is found, the field stays unset in the copy,
								// because the continue below also skips the generic copy.
								if (lbsBean != null) {
									Long newId = UUIDUtil.getUUIDLong();
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("lbsId", newId);
									params.put("referenceFormId", this.getFormTable().getFormId());
									params.put("referenceFormMasterDataId", this.getId());
									params.put("referenceRecordId", subData.getId());
									params.put("referenceSummaryId", 0l);
									params.put("referenceTemplateId", 0l);
									params.put("referenceFieldName", tempField.getName());
									lbsManager.lbsBaseCopy(lbsId, params);
									subData.addFieldValue(tempField.getName(), newId + "");
								}
							} catch (NumberFormatException e) {
								// Lookup or copy failures are logged only; the field is left
								// without a new id and copying goes on.
								LOGGER.error(e.getMessage(),e);
							} catch (BusinessException e) {
								LOGGER.error(e.getMessage(),e);
							}
						}
						continue;
					}
					// Values already present on subData win over the source row's values.
					if(subData.getFieldValue(tempField.getName()) == null){
						subData.addFieldValue(tempField.getName(), tData.getFieldValue(tempField.getName()));
					}
				}
			}
			subDataList.add(subDataList.indexOf(tData) + 1, subData);
		} else {
			subDataList = new ArrayList();
			this.subTables.put(subTableName, subDataList);
		}
		this.refreshSort(subDataList);
	}

	/**
	 * Writes 1-based positions into the sort column and into every field of the row's own table
	 * whose input type is the line-number type, ignoring case. A three-row list gets 1, 2, 3.
	 */
	public void refreshSort(List<FormDataSubBean> subDataList) {
		for (int i = 0; i < subDataList.size(); ++i) {
			int index = i + 1;
			FormDataSubBean subData = subDataList.get(i);
			subData.addFieldValue(SubTableField.sort.getKey(), Integer.valueOf(index));
			FormTableBean formTable = subData.getFormTable();
			List<FormFieldBean> fields = formTable.getFields();
			for (FormFieldBean field : fields) {
				// Fields with a null input type are skipped.
				if ((field.getInputType() == null) || (!field.getInputType().equalsIgnoreCase(FormFieldComEnum.LINE_NUMBER.getKey()))) {
					continue;
				}
				subData.addFieldValue(field.getName(), Integer.valueOf(index));

			}
		}
	}

	/**
	 * Replaces the table's list as given, without renumbering; sort values stay whatever the rows
	 * hold.
	 */
	public void setSubData(String subTableName, List<FormDataSubBean> subDataList) {
		this.subTables.put(subTableName, subDataList);
	}

	/**
	 * Returns an empty list when no detail map exists, but null for a table name that is not
	 * present.
	 */
	public List<FormDataSubBean> getSubData(String subTableName) {
		if(subTables == null){
			return new ArrayList<FormDataSubBean>();
		}
		return this.subTables.get(subTableName);
	}

	/**
	 * 取字段的值列表：主表字段只有一个值，明细表字段按行依次返回各行的值
	 * 
	 * @param fieldName 字段
	 * @return 值列表，fieldName为null时返回null
	 */
	public List<Object> getDataList(String fieldName) {
		// A master field gives a one-element list. Otherwise every row of every detail table whose
		// table defines the field contributes its value, in table then row order. A detail field
		// on three rows gives [v1, v2, v3]; a name found nowhere gives an empty list.
		if (fieldName == null)
			return null;
		FormFieldBean field = this.formTable.getFieldBeanByName(fieldName);
		List<Object> fieldValueList = new ArrayList<Object>();
		if (field == null) {
			for (Map.Entry<String,List<FormDataSubBean>> subTableEntry: this.subTables.entrySet()){
				List<FormDataSubBean> subDatas = subTableEntry.getValue();
				for(FormDataSubBean subData: subDatas){
					if (subData.getFormTable().getFieldBeanByName(fieldName) != null)
						fieldValueList.add(subData.getFieldValue(fieldName));
				}
			}
			return fieldValueList;
		} else {
			fieldValueList.add(getFieldValue(fieldName));
		}
		return fieldValueList;
	}

	/**
	 * Master values stay single, while each detail field name maps to a list of values across all
	 * rows. Same-named fields in different detail tables merge into one list.
	 */
	public Map<String, Object> getAllDataMap() {
		Map<String, Object> masterDataMap = this.getRowData();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.putAll(masterDataMap);
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		Set<Entry<String, Object>> tempSet = null;
		List<Object> keyValue = null;
		for (Map.Entry<String,List<FormDataSubBean>> subTableEntry: this.subTables.entrySet()){
			List<FormDataSubBean> subDatas = subTableEntry.getValue();
			for(final FormDataSubBean subData: subDatas){
				tempSet = subData.getRowData().entrySet();
				for (Map.Entry<String, Object> subDataValue : tempSet) {
					if (subDataMap.containsKey(subDataValue.getKey())) {
						// The existing list is taken out, extended and put back under the same
						// key.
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
		// Detail lists are added after master values, so a detail key equal to a master key
		// replaces it.
		returnMap.putAll(subDataMap);
		return returnMap;
	}

	/**
	 * Builds formula input from the parent's map, this bean, the cached form definition, formula
	 * variables and one value list per detail field. Variables are computed once per thread and
	 * formula type and stored in the thread context. The cached modify_date is therefore taken
	 * from whichever bean fills the cache first, and later calls on that thread reuse it.
	 */
	public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {
		Map<String, Object> param = super.getFormulaMap(formulaType);
		FormCacheManager formCacheManager=(FormCacheManager)AppContext.getBean("formCacheManager");
		
		param.put("formDataBean", this);
		FormBean formBean = null;
		if(this.getFormTable()!=null){
			formBean=formCacheManager.getForm(this.getFormTable().getFormId());
			param.put("formBean", formBean);
		}
		
		Map<String, Object> formulaVarCache = (Map<String, Object>)AppContext.getThreadContext("formulaVarCache_" + formulaType);
		if(formulaVarCache == null){
			formulaVarCache = new HashMap<String, Object>();
			// Uses the variables the form refers to, or every FormulaVar when no form definition
			// is available.
			Collection<FormulaVar> vars = formBean != null ? formBean.getReferenceFormulaVar() : Arrays.asList(FormulaEnums.FormulaVar.values());
			for (FormulaVar e : vars) {
				formulaVarCache.put(e.getFormFieldBean().getName(), e.getFormFieldBean().findRealFieldBean().getFormulaValue(e.getValue(),formulaType));
			}
			formulaVarCache.put(SystemDataField.modify_date.getKey(), SystemDataField.modify_date.getFormFieldBean().findRealFieldBean().getFormulaValue(this.getModifyDate(),formulaType));
			AppContext.putThreadContext("formulaVarCache_" + formulaType, formulaVarCache);
		}
		
		param.putAll(formulaVarCache);
		
		Set<Entry<String, Object>> tempSet;
		List<Object> keyValue = null;
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		try {
			if (this.subTables != null) {
				for (Map.Entry<String,List<FormDataSubBean>> subTableEntry: this.subTables.entrySet()){
					List<FormDataSubBean> subDatas = subTableEntry.getValue();
					//明细表没有数据时，该表的字段都以null值放入
					if(subDatas == null | subDatas.size()==0){
						// The table definition is looked up by this map key, so the key must be
						// one of the form's detail table names; the row loop below then adds
						// nothing.
						FormBean form=formCacheManager.getForm(this.getFormTable().getFormId()); 
						FormTableBean subTable=form.getTableByTableName(subTableEntry.getKey());
						List<FormFieldBean> fieldList=subTable.getFields();
						for(FormFieldBean field : fieldList){
							subDataMap.put(field.getName(),null);
						}
					}
					
					for (FormDataSubBean subData: subDatas){
						Map<String, Object> temp = subData.getFormulaMap(formulaType);
						tempSet = temp.entrySet();
						for (Map.Entry<String, Object> subDataValue : tempSet) {
							// Merges each row's formula values the same way getAllDataMap merges
							// row data, in row order.
							if (subDataMap.containsKey(subDataValue.getKey())) {
								keyValue = (List<Object>) subDataMap.get(subDataValue.getKey());
								subDataMap.remove(subDataValue.getKey());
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
			}
		} catch (Exception e1) {
			// The full stack trace is logged here because the rethrown BusinessException keeps
			// only the message.
			LOGGER.error(e1.getMessage(),e1);
			throw new BusinessException(e1.getMessage());
		}
		// Detail lists go in last, overriding same-named keys from the parent map or the variable
		// cache.
		param.putAll(subDataMap);
		return param;
	}

	/**
	 * Returns a copy of the matching row's data, or an empty map when no row matches.
	 */
	public Map<String, Object> getSubDataMapById(String tableName, Long recordId) {
		Map<String, Object> map = new HashMap<String, Object>();
		FormDataSubBean subData = this.getFormDataSubBeanById(tableName, recordId);
		if (subData != null) {
			map.putAll(subData.getRowData());
		}
		return map;
	}
	
	/**
	 * Returns the first row with an equal id, skipping null rows and rows without ids. Returns
	 * null for an unknown or empty table, a null recordId or no match.
	 */
	public FormDataSubBean getFormDataSubBeanById(String tableName,Long recordId){
		List<FormDataSubBean> subLines = this.subTables.get(tableName);
		if(subLines != null && subLines.size() > 0 && recordId != null){
			for(FormDataSubBean subData : subLines){
				if(subData != null && subData.getId() != null && subData.getId().longValue() == recordId.longValue()){
					return subData;
				}
			}
		}
		return null;
	}

	public void addFieldValue(String fieldName, Object value) {
		super.addFieldValue(fieldName, value);
	}

	public int getState() {
		return this.state;
	}

	public void setState(int state) {
		this.state = state;
		addFieldValue("state", Integer.valueOf(state));
	}

	public long getStartMemberId() {
		return this.startMemberId;
	}

	public void setStartMemberId(long startMemberId) {
		this.startMemberId = startMemberId;
		addFieldValue(MasterTableField.start_member_id.getKey(), Long.valueOf(startMemberId));
	}

	public java.util.Date getStartDate() {
		return this.startDate;
	}

	public void setStartDate(java.util.Date startDate) {
		this.startDate = startDate;
		addFieldValue(MasterTableField.start_date.getKey(), startDate);
	}

	public long getApproveMemberId() {
		return this.approveMemberId;
	}

	public void setApproveMemberId(long approveMemberId) {
		this.approveMemberId = approveMemberId;
		addFieldValue(MasterTableField.approve_member_id.getKey(), Long.valueOf(approveMemberId));
	}

	public java.util.Date getApproveDate() {
		return this.approveDate;
	}

	public void setApproveDate(java.util.Date approveDate) {
		this.approveDate = approveDate;
		addFieldValue(MasterTableField.approve_date.getKey(), approveDate);
	}

	public int getFinishedFlag() {
		return this.finishedFlag;
	}

	public void setFinishedFlag(int finishedFlag) {
		this.finishedFlag = finishedFlag;
		addFieldValue(MasterTableField.finishedflag.getKey(), Integer.valueOf(finishedFlag));
	}

	public int getSort() {
		return this.sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		addFieldValue("sort", Integer.valueOf(sort));
	}

	public int getRatifyFlag() {
		return this.ratifyFlag;
	}

	public void setRatifyFlag(int ratifyFlag) {
		this.ratifyFlag = ratifyFlag;
		addFieldValue(MasterTableField.ratifyflag.getKey(), Integer.valueOf(ratifyFlag));
	}

	public long getRatifyMemberId() {
		return this.ratifyMemberId;
	}

	public void setRatifyMemberId(long ratifyMemberId) {
		this.ratifyMemberId = ratifyMemberId;
		addFieldValue(MasterTableField.ratify_member_id.getKey(), Long.valueOf(ratifyMemberId));
	}

	public Date getRatifyDate() {
		return this.ratifyDate;
	}

	public void setRatifyDate(Date ratifyDate) {
		this.ratifyDate = ratifyDate;
		addFieldValue(MasterTableField.ratify_date.getKey(), ratifyDate);
	}
	public Map<String, List<FormDataSubBean>> getSubTables() {
		return this.subTables;
	}

	public void setSubTables(Map<String, List<FormDataSubBean>> subTables) {
		this.subTables = subTables;
	}

	/**
	 * Rows are deep-copied through their own clone. The master is rebuilt from this row data and a
	 * cloned table, so its constructor re-reads the system columns from the copied data. The
	 * relation record map is not carried over.
	 */
	public Object clone() throws CloneNotSupportedException {
		Map<String, List<FormDataSubBean>> tempSubTables = new LinkedHashMap<String, List<FormDataSubBean>>();
		Iterator<Entry<String,List<FormDataSubBean>>> it = this.subTables.entrySet().iterator();
		Entry<String,List<FormDataSubBean>> tempEntry = null;
		List<FormDataSubBean> lists = null;
		while(it.hasNext()){
			tempEntry = it.next();
			lists = tempEntry.getValue();
			List<FormDataSubBean> innerLists = new ArrayList<FormDataSubBean>();
			for(FormDataSubBean temp : lists){
				innerLists.add((FormDataSubBean) temp.clone());
			}
			tempSubTables.put(tempEntry.getKey(), innerLists);
		}
		FormDataMasterBean tempBean=new FormDataMasterBean(this.getRowData(),(FormTableBean) this.getFormTable().clone());
		tempBean.setSubTables(tempSubTables);
		return tempBean;
	}
	
	//初始化，明细表.
	public static FormDataMasterBean newInstance(FormBean form, FormAuthViewBean formAuthViewBean) {
		// Builds a master from the master table plus exactly one blank row per detail table. Each
		// row has fillNull set, formmainId set to the master id and sort 1.
		FormDataMasterBean masterBean = null;
		Map subTables = new HashMap();

		masterBean = new FormDataMasterBean(formAuthViewBean, form.getMasterTableBean());

		List<FormTableBean> subTableBean = form.getSubTableBean();
		for (FormTableBean tableBean : subTableBean) {
			List valueList = new ArrayList();
			FormDataSubBean subValue = new FormDataSubBean(formAuthViewBean, tableBean, masterBean,true);
			subValue.setFormmainId(masterBean.getId());
			valueList.add(subValue);
			subTables.put(tableBean.getTableName(), valueList);
			masterBean.refreshSort(valueList);
		}
		masterBean.setSubTables(subTables);
		return masterBean;
	}
	
	/**
	 * 4excelimport
	 * 生成一条主表数据
	 * @param form 表单bean
	 * @param map 主表的值
	 * @param sonMaps map 子表的值 sonMaps=map(明细表名称，list<Map<字段名称,字段值>>)
	 * @return masterBean
	 */
	public static FormDataMasterBean newInstance4ExcelImport(FormBean form, Map<String, Object> map, Map<String, List<Map<String, Object>>> sonMaps) {
		// Mutates the caller's maps: missing master fields get the database default, and each
		// supplied row map gets formmain_id and defaults for its missing fields. Rows go through
		// addSubData, so they are renumbered. A form with tables t1 and t2 and sonMaps {t1:[a,b]}
		// yields t1 rows with sorts 1 and 2, and one t2 row.
		FormDataMasterBean masterBean = null;
		List<FormFieldBean> fieldList = form.getMasterTableBean().getFields();
		for (FormFieldBean f : fieldList) {
			//如果主表map中不包含属性 则新建
			if (!map.containsKey(f.getName())) {
				map.put(f.getName(), f.getDefaultVal4Db(null));
			}
		}	
		//生成一条主表数据
		masterBean = new FormDataMasterBean(map, form.getMasterTableBean());
		//添加子表
		List<FormTableBean> subTableBean = form.getSubTableBean();
		//一个子表类型对应多个子表数据
		for (FormTableBean tableBean : subTableBean) {
			String tableName = tableBean.getTableName();
			
			List<Map<String, Object>> sonList = null;
			if (sonMaps != null) {
				sonList = sonMaps.get(tableName);
			}
			//sonMap=Map<字段名称,字段值>
			if (sonList != null) {
				for (Map<String, Object> submap : sonList) {					
					submap.put(SubTableField.formmain_id.getKey(), masterBean.getId());
					List<FormFieldBean> fList = tableBean.getFields();
					for (FormFieldBean f : fList) {
						if (!submap.containsKey(f.getName())) {
							submap.put(f.getName(), f.getDefaultVal4Db(null));
						}
					}
					FormDataSubBean subValue = new FormDataSubBean(submap, tableBean, masterBean);
					subValue.setFormmainId(masterBean.getId());
					masterBean.addSubData(tableName, subValue);
				}
			} else {
				// A table with no supplied rows still gets one row, holding only formmain_id and
				// without the default filling used above.
				Map<String, Object> submap = new HashMap<String, Object>();
				submap.put(SubTableField.formmain_id.getKey(), masterBean.getId());
				FormDataSubBean subValue = new FormDataSubBean(submap, tableBean, masterBean);
				subValue.setFormmainId(masterBean.getId());
				masterBean.addSubData(tableName, subValue);
			}
		}
		return masterBean;
	}

	/**
	 * 按字段名查找FormFieldBean，先查主表，再查各明细表。
	 * @param fieldName
	 * @return 字段对应的FormFieldBean
	 * @throws BusinessException 找不到字段时抛出
	 */
	public FormFieldBean getFieldBeanByFieldName(String fieldName) throws BusinessException {
		// Detail tables are searched through the tables of their rows, so a detail table with no
		// rows is never searched. The inner break stops at the first matching row and the outer
		// break stops the table scan.
		FormFieldBean field = this.formTable.getFieldBeanByName(fieldName);
		if (field == null) {
			for (Map.Entry<String,List<FormDataSubBean>> entry: this.subTables.entrySet()){
				List<FormDataSubBean> list = entry.getValue();
				for(FormDataSubBean subData : list){
					field = subData.getFormTable().getFieldBeanByName(fieldName);
					if(field != null){
						break;
					}
				}
				if(field != null){
					break;
				}
			}
		}
		if(field == null){
			throw new BusinessException("找不到" + fieldName + "所对应的FormFieldBean。");
		}
		return field;
	}

	public Map<String, FormRelationRecord> getFormRelationRecordMap() {
		return formRelationRecordMap;
	}

	public void setFormRelationRecordMap(Map<String, FormRelationRecord> formRelationRecordMap) {
		// Rekeys the given map in place and keeps it, not a copy. Values are gathered first, so
		// the map can be cleared without iterating it. Each record's source master id is set to
		// this bean's id, and the record is stored as masterId_fieldName_subdataId, so id 5, field
		// field0001 and row 7 give "5_field0001_7". Records that collapse to one key keep the last
		// one; a null map is stored as null.
		if(formRelationRecordMap != null){
			List<FormRelationRecord> records = new ArrayList<FormRelationRecord>();
			
			for(Iterator<String> keyIt = formRelationRecordMap.keySet().iterator(); keyIt.hasNext(); ){
				String s = keyIt.next();
				records.add(formRelationRecordMap.get(s));
			}
			
			formRelationRecordMap.clear();
			for(FormRelationRecord record : records){
				record.setFromMasterDataId(getId());
				formRelationRecordMap.put(record.getFromMasterDataId() + "_" + record.getFieldName() + "_" + record.getFromSubdataId(), record);
			}
		}
		
		this.formRelationRecordMap = formRelationRecordMap;
	}
	public long getModifyMemberId() {
		return modifyMemberId;
	}

	public void setModifyMemberId(long modifyMemberId) {
		this.modifyMemberId = modifyMemberId;
		addFieldValue(MasterTableField.modify_member_id.name(),modifyMemberId);
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
		addFieldValue(MasterTableField.modify_date.name(),modifyDate);
	}
	
	/**
	 * Produces a JSON array. The first element is the master row, with Double values replaced by
	 * element 1 of the field's display value. The second element, present only when detail tables
	 * exist, maps each table name to its list of raw row maps.
	 */
	public String getDataJsonString() throws NumberFormatException, BusinessException {
		List jsonList = new ArrayList();
		Map<String, Object> masterDataMap = new HashMap<String, Object>();
		for(Entry<String, Object> entry : this.getRowData().entrySet()){
			Object val = entry.getValue();
			if(val instanceof Double){
				FormFieldBean field = this.formTable.getFieldBeanByName(entry.getKey());
				val = field.getDisplayValue(val)[1];
			}
			masterDataMap.put(entry.getKey(), val);
		}
		jsonList.add(masterDataMap);
		if(this.getSubTables() != null){
			Map<String, Object> subTableMap = new HashMap<String, Object>();
			for(Entry<String, List<FormDataSubBean>> entry: this.getSubTables().entrySet()){
				List<Map<String, Object>> subDataList = new ArrayList<Map<String, Object>>();
				for(FormDataSubBean bean : entry.getValue()){
					subDataList.add(bean.getRowData());
				}
				
				subTableMap.put(entry.getKey(), subDataList);
			}
			
			jsonList.add(subTableMap);
		}
		String jsonString = JSONUtil.toJSONString(jsonList);
		return jsonString;
	}

	/**
	 * Resets the master id through the parent, then the id of every detail row.
	 */
	@Override
	public void resetId() {
		super.resetId();
		
		for(Iterator<String> it = subTables.keySet().iterator(); it.hasNext();){
			String k = it.next();
			List<FormDataSubBean> beans = subTables.get(k);
			for(FormDataSubBean bean : beans){
				bean.resetId();
			}
		}
	}
	
	/**
	 * 对扩展属性中以sn开头的流水号公式进行计算
	 * @throws BusinessException 
	 */
	public void calcSN() throws BusinessException{
		// Each extra attribute whose key starts with "sn" must hold a String, since its value is
		// cast before being passed to FormulaUtil.replaceSN.
		Map<String, Object> snMap = this.getExtraMap();
		for(Entry<String, Object> sn : snMap.entrySet()){
			if(sn.getKey().startsWith("sn")){
				String snFormula = (String) sn.getValue();
				FormulaUtil.replaceSN(snFormula);				
			}
		}
	}
}
