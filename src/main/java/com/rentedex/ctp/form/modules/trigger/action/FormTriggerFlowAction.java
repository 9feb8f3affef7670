/*
 * Creates new records in a target form when a trigger fires: either it launches a workflow from a
 * template (for process forms and gov-doc forms), or it saves archived records with no workflow.
 * execute resolves the target form and template and gets a sender map. For each sender and
 * sub-table group it calls doTriggerExecute, which branches to transSendFlow or transSendUnFlow.
 * Both branches build records through getFormDataMasterBeanList and persist them through
 * refreshData. getFormDataMasterBeanList reports check-rule failures through the context param
 * "checkRulResult". Any failure goes to sendErrorMsg, which messages the context's error receivers
 * and then writes a log entry through saveFlowLog.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.constants.ColConstant;
import com.rentedex.apps.edoc.api.EdocApi;
import com.rentedex.apps.edoc.constants.EdocConstant;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ModuleType;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyStatus;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.template.manager.TemplateManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.form.bean.FormAuthViewBean;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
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
import com.rentedex.ctp.form.po.FormSerialCalculateRecord;
import com.rentedex.ctp.form.service.FormService;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.form.util.log.FormSingLogUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.workflow.wapi.WorkflowApiManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *	文件名称：FormTriggerFlowAction.java<br>
 *	详细描述：启动流程或者新建表单处理类
 *
 *
 */
public class FormTriggerFlowAction extends FormTriggerActionTypeManager{

	/**
	 * Shared logger for errors and the failure summaries that sendErrorMsg writes.
	 */
	private final static Log LOGGER = LogFactory.getLog(FormTriggerFlowAction.class);

	/**
	 * Identifies this action by the FLOW trigger-type key.
	 */
	@Override
	public String getId() {
		return Enums.TriggerType.FLOW.getKey();
	}

	/**
	 * Resolves everything shared by all senders first (target form, enabled state, template). Any
	 * failure there ends the whole action before a single record is built.
	 */
	@Override
	public void execute(TriggerActionContext context) throws BusinessException {

		FormTriggerActionBean actionBean = context.getActionBean();
		// The form id is stored as a string param. Long.parseLong throws NumberFormatException if
		// it is missing or not numeric, before any message is sent.
		String formId =  (String) actionBean.getParam(FormTriggerBean.ParamType.FormId.getKey());
		FormBean toFormBean = FormService.getForm(Long.parseLong(formId));
		// A form id that matches no form returns silently: no error message and no log entry.
		if(null==toFormBean){
			return ;
		}

		boolean isFlow = true;

		// Flow mode covers process forms and gov-doc forms. Every other form type is handled as an
		// archive save with no workflow.
		if ((toFormBean.getFormType()==Enums.FormType.processesForm.getKey() || toFormBean.isGovDocForm())) {
			isFlow = true;
		} else {
			isFlow = false;
		}

		if (!cacheManager.isEnabled(toFormBean)) {
			// The template name is null here, so saveFlowLog falls back to the target form's name
			// in the log.
			sendErrorMsg("表单已被停用", context, toFormBean, isFlow, null);
			return;
		}

		// 获取模板
		String templateName = "";
		// The same param means different things by mode. In flow mode it is a CtpTemplate id; in
		// archive mode its text is the key of a form binding auth bean.
		Long templateId = Long.parseLong((String) actionBean.getParam(FormTriggerBean.ParamType.TemplateId.getKey()));
		CtpTemplate template = null;

		if (isFlow) {
			TemplateManager templateManager = (TemplateManager) AppContext.getBean("templateManager");
			template = templateManager.getCtpTemplate(templateId);
			// A missing or deleted template stops the action for every sender, not just one.
			if (null == template || template.isDelete()) {
				sendErrorMsg("模板不存在，或者模板已经删除", context, toFormBean, true, templateName);
				return ;
			}
			templateName = template.getSubject();
		} else {
			// Archive mode only checks that the binding exists. template stays null, and
			// transSendUnFlow never reads it.
			FormBindAuthBean bindAuthBean = toFormBean.getBind().getFormBindAuthBean(templateId.toString());
    		if (bindAuthBean==null) {
    			sendErrorMsg("模板不存在，或者模板已经删除", context, toFormBean, false, templateName);
				return ;
			}
    		templateName = toFormBean.getFormName();
		}

		//获取发起人列表
		Map<Long,Map<String,List<FormDataSubBean>>> senderMap = FormTriggerUtil.getTriggerSenderList(context);
		// With no senders, a failure is only logged through saveFlowLog; no system message goes to
		// the error receivers.
		if (senderMap.isEmpty()) {
			saveFlowLog(false, templateName, ResourceUtil.getString("form.trigger.triggerSet.actions.error.sender.empty"),context, isFlow, toFormBean);
			return ;
		}

		for (Entry<Long, Map<String,List<FormDataSubBean>>> entry : senderMap.entrySet()) {
			// Keys of null, 0 or -1 are not real senders and are skipped.
			if (entry.getKey() == null || entry.getKey()==0L || entry.getKey()==-1) {
				continue;
			}
			Map<String,List<FormDataSubBean>> subMap = entry.getValue();
			if (subMap==null) {//流程触发一个流程，且没有从表数据时，使用父流程主表
				doTriggerExecute(context, toFormBean, templateName, template, entry.getKey(), isFlow, null, null);
			} else {
				// When sub-table groups exist, one execution runs per sub-table name with that
				// table's rows. So a sender with two groups produces two independent runs.
				for (Entry<String, List<FormDataSubBean>> subEntry : subMap.entrySet()) {
					doTriggerExecute(context, toFormBean, templateName, template, entry.getKey(), isFlow, subEntry.getKey(), subEntry.getValue());
				}
			}
		}

	}

	/**
	 * Wraps one run for a sender and sub-table group. Any exception is reported and logged here,
	 * so one failing run does not stop the loops in execute. A BusinessException thrown by
	 * sendErrorMsg itself still propagates.
	 */
	private void doTriggerExecute(TriggerActionContext context,FormBean toFormBean,String templateName, CtpTemplate template,
			Long sender,boolean isFlow,String subTableName,List<FormDataSubBean> subBeanList)
			throws BusinessException {
		try {
			//权限相关
			FormTriggerUtil.addCurrentUser4TriggerAction(sender);

			// A fresh result object for each run. fillTriggerDataCopy fills it with the mapped
			// master and sub data, and every later step of the same run reads it.
			TriggerActionFillDataResultVo resultVo = new TriggerActionFillDataResultVo();

			if (isFlow) {
				//监控流程
				transSendFlow(context, template, toFormBean, resultVo, sender, subTableName, subBeanList);
			} else {
				//存档
				transSendUnFlow(context, toFormBean, resultVo, sender, templateName, subTableName, subBeanList);
			}
		} catch (Exception e) {
			sendErrorMsg(e, context, toFormBean, isFlow, templateName);
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * 监控流程
	 *
	 * @param context
	 * @param resultVo
	 * @param subBeanList
	 * @param subTableName
	 * @param template
	 * @param sender
	 * @return
	 * @throws com.rentedex.ctp.common.exceptions.BusinessException
	 */
	private boolean transSendFlow(TriggerActionContext context,
								  CtpTemplate template, FormBean toFormBean, TriggerActionFillDataResultVo resultVo, Long sender,
								  String subTableName,List<FormDataSubBean> subBeanList) throws Exception {
		// The services are looked up from the application context on each call. Edoc is used only
		// for gov-doc templates.
		CollaborationApi service = (CollaborationApi) AppContext.getBean("collaborationApi");
		EdocApi serviceEdoc = (EdocApi) AppContext.getBean("edocApi");
		WorkflowApiManager wapi = (WorkflowApiManager) AppContext.getBean("wapi");
		// The operation id is taken from the workflow's node form operation name. It is parsed as
		// a long only for non-gov-doc templates, which pick their auth view by that id.
		String operationId = FormUtil.parseOperationId(wapi.getNodeFormOperationName(template.getWorkflowId(), null));
		//节点权限
		FormAuthViewBean authViewBean = null;
		if (isGovdocType(template)) {
			authViewBean = toFormBean.getNewFormAuthViewBean();
		} else {
			authViewBean = toFormBean.getAuthViewBeanById(Long.parseLong(operationId));
		}
		// isFlow is true here, so form check rules are not run for workflow launches.
		List<FormDataMasterBean> masterBeans = getFormDataMasterBeanList(context, toFormBean, authViewBean, sender, resultVo, true, subTableName, subBeanList);

		// For each built record, the master row is saved first, then the workflow is started with
		// the record id. The edoc call also passes the source module id, where the collaboration
		// call passes null.
		for (FormDataMasterBean formDataMasterBean : masterBeans) {
			//4、录入数据，保存数据
			refreshData(context, toFormBean, formDataMasterBean, formDataMasterBean.getId(), sender, resultVo, true);
			if (isGovdocType(template)) {
				serviceEdoc.transSendColl(EdocConstant.SendType.auto, template.getId(), sender, formDataMasterBean.getId(), context.getModuleId(), formDataMasterBean.getId());
			} else {
				service.transSendColl(ColConstant.SendType.auto, template.getId(), sender, formDataMasterBean.getId(), null, formDataMasterBean.getId());
			}

			// Office body content is saved after the workflow has been sent.
			FormTriggerUtil.saveOfficeContent(toFormBean, formDataMasterBean);

			// One success entry is written per launched record, so a one-to-many mapping logs
			// several successes.
			saveFlowLog(true, template.getSubject(), null, context, true, toFormBean);
		}

		// Returns true whenever it gets here. Failures arrive as exceptions in doTriggerExecute,
		// which ignores this value.
		return true;
	}

	/**
	 * True when the template's module type is one of the four gov-doc types (send, receive,
	 * exchange, sign).
	 */
	private boolean isGovdocType(CtpTemplate template) {
		return template.getModuleType().intValue() == ModuleType.govdocSend.getKey()
				|| template.getModuleType().intValue() == ModuleType.govdocRec.getKey()
				|| template.getModuleType().intValue() == ModuleType.govdocExchange.getKey()
				|| template.getModuleType().intValue() == ModuleType.govdocSign.getKey();
	}

	private boolean transSendUnFlow(TriggerActionContext context,
			FormBean toFormBean, TriggerActionFillDataResultVo resultVo, Long sender,String templateName,String subTableName,List<FormDataSubBean> subBeanList) throws Exception {

		//解析出选择的模板id
		FormTriggerActionBean actionBean = context.getActionBean();
		// The template id is read again from the action params. Here it selects the archive
		// binding whose add permission is required.
		Long templateId = Long.parseLong((String) actionBean.getParam(FormTriggerBean.ParamType.TemplateId.getKey()));

		//获取存档模板的权限
		FormAuthViewBean authViewBean = FormTriggerUtil.getFormAuth4UnflowTemplate(toFormBean, templateId, Enums.FormAuthorizationType.add, FormBindAuthBean.AuthName.ADD);
		// Without add permission no records are built and nothing is saved.
		if (authViewBean==null) {
			sendErrorMsg("存档模板没有新建权限", context, toFormBean, false, templateName);
			return false;
		}

		List<FormDataMasterBean> masterBeans = getFormDataMasterBeanList(context, toFormBean, authViewBean, sender, resultVo, false, subTableName, subBeanList);

		// getFormDataMasterBeanList stores a check-rule failure under this context param. Any
		// failure aborts the whole batch before a single record is saved.
		if (null != context.getParam().get("checkRulResult")) {
			String checkRulResult = (String) context.getParam().get("checkRulResult");
			sendErrorMsg(checkRulResult, context, toFormBean, false, templateName);
			return false;
		}
		//业务校验
		String flag = validateData(context, toFormBean, masterBeans);
		if(Strings.isNotBlank(flag)){
			sendErrorMsg(flag, context, toFormBean, false, templateName);
			return false;
        }

		for (FormDataMasterBean formDataMasterBean : masterBeans) {

			refreshData(context, toFormBean, formDataMasterBean, formDataMasterBean.getId(), sender, resultVo, false);

			// Archive mode saves the master row and body here, after refreshData, with the
			// binding's template id.
			dataManager.saveDataAndContent(toFormBean, formDataMasterBean, sender, templateId, "");
			//运行前置中操作是不会调用触发的，这里需要调用触发
			if(context.isTime()){
				context.addQuartzDataVo(Enums.FormType.getEnumByKey(toFormBean.getFormType()).getModuleType().getKey(),
						formDataMasterBean.getId(), toFormBean.getId(), authViewBean.getId().toString(),null, false,
						AppContext.currentUserId(), AppContext.getCurrentUser().getLocale());
			}else {
				triggerManager.doTrigger(Enums.FormType.getEnumByKey(toFormBean.getFormType()).getModuleType().getKey(),
						formDataMasterBean.getId(), toFormBean.getId(),false);
			}
			// One success entry per saved record.
			saveFlowLog(true, templateName, null, context, false, toFormBean);

		}

		return true;
	}

	/**
	 * Builds the target records. It fills the field mapping, applies system values, and creates
	 * one master per sub-to-main group, or a single master when there are no groups. It then
	 * copies the sub rows and, outside flow mode, runs check rules. Only if every record passes
	 * does it fill serial numbers, relations and computed values.
	 */
	private List<FormDataMasterBean> getFormDataMasterBeanList(TriggerActionContext context,
			FormBean toFormBean, FormAuthViewBean authViewBean, Long sender,
			TriggerActionFillDataResultVo resultVo, boolean isFlow,
			String subTableName,List<FormDataSubBean> subBeanList) throws BusinessException, SQLException,
			CloneNotSupportedException {

		//1、目标主从表 字段对应好
		FormTriggerUtil.fillTriggerDataCopy(context, toFormBean, resultVo, subBeanList, subTableName, isFlow);

		//部分字段、系统变量、目标从表赋值后连动赋值
		Map<String,Object> valueMap = new HashMap<String, Object>();
		// The mapped master values are added first, then overwritten by the system fields. The
		// sender becomes starter and modifier, the start date is now, and the state is unaudited,
		// whatever the mapping held.
		valueMap.putAll(resultVo.getMasterMap());
		valueMap.put(Enums.MasterTableField.start_member_id.getKey(), sender);
		valueMap.put(Enums.MasterTableField.modify_member_id.getKey(), sender);
		valueMap.put(Enums.MasterTableField.start_date.getKey(), DateUtil.currentTimestamp());
		valueMap.put(Enums.MasterTableField.state.getKey(), Enums.FormDataStateEnum.FLOW_UNAUDITED.getKey());

		//2、业务生成器
		List<FormDataMasterBean> masterBeans = new ArrayList<FormDataMasterBean>();
		boolean needCopySubData = false;
		// The "isNew" thread flag is set only while the masters are constructed and is removed
		// afterwards.
		AppContext.putThreadContext("isNew", true);
		for (Entry<String, Map<String, Object>> entry : resultVo.getSub2Main().entrySet()) {

			Map<String,Object> masterMap = entry.getValue();
			// This adds valueMap into the map held by resultVo, so the shared result object is
			// changed too.
			masterMap.putAll(valueMap);

			//生成主表实例
			FormDataMasterBean dataMasterBean = new FormDataMasterBean(authViewBean, toFormBean.getMasterTableBean(), new boolean[]{true});
			dataMasterBean.putExtraAttr("isNew", true);
			dataMasterBean.putExtraAttr("moduleId", dataMasterBean.getId());

			// Default values are applied before the mapped values, so a mapped field overrides its
			// default.
			dataMasterBean.refreshByAllDefaultValue(authViewBean, true, (List)dataMasterBean.getExtraAttr("changedFields"));
			dataMasterBean.addFieldValue(masterMap);

			// The key's part at index 1 after splitting on commas is stored. For example, "t1,42"
			// stores "42". A key without a comma would throw here.
			dataMasterBean.putExtraAttr("sub2Main", entry.getKey().split(",")[1]);

			masterBeans.add(dataMasterBean);
			// Marks the one-to-many case, in which copied sub rows need fresh ids for each master.
			needCopySubData = true;
		}

		boolean rulTag = true;
		// With no sub-to-main groups, a single master is built from the system and mapped values
		// alone.
		if (masterBeans.isEmpty()) {
			//生成主表实例
			FormDataMasterBean dataMasterBean = new FormDataMasterBean(authViewBean, toFormBean.getMasterTableBean(), new boolean[]{true});
			dataMasterBean.putExtraAttr("isNew", true);
			dataMasterBean.putExtraAttr("moduleId", dataMasterBean.getId());
			dataMasterBean.refreshByAllDefaultValue(authViewBean, true, (List)dataMasterBean.getExtraAttr("changedFields"));
			dataMasterBean.addFieldValue(valueMap);
			masterBeans.add(dataMasterBean);
		}
		AppContext.removeThreadContext("isNew");

		//主从关联id
		Map<Long,List<Long>> one2MoreRecord = new HashMap<Long, List<Long>>();
		//准备新的从表数据
		for (FormDataMasterBean formDataMasterBean : masterBeans) {
			// Every master gets a copy of each sub-to-sub row, created against the master's own
			// auth view and table.
			if(!resultVo.getSub2Sub().isEmpty()){
				List<String> targetSubFieldList = resultVo.getTargetSubFieldList();

				for (FormDataSubBean subBean : resultVo.getSub2Sub().values()) {
					FormTableBean tableBean = toFormBean.getTableByTableName((String)subBean.getExtraAttr("tableName"));

					Map<String, Object> subVMap = subBean.getRowData();
					// The id is overwritten in the shared row map, so each master gets a new id,
					// and the old id collects every new one. For example, row 5 copied into two
					// masters maps 5 to [n1, n2].
					if (needCopySubData) {//一对多
						//生成新的从表数据的实例，生成新的id
						Long oldId = subBean.getId();
						Long newId = UUIDLong.longUUID();
						subVMap.put(Enums.SubTableField.id.getKey(), newId);
						Strings.addToMap(one2MoreRecord, oldId, newId);
					}

					FormDataSubBean tempSubBean = new FormDataSubBean(authViewBean, tableBean, formDataMasterBean, new boolean[]{});
					// Field values and the row id are copied only when a target field list exists,
					// and only for fields the target table defines. Otherwise the row keeps its
					// constructor state.
					if (Strings.isNotEmpty(targetSubFieldList)) {
						for (String field : targetSubFieldList) {
							if (tableBean.getFieldBeanByName(field) != null) {
								tempSubBean.addFieldValue(field, subVMap.get(field));
							}
						}
						tempSubBean.setId((Long) subVMap.get(Enums.SubTableField.id.getKey()));
						tempSubBean.addFieldValue(Enums.SubTableField.id.getKey(), subVMap.get(Enums.SubTableField.id.getKey()));
					}
					// Links the copied row to its new master before it is attached.
					tempSubBean.setFormmainId(formDataMasterBean.getId());

					formDataMasterBean.addSubData(tableBean.getTableName(), tempSubBean);

				}
			}

			// Adds empty rows and main-to-sub values for each master before any rule check, so the
			// rules see the final rows.
			FormTriggerUtil.addEmptyRowDataAndFillMain2SubData(context, toFormBean, formDataMasterBean, resultVo, authViewBean, true);

			if(isFlow){//监控流程为避免设置报错，不进行数据校验
				continue;
			}
			//等业务保存、主从赋值后、在保存前
			String checkRulResult = FormTriggerUtil.validateFormCheckRule(toFormBean, formDataMasterBean);
			// The first failing master stops the loop. Its message goes into the context params
			// for transSendUnFlow, and rulTag skips filling for every master.
			if (!StringUtil.checkNull(checkRulResult)) {
				context.getParam().put("checkRulResult", checkRulResult);
				rulTag = false;
				break;
			}

		}
		// 校验不通过 ， 不进行其他信息填充
		if (rulTag) {
			// Runs only when every master passed its checks. Flow mode always reaches here.
			for (FormDataMasterBean formDataMasterBean : masterBeans) {
				fillOtherInfo(context, resultVo, toFormBean, formDataMasterBean, authViewBean);
			}
		}

		// The list is returned even after a rule failure; the caller checks the context param
		// instead.
		return masterBeans;
	}

	private void fillOtherInfo(TriggerActionContext context,
			TriggerActionFillDataResultVo resultVo, FormBean toFormBean,
			FormDataMasterBean formDataMasterBean, FormAuthViewBean authViewBean)
			throws BusinessException {
		// Resets moduleId to the record's own id before serial numbers and session storage use it.
		formDataMasterBean.putExtraAttr("moduleId", formDataMasterBean.getId());
		//根据流水号规则生成默认值
		FormTriggerUtil.procDefaultValue4TriggerSerialNumber(toFormBean, formDataMasterBean, authViewBean);

		// The master is registered in session storage before the location and relation steps and
		// the full refresh run.
		formManager.putSessioMasterDataBean(toFormBean, formDataMasterBean, false, false);

		//3、刷新 location
		formDataMasterBean.putExtraAttr("needProduceValue", "true");
		// needProduceValue is set just before this step, which fills location data for the new
		// record.
		FormTriggerUtil.dealDataMapLocate(formDataMasterBean, resultVo, context,
				toFormBean);

		//组织架构相关字段的连动处理
		relationManager.dealAllOrgFieldRelation(toFormBean, formDataMasterBean, authViewBean, true, false);

		//业务生成器刷新数据
		AppContext.putThreadContext("CALC_FROM_TRIGGER", "CALC_FROM_TRIGGER");
		// Runs while the CALC_FROM_TRIGGER thread flag is set. The flag is removed only after
		// validation.
		formManager.refreshFormData(toFormBean.getId(), formDataMasterBean, authViewBean, true, true, true, formDataMasterBean.getId(), true);

		super.refreshAllBarCode(toFormBean, formDataMasterBean);

		// Validation runs last, after serial numbers, relations, the full refresh and the barcodes
		// have set every derived value.
		FormTriggerUtil.validateTriggerData(toFormBean, formDataMasterBean);
		AppContext.removeThreadContext("CALC_FROM_TRIGGER");
	}

	/**
	 * Persists the side data for one built record. It clears map-marked entries, saves the master
	 * and serial records in flow mode, or writes an insert log in archive mode. It then saves
	 * special fields and records the trigger as done.
	 */
	private void refreshData(TriggerActionContext context, FormBean toFormBean, FormDataMasterBean formDataMasterBean, long moduleId,
			long sender, TriggerActionFillDataResultVo resultVo, boolean isFlow) throws CloneNotSupportedException, BusinessException, SQLException{

		//清理地图标注数据
		dataManager.deleteNotInFormDataLbs(formDataMasterBean, FormFieldComBean.FormFieldComEnum.MAP_MARKED.getKey());

		//保存主表
		if(isFlow){
			// Only flow mode writes the master row here, before the workflow is sent. Archive mode
			// saves it later through saveDataAndContent.
			dataManager.insertOrUpdateMasterData(formDataMasterBean);
		}

		List<FormSerialCalculateRecord> serialRecordList = null;
			if (isFlow) {
				// In flow mode the serial-number records stored on the bean as "serialCalRecords"
				// are saved when non-empty.
				serialRecordList = (List) formDataMasterBean.getExtraAttr("serialCalRecords");
				if(Strings.isNotEmpty(serialRecordList)){
					SerialCalRecordManager serialCalRecordManager = (SerialCalRecordManager) AppContext.getBean("serialCalRecordManager");
					serialCalRecordManager.save(serialRecordList);
				}
			} else {
				StringBuilder sb = new StringBuilder();
				// The archive log line names the trigger and the new-record action. Any non-blank
				// change log is appended after a comma.
				sb.append(ResourceUtil.getString("form.trigger.triggerSet.unflow.log", context.getTitle(), ResourceUtil.getString("form.trigger.triggerSet.unflow"), ResourceUtil.getString("form.oper.new.label")));
				String log = logManager.getLogs(formDataMasterBean, MainbodyStatus.STATUS_POST_SAVE, toFormBean);
				if (Strings.isNotBlank(log)){
					sb.append(",").append(log);
				}
				super.saveLog(formDataMasterBean, toFormBean, sb.toString(), Enums.FormLogOperateType.INSERT,0L);
			}

		// Then a trigger record is written with the key "formId|moduleId|recordId", for example
		// "10|20|30", in the TRIGGERED state.
		FormTriggerUtil.dealSpecialFieldData(formDataMasterBean, moduleId, resultVo, context, toFormBean, isFlow);
		//触发记录
		getNewRecord(context, moduleId, toFormBean.getId()+"|"+moduleId+"|"+formDataMasterBean.getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
	}

	/**
	 * Prefixes the exception message and reports it through the string overload.
	 */
	private void sendErrorMsg(Exception e, TriggerActionContext context,FormBean toFormBean, boolean isFlow,String templateName) throws BusinessException {
		LOGGER.error(e);
		sendErrorMsg("发生异常__"+e.getMessage(),context,toFormBean,isFlow,templateName);
	}

	/**
	 * Reports a failure. A raw reason that matches a key in errorMap is shown as a formula error
	 * text; any other reason is wrapped in the generic failure text. The full text is saved to a
	 * log file, and that file's name is added to the message sent to the error receivers. A
	 * failure entry is then written through saveFlowLog.
	 */
	private void sendErrorMsg(String reason,TriggerActionContext context,FormBean toFormBean, boolean isFlow,String templateName) throws BusinessException {
		FormBean formBean = context.getFormBean();

		Set<Long> errorReceivers = context.getErrorReceivers();
		String msg = reason;
		//公式执行异常
		String error = errorMap.get(msg);
		if (Strings.isNotBlank(error)) {
			reason = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.msg", ResourceUtil.getString("processLog.action.name.48"), "《"+toFormBean.getFormName()+"》" + ResourceUtil.getString(error));
		} else {
			reason = ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception",formBean.getFormName(),toFormBean.getFormName(), "《"+toFormBean.getFormName()+"》"+msg);
		}
		String fileName =  FormSingLogUtil.getInstance().saveLogForCap3(reason, context);
		// The receivers' message keeps the raw reason and adds the log file name.
		msg = msg + "。详见日志文件《"+fileName+"》";

		// Flow and archive failures use different message keys. In each mode, the formula-error
		// variant names the trigger title instead of the source form.
		if(isFlow){

			if (Strings.isNotBlank(error)) {//公式执行异常记录 日志内容给出
				msg = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.msg", ResourceUtil.getString("processLog.action.name.48")
						, ResourceUtil.getString(error)) + ResourceUtil.getString("log.record.view.label")+"《" +fileName+"》";
				messageManager.sendSystemMessage(
						MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.flow.rule",context.getTitle(),toFormBean.getFormName())+msg),
						ApplicationCategoryEnum.form,
						2L,
						MessageReceiver.get(-1L, errorReceivers));
			} else {
				messageManager.sendSystemMessage(
						MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.flow.rule",formBean.getFormName(),toFormBean.getFormName())+msg),
						ApplicationCategoryEnum.form,
						2L,
						MessageReceiver.get(-1L, errorReceivers));
			}
			LOGGER.info("触发流程失败，原因："+msg);
		}else{
			if (Strings.isNotBlank(error)) {//公式执行异常记录 日志内容给出
				msg = ResourceUtil.getString("form.trigger.triggerSet.actions.error.calculate.msg", ResourceUtil.getString("processLog.action.name.46")
						, ResourceUtil.getString(error)) + ","+ResourceUtil.getString("log.record.view.label")+":《"+fileName+"》";
				messageManager.sendSystemMessage(
						MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception",context.getTitle(),toFormBean.getFormName(),msg)),
						ApplicationCategoryEnum.form,
						2L,
						MessageReceiver.get(-1L, errorReceivers));
			} else {
				messageManager.sendSystemMessage(
						MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception",formBean.getFormName(),toFormBean.getFormName(),msg)),
						ApplicationCategoryEnum.form,
						2L,
						MessageReceiver.get(-1L, errorReceivers));
			}
			LOGGER.info("触发数据存档失败，原因："+msg);
		}


		//日志

		try {
			// Errors while writing the log are only logged, so reporting a failure does not raise
			// a second error here.
			saveFlowLog(false, templateName, msg,context,isFlow,toFormBean);
		} catch (Exception e) {
			LOGGER.error("添加日志异常",e);
		}

	}

	/**
	 * Writes the outcome to the source record's log. A source process form gets a process log
	 * entry on its collaboration's process; other form types get a form log entry on the source
	 * master.
	 */
	private void saveFlowLog(boolean isSuccess, String templateName,
			String reason,TriggerActionContext context,boolean isFlow,FormBean toFormBean) throws BusinessException {
		FormBean formBean = context.getFormBean();
		FormDataMasterBean masterBean = context.getMasterBean();
		String msg = reason;
		// A blank template name, as in the disabled-form case, falls back to the target form's
		// name.
		if(Strings.isBlank(templateName)){
			templateName = toFormBean.getFormName();
		}

		//是协同应用类型，用原来的协同封装的格式
		if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
			if (isFlow) {
				if(isSuccess){
					// The process id is found from the collaboration summary of the source module
					// and parsed as a long.
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L, ProcessLogAction.triggerFlowSuccess, new String[]{templateName,msg});
				}else{
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L, ProcessLogAction.triggerFlowFail, new String[]{templateName,msg});
				}

			} else {
				if(isSuccess){
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L, ProcessLogAction.triggerUnflowSuccess, new String[]{templateName});
				}else{
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(FormTriggerUtil.getColSummaryByContent(context.getModuleId()).getProcessId()), 1L, ProcessLogAction.triggerUnflowFail, new String[]{templateName,msg});
					// A failed archive save also stores an operation-failure record with the
					// trigger title, the action name and the raw reason.
					super.saveOperateFailMsg(toFormBean, "triggerUnFlow",context.getTitle()+" 动作["+context.getActionBean().getName()+"]", reason, AppContext.getCurrentUser().getId());
				}
			}
		}else {
			//公共插件格式的
			if(isSuccess){
				// Other source form types get plugin-style text that names the template, plus the
				// reason on failure.
				msg =  ResourceUtil.getString("processLog.action.47", templateName);
			}else{
				msg =  ResourceUtil.getString("processLog.action.48", templateName,msg);
			}
			super.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
		}
	}


	/**
	 * Returns null, so this action adds no pre-check result.
	 */
	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		return null;
	}



}
