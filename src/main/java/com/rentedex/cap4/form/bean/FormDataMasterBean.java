/*
 * Holds one master-table form record together with its repeating-table rows, which are kept in
 * subTables as ordered lists under each sub-table's name. The system columns (state, creator,
 * approver, finish and ratify flags, modifier and their dates) exist both as typed fields and as
 * entries in the inherited field-value map, and each setter writes both. The row-editing methods
 * (append, insert at an index, insert after a record, copy, remove) renumber every row through
 * refreshSort. The append and insert paths, but not row copy, also record the new row and its id
 * in thread-context collections so later steps in the same thread can find them. getFormulaMap
 * builds a formula parameter map from the master values, system variables cached per thread, and
 * each sub-table's columns merged into per-column lists. The export methods turn the same data
 * into maps and JSON, while separate fields collect field changes and session attachments until
 * they are cleared.
 */
package com.rentedex.cap4.form.bean;

import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.modules.engin.formula.FormulaEnums;
import com.rentedex.cap4.form.po.CAPFormRelationRecord;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.filemanager.Attachment;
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
    private static final Log            LOGGER                  = CtpLogFactory.getLog(FormDataMasterBean.class);

    private static final long serialVersionUID = -2631096486340727939L;

    /**
     * Cache key used by getFormulaMap when no FormBean is found, so every record without a form
     * shares one slot of the per-thread formula variable cache.
     */
    private static final long DEFAULT_FORM_ID = 111111111111111111L;

    /**
     * Each typed field below copies one system column; its setter also writes the value into the
     * field-value map, so change them only through the setters or the two copies drift apart.
     */
    private int state; //状态

    private long startMemberId; // 创建人ID

    private Date startDate; // 创建日期

    private long approveMemberId; // 审批人ID

    private Date approveDate; // 审批日期

    private int finishedFlag; // 结束标识

    private int sort; // 排序号

    private int ratifyFlag;    //归档标志，是否归档

    private long ratifyMemberId; //归档人

    private Date ratifyDate;  //归档日期

    private long modifyMemberId; //修改人

    private Date modifyDate; //修改日期

    //Map key为tableBean的tableName和List<FormDataSubBean>的tableName相同
    private Map<String, List<FormDataSubBean>> subTables;

    /**
     * For each sub-table, the ids of rows held back from display, in the order they were added;
     * getNextPageNotShowSubLineId hands them out 20 at a time and removes them as it goes.
     */
    private Map<String, List<Long>> hasNotShowSubTables = new HashMap<String, List<Long>>();
    /**
     * A flag string per sub-table, stored and returned exactly as given, with no checks here.
     */
    private Map<String, String> notShowSubTableIsInit = new HashMap<String, String>();

    /**
     * After setFormRelationRecordMap runs, this map is keyed as masterDataId_fieldName_subdataId.
     */
    private Map<String, CAPFormRelationRecord> formRelationRecordMap = null;
    /**
     * Created on first use by addFieldChanges4Calc and reset to null by clearFieldChangesByCalc,
     * so the getter returns null when no relevant change has been recorded.
     */
    private Map<String, Object> innerRelationChanges4Calc = null;
    /**
     * Same lifecycle as innerRelationChanges4Calc: null until a field that needs calculation is
     * recorded, and null again after clearFieldChangesByCalc.
     */
    private Set<String> fieldChanges4Calc = null;

    //表单数据Bean中，临时存放引用的附件
    private Map<String, List<Attachment>> subReferenceToAttachments;

    public FormDataMasterBean(FormTableBean formTable, boolean... fillNull) {
        super(formTable, fillNull);
    }

    /**
     * Runs the superclass init, then normalises the system columns into the typed fields and makes
     * sure subTables exists, so the row methods can put lists into it without a null check.
     */
    protected void init() {
        super.init();
        setConstantFieldValue();
        // A LinkedHashMap keeps sub-tables in insertion order, and that order drives iteration in
        // getAllDataMap, getFormulaMap and the export methods.
        if(subTables == null)
            subTables = new LinkedHashMap<String, List<FormDataSubBean>>();

    }

    public FormDataMasterBean(Map<String, Object> dataMap, FormTableBean formTable, boolean... fillNull) {
        super(dataMap, formTable, fillNull);
    }

    /**
     * 给数据bean的字段初始化值
     */
    @Override
    public void initData(boolean... fillNull) {
        // Re-initialises the master values through the superclass, then every row of every
        // sub-table, with the same fillNull flags.
        super.initData(fillNull);
        if(subTables != null){
            Iterator<String> it = subTables.keySet().iterator();
            while(it.hasNext()){
                String tName = it.next();
                List<FormDataSubBean> subDatas = subTables.get(tName);
                // Loops over a snapshot of the list, so a change to the live list during a row's
                // initData cannot break the loop with a ConcurrentModificationException.
                List<FormDataSubBean> tSubDatas = new ArrayList<FormDataSubBean>(subDatas);
                for(FormDataSubBean subData : tSubDatas){
                    subData.initData(fillNull);
                }
            }
        }

    }
    /**
     * 将主表可修改的字段的值重置
     */
    public void setConstantFieldValue() {
        // One timestamp is taken up front, so a defaulted start date and a defaulted modify date
        // come out equal.
        java.util.Date currentTime = DateUtil.currentTimestamp();
        // Each column falls back when its stored value is null: state, approver, finished and
        // ratify flags, ratifier and sort become 0, the creator becomes the current user, and the
        // start and modify dates become now. Numbers are parsed from their string form, so a
        // non-numeric value throws NumberFormatException. Each setter writes back, so a null state
        // ends up stored as 0.
        this.setState(this.getFieldValue(Enums.MasterTableField.state.getKey()) == null ? 0 : Integer.parseInt(this.getFieldValue(Enums.MasterTableField.state.getKey()).toString()));
        this.setStartMemberId(this.getFieldValue(Enums.MasterTableField.start_member_id.getKey()) == null ? AppContext.currentUserId()
                : Long.parseLong(String.valueOf(this.getFieldValue(Enums.MasterTableField.start_member_id.getKey()))));
        // The stored value is cast directly to Date, so a value of any other type throws
        // ClassCastException.
        this.setStartDate(this.getFieldValue(Enums.MasterTableField.start_date.getKey()) == null ? currentTime : (java.util.Date) this.getFieldValue(Enums.MasterTableField.start_date.getKey()));
        this.setApproveMemberId(this.getFieldValue(Enums.MasterTableField.approve_member_id.getKey()) == null ? 0 : Long.parseLong(String.valueOf(this.getFieldValue(Enums.MasterTableField.approve_member_id.getKey()))));
        // Approve and ratify dates have no default and stay null when unset.
        this.setApproveDate((java.util.Date) (this.getFieldValue(Enums.MasterTableField.approve_date.getKey())));
        this.setFinishedFlag(this.getFieldValue(Enums.MasterTableField.finishedflag.getKey()) == null ? 0 : Integer.parseInt(String.valueOf(this.getFieldValue(Enums.MasterTableField.finishedflag.getKey()).toString())));
        this.setRatifyFlag(this.getFieldValue(Enums.MasterTableField.ratifyflag.getKey()) == null ? 0 : Integer.parseInt(String.valueOf(this.getFieldValue(Enums.MasterTableField.ratifyflag.getKey()).toString())));
        this.setRatifyMemberId(this.getFieldValue(Enums.MasterTableField.ratify_member_id.getKey()) == null ? 0 : Long.parseLong(String.valueOf(this.getFieldValue(Enums.MasterTableField.ratify_member_id.getKey()))));
        this.setRatifyDate((java.util.Date) (this.getFieldValue(Enums.MasterTableField.ratify_date.getKey())));
        this.setSort(this.getFieldValue(Enums.MasterTableField.sort.getKey()) == null ? 0 : Integer.parseInt(String.valueOf(this.getFieldValue(Enums.MasterTableField.sort.getKey()).toString())));
        // With no stored modifier, the current user is used if there is one, otherwise the creator
        // id set a few lines above. setStartMemberId must therefore run before this line.
        this.setModifyMemberId(this.getFieldValue(Enums.MasterTableField.modify_member_id.getKey()) == null
                ? (AppContext.getCurrentUser() == null ? getStartMemberId() : AppContext.currentUserId())
                : Long.parseLong(String.valueOf(this.getFieldValue(Enums.MasterTableField.modify_member_id.getKey()))));
        this.setModifyDate(this.getFieldValue(Enums.MasterTableField.modify_date.getKey()) == null ? currentTime : (java.util.Date) this.getFieldValue(Enums.MasterTableField.modify_date.getKey()));
    }
    /**
     * 重置固定字段值，state状态默认为0
     */
    public void resetConstantFieldValue() {
        // Unlike setConstantFieldValue, this ignores stored values. It makes the current user the
        // creator, approver and modifier, with one shared timestamp, and leaves sort and ratify
        // date as they are.
        java.util.Date currentTime = DateUtil.currentTimestamp();

        this.setState(0);
        this.setStartMemberId(AppContext.currentUserId());
        this.setApproveMemberId(AppContext.currentUserId());

        this.setStartDate(currentTime);
        this.setApproveDate(currentTime);
        this.setFinishedFlag(0);
        this.setRatifyFlag(0);
        this.setRatifyMemberId(0L);

        this.setModifyMemberId(AppContext.currentUserId());
        this.setModifyDate(currentTime);
    }
    /**
     * 增加一行重复表数据(追加到最后一行)
     *
     * @param subTableName
     * @param subData
     */
    public void addSubData(String subTableName, FormDataSubBean subData) {
        // Creates the sub-table's list on first use, then appends the row at the end.
        List<FormDataSubBean> subDataList = subTables.get(subTableName);
        if (subDataList == null) {
            subDataList = new ArrayList<FormDataSubBean>();
            subTables.put(subTableName, subDataList);
        }
        subDataList.add(subData);
        // Renumbers the whole list, so appending to two rows gives the new row sort 3 and the
        // others keep 1 and 2.
        refreshSort(subDataList);
        // The id goes into the thread's set of rows added during this request, and the row itself
        // into the per-table thread cache.
        recordOnceReqAddedLines(subData.getId());
        addSubDataToThreadLocal(subTableName, subData);
    }

    /**
     * Same as the two-argument addSubData, but inserts at a given position.
     */
    public void addSubDataWithIndex(String subTableName, FormDataSubBean subData, int index) {
        List<FormDataSubBean> subDataList = subTables.get(subTableName);
        if (subDataList == null) {
            subDataList = new ArrayList<FormDataSubBean>();
            subTables.put(subTableName, subDataList);
        }
        // An index past the end is clamped to the list size, so index 10 on a 3-row list inserts
        // at position 3, which is an append. A negative index is not clamped, and ArrayList.add
        // throws IndexOutOfBoundsException for it.
        if (index > subDataList.size()) {
            index = subDataList.size();
        }
        subDataList.add(index, subData);
        refreshSort(subDataList);
        recordOnceReqAddedLines(subData.getId());
        addSubDataToThreadLocal(subTableName, subData);
    }

    //计算公式将AddSubData的数据缓存起来
    private void addSubDataToThreadLocal(String subTableName, FormDataSubBean subData) {
        //计算公式将AddSubData的数据缓存起来
        Object o = AppContext.getThreadContext("addSubDataLines");
        // The thread-context map under "addSubDataLines" goes from sub-table name to the rows
        // added so far. It is stored only when first created, and later calls change that same
        // instance in place.
        Map<String, Set<FormDataSubBean>> addSubDataThreadMap = null;
        if (o != null) {
            addSubDataThreadMap = (Map<String, Set<FormDataSubBean>>) o;
        } else {
            addSubDataThreadMap = new HashMap<String, Set<FormDataSubBean>>();
            AppContext.putThreadContext("addSubDataLines", addSubDataThreadMap);
        }
        Set<FormDataSubBean> onSubLineList = null;
        if (null == addSubDataThreadMap.get(subTableName)) {
            // A LinkedHashSet keeps rows in the order they were added and does not keep a row
            // twice.
            onSubLineList = new LinkedHashSet<FormDataSubBean>();
            addSubDataThreadMap.put(subTableName, onSubLineList);
        } else {
            onSubLineList = addSubDataThreadMap.get(subTableName);
        }
        onSubLineList.add(subData);
    }

    /**
     * 将服务器暂时不显示的子表记录存储起来，存储改子表的ID
     * @param subTableName
     * @param subId
     */
    public void addNotShowSubLine(String subTableName,Long subId){
        // Builds a LinkedList per sub-table on first use. Ids are appended without a duplicate
        // check, and the order of adding is the order in which pages are handed out.
        List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
        if(notShowSubTableLineIds == null){
            notShowSubTableLineIds = new LinkedList<Long>();
            hasNotShowSubTables.put(subTableName, notShowSubTableLineIds);
        }
        notShowSubTableLineIds.add(subId);
    }

    /**
     * removeAll drops every occurrence of each given id. An unknown sub-table is ignored.
     */
    public void removeNotShowSubLine(String subTableName, List<Long> ids) {
        List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
        if (null != notShowSubTableLineIds) {
            notShowSubTableLineIds.removeAll(ids);
        }
    }

    /**
     * 获取下一页子表记录ID
     * @param subTableName
     * @return
     */
    public List<Long> getNextPageNotShowSubLineId(String subTableName){
        // Takes up to 20 ids from the front of the stored list and removes them, so repeated calls
        // page through it: 45 ids come back as 20, 20, 5 and then an empty list. An unknown
        // sub-table also gives an empty list, never null.
        List<Long> notShowSubTableLineIds = hasNotShowSubTables.get(subTableName);
        List<Long> result = new LinkedList<Long>();
        if(notShowSubTableLineIds != null){
            // Fewer than 20 remaining means everything is taken. Exactly 20 goes through
            // subList(0, 20), which also takes all of them.
            if(20 > notShowSubTableLineIds.size()){
                result.addAll(notShowSubTableLineIds);
            }else{
                result.addAll(notShowSubTableLineIds.subList(0, 20));
            }
            // Removal is by value, so if an id appears twice, the copy further back in the list is
            // dropped along with the page.
            notShowSubTableLineIds.removeAll(result);
        }
        return result;
    }

    /**
     * 获取不显示的子表的ID，包括需要显示的
     * @param subTableName
     * @return
     */
    public List<Long> getNotShowSubDataIds(String subTableName){
        // Returns the stored list itself, or null for an unknown sub-table, and changes made to it
        // change this bean's paging state.
        return hasNotShowSubTables.get(subTableName);
    }

    public String getNotShowSubTableIsInit(String subTableName){
        return notShowSubTableIsInit.get(subTableName);
    }

    public void setNotShowSubTableIsInit(String subTableName,String isInit){
        notShowSubTableIsInit.put(subTableName, isInit);
    }

    /**
     * 在指定行之后插入一行重复表数据
     * @param subTableName
     * @param subData
     */
    public void addSubData(String subTableName, FormDataSubBean subData, Long recordId) {
        // 重复表数据中需要重新记录父表数据id
        subData.setFormmainId(this.getId());
        // Points the new row at this master's id, then inserts it right after the row whose id
        // equals recordId. If no row matches, or the sub-table had no list yet, the row is
        // appended instead.
        List<FormDataSubBean> subDataList = subTables.get(subTableName);
        boolean added = false;
        if(subDataList != null){
            for(FormDataSubBean tData : subDataList){
                // recordId is unboxed here, so a null recordId throws NullPointerException once
                // the list has at least one row.
                if(tData.getId().longValue() == recordId.longValue()){
                    subDataList.add(subDataList.indexOf(tData) + 1, subData);
                    added = true;
                    // The loop must stop right after inserting, because continuing a for-each over
                    // a list that was just changed throws ConcurrentModificationException.
                    break;
                }
            }
        }else{
            subDataList = new ArrayList<FormDataSubBean>();
            subTables.put(subTableName, subDataList);
        }
        if(!added){
            subDataList.add(subData);
        }
        refreshSort(subDataList);
        recordOnceReqAddedLines(subData.getId());
        addSubDataToThreadLocal(subTableName, subData);
    }

    //记录本次请求新增的重复表行id
    private void recordOnceReqAddedLines(Long recordId) {
        // The thread-context set under "onceAddedSubLineIds" collects the ids of rows added in
        // this thread. It is read back with a cast to HashSet, so anything else stored under that
        // key fails the cast.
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
     * 删除一行重复表数据
     * @param subTableName
     * @param recordId : 重复数据Id
     */
    public FormDataSubBean removeSubData(String subTableName, Long recordId) {
        // Removes the first row whose id equals recordId, takes the id off the hidden-row list,
        // renumbers, and deletes that row's authorization entries. Returns the removed row, or
        // null when nothing matched; the renumbering and cleanup still run in that case.
        LOGGER.info("==============>>>>>>>删除数据，主表数据id："+ getId() + "重复表：" + subTableName + "重复行id:" + recordId);
        FormDataSubBean removedData = null;
        // getSubData returns null for a sub-table with no list, and the loop below then throws
        // NullPointerException.
        List<FormDataSubBean> formDataSubBeans = this.getSubData(subTableName);
        for(FormDataSubBean formDataSubBean : formDataSubBeans){
            if(formDataSubBean.getId().equals(recordId)){
                removedData = formDataSubBean;
                formDataSubBeans.remove(formDataSubBean);
                // Breaking right after removing inside a for-each avoids a
                // ConcurrentModificationException.
                break;
            }
        }
        List<Long> notShowLines = hasNotShowSubTables.get(subTableName);
        if(notShowLines != null){
            // recordId is a Long, so this calls List.remove(Object) and removes the first equal
            // id, not the element at an index.
            notShowLines.remove(recordId);
        }
        refreshSort(formDataSubBeans);
        // After this the detached row carries the extra attribute "removed", while it is no longer
        // in the list.
        if(removedData != null)
            removedData.putExtraAttr("removed", "removed");
        // 删除该行的授权记录
        List<String> recordIds = new ArrayList<String>(1);
        // Authorization entries are matched on the record id in string form.
        recordIds.add(String.valueOf(recordId));
        deleteSubTableFieldAuth(recordIds);
        return removedData;
    }
    /**
     * 复制行
     *
     * @param subTableName
     * @param subData
     */
    public void addSubData4CopyRow(String subTableName, FormDataSubBean subData,Long recordId) {
        // Finds the source row by recordId, prepares the already-built copy field by field, and
        // inserts it directly after the source. If no source row matches, the copy is not added at
        // all. A missing list is created empty and the copy is not added either. Unlike
        // addSubData, nothing is recorded in thread context.
        List<FormDataSubBean> subDataList = subTables.get(subTableName);
        if(subDataList != null){
            List<FormFieldBean> fields = subData.getFormTable().getFields();
            for(FormDataSubBean tData : subDataList){
                if(tData.getId().longValue() == recordId.longValue()){
                	//处理复制行的影响
                	for(FormFieldBean tempField :  fields){
                		if(tempField == null){
                			continue;
                		}
                		if(tempField.getInputType().equals(FormFieldComEnum.EXTEND_DOCUMENT.getKey()) 
                				|| tempField.getInputType().equals(FormFieldComEnum.EXTEND_ATTACHMENT.getKey()) 
                				|| tempField.getInputType().equals(FormFieldComEnum.EXTEND_IMAGE.getKey())){
                			// Document, attachment and image fields are cleared on the copy rather
                			// than carried over from the source.
                			subData.addFieldValue(tempField.getName(), null);
                		}else if(tempField.getInputType().equals(FormFieldComEnum.MAP_MARKED.getKey()) 
                				|| tempField.getInputType().equals(FormFieldComEnum.MAP_PHOTO.getKey()) 
                				|| tempField.getInputType().equals(FormFieldComEnum.MAP_LOCATE.getKey())){
                			// Map-marking, map-photo and map-locate fields get a new long UUID, so
                			// the copy does not share the source row's value.
                			subData.addFieldValue(tempField.getName(), UUIDLong.longUUID());
                		}else{
                			if(tempField.isCustomerCtrl()){
                				// Fields with a customer control are cleared on the copy.
                				subData.addFieldValue(tempField.getName(), null);
                			}else{
                				if(tempField.getInputType().equals(FormFieldComEnum.CHECKBOX.getKey())){
                					// Checkbox fields always take the source row's value, even
                					// when the copy already has one.
                					subData.addFieldValue(tempField.getName(), tData.getFieldValue(tempField.getName()));
                				}else{
                                    // Every other field keeps a value already on the copy and is
                                    // filled from the source only when empty.
                                    if (null == subData.getFieldValue(tempField.getName())) {
                                        subData.addFieldValue(tempField.getName(), tData.getFieldValue(tempField.getName()));
                                    }
                				}
                			}
                		}
                	}
                	// Inserts right after the source row; the break that follows prevents a
                	// ConcurrentModificationException on the loop.
                	subDataList.add(subDataList.indexOf(tData) + 1, subData);
                	break;
                }
            }
        }else{
        	subDataList = new ArrayList<FormDataSubBean>();
            subTables.put(subTableName, subDataList);
        }
        refreshSort(subDataList);
    }

    /**
     * Reads the "apartAuthMap" extra attribute and groups its keys that contain "_" by the segment
     * after the first underscore. It then removes from that same map every key whose segment
     * equals one of the given record ids. For record "100", keys "f1_100" and "f2_100" are removed
     * and "f1_200" stays. Keys without an underscore are never touched.
     */
    private void deleteSubTableFieldAuth(List<String> recordIds){
        Object o = getExtraAttr("apartAuthMap");
        if (o != null) {
            Map<String, List<String>> keys = new HashMap<String, List<String>>();
            Map<String, FormAuthViewFieldBean> apartAuthMap = (Map<String, FormAuthViewFieldBean>) o;
            Iterator<Map.Entry<String, FormAuthViewFieldBean>> iterator = apartAuthMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, FormAuthViewFieldBean> entry = iterator.next();
                String key = entry.getKey();
                if(key.contains("_")){
                    String[] split = key.split("_");
                    String id = split[1];
                    List<String> subKeys = keys.get(id);
                    if(subKeys == null){
                        subKeys = new ArrayList<String>();
                    }
                    subKeys.add(key);
                    keys.put(id, subKeys);
                }
            }
            for(String recordId : recordIds){
                List<String> subAuthKeys = keys.get(recordId);
                if(subAuthKeys != null){
                    for(String subAuthKey : subAuthKeys){
                        apartAuthMap.remove(subAuthKey);
                    }
                }
            }
        }
    }

    /**
     * 重新刷下sort排序，使之按顺序递增
     *
     * @param subDataList
     */
    public void refreshSort(java.util.List<FormDataSubBean> subDataList) {
        // Numbers the rows from 1 in list order and writes that number to the sort column and to
        // every LINE_NUMBER field (matched ignoring case) on each row's own table. Three rows
        // become 1, 2 and 3, whatever they held before.
        for (int i = 0; i < subDataList.size(); i++) {
            int index = i + 1;
            FormDataSubBean subData = subDataList.get(i);
            subData.addFieldValue(Enums.SubTableField.sort.getKey(), index);
            /**行号的设置**/
            FormTableBean formTable = subData.getFormTable();
            java.util.List<FormFieldBean> fields = formTable.getFields();
            for(FormFieldBean field : fields){
                if(field.getInputType() != null && field.getInputType().equalsIgnoreCase(FormFieldComEnum.LINE_NUMBER.getKey())) {
                    //基本字段-行号
                    subData.addFieldValue(field.getName(), index);
                }
            }
        }
    }
    /**
     * 设置重复表数据
     *
     * @param subTableName
     * @param subDataList
     */
    public void setSubData(String subTableName, List<FormDataSubBean> subDataList) {
    	// Delegates with refreshSort set to true, so the rows are renumbered in the order they
    	// were passed in.
    	setSubData(subTableName, subDataList, true);
	}

    /**
     * 设置重复数据
     * @param subTableName
     * @param subDataList
     * @param refreshSort  是否按照传入顺序重新排序
     */
    public void setSubData(String subTableName, List<FormDataSubBean> subDataList, boolean refreshSort) {
        // Before the list is replaced, authorization entries are removed for every row in the old
        // list. The new list is then stored by reference, so later edits through this bean also
        // change the caller's list.
        List<FormDataSubBean> oldSubDataBeans = getSubData(subTableName);

        //删除所有子表的授权记录
        if(oldSubDataBeans != null){
            List<String> recordIds = new ArrayList<String>(oldSubDataBeans.size());
            for (FormDataSubBean formDataSubBean : oldSubDataBeans) {
                recordIds.add(String.valueOf(formDataSubBean.getId()));
            }
            deleteSubTableFieldAuth(recordIds);
        }
        subTables.put(subTableName, subDataList);
        // With refreshSort false, the sort and line-number values already on the new rows are
        // kept.
        if(refreshSort)
            refreshSort(subDataList);
    }

    /**
     * 获取重复表数据
     *
     * @param subTableName
     * @return
     */
    public List<FormDataSubBean> getSubData(String subTableName) {
        // Only a missing subTables map gives a fresh empty list. An unknown sub-table name returns
        // null, so callers must handle both cases.
        if(subTables == null)
            return new ArrayList<FormDataSubBean>();
        return subTables.get(subTableName);
    }

    /**
     * 获取父表、重复表中是同一个名称字段的集合
     *
     * @param fieldName
     * @return
     */
    public List<Object> getDataList(String fieldName) {
        // A name on the master table wins: the result is a one-element list holding the master
        // value. Otherwise the value is collected from every row of every sub-table whose table
        // has that field, in table and then row order. Returns an empty list if no table has the
        // field, and null for a null name.
        if (fieldName == null)
            return null;
        FormFieldBean field = formTable.getFieldBeanByName(fieldName);
        List<Object> fieldValueList = new ArrayList<Object>();
        if (field != null) {
            fieldValueList.add(this.getFieldValue(fieldName));
        } else {
            for (Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()) {
                List<FormDataSubBean> subDatas = subTableEntry.getValue();
                for (FormDataSubBean subData : subDatas) {
                    if (subData.getFormTable().getFieldBeanByName(fieldName) != null) {
                        fieldValueList.add(subData.getFieldValue(fieldName));
                    }
                }
            }
        }
        return fieldValueList;
    }

	public Map<String, Object> getAllDataMap() {
		// Starts from the master row values, then maps each sub-table column name to a list of its
		// values across the rows. Columns with the same name in different sub-tables merge into
		// one list, and a sub-table column named like a master column replaces the master value
		// with that list.
		Map<String, Object> masterDataMap = this.getRowData();
		Map<String, Object> returnMap = new HashMap<String, Object>();
		returnMap.putAll(masterDataMap);
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		List<Object> keyValue = null;
		for (Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()) {
			List<FormDataSubBean> subDatas = subTableEntry.getValue();
			for (FormDataSubBean subData : subDatas) {
				Set<Entry<String, Object>> tempSet = subData.getRowData().entrySet();
				for (Entry<String, Object> subDataValue : tempSet) {
					if (subDataMap.containsKey(subDataValue.getKey())) {
						// Removing and re-putting the key moves it to the end of the
						// LinkedHashMap, but that order is lost once the entries are copied into
						// the HashMap returned.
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

    /**
     *从父表和重复表中获取公式计算的所需要的数据，如果有相同字段数据合并处理
     */
    public Map<String, Object> getFormulaMap(String formulaType) throws BusinessException {

		// Builds the map in layers: the superclass values, this bean, the FormBean looked up by
		// form id, the cached system variables, and then the sub-table column lists. Each later
		// putAll overwrites earlier keys of the same name.
		Map<String, Object> param = super.getFormulaMap(formulaType);
		FormApi4Cap4 formApi4Cap4 = (FormApi4Cap4)AppContext.getBean("formApi4Cap4");

		param.put("formDataBean", this);
		FormBean formBean = null;
		if (getFormTable() != null) {
			formBean = formApi4Cap4.getForm(getFormTable().getFormId());
			param.put("formBean", formBean);
		}

        long key;
        Collection<FormulaEnums.FormulaVar> vars;
        // With no form, every FormulaVar is computed and cached under the shared default key; with
        // a form, only the variables the form references.
        if (formBean == null) {
            key = DEFAULT_FORM_ID;
            vars = Arrays.asList(FormulaEnums.FormulaVar.values());
        } else {
            key = formBean.getId();
            vars = formBean.getReferenceFormulaVar();
        }

        // The per-thread cache for this formulaType maps a form id to a map of variable name to
        // value. On a hit, the stored values are reused without being computed again.
        Map<Long, Map<String, Object>> sysVar4FormBean = (Map<Long, Map<String, Object>>)AppContext.getThreadContext("formulaVarCache_" + formulaType);
        Map<String, Object> formulaVarCache;
        if (null != sysVar4FormBean && sysVar4FormBean.containsKey(key)) {
            formulaVarCache = sysVar4FormBean.get(key);
        } else {
            // The outer map is created here when missing and put into thread context at the end of
            // this branch.
            if (null == sysVar4FormBean) {
                sysVar4FormBean = new HashMap<Long, Map<String, Object>>();
            }
            formulaVarCache = new HashMap<String, Object>();
            sysVar4FormBean.put(key, formulaVarCache);
            for (FormulaEnums.FormulaVar e : vars) {
                Object o = null;
                try {
                    // A variable whose lookup throws is logged and cached as null, so its name is
                    // still present for the formulas.
                    o = e.getFormFieldBean().getFormulaValue(e.getValue(), formulaType);
                } catch (Exception e1) {
                    LOGGER.error("获取系统变量报错", e1);
                }
                formulaVarCache.put(e.getFormFieldBean().getName(), o);
            }
            //主表的修改日期不是固定值
            formulaVarCache.put(FormulaEnums.SystemDataField.modify_date.getKey(), FormulaEnums.SystemDataField.modify_date.getFormFieldBean().getFormulaValue(getModifyDate(), formulaType));
            AppContext.putThreadContext("formulaVarCache_" + formulaType, sysVar4FormBean);
        }

        param.putAll(formulaVarCache);

        List<Object> keyValue = null;
        Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
        try {
            // Sub-table columns are added only when the form is known. If one sub-table throws,
            // the exception is logged, tables already merged are kept, and the rest are skipped.
            if (null != subTables && formBean != null) {
                for (Entry<String, List<FormDataSubBean>> subTableEntry : subTables.entrySet()) {
                    List<FormDataSubBean> subDatas = subTableEntry.getValue();
                    subDataMap.putAll(getFormulaMap(formBean, subTableEntry.getKey(), subDatas, formulaType));
                }
            }
        } catch (Exception e1) {
            LOGGER.error(e1.getMessage(), e1);
        }
        param.putAll(subDataMap);
        return param;
	}

	public Map<String, Object> getFormulaMap(FormBean form, String tableName, List<FormDataSubBean> subDatas, String formulaType) throws BusinessException {
        // With no rows, every column of the sub-table maps to a plain null so the names still
        // exist. Otherwise each column maps to a list of per-row values: two rows with price 5 and
        // 7 give "price" → [5, 7].
        FormTableBean subTable = form.getTableByTableName(tableName);

		List<Object> keyValue = null;
		Map<String, Object> subDataMap = new LinkedHashMap<String, Object>();
		if(Strings.isEmpty(subDatas)){
            List<FormFieldBean> fieldList = subTable.getFields();
            for(FormFieldBean field : fieldList) {
                subDataMap.put(field.getName(), null);
            }
        }else{
            for (FormDataSubBean subData : subDatas) {
                // Each row supplies its own formula map, and its keys decide which columns appear
                // here.
                Map<String, Object> temp = subData.getFormulaMap(formulaType);
                Set<Entry<String, Object>> tempSet = temp.entrySet();
                for (Entry<String, Object> subDataValue : tempSet) {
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

		return subDataMap;
	}
	/**
	 * Returns a copy of the matching row's data, or an empty map when no row matches.
	 */
	public Map<String, Object> getSubDataMapById(String tableName, Long recordId) {
		Map<String, Object> map = new HashMap<String, Object>();
		FormDataSubBean subData = this.getFormDataSubBeanById(tableName, recordId);
		if(subData != null) {
			map.putAll(subData.getRowData());
		}
		return map;
	}
	/**
	 * Compares ids as long values and skips null rows and null ids. Returns null for a null
	 * recordId, an unknown or empty sub-table, or no match.
	 */
	public FormDataSubBean getFormDataSubBeanById(String tableName, Long recordId) {
		List<FormDataSubBean> subLines = subTables.get(tableName);
		if(subLines != null && subLines.size() > 0 && recordId != null){
			for(FormDataSubBean subData : subLines){
				if(subData != null && subData.getId() != null && subData.getId().longValue() == recordId.longValue()) {
					return subData;
				}
			}
		}
		return null;
	}

	/**
	 * Returns one entry per requested id, in the same order, with null for ids that match no row,
	 * so the result is always the same size as ids.
	 */
	public List<FormDataSubBean> getFormDataSubBeansByIdList(String tableName, List<Long> ids) {
		List<FormDataSubBean> result = new LinkedList<FormDataSubBean>();
		for (Long id : ids) {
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
	 * Like every setter below, writes the typed field and the field-value map together; this one
	 * and setSort use literal column names.
	 */
	public void setState(int state) {
		this.state = state;
		this.addFieldValue("state", state);
	}

	public long getStartMemberId() {
		return startMemberId;
	}

	public void setStartMemberId(long startMemberId) {
		this.startMemberId = startMemberId;
		this.addFieldValue(Enums.MasterTableField.start_member_id.getKey(), startMemberId);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		this.addFieldValue(Enums.MasterTableField.start_date.getKey(), startDate);
	}

	public long getApproveMemberId() {
		return approveMemberId;
	}

	public void setApproveMemberId(long approveMemberId) {
		this.approveMemberId = approveMemberId;
		this.addFieldValue(Enums.MasterTableField.approve_member_id.getKey(), approveMemberId);
	}

	public Date getApproveDate() {
		return approveDate;
	}

	public void setApproveDate(Date approveDate) {
		this.approveDate = approveDate;
		this.addFieldValue(Enums.MasterTableField.approve_date.getKey(), approveDate);
	}

	public int getFinishedFlag() {
		return finishedFlag;
	}

	public void setFinishedFlag(int finishedFlag) {
		this.finishedFlag = finishedFlag;
		this.addFieldValue(Enums.MasterTableField.finishedflag.getKey(), finishedFlag);
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
		this.addFieldValue("sort", sort);
	}

	public int getRatifyFlag() {
		return ratifyFlag;
	}

	public void setRatifyFlag(int ratifyFlag) {
		this.ratifyFlag = ratifyFlag;
		this.addFieldValue(Enums.MasterTableField.ratifyflag.getKey(), ratifyFlag);
	}

	public long getRatifyMemberId() {
		return ratifyMemberId;
	}

	public void setRatifyMemberId(long ratifyMemberId) {
		this.ratifyMemberId = ratifyMemberId;
		this.addFieldValue(Enums.MasterTableField.ratify_member_id.getKey(), ratifyMemberId);
	}

	public Date getRatifyDate() {
		return ratifyDate;
	}

	public void setRatifyDate(Date ratifyDate) {
		this.ratifyDate = ratifyDate;
		this.addFieldValue(Enums.MasterTableField.ratify_date.getKey(), ratifyDate);
	}

    public Map<String, List<FormDataSubBean>> getSubTables() {
		return subTables;
	}

	public void setSubTables(Map<String, List<FormDataSubBean>> subTables) {
		this.subTables = subTables;
	}

	/**
	 * Clones every row into new lists in the same sub-table order, and builds the master copy from
	 * the row data with a cloned FormTableBean. Hidden-row lists, relation records, change sets
	 * and session attachments are not set on the copy here.
	 */
	public Object clone() throws CloneNotSupportedException{
		/*pmap,sub map,subdata,masterbean*/
		Map<String, List<FormDataSubBean>> tempSubTables = new LinkedHashMap<String, List<FormDataSubBean>>();
		Iterator<Entry<String, List<FormDataSubBean>>> it =  subTables.entrySet().iterator();
		Entry<String, List<FormDataSubBean>> tempEntry = null;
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
		FormDataMasterBean tempBean = new FormDataMasterBean(this.getRowData(), (FormTableBean)this.getFormTable().clone());
		tempBean.setSubTables(tempSubTables);
		return tempBean;
	}
	/**
	 * 创建一个新的FormDataMasterBean对象,并将它的初始值给空。（例如在流程中第一个节点加载表单信息时候）
	 * @param form
	 * @return
	 */
    public static FormDataMasterBean newInstance(final FormBean form) {
		// Creates an empty master with fillNull and gives each sub-table exactly one empty row,
		// linked to the master id and numbered 1. The rows are added directly, so nothing goes
		// into thread context, and the HashMap set here replaces the ordered map, so sub-table
		// order is not kept.
		FormDataMasterBean masterBean = null;
		Map<String, List<FormDataSubBean>> subTables = new HashMap<String, List<FormDataSubBean>>();
		masterBean = new FormDataMasterBean(form.getMasterTableBean(), true);
		List<FormTableBean> subTableBean = form.getSubTableBean();
		for (FormTableBean tableBean : subTableBean) {
			List<FormDataSubBean> valueList = new ArrayList<FormDataSubBean>();
			FormDataSubBean subValue = new FormDataSubBean(tableBean, masterBean, true);
			subValue.setFormmainId(masterBean.getId());
			valueList.add(subValue);
			subTables.put(tableBean.getTableName(), valueList);
			masterBean.refreshSort(valueList);
		}
		masterBean.setSubTables(subTables);
		return masterBean;
	}

    public static FormDataMasterBean newInstance4ExcelImport(final FormBean form, Map<String, Object> map, Map<String,List<Map<String, Object>>> sonMaps) {
        // Builds the master from the imported map. Each sub-table gets one row per map in sonMaps,
        // or a single empty row when sonMaps is null or has no entry for that table; an empty list
        // gives no rows. Rows go through addSubData, so they are renumbered and recorded in thread
        // context.
        FormDataMasterBean masterBean = new FormDataMasterBean(map, form.getMasterTableBean(), true);
        List<FormTableBean> subTableBean = form.getSubTableBean();
        for (FormTableBean tableBean : subTableBean) {
            String	tableName = tableBean.getTableName();	
            List<Map<String,Object>> sonList = sonMaps == null ? null : sonMaps.get(tableName);	
            if(sonList != null) {
            	for(Map<String,Object> submap : sonList) {
            		masterBean.addSubData(tableName, new FormDataSubBean(submap, tableBean, masterBean, true));
            	}
            }else {
            	masterBean.addSubData(tableName, new FormDataSubBean(new HashMap<String,Object>(), tableBean, masterBean, true));
            }
        }
        return masterBean;
    }

	/**
	 * 根据字段名称获取该字段的FormFieldBean对象
	 * @param fieldName
	 * @return
	 * @throws BusinessException
	 */
    public FormFieldBean getFieldBeanByFieldName(String fieldName)
			throws BusinessException {
		// Searches the master table first, then each sub-table through the table of its first row,
		// so a sub-table with no rows is never searched. Throws BusinessException if the field is
		// not found anywhere.
		FormFieldBean field = formTable.getFieldBeanByName(fieldName);
		if(field == null){
			Iterator iterator = subTables.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, List<FormDataSubBean>> entry = (Entry<String, List<FormDataSubBean>>)iterator.next();
				List<FormDataSubBean> list = entry.getValue();
				if(list != null && list.size() > 0){
					FormDataSubBean subData = list.get(0);
					field = subData.getFormTable().getFieldBeanByName(fieldName);
					if(field != null){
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

	public Map<String, CAPFormRelationRecord> getFormRelationRecordMap() {
		return formRelationRecordMap;
	}

	public void setFormRelationRecordMap(Map<String, CAPFormRelationRecord> formRelationRecordMap) {
		// Points every record at this bean's id and form id, then re-keys it in the same map
		// instance as masterDataId_fieldName_subdataId. For master 10, field "f1" and sub-row 7
		// the key is "10_f1_7". Records that produce the same key collapse into one, and the last
		// one iterated wins.
		if(formRelationRecordMap != null){
			//首先将结果集合遍历重新遍历下,保证映射关系fromMasterDataId_fieldName_fromSubdataId
			List<CAPFormRelationRecord> records = new ArrayList<CAPFormRelationRecord>();
			Iterator<String> keyIt = formRelationRecordMap.keySet().iterator();
			while(keyIt.hasNext()){
				String s = keyIt.next();
				records.add(formRelationRecordMap.get(s));
			}
			formRelationRecordMap.clear();
			for(CAPFormRelationRecord record : records){
				//fromMasterDataId等于当前数据的id
				//关联的fromFormId = formTable.formId
				record.setFromMasterDataId(this.getId());
				record.setFromFormId(this.getFormTable().getFormId());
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
		this.addFieldValue(Enums.MasterTableField.modify_member_id.name(), modifyMemberId);
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
		this.addFieldValue(Enums.MasterTableField.modify_date.name(), modifyDate);
	}

    private Object getEntryValue4Export(Map.Entry<String, Object> entry) throws BusinessException {
        return getEntryValue4Export(entry, this.formTable);
    }

    /**
     * Only Double values are converted, into element 1 of the field's display value array; every
     * other value passes through unchanged.
     */
    private Object getEntryValue4Export(Map.Entry<String, Object> entry, FormTableBean table) throws BusinessException {
        Object val = entry.getValue();
        if (val instanceof Double) {
        	FormFieldBean field = table.getFieldBeanByName(entry.getKey());
        	val = field.getDisplayValue(val)[1];
        }
        return val;
    }

    /**
     * Adds to the table data map an "attachments" list built from all session attachments, and a
     * "relationRecords" list from the extra map. Null fileUrl, genesisId and description become
     * "". Each key is left out when its list is empty.
     */
    public String getAllDataJSONString() throws BusinessException {
        Map<String, Object> dataMap = getTableDataMap();
        List<Attachment> attachments = getSessionAttachments(null);
        if (Strings.isNotEmpty(attachments)) {
            List<Map<String, String>> attachmentMapList = new ArrayList<Map<String, String>>();
            for (Attachment attachment : attachments) {
                Map<String, String> attachmentInfo = new HashMap<String, String>();
                attachmentInfo.put("id", String.valueOf(attachment.getId()));
                attachmentInfo.put("fileUrl", attachment.getFileUrl() == null ? "" : String.valueOf(attachment.getFileUrl()));
                attachmentInfo.put("size", String.valueOf(attachment.getSize()));
                // Creation dates are formatted as yyyy-MM-dd HH:mm:ss.
                attachmentInfo.put("createdate", DateUtil.format(attachment.getCreatedate(), "yyyy-MM-dd HH:mm:ss"));
                attachmentInfo.put("filename", String.valueOf(attachment.getFilename()));
                attachmentInfo.put("mimeType", attachment.getMimeType());
                attachmentInfo.put("reference", String.valueOf(attachment.getReference()));
                attachmentInfo.put("sort", String.valueOf(attachment.getSort()));
                attachmentInfo.put("subReference", String.valueOf(attachment.getSubReference()));
                attachmentInfo.put("genesisId", attachment.getGenesisId() == null ? "" : String.valueOf(attachment.getGenesisId()));
                attachmentInfo.put("description", attachment.getDescription() == null ? "" : String.valueOf(attachment.getDescription()));
                attachmentInfo.put("type", String.valueOf(attachment.getType()));
                attachmentInfo.put("category", String.valueOf(attachment.getCategory()));
                attachmentMapList.add(attachmentInfo);
            }

            dataMap.put("attachments", attachmentMapList);
        }
        List<CAPFormRelationRecord> relationRecords = (List<CAPFormRelationRecord>) getExtraMap().get("relationRecords");
        if (Strings.isNotEmpty(relationRecords)) {
            List<Map<String, String>> relationMapList = new ArrayList<Map<String, String>>();
            for (CAPFormRelationRecord relationRecord : relationRecords) {
                relationMapList.add(relationRecord.exportAllToMap());
            }
            dataMap.put("relationRecords", relationMapList);
        }
        return JSONUtil.toJSONString(dataMap);
    }

    public String getTableDataJSONString() throws BusinessException {
    	return JSONUtil.toJSONString(getTableDataMap());
    }
    
    /**
     * 导出专用
     * @return
     * @throws BusinessException
     */
    public Map<String, Object> getTableDataMap() throws BusinessException {
        // Puts the master row under the master table name, each sub-table's rows as a list of maps
        // under its own name, and the form id as a string under "formId". Double values are
        // converted by getEntryValue4Export for both the master and the rows.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        Map<String, Object> masterDataMap = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : this.getRowData().entrySet()) {
            masterDataMap.put(entry.getKey(), getEntryValue4Export(entry));
        }
        dataMap.put(formTable.getTableName(), masterDataMap);
        if(this.getSubTables() != null) {
        	for (Map.Entry<String, List<FormDataSubBean>> tableEntry : this.getSubTables().entrySet()) {
        		List<Map<String, Object>> subDataList = new ArrayList<Map<String, Object>>();
        		for(FormDataSubBean bean : tableEntry.getValue()) {
        			Map<String, Object> subRowMap = new HashMap<String, Object>();
        			for (Map.Entry<String, Object> subEntry : bean.getRowData().entrySet()) {
        				subRowMap.put((subEntry.getKey()), getEntryValue4Export(subEntry, bean.getFormTable()));
        			}
        			subDataList.add(subRowMap);
        		}
        		dataMap.put(tableEntry.getKey(), subDataList);
        	}
        }
        dataMap.put("formId", String.valueOf(formTable.getFormId()));
        return dataMap;
        
    	
    }

    //主表和从表的数据分开的数据格式
    public String getDataJsonString() throws NumberFormatException, BusinessException{
    	// Produces a two-element JSON array: the master map, then a map from sub-table name to its
    	// raw row maps. Only the master values get the Double conversion. The second element is
    	// left out when subTables is null.
    	List<Object> jsonList = new ArrayList<Object>();
    	Map<String,Object> masterDataMap = new HashMap<String,Object>();
    	for (Map.Entry<String, Object> entry : this.getRowData().entrySet()) {
            masterDataMap.put(entry.getKey(), getEntryValue4Export(entry));
        }
    	jsonList.add(masterDataMap);
    	if(this.getSubTables() != null){
    		Map<String,Object> subTableMap = new HashMap<String,Object>();
    		for(Entry<String,List<FormDataSubBean>> entry : this.getSubTables().entrySet()){
    			List<Map<String,Object>> subDataList = new ArrayList<Map<String,Object>>();
    			for(FormDataSubBean bean : entry.getValue()){
    				subDataList.add(bean.getRowData());
    			}
    			subTableMap.put(entry.getKey(), subDataList);
    		}
    		jsonList.add(subTableMap);
    	}
    	return JSONUtil.toJSONString(jsonList);
    }
	/**
	 * Sets the new master id and points every row's formmainId at it, giving each row a new id
	 * when resetSubId is true. The old-to-new row id map is left under "oldNewSubDataIdMap" in the
	 * extra map; with resetSubId false, each id maps to itself.
	 */
	public void resetId(Long id,boolean resetSubId){
		this.setId(id);
		Map<Long,Long> oldNewSubDataIdMap=new HashMap<Long, Long>();
		Iterator<String> it = subTables.keySet().iterator();
		while(it.hasNext()){
			String k = it.next();
			List<FormDataSubBean> beans = subTables.get(k);
			for(FormDataSubBean bean : beans){
				Long oldSubDataId=bean.getId();
				if(resetSubId)
					bean.resetId();
				bean.setFormmainId(this.getId());
				Long newSubDataId=bean.getId();
				oldNewSubDataIdMap.put(oldSubDataId, newSubDataId);
			}
		}
		this.getExtraMap().put("oldNewSubDataIdMap", oldNewSubDataIdMap);
	}
	@Override
	public void resetId(){
		// Uses a fresh long UUID for the master and always gives the rows new ids.
		resetId(UUIDLong.longUUID(),true);
	}
	/**
	 * 校验当前数据是否准确
	 * @param formBean
	 */
	public void checkData(FormBean formBean) {
		// Checks the master against the master table, then the rows of every table in the form's
		// table list that has rows here.
		checkData(formBean.getMasterTableBean());
		List<FormTableBean> tables = formBean.getTableList();
		for(FormTableBean formTableBean : tables) {
			List<FormDataSubBean> subBeans = getSubData(formTableBean.getTableName());
			if(Strings.isNotEmpty(subBeans)) {
				for(FormDataSubBean formDataSubBean : subBeans) {
					formDataSubBean.checkData(formTableBean);
				}
			}
		}
	}



	public void removeNoAuthFieldVal(FormBean form, FormAuthViewBean formAuthViewBean) {
		// Does nothing when no view is given; otherwise strips unauthorised values from the master
		// and then from every row.
		if(null != formAuthViewBean){
			super.removeNoAuthFieldVal(form,formAuthViewBean);
			for(Map.Entry<String,List<FormDataSubBean>> m : subTables.entrySet()){
				List<FormDataSubBean> subDatas = m.getValue();
				for(FormDataSubBean subData : subDatas){
					subData.removeNoAuthFieldVal(form,formAuthViewBean);
				}
			}
		}
	}

	public void refreshFormTable(FormBean formBean){
		// Passes the form on to the superclass and to every row of every sub-table.
		super.refreshFormTable(formBean);
		for(Map.Entry<String,List<FormDataSubBean>> entry : subTables.entrySet()){
			List<FormDataSubBean> dataSubBeanList = entry.getValue();
			for(FormDataSubBean subBean : dataSubBeanList){
				subBean.refreshFormTable(formBean);
			}
		}
	}
	//添加了计算公式的字段变化的集合，处理回填
	public void addFieldChanges4Calc(FormFieldBean formFieldBean, Object value, FormDataSubBean formDataSubBean) {
		// Records the change without comparing it to the current value.
		addFieldChanges4Calc(formFieldBean, value, formDataSubBean, false);
	}

	//添加了计算公式的字段变化的集合，处理回填
	public void addFieldChanges4Calc(FormFieldBean formFieldBean, Object value, FormDataSubBean formDataSubBean, boolean checkValueChange) {
		// The key comes from the row's generageFillbackKey when a row is given, otherwise from the
		// master's. Inner-relation fields and enum fields with a parent record key → value. Fields
		// that need calculation record the key in a set, when checkValueChange is set only if the
		// value really differs.
		String key = formDataSubBean == null ? generageFillbackKey(formFieldBean.getName()) : formDataSubBean.generageFillbackKey(formFieldBean.getName());
		if (formFieldBean.isInInnerRelation() || (formFieldBean.isEnumField() && Strings.isNotBlank(formFieldBean.getEnumParent()))) {
			if (innerRelationChanges4Calc == null) {
				innerRelationChanges4Calc = new HashMap<String, Object>();
			}
			innerRelationChanges4Calc.put(key, value);
		}
		if (formFieldBean.needCalculation()) {
			if (fieldChanges4Calc == null) {
				fieldChanges4Calc = new HashSet<String>();
			}
			if (checkValueChange) {
				// The old value is read from the bean itself, so this must be called before the
				// new value is stored there; otherwise the two always compare equal.
				Object oldFieldValue = formDataSubBean == null ? this.getFieldValue(formFieldBean.getName()) : formDataSubBean.getFieldValue(formFieldBean.getName());
				boolean isChange;
				// A null old value counts as a change only when the new value is non-null.
				// Otherwise equals decides, so old Integer 5 against new Integer 5 is no change,
				// while "5" against 5 is one.
				if (oldFieldValue == null) {
					isChange = value != null;
				} else {
					isChange = !oldFieldValue.equals(value);
				}
				if (isChange) {
					fieldChanges4Calc.add(key);
				}
			} else {
				fieldChanges4Calc.add(key);
			}
		}
	}

	//清空字段变化记录
	public void clearFieldChangesByCalc(){
		// Both getters return null after this, until the next recorded change.
		this.innerRelationChanges4Calc = null;
		this.fieldChanges4Calc = null;
    }

	/**
	 * A null subReference merges every stored list into a new list. A non-null one returns that
	 * stored list or null. The result is null when nothing has been put yet.
	 */
	public List<Attachment> getSessionAttachments(String subReference) {
		List<Attachment> attachments = null;
		if (subReferenceToAttachments != null) {
			if (subReference != null) {
				attachments = subReferenceToAttachments.get(subReference);
			} else {
				Iterator<String> iterator = subReferenceToAttachments.keySet().iterator();
				attachments = new ArrayList<Attachment>();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (subReferenceToAttachments.get(key) != null) {
						attachments.addAll(subReferenceToAttachments.get(key));
					}
				}
			}
		}
		return attachments;
	}

	/**
	 * A null list removes the entry for subReference instead of storing null. The HashMap also
	 * accepts a null subReference as a key.
	 */
	public void putSessionAttachments(String subReference, List<Attachment> attachments) {
		if (subReferenceToAttachments == null) {
			subReferenceToAttachments = new HashMap<String, List<Attachment>>();
		}
		if (attachments == null) {
			subReferenceToAttachments.remove(subReference);
		} else {
			subReferenceToAttachments.put(subReference, attachments);
		}
	}

	public void clearSessionAttachments() {
		// Drops the whole map, so getSessionAttachments returns null until something is put again.
		subReferenceToAttachments = null;
	}

	public Map<String, Object> getInnerRelationChanges4Calc() {
		return innerRelationChanges4Calc;
	}

	public Set<String> getFieldChanges4Calc() {
		return fieldChanges4Calc;
	}
}
