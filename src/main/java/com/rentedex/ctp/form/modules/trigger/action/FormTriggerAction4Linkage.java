/*
 * Base for trigger actions that link a source form record into a target form record, either
 * creating the target data or updating data reached through earlier linkage records. preExecute
 * scans the stored history records for a lock on any target master record and, if one is found,
 * asks for forced execution instead of running now. The helpers share state through
 * TriggerActionContext, which carries the source master bean, the trigger and action beans,
 * history records, queued records and error receivers. A subclass's run loads the target with
 * getTargetMasterBean, copies sub-table rows with dealSub2SubDataCopy, and prepares the data with
 * dealOtherInfoBeforeValidate and then dealOtherInfoAfterValidate. It records success with
 * saveNewLog or saveUpdateLog, or failure with sendErrorMsg, and can re-fire triggers on the
 * target with continueTrigger.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.lock.Lock;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.serialNumber.SerialCalRecordManager;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionFillDataResultVo;
import com.rentedex.ctp.form.modules.trigger.vo.TriggerActionRecordVo;
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.po.FormTriggerRecord;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FormTriggerAction4Linkage extends FormTriggerActionTypeManager {

	private final static Log LOGGER = LogFactory.getLog(FormTriggerAction4Linkage.class);

	/**
	 * Supplies the log operation type passed to every saveLog call in this class and named in the
	 * preExecute error log.
	 */
	protected abstract Enums.FormLogOperateType getOperateType();

	@Override
	public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
		// Bilateral back-link actions skip the lock scan entirely and go straight to the parent's
		// pre-execution.
		if(this instanceof FormTriggerAction4BilateralBack){
			return super.preExecute(param, actionBean, triggerBean, event);
		}

		try{
			TriggerActionContext context = FormTriggerExecutor4Cap3.getInstance().getContext(param, actionBean, triggerBean, event);
			// With no context there is nothing to scan, so this returns true without calling the
			// parent's preExecute.
			if(context == null){
				return true;
			}
			// The target form id is stored as a string parameter; a non-numeric value makes
			// Long.parseLong throw, which the catch below logs before falling through to
			// super.preExecute.
			String formId = (String) actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
			FormBean toFormBean = FormService.getForm(Long.parseLong(formId));
			// A target form missing from the form cache also returns true and skips both the lock
			// scan and the parent check.
			if (null == toFormBean) {
				LOGGER.warn("表单缓存不存在，不执行预执行！"+formId);
				return true;
			}
			if(Strings.isNotEmpty(context.getRecord4History())){//有联动记录
				boolean hasLocked = false;
				List<FormTriggerRecord> records = context.getRecord4History();
				// Records without a stored content description decode to null and are skipped; the
				// scan stops at the first target master id that currently holds a lock.
				for(FormTriggerRecord record : records){
					TriggerActionRecordVo recordVo = getRecordVo(context.getMasterBean(), record);
					if(recordVo == null){
						continue;
					}
					Long masterId = this.getMasterDataId(recordVo, context);
					Lock lock = formManager.getLock(masterId);
					if(lock != null){
						hasLocked = true;
						break;
					}
				}
				// A locked target puts forceExecute=true into param and returns false, so
				// super.preExecute is not reached on this path.
				if(hasLocked){
					param.put("forceExecute", true);//强制执行
					return false;
				}
			}
		}catch(Exception e){
			// Exceptions are only logged here; control continues to super.preExecute as if no lock
			// had been found.
			LOGGER.error(triggerBean.getName()+"预执行"+ this.getOperateType().getText() +"时异常：", e);
		}

		return super.preExecute(param, actionBean, triggerBean, event);
	}

	protected final void sendErrorMsg(Exception e, TriggerActionContext context,
			boolean isModify, FormBean toFormBean, String templateName) throws BusinessException{
		// Prefixes the exception text and always asks for a user message, which is still sent only
		// when toFormBean is non-null.
		LOGGER.error(e);
		sendErrorMsg("发生异常，" + e.getMessage(), true, isModify, context, toFormBean, templateName);
	}


	protected final void sendErrorMsg(String reason, boolean needSendMsg,
			boolean isModify, TriggerActionContext context, FormBean toFormBean, String templateName) throws BusinessException{

		// An info line is always logged; its wording names the target form only when toFormBean is
		// given.
		FormBean formBean = context.getFormBean();
		Set<Long> errorReceivers = context.getErrorReceivers();
		String msg = formBean.getFormName() + " 联动[名称："+ context.getTriggerBean().getName()+"]失败！！ 原因：";
		if(toFormBean != null){
			msg = formBean.getFormName() + " 联动[名称："+ context.getTriggerBean().getName()+"] " +toFormBean.getFormName()+ "未执行！！ 原因：";
		}
		LOGGER.info(msg + reason);

		// Only with needSendMsg set and a target form does this build a localized message, send it
		// to the context's error receivers, save a log on the source data and store an
		// operate-fail record for the current user.
		if(needSendMsg && toFormBean != null){
			String key = isModify?
					ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.update.label")
					:ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.create.label");

			msg = ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.error",
					key, toFormBean.getFormName()) + reason;

			// Government-document target forms send under the edoc category; all other target
			// forms use the form category.
			ApplicationCategoryEnum curApplicationCategoryEnum = ApplicationCategoryEnum.form;
			  if(toFormBean.isGovDocForm()){
				  curApplicationCategoryEnum = ApplicationCategoryEnum.edoc;
			  }

			//发送个人消息
			messageManager.sendSystemMessage(MessageContent.get(formBean.getFormName() + msg),
					curApplicationCategoryEnum,
					 2l,
					 MessageReceiver.get(-1L, errorReceivers));


			this.saveLog(context.getMasterBean(), formBean, msg, this.getOperateType());

			String title = context.getFormBean().getFormName();
			super.saveOperateFailMsg(toFormBean, "linkage", title, reason, AppContext.getCurrentUser().getId());
		}
	}

	final void sendErrorMsg4Rule(String reason, boolean needSendMsg,
			boolean isModify, TriggerActionContext context, FormBean toFormBean, String templateName) throws BusinessException{
		// The reason is a key into errorMap whose value is itself a resource key; the resolved
		// text is placed in the rule message, which then goes through sendErrorMsg.
		String key = isModify?
				ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.update.label")
				:ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.create.label");

		String msg = ResourceUtil.getString("form.trigger.triggerSet.actions.error.linkage.rule",
				key, ResourceUtil.getString(errorMap.get(reason)));

		sendErrorMsg(msg, needSendMsg, isModify, context, toFormBean, templateName);
	}


	protected void saveUpdateLog(FormTriggerRecord record, TriggerActionRecordVo recordVo,
			FormDataMasterBean masterBean, TriggerActionContext context, FormBean toFormBean, String updateDetailLogs) throws BusinessException{

		// Stamps the existing linkage record with the current time and the serialized record VO,
		// then queues it on context.getRecords().
		record.setLastTriggerTime(DateUtil.currentDate());
		record.setTriggerContentDesc(recordVo.toJSON());
		context.getRecords().add(record);
		String logs = updateDetailLogs;
		// A non-blank detail log is prefixed with the target form name in 《》; a blank one is
		// replaced by the default update message.
		if(Strings.isNotBlank(logs)){
			logs = "《" + toFormBean.getFormName()+"》"+logs;
		}else{
			logs = ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.update.label1",
					toFormBean.getFormName());
		}

		// Two logs are written: one on the target record, then one on the source record naming the
		// target form.
		this.saveLog(masterBean, toFormBean, logs, this.getOperateType());

		this.saveLog(context.getMasterBean(), context.getFormBean(),
				ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.update.label", toFormBean.getFormName()), this.getOperateType());

	}


	protected void saveNewLog(Long moduleId, TriggerActionRecordVo recordVo,
			FormDataMasterBean masterBean, TriggerActionContext context,
			FormBean toFormBean) throws BusinessException {

		// Creates a linkage record in TRIGGERED state carrying the serialized record VO and the
		// context's sub-row ids, then logs creation on both target and source data.
		this.getNewRecord(context, moduleId, recordVo.toJSON(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());

		this.saveLog(masterBean, toFormBean, ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.create.label1",
				toFormBean.getFormName()), this.getOperateType());
		this.saveLog(context.getMasterBean(), context.getFormBean(), ResourceUtil.getString("form.trigger.triggerSet.actions.success.linkage.create.label",
				toFormBean.getFormName()), this.getOperateType());

	}


	final TriggerActionRecordVo getRecordVo(FormDataMasterBean sourceMasterBean, FormTriggerRecord record) {
		String triggerDesc = record.getTriggerContentDesc();
		// A record with no stored content description yields null, which callers treat as nothing
		// to follow.
		if(StringUtil.checkNull(triggerDesc)){
			return null;
		}

		TriggerActionRecordVo recordVo = new TriggerActionRecordVo();
		recordVo.initFromRecord(triggerDesc);
		recordVo.setSourceMasterBean(sourceMasterBean);
		recordVo.setRecord(record);

		return recordVo;
	}

	final FormDataMasterBean getTargetMasterBean(TriggerActionContext context, TriggerActionRecordVo recordVo,
			FormBean toFormBean, String templateName) throws SQLException, BusinessException{
		return getTargetMasterBean(context, recordVo, toFormBean, templateName, false);
	}

	/**
	 * When not pre-executing, a missing target sends an error with needSendMsg false (log only)
	 * and still returns null; a found target gets its serial-number records attached for later
	 * saving.
	 */
	final FormDataMasterBean getTargetMasterBean(TriggerActionContext context, TriggerActionRecordVo recordVo,
			FormBean toFormBean, String templateName, boolean isPreExecute) throws SQLException, BusinessException{
		FormDataMasterBean masterBean = formManager.getDataMasterBeanById(this.getMasterDataId(recordVo, context), toFormBean, null);

		if(!isPreExecute){
			if(masterBean == null){
				sendErrorMsg("目标数据不存在！", false, true, context, toFormBean, templateName);
			}else{
				this.addSerialRecord(toFormBean, masterBean);
			}
		}

		return masterBean;
	}

	final Object[] splitMapKeyAndValue(String str){
		// Expects "tableName,dataId": for "t1,123" this returns {"t1", 123L}; a string without a
		// comma throws ArrayIndexOutOfBoundsException and a non-numeric id throws
		// NumberFormatException.
		String[] strs = str.split(",");
		String tableName = strs[0];
		Long dataId = Long.valueOf(strs[1]);
		return new Object[]{tableName, dataId};
	}

	final Long getMasterDataId(TriggerActionRecordVo recordVo, TriggerActionContext context){

		// The map key built from the source master bean selects the main-to-main entry, whose
		// value names the target table and master id; only the id part is returned.
		Object[] objs = this.splitMapKeyAndValue(recordVo.getMain2MainRecord().get(FormTriggerUtil.getMapKeyOrValue(context.getMasterBean())));
		return (Long)objs[1];
	}

	final void addSerialRecord(FormBean formBean, FormDataMasterBean masterBean) throws BusinessException{
		List<FormSerialCalculateRecord> serialRecordList = serialCalRecordManager.selectAllByFormData(formBean.getId(), masterBean.getId());
		// The list is attached only when non-empty; dealOtherInfoAfterValidate reads it back under
		// the same "serialCalRecords" key and saves it.
		if(Strings.isNotEmpty(serialRecordList)){
			masterBean.putExtraAttr("serialCalRecords", serialRecordList);
		}
	}

	final Map<String, List<FormDataSubBean>> dealSub2SubDataCopy(TriggerActionContext context, TriggerActionFillDataResultVo resultVo,
			TriggerActionRecordVo recordVo, FormDataMasterBean masterBean, FormAuthViewBean authViewBean, boolean isNew){
		Map<String, FormDataSubBean> sub2Sub = resultVo.getSub2Sub();
		Map<String, String> sub2SubRecord = recordVo.getSub2SubRecord();
		List<String> targetSubFieldList = resultVo.getTargetSubFieldList();
		Map<String, List<FormDataSubBean>> result = new HashMap<String, List<FormDataSubBean>>();

		// Each filled source row either becomes a new target row, when no stored mapping exists
		// for its key, or is merged into the mapped existing row; the returned map groups the
		// touched rows by table name.
		if(!sub2Sub.isEmpty()){
			Map<Long, List<Long>> one2MoreRecord = new HashMap<Long, List<Long>>();
			FormDataSubBean subBean;
			for(Map.Entry<String, FormDataSubBean> entry : sub2Sub.entrySet()){
				String value = sub2SubRecord.get(entry.getKey().replace(",", ","));
				subBean = entry.getValue();

				if (Strings.isBlank(value)) {//value为空，新增子表行数据
					String extrStr = masterBean.getExtraAttr("sub2Main")+"";
					// A non-empty "sub2Main" extra that does not mention this entry's table (the
					// first part of the key) is cleared before the new row is added.
					if (!StringUtil.checkNull(extrStr) && !extrStr.contains(entry.getKey().split(",")[0])) {
						masterBean.putExtraAttr("sub2Main", "");
					}
					FormTableBean tableBean = subBean.getFormTable();
					Long oldId = subBean.getId();
					// The new row gets a fresh id, written into the row data map so both
					// construction paths below carry it.
					Long newId = UUIDLong.longUUID();

					Map<String, Object> subVMap = subBean.getRowData();
					subVMap.put(Enums.SubTableField.id.getKey(), newId);
					FormDataSubBean tempSubBean;
					// For a new target record the row is built from the auth view and only fields
					// that exist in the target table are copied, the id being set only when the
					// field list is non-empty; for an existing record the whole row data map
					// builds it.
					if (isNew) {
						tempSubBean = new FormDataSubBean(authViewBean, tableBean, masterBean, new boolean[]{true});
						if (Strings.isNotEmpty(targetSubFieldList)) {
							for (String field : targetSubFieldList) {
								if (tableBean.getFieldBeanByName(field) != null) {
									tempSubBean.addFieldValue(field, subVMap.get(field));
								}
							}
							tempSubBean.setId(newId);
							tempSubBean.addFieldValue(Enums.SubTableField.id.getKey(), newId);
						}
					} else {
						tempSubBean = new FormDataSubBean(subVMap, tableBean, masterBean, new boolean[]{true});
					}
					tempSubBean.setFormmainId(masterBean.getId());
					// Every row this method returns, new or updated, carries the same marker pair.
					tempSubBean.putExtraAttr("NO_NEED_DELETE_SUBLINE_KEY", "NO_NEED_DELETE_SUBLINE_VALUE");
					FormUtil.deleteNullDataOfSubdataBean(tableBean.getTableName(), masterBean,
							tableBean.findFormBean(), false);
					masterBean.addSubData(tableBean.getTableName(), tempSubBean);
					resultVo.addSub2SubRecord(context.getMasterBean(), masterBean, entry.getKey(), tempSubBean);

					//关联记录中含旧子表行id的，补上新行id
					Map<String, Map<String, String>> relationFormRecordMap = resultVo.getRelationIdMap();
					// Relation values holding the old row id gain the new id: with old 5 and new
					// 9, "t,5" becomes "t,5,9"; values already holding 9 are kept as they are.
					Map<String, Map<String, String>> newRecordMap = new HashMap<String, Map<String,String>>();
					for (Map.Entry<String, Map<String, String>> relationRecord : relationFormRecordMap.entrySet()) {
						Map<String, String> recordMap = new HashMap<String, String>();
						for (Map.Entry<String, String> relation : relationRecord.getValue().entrySet()) {
							if(relation.getValue().contains(String.valueOf(oldId))&&!relation.getValue().contains(String.valueOf(newId))){
								recordMap.put(relation.getKey(), relation.getValue()+","+String.valueOf(newId));
							}else{
								recordMap.put(relation.getKey(), relation.getValue());
							}
						}
						newRecordMap.put(relationRecord.getKey(), recordMap);
					}
					resultVo.setRelationIdMap(newRecordMap);

					Strings.addToMap(one2MoreRecord, oldId, newId);
					Strings.addToMap(result, tableBean.getTableName(), tempSubBean);
				} else {
					// A stored mapping "table,id" finds the existing target row; if that row is
					// gone, the entry is skipped and not included in the result.
					Object[] os = this.splitMapKeyAndValue(value);
					FormDataSubBean sub = masterBean.getFormDataSubBeanById((String)os[0] , (Long)os[1]);
					if(sub != null){//sub为空时，数据被删除
						sub.putExtraAttr("NO_NEED_DELETE_SUBLINE_KEY", "NO_NEED_DELETE_SUBLINE_VALUE");
						// System columns are stripped first so the merge cannot overwrite the
						// target row's own id or other system fields.
						sub.addFieldValue(clearConstantFieldValue(subBean));
						Strings.addToMap(result, (String)os[0], sub);
					}
				}
			}
		}

		return result;
	}

	private Map<String, Object> clearConstantFieldValue(FormDataBean dataBean){
		// Removes every key from both system-field enums out of the map getRowData returns and
		// hands back that same map.
		Map<String,Object> result = dataBean.getRowData();
		for(Enums.MasterTableField field : Enums.MasterTableField.values()){
			result.remove(field.getKey());
		}

		for(Enums.SubTableField field : Enums.SubTableField.values()){
			result.remove(field.getKey());
		}

		return result;
	}

	final void dealOtherInfoBeforeValidate(TriggerActionContext context, FormBean toFormBean,
			FormDataMasterBean masterBean, FormAuthViewBean authViewBean, TriggerActionFillDataResultVo resultVo, boolean isNew) throws BusinessException{
		// Flags the thread as running from a trigger and records the target master id as the
		// current module id for the save that follows.
		AppContext.putThreadContext("fromTrigger", "true");
		AppContext.putThreadContext("fromTrigger", "true");//放入线程中，保存标记
		AppContext.putThreadContext("currentModuleId", String.valueOf(masterBean.getId()));
		// Cached calcAll and formRelationGroups extras are dropped so the refreshes below rebuild
		// them from the linked values.
		masterBean.getExtraMap().remove("calcAll");
		masterBean.getExtraMap().remove("formRelationGroups");

		masterBean.setModifyDate(DateUtil.currentTimestamp());
        masterBean.putExtraAttr("moduleId", masterBean.getId());
		// The bean is placed in session before the relation, form-data and barcode refreshes run;
		// only after them are values for fields absent from the target form removed.
		formManager.putSessioMasterDataBean(toFormBean, masterBean, false, false);
		FormTriggerUtil.dealDataMapLocate(masterBean, resultVo, context, toFormBean);//填充Map浏览字段定位字段JSON

		relationManager.dealAllOrgFieldRelation(toFormBean, masterBean, authViewBean, true, true);
		formManager.refreshFormData(toFormBean.getId(), masterBean, authViewBean, true, true, true);
		super.refreshAllBarCode(toFormBean, masterBean);

		FormTriggerUtil.validateTriggerData(toFormBean, masterBean);//处理掉表单目标字段不存在的数据
	}

	final void dealOtherInfoAfterValidate(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean masterBean,
			Long moduleId, TriggerActionFillDataResultVo resultVo) throws CloneNotSupportedException, BusinessException, SQLException{
		// Runs after validation: clears map-marking label data, saves the serial records attached
		// by addSerialRecord, then resolves sub-row id and relation fields for the given module
		// id.
		dataManager.deleteNotInFormDataLbs(masterBean, FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey());//清空单行文本框标注信息
		List<FormSerialCalculateRecord> serialRecordList = (List<FormSerialCalculateRecord>)masterBean.getExtraAttr("serialCalRecords");
		if(Strings.isNotEmpty(serialRecordList)){
			SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager) AppContext.getBean("serialCalRecordManager") ;
			serialCalRecordManager.save(serialRecordList);
		}

		//处理系统默认给明细表id名称关联信息赋值问题  子对子关联集中处理
        FormTriggerUtil.dealSpecialFieldData(masterBean, moduleId, resultVo, context, toFormBean, true);
	}

	final void continueTrigger(FormDataMasterBean dataBean,
			FormBean toFormBean, TriggerActionContext context) throws SQLException, BusinessException{
		// Re-fires without a md list.
		continueTrigger(dataBean, toFormBean, context, null);
	}

	final void continueTrigger(FormDataMasterBean dataBean,
			FormBean toFormBean, TriggerActionContext context, List<String> md) throws SQLException, BusinessException{
		//目标数据继续触发，需要放入走过的数据主键Map中
		FormTriggerExecutor4Cap3.getInstance().addDataExecute(context.getMasterBean().getId(), dataBean.getId());
		// The source and target ids are registered in the executor before doTrigger runs; the
		// module type comes from the target form's type.
		triggerManager.doTrigger(Enums.FormType.getEnumByKey(toFormBean.getFormType()).getModuleType().getKey(), dataBean.getId(), toFormBean.getId(),
				context.getTriggerBean().getId(), context.getActionBean().getId(), md);
	}

}
