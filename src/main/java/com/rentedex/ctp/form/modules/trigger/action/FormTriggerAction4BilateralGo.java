/*
 * Carries one source form record into a target form template, updating target records that the
 * same sender already produced and inserting new ones where needed. execute checks the target
 * form, template and senders, then calls doTriggerBilateralGo once per sender and per source sub
 * table. That method fills one TriggerActionFillDataResultVo with the mapped values;
 * transUpdateData applies them to existing targets, and transInsertData builds and saves new
 * master records from what is left. The result VO is the state the steps share: master values,
 * pending sub-to-main entries, sub-to-sub rows and relation id maps. Update must run before
 * insert, because each update removes the sub-to-main entries it has consumed, so they are not
 * inserted again.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 双向去
 *
 */
public class FormTriggerAction4BilateralGo extends FormTriggerAction4Linkage {
    /**
     * Shared logger for the update and insert progress messages and for the skip warnings.
     */
    private static final Log LOGGER = LogFactory.getLog(FormTriggerAction4BilateralGo.class);

	/**
	 * Identifies this action by the BILATERAL_GO trigger type key.
	 */
	@Override
	public String getId() {
		return Enums.TriggerType.BILATERAL_GO.getKey();
	}

	/**
	 * Data written by this action is logged under the bilateral linkage operation type.
	 */
	@Override
    protected final Enums.FormLogOperateType getOperateType() {
    	return Enums.FormLogOperateType.LINKAGE_BILATERAL;
    }
	
	/**
	 * Any exception raised for one sender is caught inside the loop and reported, so the remaining
	 * senders are still processed.
	 */
	@Override
    public final void execute(TriggerActionContext context) throws BusinessException {
    	
    	// The loop guard applies when the call comes from another trigger whose formTriggerId
    	// equals this trigger's id. In that case the paired return action has just run, so this
    	// run is skipped rather than sending the data straight back.
    	if(context.getParam().containsKey("TRIGGER_PARAM_SOURCE_TRIGGER_ID")) {
    		Long sourceTriggerId = Long.valueOf(context.getParam().get("TRIGGER_PARAM_SOURCE_TRIGGER_ID").toString());
        	FormTriggerBean sourceBean = cacheManager.getTrigger(sourceTriggerId);
        	if(sourceBean != null && context.getTriggerBean().getId().equals(sourceBean.getFormTriggerId())) {
        		LOGGER.warn("刚执行完双向回，此双向去先不执行了！");
        		return;
        	}
    	}

    	FormTriggerActionBean actionBean = context.getActionBean();
    	// The target form id is stored as a string parameter; a non-numeric value makes parseLong
    	// throw before any error message is sent.
    	String formId = (String)actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
    	FormBean toFormBean = cacheManager.getForm(Long.parseLong(formId));
    	if(toFormBean == null || !cacheManager.isEnabled(toFormBean)) {
    		sendErrorMsg("目标表不存在或者已被删除被停用" + formId, false, false, context, toFormBean, null);
    		return;
    	}
    	
    	Long templateId = Long.parseLong((String)actionBean.getParam(FormTriggerBean.ParamType.TemplateId.getKey()));
    	FormBindAuthBean bindAuthBean = toFormBean.getBind().getFormBindAuthBean(templateId.toString());
    	String templateName = toFormBean.getFormName();
    	if(bindAuthBean == null) {
    		sendErrorMsg("模板不存在，或者模板已经删除", false, false, context, toFormBean, templateName);
    		return;
    	}
    	//计算发起人
    	Map<Long, Map<String, List<FormDataSubBean>>> senderMap = FormTriggerUtil.getTriggerSenderList(context);
    	// An empty sender map stops the whole action, not just one sender.
    	if(senderMap.isEmpty()) {//发起人为空，整个动作不执行
    		sendErrorMsg("发起人为空，不执行！", false, false, context, toFormBean, null);
    		return;
    	}
    	// Records are grouped by creator, so each sender only updates target data recorded under
    	// their own id. A sender with no group gets null records.
    	Map<Long, List<FormTriggerRecord>> recordMap = splitRecordByCreator(context.getRecord4History());
    	//按发起人分别执行
    	for(Map.Entry<Long, Map<String, List<FormDataSubBean>>> entry : senderMap.entrySet()) {
    		// Keys of null, 0 or -1 mean no real sender and are skipped without an error message.
    		if(entry.getKey() == null || 0l == entry.getKey() || entry.getKey() == -1l) {
    			//发起人不存在，跳过不执行了
    			continue;
    		}
    		List<FormTriggerRecord> records = recordMap.get(entry.getKey());
    		Map<String, List<FormDataSubBean>> subMap = entry.getValue();
    		try {
    			// A null sub map means the senders were not tied to sub rows, so there is a single
    			// call with no sub table. Otherwise there is one call per sub table name with that
    			// table's rows.
    			if(subMap == null) {
    	    		doTriggerBilateralGo(context, toFormBean, entry.getKey(), records, null, null);
    		    	continue;
    	    	}
    			for(Map.Entry<String, List<FormDataSubBean> > et : subMap.entrySet()) {
    				doTriggerBilateralGo(context, toFormBean, entry.getKey(), records, et.getKey(), et.getValue());
    			}
    		} catch(Exception e) {
    			sendErrorMsg(e, context, false, toFormBean, templateName);
    		}
    	}
    	
    }
    
    /**
     * Builds a map from creator id to that creator's history records; an empty or null input gives
     * an empty map.
     */
    private Map<Long, List<FormTriggerRecord>> splitRecordByCreator(List<FormTriggerRecord> records){
    	Map<Long, List<FormTriggerRecord>> result = new HashMap<Long, List<FormTriggerRecord>>();
    	if(Strings.isNotEmpty(records)) {
    		for(FormTriggerRecord record : records) {
    			Strings.addToMap(result, record.getCreateId(), record);
    		}
    	}
    	return result;
    }
    
    private void doTriggerBilateralGo(TriggerActionContext context, FormBean toFormBean, Long sender,
    		List<FormTriggerRecord> records, 
    		String subTableName, List<FormDataSubBean> subBeanList) throws CloneNotSupportedException, BusinessException, SQLException {
    	
    	// The template id is parsed again from the action parameter, as it was in execute.
    	Long templateId = Long.parseLong((String)context.getActionBean().getParam(FormTriggerBean.ParamType.TemplateId.getKey()));
    	// The sender must hold add permission on the target unflow template; without it nothing is
    	// updated or inserted for this sender and sub table.
    	FormAuthViewBean authViewBean = FormTriggerUtil.getFormAuth4UnflowTemplate(toFormBean, templateId, 
    			Enums.FormAuthorizationType.add, FormBindAuthBean.AuthName.ADD);
    	if(authViewBean == null) {
    		sendErrorMsg("双向模板没有新建权限", true, false, context, toFormBean, toFormBean.getFormName());
    		return;
    	}
    	
    	// The sender is registered as the acting user before data is filled; the insert later
    	// saves with AppContext.currentUserId().
    	FormTriggerUtil.addCurrentUser4TriggerAction(sender);
    	TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();
    	// Fills resultVo with the mapped master values and the pending sub-to-main, sub-to-sub and
    	// relation entries used by both the update and the insert.
    	FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo, subBeanList, subTableName, true);  
    	try {
    		//更新数据
        	if(Strings.isNotEmpty(records)) {
        		// Despite its name, this is true when there were no pending sub-to-main entries
        		// before the update.
        		boolean hasSub2MainCopyBefore = resultVo.getSub2Main().isEmpty();
        		transUpdateData(context, toFormBean, records, resultVo);
        		boolean hasSub2MainCopyAfter = resultVo.getSub2Main().isEmpty();
        		// With no pending sub-to-main rows, a normal run stops after updating. A
        		// regeneration run stops only if some recorded target still exists, and otherwise
        		// falls through to insert. With pending rows, it inserts only what the update did
        		// not consume. For example, 2 pending before and 0 after means stop; 2 before and
        		// 1 after means one new master record.
        		if(hasSub2MainCopyBefore) {
        			//重新生成时，已有目标数据则不再新增，目标数据都不存在时重新插入
        			if(context.getActionBean().isRegeneration()) {
	        			for(FormTriggerRecord record : records) {
							TriggerActionRecordVo recordVo = getRecordVo(context.getMasterBean(), record);
							FormDataMasterBean masterBean = getTargetMasterBean(context, recordVo, toFormBean, toFormBean.getFormName());
							if(masterBean != null) {
								return;
							}
	        			}
        			} else {
	        			return;
	        		}
        		} else {
        			if(hasSub2MainCopyAfter) {//有表格到表单的，但是目标表下面没有表格，不需要插入新数据，直接返回
        				return;
        			}
        			//有表格到表单的，且目标表下面有表格，更新过表单了，需要在表格中插入新数据行
        		}
        	}
    	} catch(Exception e) {
    		// Update failures skip the insert for this sender and sub table.
    		sendErrorMsg(e, context, true, toFormBean, toFormBean.getFormName());
    		return;
    	}
    	
    	//插入数据
    	try {
	    	transInsertData(context, toFormBean, resultVo, authViewBean, templateId, sender, subTableName, subBeanList);
    	} catch(Exception e) {
    		sendErrorMsg(e, context, false, toFormBean, toFormBean.getFormName());
    	}
    }
    
    /**
     * For each history record the steps are: look up the linked target, lock it, merge the values,
     * validate, save the log and continue triggering, then unlock in finally. That unlock also
     * runs on the continue taken after a validation failure. It always returns true.
     */
    private boolean transUpdateData(TriggerActionContext context, FormBean toFormBean, 
    		List<FormTriggerRecord> records, TriggerActionFillDataResultVo resultVo) throws SQLException, 
    				BusinessException, CloneNotSupportedException {

    	LOGGER.info("开始双向分发更新 表单："+context.getFormBean().getId() + context.getFormBean().getFormName() + " 数据："+context.getMasterBean().getId());
    	
    	for(FormTriggerRecord record : records) {
    		//查询数据
    		TriggerActionRecordVo recordVo = getRecordVo(context.getMasterBean(), record);
    		if(recordVo == null) {
    			LOGGER.warn("执行双向分发更新时，没有相应的数据记录支持，停止更新数据！");
    			continue;
    		}
    		// A missing target is skipped on regeneration. Otherwise its pending sub-to-main
    		// entries are dropped, so the deleted data is not created again.
    		FormDataMasterBean masterBean = getTargetMasterBean(context, recordVo, toFormBean, toFormBean.getFormName());
    		if(masterBean == null) {
    			if(context.getActionBean().isRegeneration()) {
    				continue;
    			} else {
    				removeSub2MainRecord(recordVo, resultVo, null, getMasterDataId(recordVo, context));
        			LOGGER.info("执行双向分发更新时，设置了删除数据不重新生成，数据不生成");
        	    	continue;
    			}
    		}
    		//锁定数据
    		checkLock(masterBean);
    		try {
    		
    		// Registers the pairing of source and target so the record VO fetched from resultVo
    		// reflects this target.
    		resultVo.addRecordVo(masterBean, recordVo);
    		//补充数据
    		masterBean.addFieldValue(resultVo.getMasterMap());
    		TriggerActionRecordVo recVo = resultVo.getRecordVo(context.getMasterBean(), masterBean);
    		// Passing masterBean merges the pending sub-to-main values into this target and
    		// removes them from the insert queue.
    		removeSub2MainRecord(recVo, resultVo, masterBean, masterBean.getId());
    		dealSub2SubDataCopy(context, resultVo, recVo, masterBean, null, false);
			FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, masterBean, resultVo, null, false);
			
    		//每行数据生成后执行校验时的数据处理
    		dealOtherInfoBeforeValidate(context, toFormBean, masterBean, null, resultVo, false);
    		
    		//日志
    		String logs = logManager.getLogs(masterBean, MainbodyStatus.STATUS_POST_UPDATE, toFormBean);
    		List<String> changeFieldList = new ArrayList<String>();//用于统计更新数据时会更新了哪些字段。
    		//校验
    		String flag = super.validateData(toFormBean, masterBean, false, changeFieldList);
    		if(Strings.isNotBlank(flag)) {
    			super.sendErrorMsg4Rule(flag, true, true, context, toFormBean, toFormBean.getFormName());
    			continue;
    		}
    		
    		List<FormDataMasterBean > masterBeans = new ArrayList<FormDataMasterBean>();
    		masterBeans.add(masterBean);
    		// Target sub row ids are now known, so relation entries that point at source rows are
    		// rewritten to the target rows.
    		dealSub2SubRealtionIdMap(resultVo, masterBeans);
    		
    		//数据处理
    		dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
    		
    		//记录触发日志
    		saveUpdateLog(record, recordVo, masterBean, context, toFormBean, logs);
    		//继续触发
    		continueTrigger(masterBean, toFormBean, context, changeFieldList);
    		} finally {
    		//解锁
    		unLock(masterBean);
    		}
    	}
    	
    	LOGGER.info("双向分发更新完成 表单："+context.getFormBean().getId() + context.getFormBean().getFormName() + " 数据："+context.getMasterBean().getId());
    	
    	return true;
    	
    }
  
    //如果目标表没有表格，目标表单数据保存完之后，表格数据不生成
    private void removeSub2MainRecord(TriggerActionRecordVo recordVo, TriggerActionFillDataResultVo resultVo, 
    		FormDataMasterBean masterBean, Long dataId) {
    	// A record entry matches when its value text contains dataId. Its pending values are
    	// merged into masterBean when one is given, then removed from resultVo, so transInsertData
    	// will not create them.
    	Map<String, String> sub2Main = recordVo.getSub2MainRecord();
    	Map<String, Map<String, Object>> sub2MainData = resultVo.getSub2Main();
    	
    	for(Map.Entry<String, String> entry : sub2Main.entrySet()) {
    		if(entry.getValue().contains(dataId.toString())) {
    			Map<String, Object> map = sub2MainData.get(entry.getKey());
    			if(map != null && !map.isEmpty()) {
    				if(masterBean != null) {
    					masterBean.addFieldValue(map);
    				}
    				sub2MainData.remove(entry.getKey());
    			}
    		}
    	}
    }
       
    /**
     * If validation fails for any built record, nothing is saved; otherwise each record is
     * processed, saved with the current user and logged, then triggering continues.
     */
    private boolean transInsertData(TriggerActionContext context, FormBean toFormBean, 
    		TriggerActionFillDataResultVo resultVo, FormAuthViewBean authViewBean, 
    		Long templateId, Long sender, String subTableName, List<FormDataSubBean> subBeanList) throws SQLException, BusinessException, 
    		CloneNotSupportedException {
    	
    	LOGGER.info("开始双向分发新增 表单："+context.getFormBean().getId() + context.getFormBean().getFormName() + " 数据："+context.getMasterBean().getId());
    	//master
    	List<FormDataMasterBean> masterBeans = getFormDataMasterBeanList(context, toFormBean, resultVo, 
    			authViewBean, sender, subTableName, subBeanList);
    	//校验
    	String flag = validateData(context, toFormBean, masterBeans);
    	if(Strings.isNotBlank(flag)) {
    		sendErrorMsg4Rule(flag, true, false, context, toFormBean, toFormBean.getFormName());
    		return false;
    	}
    	    	
    	for(FormDataMasterBean masterBean : masterBeans) {
    		//数据处理
    		dealOtherInfoAfterValidate(context, toFormBean, masterBean, masterBean.getId(), resultVo);
    		//保存
    		dataManager.saveDataAndContent(toFormBean, masterBean, AppContext.currentUserId(), templateId, ""); 
    		//日志
    		TriggerActionRecordVo recordVo = resultVo.getRecordVo(context.getMasterBean(), masterBean);
    		// A target that already has a trigger record gets an update log; a fresh one gets a
    		// new-record log keyed by its new id.
    		FormTriggerRecord record = recordVo.findRecord();
    		if(record != null) {
    			saveUpdateLog(record, recordVo, masterBean, context, toFormBean, "");
    		} else {
    			saveNewLog(masterBean.getId(), recordVo, masterBean, context, toFormBean);
    		}    	
    		//继续触发
    		continueTrigger(masterBean, toFormBean, context);
    	}
    	
    	LOGGER.info("双向分发新增完成 表单："+context.getFormBean().getId() + context.getFormBean().getFormName() + " 数据："+context.getMasterBean().getId());
    	
    	return true;
    	
    }

    
    private List<FormDataMasterBean> getFormDataMasterBeanList(TriggerActionContext context, FormBean toFormBean, 
    		TriggerActionFillDataResultVo resultVo, FormAuthViewBean authViewBean, Long sender,
    		String subTableName, List<FormDataSubBean> subBeanList) throws BusinessException {
    	
    	// These defaults are applied to every new record: the sender as starter and modifier, the
    	// current time, and the unaudited state. Mapped master values are added last, so a mapped
    	// value replaces a default with the same key.
    	Map<String, Object> valueMap = new HashMap<String, Object>();
    	valueMap.put(Enums.MasterTableField.start_member_id.getKey(), sender);
    	valueMap.put(Enums.MasterTableField.modify_member_id.getKey(), sender);
    	valueMap.put(Enums.MasterTableField.start_date.getKey(), DateUtil.currentTimestamp());
    	valueMap.put(Enums.MasterTableField.state.getKey(), Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey());
    	valueMap.putAll(resultVo.getMasterMap());
    	
    	List<FormDataMasterBean> masterBeans = new ArrayList<FormDataMasterBean>();
    	
    	// One new master record is built per remaining sub-to-main entry. Here valueMap is copied
    	// over the entry's values, so shared defaults and master values take precedence over that
    	// row's values with the same key.
    	for(Map.Entry<String, Map<String, Object>> entry : resultVo.getSub2Main().entrySet()){
    		Map<String, Object> masterMap = entry.getValue();
    		masterMap.putAll(valueMap);
    		// The isNew thread flag is set only around the constructor and removed right after it.
    		AppContext.putThreadContext("isNew", true);
    		FormDataMasterBean dataMasterBean = new FormDataMasterBean(authViewBean, toFormBean.getMasterTableBean(), 
    				new boolean[] { true });
    		AppContext.removeThreadContext("isNew");
    		dataMasterBean.refreshByAllDefaultValue(authViewBean, true, (List)dataMasterBean.getExtraAttr("changedFields"));
    		dataMasterBean.addFieldValue(masterMap);
    		
    		// The sub-to-main key is kept on the record; later it is cut down to the part after
    		// the comma.
    		dataMasterBean.putExtraAttr("sub2Main", entry.getKey());
    		masterBeans.add(dataMasterBean);
    		resultVo.addMain2MainRecord(context.getMasterBean(), dataMasterBean);
    		resultVo.addSub2MainRecord(context.getMasterBean(), dataMasterBean, entry.getKey());
    	}
    	//目标表主表没有表格，但是有主表
    	if(masterBeans.isEmpty()) {
    		FormDataMasterBean dataMasterBean = new FormDataMasterBean(authViewBean, toFormBean.getMasterTableBean(), 
    				new boolean[] { true });
    		dataMasterBean.refreshByAllDefaultValue(authViewBean, true, (List)dataMasterBean.getExtraAttr("changedFields"));
    		dataMasterBean.addFieldValue(valueMap);
    		masterBeans.add(dataMasterBean);
    		//表格到表单，目标表没有表格，主表有数据。表格到表单，表单与表单映射，主表到主表，表格到表单映射，表格到表格映射
    		resultVo.addMain2MainRecord(context.getMasterBean(), dataMasterBean);
    		if(!StringUtil.checkNull(subTableName) && Strings.isNotEmpty(subBeanList)){
        		for(FormDataSubBean subBean : subBeanList) {
        			resultVo.addSub2MainRecord(context.getMasterBean(), dataMasterBean, subTableName + "," + subBean.getId());
        		}
        	}
    	}
    	
    	for(FormDataMasterBean masterBean : masterBeans) {
	    	//副表
			dealSub2SubDataCopy(context, resultVo, resultVo.getRecordVo(context.getMasterBean(), masterBean), 
					masterBean, authViewBean, true);
			// Keys built as "table,rowId" are reduced to the row id.
			String extrStr = String.valueOf(masterBean.getExtraAttr("sub2Main"));
			if(!StringUtil.checkNull(extrStr)) {
				masterBean.putExtraAttr("sub2Main", extrStr.split(",")[1]);
			}
			FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, masterBean, resultVo, authViewBean, true);
			FormTriggerUtil.procDefaultValue4TriggerSerialNumber(toFormBean, masterBean, authViewBean);
			// Set after the serial number is produced so later steps do not produce it again for
			// this record.
			masterBean.putExtraAttr("needProduceValue", "true");//取双向分发流水号取过之后就存为true了
			//每行数据生成后执行校验时的数据处理
    		dealOtherInfoBeforeValidate(context, toFormBean, masterBean, authViewBean, resultVo, true);
    	}
    	
    	return masterBeans;
	
    }
    
    //表格到表格映射时，将关联记录中的原表格行id替换为目标表格的新行id
    private void dealSub2SubRealtionIdMap(TriggerActionFillDataResultVo resultVo, 
    		List<FormDataMasterBean> masterBeanList) throws BusinessException {
    	// For each source row in the sub-to-sub map, every relation value containing its id is
    	// replaced by the comma-joined ids of all rows in the same-named sub table of the given
    	// records. For example, source row 7 with target rows 101 and 102 becomes "101,102"; the
    	// trailing comma is cut off.
    	Map<String, FormDataSubBean> sub2Sub = resultVo.getSub2Sub();
    	if(!sub2Sub.isEmpty()) {
    		for(Map.Entry<String, FormDataSubBean> entry : sub2Sub.entrySet()) {
    			Long oldId = entry.getValue().getId();
    			String tableName = entry.getValue().getFormTable().getTableName();
    			
    			for(Map.Entry<String, Map<String, String>> map : resultVo.getRelationIdMap().entrySet()) {
    				Map<String, String> relationIdMap = map.getValue();
    				for(Map.Entry<String, String> en : relationIdMap.entrySet()) {
    					if(en.getValue().contains(oldId.toString())) {
    						StringBuilder sb = new StringBuilder();
    						for(FormDataMasterBean masterBean : masterBeanList) {
    							List<FormDataSubBean> subBeanList = masterBean.getSubData(tableName);
    							for(FormDataSubBean subBean : subBeanList) {
    								sb.append(subBean.getId()).append(",");
    							}
    						}
    						String newIds = sb.toString();
							newIds = newIds.substring(0, newIds.length() - 1);
							en.setValue(newIds);
    					}
    				}
    			}
    		}
    	}
    }
    
	/**
	 * No pre-check is done for this action; an empty string is always returned.
	 */
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param){
		return "";
	}
	
}
