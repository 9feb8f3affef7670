/*
 * A form trigger action that, after a form record changes, pushes the changed master-field values
 * into related records of base-info and manage-info forms whose relation is synchronized to the
 * changed form. execute marks the thread and calls refreshFormRelation4ChangeSource. That method
 * loads the relation records that point at the changed data, groups them by target form and hands
 * each group to refreshFormRelation4SingleForm. The single-form method copies values and
 * attachments, recalculates, validates, saves and logs each target row. Saved rows are gathered in
 * a shared map keyed formId_formType_masterId and are re-triggered afterwards with the flag that
 * stops another relation refresh, and successes and failures go to the form log.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.Constants;
import com.rentedex.ctp.common.filemanager.manager.AttachmentManager;
import com.rentedex.ctp.common.filemanager.manager.FileManager;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.filemanager.Attachment;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.po.FormRelationRecord;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

import www.seeyon.com.utils.UUIDUtil;

/**
 * 表单设置中的触发器的一种实现，关联刷新
 * 
 */
public class FormTriggerRelationRefresh extends FormTriggerActionTypeManager {
	/**
	 * Logger shared by all methods here; per-row failures are only logged, not rethrown.
	 */
	private final Log LOGGER=CtpLogFactory.getLog(FormTriggerRelationRefresh.class);
	@Override
	public String getId() {
		// This id is also passed to saveOperateFailMsg when a target row fails validation.
		return "refreshRelation";
	}
	@SuppressWarnings("unchecked")
	@Override
	public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
	    // init() runs before relationManager is used, since the check below needs it.
	    init();
	    // The action applies only when the trigger reports at least one modified field and
	    // relationManager says the event's form is related to other forms.
	    List<String> modifiedFields = (List<String>) param.get("TRIGGER_PARAM_MODIFIED_FIELDS");
	    return Strings.isNotEmpty(modifiedFields) && relationManager.isRelationed4Form(event.getFormId());
	}
	
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		// Returns null on every call; this action does no pre-check.
		return null;
	}

	@Override
	public void execute(TriggerActionContext context) throws BusinessException {
	    // Flags the thread as calculating from a trigger for the duration of the refresh; the same
	    // key is removed once the refresh returns.
	    AppContext.putThreadContext("CALC_FROM_TRIGGER","CALC_FROM_TRIGGER");
	    FormDataMasterBean sourceFormMasterData = context.getMasterBean();
	    FormBean formBean = context.getFormBean();
	    User currentUser = AppContext.getCurrentUser();
	    LOGGER.info("开始执行关联刷新刷新！！");
	    refreshFormRelation4ChangeSource(sourceFormMasterData, formBean, currentUser, context.getModuleId());
	    // Removes the flag so later work on this thread is not treated as trigger-driven.
	    AppContext.removeThreadContext("CALC_FROM_TRIGGER");
	}
	
	
	/**
	 * 修改时关联刷新
	 *
	 * @param sourceFormMasterData 修改的表单数据
	 * @param formBean 表单
	 * @param currentUser 当前用户
	 * @param moduleId 修改表单的summaryId
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	private void refreshFormRelation4ChangeSource(FormDataMasterBean sourceFormMasterData, FormBean formBean, User currentUser, long moduleId) {
		// Only BusinessException and SQLException are caught here and logged with the source data
		// id; errors on single target rows are already caught inside
		// refreshFormRelation4SingleForm.
		try {
			// 修改了那些关联表单,记录日志信息时使用
			Set<String> relationFormNameSet = new HashSet<String>();
			// 去刷新的表单出错原因
			Set<Map<String, String>> refreshErrorFormName = new HashSet<Map<String, String>>();
			// 将关联刷新的表单 formId_formType_masterDataId 添加到这里。以便后续执行关联刷新对应表单的关联刷新
			Map<String, List<String>> relationMasterIdList = new HashMap<String, List<String>>();
			
			// 根据表单对应的业务来查询到所有涉及 源数据修改而被关联刷新的表单数据的集合。
			List<FormRelationRecord> records = relationManager.getRecordByToMasterId(sourceFormMasterData.getId());
			// 将records的数据按formId进行归类
			Map<Long, List<FormRelationRecord>> recordMap = groupByFormId(records);
			// Each entry is one target form and all relation records from its rows that point at
			// the changed data.
			for (Map.Entry<Long, List<FormRelationRecord>> et : recordMap.entrySet()) {
				Long formId = et.getKey();
				// A null key comes from getFormId when a record without a form id could not be
				// resolved through its content.
				if (formId == null) {
					continue;
				}
				// Deleted or disabled target forms are skipped with a warning rather than failing
				// the whole refresh.
				FormBean relationForm = cacheManager.getForm(formId);
				// 判断目标表单是否删除、禁用
				if (!cacheManager.isEnabled(relationForm)) {
					LOGGER.warn("执行关联同步刷新时，目标表单id：" + formId + " 对应表单不存在或者不可用，不执行同步刷新");
					continue;
				}
				// 只有基础信息、信息管理表单执行同步刷新
				if (!(relationForm.getFormType() == com.rentedex.ctp.form.util.Enums.FormType.baseInfo.getKey() || relationForm.getFormType() == com.rentedex.ctp.form.util.Enums.FormType.manageInfo.getKey())) {
					// Forms of any other type, such as flow forms, are never refreshed by this
					// action.
					continue;
				}
				List<FormRelationRecord> value = et.getValue();
				// The three shared collections are filled by the single-form method and read below
				// for follow-up triggers and logging.
				refreshFormRelation4SingleForm(sourceFormMasterData, formBean, moduleId, value, relationForm, relationFormNameSet, relationMasterIdList, refreshErrorFormName);
			}
			
			// 处理修改完关联表单后 ,继续出发关联表单的关联刷新
			if (relationMasterIdList.size() > 0) {
				// Runs only after every target form is refreshed, so each saved row gets its own
				// trigger pass with the field list gathered for it.
				for (Map.Entry<String, List<String>> et : relationMasterIdList.entrySet()) {
				    String str = et.getKey();
				    // The key is formId_formType_masterId; for example "123_2_456" gives form 123,
				    // type 2, row 456. Keys with fewer than three parts are skipped, and so are
				    // keys with exactly three parts where StringUtil.checkNull flags any part.
				    String[] idArr = str.split("_");
				    if(idArr.length >= 3){
				    	 if(idArr.length == 3 && (StringUtil.checkNull(idArr[0]) || StringUtil.checkNull(idArr[1]) || StringUtil.checkNull(idArr[2]) )){
				    		 continue;
				    	 }
				    }else{
				    	continue;
				    }
				    long formId = Long.valueOf(str.split("_")[0]);
					int formType = Integer.valueOf(str.split("_")[1]);
					long masterId = Long.valueOf(str.split("_")[2]);
					try {
					    // The final true tells doTrigger this call comes from a relation refresh,
					    // so it does not start another relation refresh and cannot loop back here.
					    // A failure is logged and the loop moves on to the next row.
					    triggerManager.doTrigger(Enums.FormType.getEnumByKey(formType).getModuleType().getKey(), masterId, formId, null, et.getValue(),
                        	    true/* 是否由关联刷新触发后调用,不需触发关联刷新 */);
                    } catch (Exception e) {
                    	LOGGER.error("执行关联同步刷新后继续触发时异常：",e);
                    }
					
					// Registers the pair of source data id and refreshed row id with the Cap3
					// executor after each follow-up trigger.
					FormTriggerExecutor4Cap3.getInstance().addDataExecute(sourceFormMasterData.getId(), masterId);
				}
			}

			// 记录被同步刷新的表单名称
			if (relationFormNameSet.size() > 0) {
				// Builds one log line naming every refreshed form; substring drops the trailing
				// "、", so forms A and B give "同步更新了《A》、《B》".
				StringBuilder sb = new StringBuilder();
				sb.append("同步更新了");
				for (String formName : relationFormNameSet) {
					sb.append("《").append(formName).append("》、");
				}
				logManager.saveOrUpdateLog(formBean.getId(), formBean.getFormType(), sourceFormMasterData.getId(), sourceFormMasterData.getId(),
						currentUser.getId(), Enums.FormLogOperateType.RELATIONREFRESH.getKey(), sb.substring(0, sb.length() - 1), sourceFormMasterData.getStartMemberId(), sourceFormMasterData.getStartDate());
			}
			if (refreshErrorFormName.size() > 0) {
				// The causes are HashMaps in a HashSet, so the same form failing for the same
				// cause on several rows appears only once. Each failure is also saved as an
				// operation failure message against the target form.
				StringBuffer sb = new StringBuffer();
				for (Map<String, String> causeMap : refreshErrorFormName) {
					sb.append("同步更新《").append(causeMap.get("name")).append("》失败，原因：").append(causeMap.get("cause")).append("、");
					super.saveOperateFailMsg(cacheManager.getForm(Long.valueOf(causeMap.get("id"))), this.getId(), formBean.getFormName()+"[数据"+sourceFormMasterData.getId()+"]", causeMap.get("cause"), currentUser.getId());
				}
				logManager.saveOrUpdateLog(formBean.getId(), formBean.getFormType(), sourceFormMasterData.getId(), sourceFormMasterData.getId(),
						currentUser.getId(), Enums.FormLogOperateType.RELATIONREFRESH.getKey(), sb.substring(0, sb.length() - 1), sourceFormMasterData.getStartMemberId(), sourceFormMasterData.getStartDate());
			}
		} catch (BusinessException e) {
			// A failure here ends the refresh, including the follow-up triggers and the summary
			// logs, but the exception is not passed on to execute.
			LOGGER.error("同步关联表单数据异常masterdataId:" + sourceFormMasterData.getId());
			LOGGER.error(e.getMessage(), e);
		} catch (SQLException e) {
			LOGGER.error("同步关联表单数据异常masterdataId:" + sourceFormMasterData.getId());
			LOGGER.error(e.getMessage(), e);
		}

	}
	
	/**
	 * 刷新表单 ---- 单个表单
	 *
	 * @param sourceFormMasterData 修改表单的数据
	 * @param formBean 修改的表单
	 * @param moduleId 修改表单的summaryId
	 * @param records 将要刷新的表单数据
	 * @param relationformBean 刷新的表单
	 * @param relationFormNameSet 记录日志信息时使用
	 * @param relationMasterIdList 被刷新的数据及其变更字段，用于后续继续触发
	 * @param refreshErrorFormName 刷新失败的表单及原因
	 * @throws SQLException 
	 * @throws BusinessException 
	 */
	private void refreshFormRelation4SingleForm(FormDataMasterBean sourceFormMasterData, FormBean formBean, long moduleId, List<FormRelationRecord> records,
			FormBean relationformBean, Set<String> relationFormNameSet, Map<String, List<String>> relationMasterIdList, Set<Map<String, String>> refreshErrorFormName) throws SQLException, BusinessException {
		
		// 将数据按照被关联刷新表单的dataId进行归类
		Map<Long, List<FormRelationRecord>> dataMap = groupByFormDataId(records);
		// 将数据按照被关联刷新表单的字段进行归类
		Map<String, List<FormRelationRecord>> fieldMap = groupByFormField(records);

		// Only field names of the target form named in the relation records are examined.
		Set<String> fields = fieldMap.keySet();
		// 关联字段 、 关联关系
		Map<String, List<FormRelation>> relationMap = new HashMap<String, List<FormRelation>>();
		for (String field : fields) {
			FormFieldBean formRelationField = relationformBean.getFieldBeanByName(field);
			if(formRelationField == null) {
				continue;
			}
			FormRelation tempRelation = formRelationField.getFormRelation();
			// A field counts only if its relation is synchronized and points at the changed form's
			// id; other relations on the same field name are ignored.
			boolean isAllRef = tempRelation != null && (tempRelation.isSynchronized() && formBean.getId().equals(tempRelation.getToRelationObj()));
			if (!isAllRef) {
				continue;
			}
			// All relation mappings (target field to source field) for that field are kept under
			// the field name.
			List<FormRelation> relations = relationManager.getFormRelations(formRelationField, relationformBean);
			if (Strings.isNotEmpty(relations)) {
				relationMap.put(field, relations);
			}
		}
		// 没有关联刷新的数据。返回
		if (relationMap.isEmpty()) {
			// With no synchronized relation to the changed form, no target row is loaded or saved.
			return;
		}
		
		// Each entry is one row of the target form.
		for (Map.Entry<Long, List<FormRelationRecord>> et : dataMap.entrySet()) {
			Long dataId = et.getKey();
			List<FormRelationRecord> recordList = et.getValue();
			// Null or zero row ids and empty groups are skipped before any lookup.
			if (dataId == null || dataId == 0L || Strings.isEmpty(recordList)) {
				continue;
			}
			// 根据dataId取得bodyType记录，过滤
			List<CtpContentAll> contents = mainBodyManager.getUnflowContentListByContentDataId(MainbodyType.FORM.getKey(), dataId);
			if (Strings.isEmpty(contents)) {
				continue;
			}
			// 加载被关联刷新的数据
			FormDataMasterBean relationMasterDataBean = FormService.findDataById(dataId, relationformBean, null);
			if (relationMasterDataBean == null) {
				continue;
			}
			CtpContentAll content = contents.get(0);
			// A missing module id is stored as 0 so later steps read a number.
			relationMasterDataBean.putExtraAttr("moduleId", content.getModuleId() == null ? 0L : content.getModuleId());
			Date currentTime = DateUtil.currentTimestamp();
    		// Modifier and modify date are set before the clone, so the clone used for the log
    		// already carries them.
    		relationMasterDataBean.setModifyMemberId(AppContext.currentUserId());
 			relationMasterDataBean.setModifyDate(currentTime);
			// 用于比较记录日志前后信息使用的数据
			try {
				// The clone keeps the pre-update values, read later to log old values.
				FormDataMasterBean cloneRelationBean = (FormDataMasterBean)relationMasterDataBean.clone();
				// 是否含有数据不一致的值
				boolean hasNotEqual = false;
				
				// 这里将修改后的数据赋值给 需要关联刷新的表单数据
				
				for (Map.Entry<String, List<FormRelation>> entry : relationMap.entrySet()) {
					// In each mapping, fromRelationAttr names the target-form field that is
					// written and viewAttr names the changed-form field that is read.
					List<FormRelation> relations = entry.getValue();
					for (FormRelation relation : relations) {
						String fromFieldName = relation.getFromRelationAttr();
						String toFieldName = relation.getViewAttr();
						FormFieldBean fromField = relationformBean.getFieldBeanByName(fromFieldName);
						FormFieldBean toFieldBean = formBean.getFieldBeanByName(toFieldName);
						// 非主表字段 不进行修改
						if (null == fromField || !fromField.isMasterField() || toFieldBean == null || !toFieldBean.isMasterField()) {
							// Only master-to-master fields are copied; a detail field on either
							// side skips the mapping.
							continue;
						}

						// 新值
						Object newVal = sourceFormMasterData.getFieldValue(toFieldName);
						// 修改前的值，记录日志信息时使用
						Object oldVal = relationMasterDataBean.getFieldValue(fromFieldName);
						
						// Marks a difference when exactly one value is null or both are non-null
						// and not equal; two nulls count as equal.
						if ((newVal != null || oldVal != null) && (newVal ==null || oldVal ==null || !newVal.equals(oldVal))) {
							// The flag is not reset for each relation entry, so once a difference
							// is found, later entries for the same row also go on to save.
							hasNotEqual = true;
						}
						
						// For attachment fields the source value is a sub-reference id, so files
						// are copied under a new uuid and the target row stores that uuid instead
						// of sharing the source's.
						if (fromField.isAttachment(true, true)) {
							// 附件重新copy一份给自己
							if(!StringUtil.checkNull(String.valueOf(newVal))){
								// Extended attachments are copied from the list the source row
								// carries in its "attachments" extra attribute; other attachments
								// are copied by attachmentManager from the source module id and
								// value to the target module id and the new uuid.
								AttachmentManager attachmentManager = (AttachmentManager) AppContext.getBean("attachmentManager");
								// 附件新建
								Long uuid = UUIDUtil.getUUIDLong();
								if(FormFieldComBean.FormFieldComEnum.getEnumByText(fromField.getRealInputType()) != FormFieldComBean.FormFieldComEnum.EXTEND_ATTACHMENT) {
								    attachmentManager.copy(moduleId, Long.valueOf(String.valueOf(newVal)), content.getModuleId(), uuid, ApplicationCategoryEnum.form.getKey());
								} else {
							        List<Attachment> sourceAttList = (List<Attachment>)sourceFormMasterData.getExtraAttr("attachments");
							        List<Attachment> newAttList = copyAttachementFromCache(moduleId, Long.parseLong(String.valueOf(newVal)),
							                content.getModuleId(), uuid, ApplicationCategoryEnum.form.getKey(), sourceAttList);
							        if(Strings.isNotEmpty(newAttList)) {
							            attachmentManager.create(newAttList);
							        }
								}
				                // The field is set to the new uuid even when the extended copy
				                // returned no attachments.
				                relationMasterDataBean.addFieldValue(fromFieldName, uuid);
							}else{
								// An empty source attachment clears the target field.
								relationMasterDataBean.addFieldValue(fromFieldName, null);
							}
						} else {
							// 简单值
							relationMasterDataBean.addFieldValue(fromFieldName, newVal);
						}
						
					}
					
					// Rows with no changed value are not recalculated, validated or saved.
					if(!hasNotEqual) {
						continue;
					}
					
					// update data
					List<String> changeFieldList = new ArrayList<String>();
					// 计算需要关联刷新的值
					formManager.calcAll(relationformBean, relationMasterDataBean, null, false, false, true);
					// 关联刷新 机构字段 不进行校验的意思是 机构字段如果之前能选，后面关联了之后，及关联子体系了。不更新机构字段。不进行关联表单的真实性校验
                    relationManager.dealAllOrgFieldRelation(relationformBean, relationMasterDataBean, null, true, true);
                    // 校验关联刷新后的数据
					String checkResult = super.validateData(relationformBean, relationMasterDataBean, false, changeFieldList);
					// Known result codes are turned into readable causes; any other non-empty code
					// records an empty cause. A failed row is not saved and is not re-triggered.
					if(!StringUtil.checkNull(checkResult)){
						String errorCause = "";
						if ("checkRule".equals(checkResult)) {
							errorCause = "不满足校验规则";
						} else if ("unique".equals(checkResult)) {
							errorCause = "不满足数据唯一校验";
						} else if ("uniqueMarked".equals(checkResult)){
							errorCause = "不满足唯一标识";
						}
						Map<String, String> causeMap = new HashMap<String, String>();
						causeMap.put("cause", errorCause);
						causeMap.put("name", relationformBean.getFormName());
						causeMap.put("id", relationformBean.getId().toString());
						refreshErrorFormName.add(causeMap);
						continue;
					}
					// Bar codes are refreshed after calculation and validation so they reflect the
					// final values.
					super.refreshAllBarCode(relationformBean, relationMasterDataBean);
					
					// Saves the updated row; the follow-up trigger and the log use its id
					// afterwards.
					FormService.saveOrUpdateFormData(relationMasterDataBean, relationformBean.getId(), true, null);
					
					//日志记录
					LOGGER.info("源数据刷新关联表单：源表单（" + formBean.getFormName()+"，"+formBean.getId() + "）的数据" + sourceFormMasterData.getId() 
					+ " 修改了关联表单" + relationformBean.getFormName() + "的数据"+relationMasterDataBean.getId()+"详情如下：");
					StringBuilder logSb = new StringBuilder();
					// Repeats the master-field filter of the copy loop so only fields that were
					// written are logged.
					for (FormRelation relation : relations) {
						String fromFieldName = relation.getFromRelationAttr();
						String toFieldName = relation.getViewAttr();
						FormFieldBean fieldBean = relationformBean.getFieldBeanByName(fromFieldName);
						FormFieldBean toFieldBean = formBean.getFieldBeanByName(toFieldName);
						// 非主表字段 不进行修改记录
						if (null == fieldBean || !fieldBean.isMasterField() || toFieldBean == null || !toFieldBean.isMasterField()) {
							continue;
						}

						// 如果是附件则不记录日志
						if (fieldBean.isAttachment(true, true)) {
						    // Attachment changes are saved but not described in the log text.
						    continue;
						}
						
						FormFieldBean fromRealBean = fieldBean.findRealFieldBean();
						// The old value is taken from the pre-update clone and shown through the
						// target field's real field bean; index 1 of the display array is what
						// gets logged.
						Object oldVal = fromRealBean.getDisplayValue(cloneRelationBean.getFieldValue(fromFieldName))[1];
						
						logSb.append("《").append(formBean.getFormName()).append("》自动");
						logSb.append("将 ").append(fieldBean.getDisplay()).append(" 从 \"").append(oldVal == null ? "" : oldVal);
						FormFieldBean toRealBean = toFieldBean.findRealFieldBean();
						// The new value is read from the updated target row but shown through the
						// changed form's field bean.
						Object newVal = toRealBean.getDisplayValue(relationMasterDataBean.getFieldValue(fromFieldName))[1];
						logSb.append("\" 修改为 \"").append(newVal ==null? "" : newVal).append("\" \r\n");
					}
					LOGGER.info(logSb);
					
					// Same formId_formType_masterId format that the caller splits; a later put for
					// the same row replaces the earlier field list.
					String triggerMasterStr = relationformBean.getId()+"_"+relationformBean.getFormType()+"_"+relationMasterDataBean.getId();
					relationMasterIdList.put(triggerMasterStr, changeFieldList);
					
					// Form names go into a set, so a form refreshed on many rows is named once in
					// the summary log.
					relationFormNameSet.add(relationformBean.getFormName());
					// 记录源数据修改数据日志信息
					logManager.saveOrUpdateLog(relationformBean.getId(), relationformBean.getFormType(), relationMasterDataBean.getId(), relationMasterDataBean.getId(),
							AppContext.currentUserId(), Enums.FormLogOperateType.RELATIONREFRESH.getKey(), logSb.toString(), relationMasterDataBean.getStartMemberId(), relationMasterDataBean.getStartDate());
					
				}
			}catch(Exception e){
				// An exception on one row, including a failed attachment copy, is logged and the
				// loop goes on to the next row; anything that row already saved is not undone.
				LOGGER.error("关联同步刷新异常：", e);
			}
			
		}

	}
	
	
	/**
	 * 表单ID 分组
	 *
	 */
	private Map<Long, List<FormRelationRecord>> groupByFormId(List<FormRelationRecord> records) {
		// Groups the records by the form id from getFormId; that lookup can query content and can
		// return null.
		Map<Long, List<FormRelationRecord>> map = new HashMap<Long, List<FormRelationRecord>>();
		for (FormRelationRecord record : records) {
			Strings.addToMap(map, getFormId(record), record);
		}
		return map;
	}
	

	/**
	 * 历史数据过来的记录可能formId为空，通过这里再去获取一遍
	 */
	private Long getFormId(FormRelationRecord relationRecord) {
		// Uses the stored form id when present; otherwise looks up the content record of the
		// source data.
		Long formId = relationRecord.getFromFormId();
		if (formId == null) {
			// 根据dataId取得bodyType记录，过滤
			List<CtpContentAll> contents = mainBodyManager.getUnflowContentListByContentDataId(MainbodyType.FORM.getKey(), relationRecord.getFromMasterDataId());
			// The template id is used only when exactly one unflow content record exists; with
			// none or several the id stays null and a warning is logged.
			if (Strings.isNotEmpty(contents) && contents.size() == 1) {
				CtpContentAll content = contents.get(0);
				formId = content.getContentTemplateId();
			} else {
				LOGGER.warn("历史数据关联同步执行时，根据数据id " + relationRecord.getFromMasterDataId() + " 获取正文时，可能没有得到数据，或者取得的数据不止一条");
			}
		}
		return formId;
	}

	/**
	 * 表单 表单字段 分组
	 *
	 */
	private Map<String, List<FormRelationRecord>> groupByFormField(List<FormRelationRecord> records) {
		// Groups the records by target field name; the keys are the fields the single-form refresh
		// examines.
		Map<String, List<FormRelationRecord>> map = new HashMap<String, List<FormRelationRecord>>();
		for (FormRelationRecord record : records) {
			Strings.addToMap(map, record.getFieldName(), record);
		}
		return map;
	}
	
	/**
	 * 表单数据 分组
	 *
	 */
	private Map<Long, List<FormRelationRecord>> groupByFormDataId(List<FormRelationRecord> records) {
		// Groups the records by target row id; each key becomes one row to reload and save.
		Map<Long, List<FormRelationRecord>> map = new HashMap<Long, List<FormRelationRecord>>();
		for (FormRelationRecord record : records) {
			Strings.addToMap(map, record.getFromMasterDataId(), record);
		}
		return map;
	}

	/**
	 * copy 修改表单数据对象的附件到被关联表单数据中去。
	 */
	private List<Attachment> copyAttachementFromCache(Long ref, Long subRef, Long newRef, Long newSubRef, Integer category, List<Attachment> sourceAttList) throws BusinessException {
		// With no cached source attachments an empty list is returned, so the caller creates
		// nothing.
		if(Strings.isEmpty(sourceAttList)) {
			return new ArrayList<Attachment>();
		}
		List<Attachment> newAttList = new ArrayList<Attachment>();
		for(Attachment att : sourceAttList) {
			// Only attachments owned by the source module id and the field's sub-reference are
			// copied; the rest of the list is ignored.
			if(att.getReference().equals(ref) && att.getSubReference().equals(subRef)) {
				Attachment newAtt = null;
				try {
					// An attachment whose clone fails is skipped with a warning and the others are
					// still copied.
					newAtt = (Attachment) att.clone();
				} catch (Exception cloneException) {
					LOGGER.warn("复制附件对象异常 [ref = " + ref + ",subRef = " + subRef + ",newRef = " + newRef + ",newSubRef = " + newSubRef + "]",cloneException);
					// 复制失败直接跳过该附件
					continue;
				}
				// Fresh ids for the attachment record and, by default, for its stored file.
				newAtt.setId(UUIDUtil.getUUIDLong());
				Long newFileId = UUIDUtil.getUUIDLong();
				try {
					// 如果源文件是协同编辑创建的，fileUrl则不是存到fileManager中。
					if (att.getType() == Constants.ATTACHMENT_TYPE.DOCUMENT.ordinal() || att.getType() == Constants.ATTACHMENT_TYPE.FormDOCUMENT.ordinal()) {
						// These attachment types keep the source file url and no stored file is
						// copied.
						newFileId = att.getFileUrl();
					} else {
						// copy fileManager ...
						FileManager fileManager = (FileManager) AppContext.getBean("fileManager");
						// Every other type gets its stored file copied to the new file id with the
						// current date.
						fileManager.clone(att.getFileUrl(), att.getCreatedate(), newFileId, new Date());
					}
				} catch (FileNotFoundException fileNotFoundException) {
					// A missing source file aborts the whole copy with a BusinessException
					// carrying the same message, so no attachment of this call is created.
					LOGGER.error(fileNotFoundException.getMessage());
					// 这里直接吧源文件异常抛出来
					throw new BusinessException(fileNotFoundException.getMessage());
				} catch (Exception copyException) {
					LOGGER.error("复制附件对象异常 [ref = " + ref + ",subRef = " + subRef + ",newRef = " + newRef + ",newSubRef = " + newSubRef + "]",copyException);
					// Any other copy error also aborts, with the references in the message.
					throw new BusinessException("复制附件对象异常 [ref = " + ref + ",subRef = " + subRef + ",newRef = " + newRef + ",newSubRef = " + newSubRef + "]",copyException);
				}
				// The copy points at its own file and is re-owned by the target's module id and
				// the new sub-reference id given by the caller.
				newAtt.setFileUrl(newFileId);
				
				newAtt.setReference(newRef);
				newAtt.setSubReference(newSubRef);
				newAtt.setCreatedate(new Date());
				newAtt.setCategory(category);
				
				newAttList.add(newAtt);
			}
		}
		return newAttList;
	}

}
