/*
 * Runs a form trigger's "send message" action. It resolves the configured receiver entities
 * (organisation units, roles relative to the record's starter, and form fields) into members. It
 * builds message text by filling the template with master data and with combinations of selected
 * sub-table rows. Members who can open the form get a linked message, and all others get a plain
 * one. Receivers found in sub-table fields get their own texts, built only from the rows that name
 * them. Any failure is logged and reported to the context's error receivers.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.affair.manager.AffairManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.affair.constants.StateEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.po.affair.CtpAffair;
import com.rentedex.ctp.common.usermessage.Constants;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormDataSubBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManager;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContext;
import com.rentedex.ctp.form.modules.trigger.TriggerUtil;
import com.rentedex.ctp.form.po.FormModuleAuth;
import com.rentedex.ctp.form.util.BizUtil;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Trigger action type for messages; relies on the inherited messageManager, dataManager and
 * getNewRecord, and on an injected orgManager.
 */
public class FormTriggerMessageAction extends FormTriggerActionTypeManager {
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerMessageAction.class);
	/**
	 * Set through setOrgManager; every organisation lookup in this class goes through it.
	 */
	private OrgManager orgManager;

	@Override
	public String getId() {
		// Registers this handler under the MESSAGE trigger type key.
		return Enums.TriggerType.MESSAGE.getKey();
	}

	@Override
	public void execute(final TriggerActionContext context) throws BusinessException {
		final FormTriggerActionBean actionBean = context.getActionBean();
		final FormBean formBean = context.getFormBean();

		String msg = actionBean.getParam(FormTriggerBean.ParamType.MsgContent.getKey()).toString();
		// Each entry has a "key" naming the receiver kind (Department, Role, FormField, ...) and a
		// "value" holding an id or spec.
		List<Map<String, Object>> props = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());

		List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();

		Set<Long> mreceivers = new HashSet<Long>();
		// Filled by FormField entries that point at sub-table fields: table name to field specs,
		// resolved later row by row.
		Map<String, List<String>> subReceiver = new HashMap<String, List<String>>();
		Map<Long, List<MessageContent>> subReceiverContent = new HashMap<Long, List<MessageContent>>();

		try {
			for (Map<String, Object> map : props) {
				String key = String.valueOf(map.get("key"));
				String value = String.valueOf(map.get("value"));
				// The record's start member is the reference person for Sender-relative roles.
				members.addAll(this.getMsgReceivers(key, value, Long.valueOf(context.getMasterBean().getStartMemberId()), context,
						subReceiver));
			}

			for (V3xOrgMember member : members) {
				mreceivers.add(member.getId());
			}

			// Must run after mreceivers is complete: sub-table receivers already in it are skipped
			// there, and it also fills subReceiverContent.
			List<MessageContent> contents = this.getMessageContent(msg, context, mreceivers, subReceiver, subReceiverContent);

			Set<Long> linkids = this.getOpenLinkIds(formBean, context.getModuleId());
			// Members who can open the form are moved to the linked group. Example: mreceivers
			// {1,2,3} and linkids {2,5} give linkid [2], leaving mreceivers {1,3}.
			List<Long> linkid = Strings.getCollectionActionResult(mreceivers, linkids, Strings.CollectionActionType.intersection);
			if (Strings.isNotEmpty(linkid)) {
				mreceivers.removeAll(linkid);
			}

			boolean sendSMS = false;
			String sms = (String) actionBean.getParam(FormTriggerBean.ParamType.MsgSendSMS.getKey());
			// SMS is sent only when the parameter is exactly the string "true".
			if (Strings.isNotBlank(sms) && "true".equals(sms)) {
				sendSMS = true;
			}

			// 消息发送
			this.sendMsgContent(context, mreceivers, linkid, contents, sendSMS);
			// Each sub-table receiver is sent their own texts separately, with the link decided
			// for that member alone.
			if(!subReceiverContent.isEmpty()){
				List<Long> noLinkId = new ArrayList<Long>();
				List<Long> linkId = new ArrayList<Long>();
				Long memberId;List<MessageContent> content;
				for(Map.Entry<Long, List<MessageContent>> entry : subReceiverContent.entrySet()){
					// The lists are reused, so they are cleared to address only the current
					// member.
					noLinkId.clear();
					linkId.clear();
					memberId = entry.getKey();
					content = entry.getValue();
					if (linkids.contains(memberId) ) {
						linkId.add(memberId);
					} else {
						noLinkId.add(memberId);
					}
					this.sendMsgContent(context, noLinkId, linkId, content, sendSMS);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from a send, is reported to the error receivers instead
			// of propagating.
			this.sendErrorMsg(e, context);
		}
	}

	/**
	 * Sends one content to up to two groups. The no-link group gets a plain system message, and
	 * the link group gets one whose link opens the form. Each group that is sent writes its own
	 * TRIGGERED record.
	 */
	private void sendMsgContent(final TriggerActionContext context, Collection<Long> noLinkId, Collection<Long> linkId,
			MessageContent content, boolean sendSMS) throws BusinessException {
		if (Strings.isNotEmpty(noLinkId)) {
			ApplicationCategoryEnum curApplicationCategoryEnum = ApplicationCategoryEnum.collaboration;
			// A form type above 5 sends under the edoc category instead of collaboration.
			if(context.getFormBean().getFormType() > 5){
				curApplicationCategoryEnum = ApplicationCategoryEnum.edoc;
			}

			messageManager.sendSystemMessage(
					content,
					curApplicationCategoryEnum,
					Long.valueOf(2),
					MessageReceiver.get(Long.valueOf(-1), noLinkId, sendSMS),
					new Object[] { 8 });

			getNewRecord(context, null, content.getKeys().get(0)[0].toString(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
		}

		if (Strings.isNotEmpty(linkId) ) {
			ApplicationCategoryEnum curEnum = ApplicationCategoryEnum.collaboration;
			String messName = "message.link.formtrigger.msg.flow";
			// The linked branch also switches to edoc when the gov-doc form type is above 5, and
			// it changes the link key with it.
			if(context.getFormBean().getGovDocFormType() > 5 || context.getFormBean().getFormType() > 5){
				curEnum = ApplicationCategoryEnum.edoc;
				messName = "message.link.formtrigger.msg.flow.edoc";
			}

			// Flow-form links carry only the module id. Unflow links also carry the module type,
			// the browse authorisation id of the unflow template, and the form id.
			if (context.getFormBean().getFormType() == Enums.FormType.processesForm.getKey()) {
				messageManager.sendSystemMessage(
						content,
						curEnum,
						Long.valueOf(2),
						MessageReceiver.get(Long.valueOf(-1), linkId,
								messName,Constants.LinkOpenType.open, 
								sendSMS, 
								new Object[] { Long.valueOf(context.getModuleId()) }),
						new Object[] { 8 });
			}else{
				messageManager.sendSystemMessage(
						content,
						curEnum,
						Long.valueOf(2),
						MessageReceiver.get(Long.valueOf(-1), linkId,
								"message.link.formtrigger.msg.unflow",Constants.LinkOpenType.open, sendSMS, 
								new Object[] { Long.valueOf(context.getModuleId()),
									Integer.valueOf(context.getModuleType()), 
									FormTriggerUtil.getFormAuth4UnflowTemplate(context.getFormBean(), null, Enums.FormAuthorizationType.show, FormBindAuthBean.AuthName.BROWSE).getId(),
									context.getFormBean().getId() }),
						new Object[] { 8 });
			}

			getNewRecord(context, null, content.getKeys().get(0)[0].toString(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
		}
	}

	/**
	 * Sends every content to both groups, so N contents mean N messages per receiver.
	 */
	private void sendMsgContent(final TriggerActionContext context, Collection<Long> noLinkId, Collection<Long> linkId,
			List<MessageContent> contents, boolean sendSMS) throws BusinessException {
		for (MessageContent content : contents) {
			this.sendMsgContent(context, noLinkId, linkId, content, sendSMS);
		}
	}

	/**
	 * For flow forms, collects members holding a done, pending or sent affair on the module. For
	 * other forms, collects members granted by the module authorisations of the bound unflow
	 * templates.
	 */
	private Set<Long> getOpenLinkIds(final FormBean formBean, long moduleId) throws BusinessException {
		AffairManager affairManager = (AffairManager)AppContext.getBean("affairManager");
		Set<Long> results = new HashSet<Long>();
		if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
			List<StateEnum> states = new ArrayList<StateEnum>();
			states.add(StateEnum.col_done);
			states.add(StateEnum.col_pending);
			states.add(StateEnum.col_sent);
			List<CtpAffair> affairs = affairManager.getAffairs(moduleId, states);
			if (Strings.isNotEmpty(affairs)) {
				for (CtpAffair ctpAffair : affairs) {
					results.add(ctpAffair.getMemberId());
				}
			}
		} else {
			FormBindBean bindBean = formBean.getBind();
			Map<String, FormBindAuthBean> unTemplates = bindBean.getUnFlowTemplateMap();
			for (Map.Entry<String, FormBindAuthBean> entity : unTemplates.entrySet()) {
				FormBindAuthBean template = entity.getValue();
				List<FormModuleAuth> auths = template.getModuleAuthList();
				results.addAll(BizUtil.getMembersIdByAuth(auths, this.orgManager));
			}
		}
		return results;
	}

	/**
	 * Logs the cause and sends the error receivers a localised notice naming the form.
	 */
	private void sendErrorMsg(Exception e, final TriggerActionContext context) throws BusinessException {
		FormTriggerMessageAction.LOGGER.error("发送消息失败！", e);
		messageManager.sendSystemMessage(
				MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.msg", context.getFormBean().getFormName()), new Object[] {}),
				ApplicationCategoryEnum.form,
				Long.valueOf(2),
				MessageReceiver.get(Long.valueOf(-1), context.getErrorReceivers()),
				new Object[] {});
	}

	/**
	 * Returns the messages for the main receivers and fills subReceiverContent with per-member
	 * texts for sub-table receivers. For the trigger's condition table, only rows that match the
	 * condition are used. Other tables contribute rows when the template refers to them, and
	 * receivers when fields are configured for them.
	 */
	private List<MessageContent> getMessageContent(String temp, final TriggerActionContext context, Set<Long> mreceivers,
			Map<String, List<String>> subReceiver, Map<Long, List<MessageContent>> subReceiverContent) throws Exception {
		FormDataMasterBean masterBean = context.getMasterBean();
		FormBean formBean = context.getFormBean();
		boolean isTimeJob = context.isTime();
		final FormTriggerBean triggerBean = context.getTriggerBean();

		List<MessageContent> list = new ArrayList<MessageContent>();
		// A copy, so adding isAutoSend leaves the master bean's row data untouched.
		Map<String, Object> map = new HashMap<String, Object>(masterBean.getRowData());
		map.put("isAutoSend", isTimeJob);
		Map<String, List<FormDataSubBean>> dataList = new LinkedHashMap<String, List<FormDataSubBean>>();
		List<FormTableBean> tableBeans = formBean.getSubTableBean();
		Object[] objs = triggerBean.getConditionAndSubData(masterBean);
		// Third element of the condition result: the sub-table the trigger condition applies to.
		String conditionSubTableName = (String) objs[2];
		Set<FormTableBean> tempList = FormTriggerUtil.getSubTableBean4Msg(temp, formBean);
		String triggerParamDateSubdataids = (String)context.getParam().get("DateSubDataIds");

		Map<String, Map<String, List<FormDataSubBean>>> subReceiveMap = new HashMap<String, Map<String, List<FormDataSubBean>>>();

		for (FormTableBean formTableBean : tableBeans) {
			List<FormDataSubBean> tempSubDataList = new ArrayList<FormDataSubBean>();
			List<FormDataSubBean> subDataList = masterBean.getSubData(formTableBean.getTableName());
			// Limits rows to the date-triggered sub-record ids passed in the trigger parameters.
			subDataList = TriggerUtil.filterSubDataOfDate(triggerParamDateSubdataids, formTableBean.getTableName(), subDataList, null);

			List<String> fields = subReceiver.get(formTableBean.getTableName());
			boolean isSameTableBean = conditionSubTableName.equals(formTableBean.getTableName());
			for (FormDataSubBean formDataSubBean : subDataList) {
				boolean isMatchCondition = isSameTableBean && triggerBean.isMatchCondition(masterBean, formDataSubBean);
				// Rows go into the message when they are in the condition table and match, or when
				// their non-condition table is referenced by the template.
				if ((isSameTableBean == false && tempList.contains(formTableBean)) || isMatchCondition) {
					tempSubDataList.add(formDataSubBean);
				}
				// Receivers come from every row of a non-condition table, but only from matching
				// rows of the condition table.
				if ((isSameTableBean == false && Strings.isNotEmpty(fields)) || isMatchCondition) {
					this.getSubReceiver(fields, formTableBean, formDataSubBean, mreceivers, subReceiveMap);
				}
			}

			if (Strings.isNotEmpty(tempSubDataList)) {
				dataList.put(formTableBean.getTableName(), tempSubDataList);
			}
		}

		// With selected rows, one text is built per cross-combination of rows across tables. For
		// example, 2 rows in A and 3 in B give 6 messages. Without such rows, a single master-only
		// message is built.
		if (!dataList.isEmpty()) {
			List<Map<String, Object>> data = this.getSubDataMap(dataList);
			this.addMessageContent(list, data, temp, context, map);
		} else {
			this.addMessageContent(list, map, temp, context, null);
		}

		// Keys are "table,memberId". A member's map lacks tables that didn't name them, so those
		// are filled with the globally selected rows before combining. A set per member drops
		// duplicate texts.
		if (!subReceiveMap.isEmpty()) {
			Map<Long, Set<String>> msgMap = new HashMap<Long, Set<String>>();
			for (Map.Entry<String, Map<String, List<FormDataSubBean>>> entry : subReceiveMap.entrySet()) {
				String[] nameAndIds = this.getSubReceiverTableNameAndMemId(entry.getKey());
				// Second part of the composite key is the member id.
				Long memberId = Long.valueOf(nameAndIds[1]);
				Map<String, List<FormDataSubBean>> value = entry.getValue();
				for (FormTableBean tableBean : tempList) {
					if (value.get(tableBean.getTableName()) == null && dataList.get(tableBean.getTableName()) != null) {
						value.put(tableBean.getTableName(), dataList.get(tableBean.getTableName()));
					}
				}
				List<Map<String, Object>> data = this.getSubDataMap(value);
				for (Map<String, Object> listEntry : data) {
					String result = this.getMessageContent(listEntry, temp, context, map);
					Set<String> msgs = msgMap.get(memberId);
					if (msgs == null) {
						msgs = new HashSet<String>();
					}
					msgs.add(result);
					// Texts from different tables for the same member collect under one id.
					msgMap.put(memberId, msgs);
				}
			}
			for (Map.Entry<Long, Set<String>> et : msgMap.entrySet()) {
				subReceiverContent.put(et.getKey(), this.getMessageContent(et.getValue()));
			}
		}
		return list;
	}

	private void addMessageContent(List<MessageContent> list, List<Map<String, Object>> datas, String msg, TriggerActionContext context,
			Map<String, Object> masterMap) throws BusinessException {
		for (Map<String, Object> data : datas) {
			this.addMessageContent(list, data, msg, context, masterMap);
		}
	}

	private void addMessageContent(List<MessageContent> list, Map<String, Object> data, String msg, TriggerActionContext context,
			Map<String, Object> masterMap) throws BusinessException {
		// Fills the template, then wraps the text, truncating it if needed.
		list.add(this.getMessageContent(this.getMessageContent(data, msg, context, masterMap)));
	}

	private String getMessageContent(Map<String, Object> data, String msg, TriggerActionContext context,
			Map<String, Object> masterMap) throws BusinessException {
		// Master values are added after row values, so on a shared key the master value wins.
		Map<String, Object> map = new HashMap<String, Object>(data);
		if (masterMap != null) {
			map.putAll(masterMap);
		}
		// The inherited data manager substitutes the template placeholders from the merged map.
		return this.dataManager.getReplaceMsg(msg, context.getFormBean(), map, true);
	}

	private MessageContent getMessageContent(String msg) {
		String result = msg;
		// Texts over 1333 characters are cut to their first 1333, and the full text is logged.
		if (msg.length() > 1333) {
			FormTriggerMessageAction.LOGGER.info("触发消息超长，截取消息内容：" + msg);
			result = msg.substring(0, 1333);
		}
		return MessageContent.get(result, new Object[] {});
	}

	private List<MessageContent> getMessageContent(Collection<String> msgs) {
		List<MessageContent> contents = new ArrayList<MessageContent>();
		for (String msg : msgs) {
			contents.add(this.getMessageContent(msg));
		}
		return contents;
	}

	/**
	 * For one sub-table row, reads each configured field and splits its value on commas into ids.
	 * It resolves each id into members, using the spec's role part. Each member not already a main
	 * receiver has the row recorded under their table-and-member key.
	 */
	private void getSubReceiver(List<String> fields, FormTableBean formTableBean, FormDataSubBean subBean, Set<Long> mreceivers,
			Map<String, Map<String, List<FormDataSubBean>>> subReceiveMap) throws BusinessException {
		if (Strings.isNotEmpty(fields)) {
			for (String field : fields) {
				String[] org = TriggerUtil.getFieldName(field);
				Object obj = subBean.getFieldValue(org[1]);
				if (StringUtil.checkNull(String.valueOf(obj))) {
					continue;
				}
				String[] values = obj.toString().split(",");
				for (String value : values) {
					// No creator, context or subReceiver is passed, so Sender-relative and
					// FormField kinds resolve to nobody here.
					List<V3xOrgMember> members = this.getMsgReceivers(org[0].toLowerCase(), value, org[3], null, null, null);
					Map<String, List<FormDataSubBean>> tables;
					List<FormDataSubBean> beans;
					for (V3xOrgMember member : members) {
						Long memberId = member.getId();
						// Main receivers already get the full message, so they are left out of
						// per-row messages.
						if (mreceivers.contains(memberId)) {
							continue;
						}
						tables = subReceiveMap.get(this.getSubReceiverMapKey(formTableBean.getTableName(), memberId));
						if (tables == null) {
							tables = new HashMap<String, List<FormDataSubBean>>();
						}
						beans = tables.get(formTableBean.getTableName());
						if (beans == null) {
							beans = new ArrayList<FormDataSubBean>();
						}
						beans.add(subBean);
						tables.put(formTableBean.getTableName(), beans);
						subReceiveMap.put(this.getSubReceiverMapKey(formTableBean.getTableName(), memberId), tables);
					}
				}
			}
		}
	}

	/**
	 * Composite key, e.g. table "t1" and member 42 give "t1,42", split apart again by
	 * getSubReceiverTableNameAndMemId.
	 */
	private String getSubReceiverMapKey(String tableName, Long memberId) {
		return tableName + "," + memberId;
	}

	private String[] getSubReceiverTableNameAndMemId(String mapKey) {
		return mapKey.split(",");
	}

	/**
	 * Folds each table's rows into a cross product of row maps, table by table in map order.
	 */
	private List<Map<String, Object>> getSubDataMap(Map<String, List<FormDataSubBean>> dataList) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<FormDataSubBean>> et : dataList.entrySet()) {
			result = this.getSubDataMap(result, et.getValue());
		}
		return result;
	}

	private List<Map<String, Object>> getSubDataMap(List<Map<String, Object>> list, List<FormDataSubBean> beans) {
		List<Map<String, Object>> temp = new ArrayList<Map<String, Object>>();
		// The first table seeds the product with one copy per row.
		if (list.isEmpty()) {
			for (FormDataSubBean bean : beans) {
				temp.add(new HashMap(bean.getRowData()));
			}
		} else {
			// Each later row is merged onto every existing combination, and its values overwrite
			// earlier keys of the same name. Two combinations times three rows give six maps.
			for (FormDataSubBean formDataSubBean : beans) {
				if (!list.isEmpty()) {
					Map<String, Object> tempMap;
					for (Map<String, Object> map : list) {
						if (null == map) {
							map = new HashMap<String, Object>();
						}
						tempMap = new HashMap<String, Object>(map);
						tempMap.putAll(formDataSubBean.getRowData());
						temp.add(tempMap);
					}
				}
			}
		}
		return temp;
	}
	/**
	 * Resolves a role spec inside a department. "DeptMember" takes the department's members. An
	 * "SVjoin" prefix is dropped when a numeric id follows. A numeric spec is treated as a role
	 * id, and any other spec is looked up as a role code in the department's account, using the
	 * first match. A role bound to a department is resolved against the department, and one bound
	 * to an account against the account. Otherwise the list stays empty.
	 */
	private List<V3xOrgMember> getDeptMembers(Long deptId, String role) throws BusinessException{
		final V3xOrgDepartment department = this.orgManager.getDepartmentById(deptId);
		List<V3xOrgMember> memberList = new ArrayList<V3xOrgMember>();
		if ("DeptMember".equals(role)) {
			memberList = this.orgManager.getMembersByDepartment(department.getId(), true);
		} else {
			if(role.startsWith("SVjoin")){
				String roleIdTemp = role.substring("SVjoin".length());
				if(Strings.isDigits(roleIdTemp)){
					role = roleIdTemp;
				}
			}
			if(Strings.isDigits(role)) {
				Long roleId = Long.valueOf(role);
				V3xOrgRole v3xRole = this.orgManager.getRoleById(roleId);
				if (v3xRole != null) {
					if (v3xRole.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
						memberList = this.orgManager.getMembersByDepartmentRoleOfUp(department.getId(), role);
					} else if (v3xRole.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
						memberList = this.orgManager.getMembersByRole(v3xRole.getOrgAccountId(), roleId);
					}
				}
			} else {
				List<V3xOrgRole> v3xRoles = this.orgManager.getRoleByCode(role, department.getOrgAccountId());
				if (Strings.isNotEmpty(v3xRoles)) {
					V3xOrgRole v3xRole = v3xRoles.get(0);
					if (v3xRole.getBond() == OrgConstants.ROLE_BOND.DEPARTMENT.ordinal()) {
						memberList = this.orgManager.getMembersByRole(department.getId(), v3xRole.getId());
					} else if (v3xRole.getBond() == OrgConstants.ROLE_BOND.ACCOUNT.ordinal()) {
						memberList = this.orgManager.getMembersByRole(v3xRole.getOrgAccountId(), v3xRole.getId());
					}
				}
			}
		}
		
		return memberList;
	}

	private List<V3xOrgMember> getMsgReceivers(final String key, final String value, Long createrId,
			final TriggerActionContext context, Map<String, List<String>> subReceiver) throws BusinessException {
		return this.getMsgReceivers(key, value, null, createrId, context, subReceiver);
	}

	/**
	 * Maps one receiver kind and value to members, matching keys without regard to case. Role is
	 * an optional extra filter taken from field specs.
	 */
	private List<V3xOrgMember> getMsgReceivers(final String key, final String value, String role, Long createrId,
			final TriggerActionContext context, Map<String, List<String>> subReceiver) throws BusinessException {
		List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();

		if ("Role".equalsIgnoreCase(key) || "Node".equalsIgnoreCase(key)) {
			V3xOrgMember member = this.orgManager.getMemberById(createrId);
			// The SenderSuperDept and SenderSuperAccount checks come before the plain Sender
			// check, because both markers also contain "Sender".
			if (value.contains("SenderSuperDept")) {
				V3xOrgDepartment department = this.orgManager.getParentDepartment(member.getOrgDepartmentId());
				if (department != null) {
					// Whatever remains after removing the marker is the role spec, e.g.
					// "SenderSuperDeptDeptMember" becomes "DeptMember".
					members = this.getDeptMembers(department.getId(), value.replace("SenderSuperDept", ""));
				}
			} else if (value.contains("SenderSuperAccount")) {
				V3xOrgAccount account = this.orgManager.getAccountById(member.getOrgAccountId());
				if (account != null) {
					// Moves up to the parent unit of the starter's account before resolving the
					// role.
					account = (V3xOrgAccount) (Object) this.orgManager.getParentUnitById(account.getId());
					if (account != null) {
						members = this.orgManager.getMembersByAccountRoleOfUp(account.getId(), value.replace("SenderSuperAccount", ""));
					}
				}
			} else if (value.contains("Sender")) {
				if ("Sender".equals(value)) {
					members.add(this.orgManager.getMemberById(createrId));
				} else if (value.contains("ReciprocalRoleReporter")) {
					V3xOrgMember reporter = this.orgManager.getMemberById(member.getReporter());
					if (reporter != null) {
						members.add(reporter);
					}
				} else {
					// Any other Sender-relative value is a role spec inside the starter's own
					// department.
					members = this.getDeptMembers(member.getOrgDepartmentId(), value.replace("Sender", ""));
				}
			}
		} else if ("Department".equalsIgnoreCase(key) ||  key.equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_DEPARTMENT.getKey())) {
			// All department members by default, replaced by the role's members when a role is
			// given.
			members = this.orgManager.getMembersByDepartment(Long.parseLong(value), false);
			if(Strings.isNotBlank(role)) {
				members = this.getDeptMembers(Long.parseLong(value), role);
			}
		} else if ("Level".equalsIgnoreCase(key) || key.equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_LEVEL.getKey())) {
			members = this.orgManager.getMembersByLevel(Long.parseLong(value));
		} else if ("Member".equalsIgnoreCase(key) || key.equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_MEMBER.getKey())) {
			V3xOrgMember member = this.orgManager.getMemberById(Long.parseLong(value));
			if(Strings.isNotBlank(role)) {
				if(role.contains("ReciprocalRoleReporter")) {
					V3xOrgMember reporter = this.orgManager.getMemberById(member.getReporter());
					if (reporter != null) {
						members.add(reporter);
					}
				} else {
					// With a role, the member stands for their department, so that department's
					// role holders are returned instead of the member.
					members = this.getDeptMembers(member.getOrgDepartmentId(), role);
				}
			} else {
				members.add(member);
			}
		} else if ("Post".equalsIgnoreCase(key) || key.equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_POST.getKey())) {
			members = this.orgManager.getMembersByPost(Long.parseLong(value));
		} else if ("Account".equalsIgnoreCase(key) || key.equals(FormFieldComBean.FormFieldComEnum.EXTEND_MULTI_ACCOUNT.getKey())) {
			Long accountId = Long.parseLong(value);
			members = this.orgManager.getAllMembers(accountId);
			if(Strings.isNotBlank(role)) {
			    // A non-numeric role leaves the id at 0, and the role is then looked up by code in
			    // the account.
			    Long roleId = 0L;
			    try {
			        roleId = Long.valueOf(role);
                } catch (Exception e) {
                    LOGGER.error("触发消息角色执行id转换时移除，按照角色名称处理", e);
                }
				V3xOrgRole v3xRole = this.orgManager.getRoleById(roleId);
				if (v3xRole != null) {
					members = this.orgManager.getMembersByRole(accountId, roleId);
				} else {
					List<V3xOrgRole> v3xRoles = this.orgManager.getRoleByCode(role, accountId);
					if(Strings.isNotEmpty(v3xRoles)) {
						v3xRole = v3xRoles.get(0);
						members = this.orgManager.getMembersByRole(accountId, v3xRole.getId());
					}
				}
			}
			
		} else if ("Team".equalsIgnoreCase(key)) {
			members = this.orgManager.getMembersByTeam(Long.parseLong(value));
		} else if ("Department_Role".equalsIgnoreCase(key)) {
			// Value has the form "departmentId_roleSpec".
			String[] deprole = value.split("_");
			members = this.orgManager.getMembersByDepartmentRole(Long.parseLong(deprole[0]), deprole[1]);
		} else if ("Department_Post".equalsIgnoreCase(key)) {
			// Value has the form "departmentId_postId".
			String[] deppost = value.split("_");
			members = this.orgManager.getMembersByDepartmentPost(Long.parseLong(deppost[0]), Long.parseLong(deppost[1]));
		} else if ("FormField".equalsIgnoreCase(key)) {
			// Form fields are resolved through their stored values, or deferred when they are
			// sub-table fields.
			members.addAll(this.getFieldReceivers(value, createrId, context, subReceiver));
		}

		return members;
	}

	/**
	 * The field spec gives the type in part 0, the field name in part 1 and the role in part 3.
	 * Master fields are resolved now from the master record. Sub-table fields are only recorded
	 * under their owner table, for getMessageContent to resolve row by row.
	 */
	private List<V3xOrgMember> getFieldReceivers(String value, Long createrId, final TriggerActionContext context,
			Map<String, List<String>> subReceiver) throws BusinessException {
		List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();

		String[] org = TriggerUtil.getFieldName(value);
		String type = org[0];
		FormFieldBean fieldBean = context.getFormBean().getFieldBeanByName(org[1]);
		if (fieldBean != null) {
			if (fieldBean.isMasterField()) {
				Object obj = context.getMasterBean().getFieldValue(org[1]);
				if (obj == null) {
					return members;
				}
				// Multi-value fields hold comma-separated ids, and blank pieces are skipped.
				String[] values = obj.toString().split(",");
				for (String string : values) {
					if (Strings.isNotBlank(string)) {
						members.addAll(this.getMsgReceivers(type.toLowerCase(), string, org[3], createrId, context, subReceiver));
					}
				}
			} else {
				List<String> fields = subReceiver.get(fieldBean.getOwnerTableName());
				if (Strings.isEmpty(fields)) {
					fields = new ArrayList<String>();
				}
				fields.add(value);
				subReceiver.put(fieldBean.getOwnerTableName(), fields);
			}
		}
		return members;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		// Nothing to check before running, so there is no pre-check message.
		return null;
	}

}
