/*
 * Builds a new member from a form record's master data and adds it under the default external
 * account when the trigger fires. execute splits the action's config value into "key|fieldName"
 * pairs and checks each field against memberPropertiesMap for type, length, required flag and
 * special characters. Each value is copied onto the member by saveDate, then validate checks the
 * assembled member before addMember runs. After a successful add, the access entries gathered in
 * accessMap are applied and success logs are written. Most failures go through sendErrorMsg, which
 * messages the context's error receivers, writes a failure log and still marks the trigger as
 * TRIGGERED.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.createmember;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormDataMasterBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionTypeManagerInterface;
import com.rentedex.ctp.form.modules.trigger.TriggerActionContextInterface;
import com.rentedex.ctp.form.po.FormTriggerEvent;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormTriggerCreateVjoinMemberAction implements FormTriggerActionTypeManagerInterface {

	private static final Log LOGGER = LogFactory.getLog(FormTriggerCreateVjoinMemberAction.class);
	// 字段附加属性map，此处只是记录了部分重要字段的类型，长度，是否必填等属性
	static Map<String, String> memberPropertiesMap = new HashMap<String, String>();
	/**
	 * Upper bound for a member sort id: execute replaces a null, non-positive or larger sort id
	 * with the account's current maximum plus one.
	 */
	private static Long maxSortId = 999999999L;
	static {
		// Each value is "type|maxLength|required", where an empty length means no limit and "1"
		// means required; for example "java.lang.String|40|1" gives type String, at most 40
		// characters, required.
		memberPropertiesMap.put("name", "java.lang.String|40|1");
		memberPropertiesMap.put("loginName", "java.lang.String|50|1");
		memberPropertiesMap.put("departmentId", "java.lang.Long||1");
		memberPropertiesMap.put("postId", "java.lang.Long||1");
		memberPropertiesMap.put("code", "java.lang.String|20|0");
		memberPropertiesMap.put("telNumber", "java.lang.String|70|0");
		memberPropertiesMap.put("emailaddress", "java.lang.String|50|0");
		memberPropertiesMap.put("address", "java.lang.String|50|0");
		memberPropertiesMap.put("description", "java.lang.String|200|0");
		// The plain "String" type matches none of the type checks in execute, so only the required
		// flag applies; the values are comma-separated member ids that saveDate handles.
		memberPropertiesMap.put("access", "String||0");
		memberPropertiesMap.put("beAccessed", "String||0");
	}

	private OrgManager orgManager;
	private JoinOrgManagerDirect joinOrgManagerDirect;
	private PrincipalManager principalManager;
	private ProcessLogManager processLogManager;
	private UserMessageManager userMessageManager;
	private FormApi4Cap3 formApi4Cap3;
	private CollaborationApi collaborationApi;

	public void setCollaborationApi(CollaborationApi collaborationApi){
		this.collaborationApi = collaborationApi;
	}

	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}

	public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setPrincipalManager(PrincipalManager principalManager) {
		this.principalManager = principalManager;
	}

	public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
		this.joinOrgManagerDirect = joinOrgManagerDirect;
	}
	public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
		this.formApi4Cap3 = formApi4Cap3;
	}

	@Override
	public String getId() {
		// Key under which this action type is identified.
		return "createVjoinMember";
	}

	@Override
	public void init() {

	}

	@Override
	public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
		// The pre-check, canUse and preExecute hooks impose nothing: no pre-check message, and
		// both boolean hooks return true.
		return null;
	}

	@Override
	public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
		return true;
	}

	@Override
	public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
		return true;
	}

	@Override
	public void execute(TriggerActionContextInterface context) throws BusinessException {
		FormTriggerActionBean actionBean = context.getActionBean();
		FormBean formBean = context.getFormBean();
		// The target form comes from the trigger's form id; if it is not found the action ends
		// without any message or log.
		Long formId = actionBean.getFormTriggerBean().getFormId();
		FormBean toFormBean = formApi4Cap3.getForm(formId);
		if(null == toFormBean){
			return;
		}
		boolean isFlow = true;
		// isFlow chooses the message and log wording in sendErrorMsg and saveFlowLog.
		if(toFormBean.getFormType() != Enums.FormType.processesForm.getKey()){
			isFlow = false;
		}
		// Stays empty here; saveFlowLog falls back to the target form's name when it is blank.
		String templateName = "";
		String configValue = context.getConfigValue();
		// Config format is "key|fieldName" pairs joined by commas, e.g.
		// "name|field0001,loginName|field0002"; a pair without "|" or with a key missing from
		// memberPropertiesMap throws and is handled by the outer catch.
		String[] props = configValue.split(",");
		try {
			V3xOrgMember member = new V3xOrgMember();
			// The id must be set before saveDate, which builds the login principal from it, and
			// before dealExternalAccess uses it.
			member.setId(UUIDLong.longUUID());
			FormDataMasterBean masterBean = context.getMasterBean();
			// Without a default account no member can be created, so the action reports and stops.
			Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
			if(accountId == null) {
				sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, templateName);
				return ;
			}
			member.setOrgAccountId(accountId);
			// Filled by saveDate with Access and BeAccessed entries, and applied only after
			// addMember succeeds.
			Map<String, String> accessMap = new HashMap<String, String>(); //处理互访权限
			for(String pro : props){
				String[] p = pro.split("\\|");
				String key = p[0];
				String val = p[1];
				FormFieldBean fb = formBean.getFieldBeanByName(val);
				String display = fb.getDisplay();
				List<Object> list = masterBean.getDataList(val);
				// An empty list and a list whose first element is null are both turned into null,
				// so Strings.isEmpty treats them the same; only the first element is ever used.
				if(list.isEmpty() || (!list.isEmpty() && list.get(0) == null)){
					list = null;//list要么为空，要么有值不要空数据
				}
				String validateStr = memberPropertiesMap.get(key);
				String[] validate = validateStr.split("\\|");
				String fieldType = validate[0];
				String len = validate[1];
				String isMust = validate[2];
				// One required field without data stops the whole action before anything is saved.
				if("1".equals(isMust) && Strings.isEmpty(list)){
					sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, templateName);
					return ;
				}
				if(!Strings.isEmpty(list)){
					Object o = list.get(0);
					// Parse results are discarded; the calls only test the format, e.g. "12a" for
					// departmentId fails Long.valueOf, and a non-Date object fails the Date cast.
					try{
						//校验数字、日期类型的数据格式
						if("java.lang.Integer".equals(fieldType)){
							Integer.valueOf(o.toString());
						}
						if("java.lang.Long".equals(fieldType)){
							Long.valueOf(o.toString());
						}
						if("java.util.Date".equals(fieldType)){
							Date date = (Date)o;
						}
					}catch(Exception e){
						sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, templateName);
						return ;
					}
					// Length and character checks apply only to String values; e.g. a 41-character
					// name fails the limit of 40.
					if("java.lang.String".equals(fieldType)){
						if (o instanceof String){ //文本框类型
							String value = o.toString();
							if(Strings.isNotBlank(len) && value.length() > Integer.valueOf(len)){
								sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, templateName);
								return ;
							}
							// Matches any value containing one of ' / | > < : * ? & % $.
							String reg = "^.*['\\/|><:*?&%$].*$";
							if(value.matches(reg) && !"description".equals(key)){//描述字段不做特殊字符校验
								sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, templateName);
								return ;
							}
						}
					}
					saveDate(member, key, o, accessMap);
				}
			}
			// getMaxSortNum is asked for the largest sort number of interconnect members in the
			// account; if it throws a BusinessException the sort id is left as it was.
			if(member.getSortId() == null || member.getSortId() > maxSortId || member.getSortId() <=0){
				try{
					member.setSortId((long)joinOrgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), accountId, OrgConstants.ExternalType.Interconnect1.ordinal()).intValue() + 1);
				}catch(BusinessException e){ }
			}
			// validate sends its own message on failure, so a false result just skips the add.
			if(validate(member, context, toFormBean, isFlow, templateName)){
				OrganizationMessage message = joinOrgManagerDirect.addMember(member);
				// The first error code is shown through the "MessageStatus." resource key,
				// otherwise the first error info; with neither, the action returns with no message
				// or log.
				if(!message.isSuccess()) {
					if (Strings.isNotEmpty(message.getErrorMsgs())) {
						sendErrorMsg(ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, templateName);
						return ;
					}
					if (Strings.isNotEmpty(message.getErrorMsgInfos())) {
						sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, templateName);
						return ;
					}
					return ;
				}
				//互访权限
				try{
					// A failure here is only logged; the member stays added.
					joinOrgManagerDirect.dealExternalAccess(member.getId(), accessMap, false);
				}catch(Exception e){
					LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
				}
				//记录日志
				String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
				saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
				// Marks the trigger as TRIGGERED with the key "targetFormId|masterId|masterId";
				// sendErrorMsg writes the same record on failure.
				formApi4Cap3.getNewRecord(context, masterBean.getId(), toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
			}
		} catch (Exception e) {
			LOGGER.error(e);
			sendErrorMsg(e, context, toFormBean, isFlow, templateName);
		}
	}

	/**
	 * Checks run in order and the first failure sends a message and returns false: unused login
	 * name, enabled department, enabled post, both in the member's account, phone, then email. Any
	 * exception, such as a missing principal when loginName was not mapped, is reported and also
	 * yields false; true is returned only if every check passes.
	 */
	private boolean validate(V3xOrgMember member, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName){
		boolean result = true;
		try {
			if(principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
				sendErrorMsg("登录名重复！", context, toFormBean, isFlow, templateName);
				return false;
			}
			Long accountId = member.getOrgAccountId();
			V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
			if(null == dept || !dept.getEnabled()){
				sendErrorMsg("所属外部单位不存在或者不是有效的外部单位！", context, toFormBean, isFlow, templateName);
				return false;
			}
			V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
			if(null == post || !post.getEnabled()){
				sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！", context, toFormBean, isFlow, templateName);
				return false;
			}
			if(!accountId.equals(dept.getOrgAccountId())){
				sendErrorMsg("人员所属外部单位不在准出单位下！", context, toFormBean, isFlow, templateName);
				return false;
			}
			if(!accountId.equals(post.getOrgAccountId())){
				sendErrorMsg("外部人员岗位不在准出单位下！", context, toFormBean, isFlow, templateName);
				return false;
			}
			String telNum = member.getTelNumber();
			if(Strings.isNotBlank(telNum)){
				// Eleven digits starting with 1, e.g. "10000000000" passes while "+8610000000000"
				// fails.
				String reg = "^1\\d{10}$";
				if(!telNum.matches(reg)){
					sendErrorMsg("手机号码不是合法数字", context, toFormBean, isFlow, templateName);
					return false;
				}
			}
			if(Strings.isNotBlank(member.getEmailAddress())){
				// Local part of letters, digits and listed symbols, then "@" and dot-separated
				// domain labels of 1 to 63 letters, digits or hyphens that neither start nor end
				// with a hyphen.
				String validateStr = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
				if(!member.getEmailAddress().matches(validateStr)){
					sendErrorMsg("电子邮件格式错误!", context, toFormBean, isFlow, templateName);
					return false;
				}
			}
		}catch (Exception e){
			try {
				sendErrorMsg(e, context, toFormBean, isFlow, templateName);
			} catch (BusinessException be) {
				LOGGER.error(be.getMessage(), be);
			}
			return false;
		}
		return result;
	}

	/**
	 * 封装数据
	 * @param member
	 * @param key
	 * @param o
	 * @param accessMap
	 * @throws BusinessException
	 */
	private void saveDate(V3xOrgMember member, String key, Object o, Map<String, String> accessMap) throws BusinessException{
		// The key is matched against each case in turn; number-typed values were already parsed in
		// execute, so Long.valueOf here gets a checked format.
		String value = o.toString();
		if("name".equals(key)){
			member.setName(value);
		}
		if("loginName".equals(key)){
			// The principal uses the member id set in execute and the organization's initial
			// password.
			V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value, orgManager.getInitPWD());
			member.setV3xOrgPrincipal(p);
		}
		if("departmentId".equals(key)){
			member.setOrgDepartmentId(Long.valueOf(value));
		}
		if("postId".equals(key)){
			member.setOrgPostId(Long.valueOf(value));
		}
		if("code".equals(key)){
			member.setCode(value);
		}
		if("telNumber".equals(key)){
			// Phone and email are stored as member properties, and validate reads them back
			// through getTelNumber and getEmailAddress.
			member.setProperty("telnumber", value);
		}
		if("emailaddress".equals(key)){
			member.setProperty("emailaddress", value);
		}
		if("address".equals(key)){
			member.setAddress(value);
		}
		if("description".equals(key)){
			member.setDescription(value);
		}
		if("access".equals(key) && Strings.isNotBlank(value)){
			//可见内部联系人
			Long allowAccountId = OrgHelper.getVJoinAllowAccount();
			String access = "";
			String[] ids = value.split(",");
			for(String id : ids){
				try{
					V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
					if(accessMember != null && accessMember.isValid() && accessMember.getIsInternal() && accessMember.getOrgAccountId().equals(allowAccountId)){
						if(Strings.isBlank(access)){
							access = "Member|" + id;
						}else{
							access = access + "," + "Member|" + id;
						}
					}
				}catch(Exception e){
					LOGGER.error("获取可见内部联系人出错！");
				}
			}
			// The map entry is added only when at least one id qualified.
			if(Strings.isNotBlank(access)){
				accessMap.put(OrgConstants.ExternalAccessType.Access.name(), access);
			}
		}
		if("beAccessed".equals(key) && Strings.isNotBlank(value)){
			//被访问内部联系人
			Long allowAccountId = OrgHelper.getVJoinAllowAccount();
			String beAccessed = "";
			String[] ids = value.split(",");
			for(String id : ids){
				try{
					V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
					if(beAccessedMember != null && beAccessedMember.isValid() && beAccessedMember.getIsInternal() && beAccessedMember.getOrgAccountId().equals(allowAccountId)){
						if(Strings.isBlank(beAccessed)){
							beAccessed = "Member|" + id;
						}else{
							beAccessed = beAccessed + "," + "Member|" + id;
						}
					}
				}catch(Exception e){
					LOGGER.error("获取可见内部联系人出错！");
				}
			}
			if(Strings.isNotBlank(beAccessed)){
				accessMap.put(OrgConstants.ExternalAccessType.BeAccessed.name(), beAccessed);
			}
		}
	}

	private void sendErrorMsg(Exception e, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException{
		// Logs the stack trace, then reports the exception text with a fixed prefix through the
		// String overload.
		LOGGER.error(e.getMessage(), e);
		sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
	}

	/**
	 * The text differs by isFlow: the process-form rule message has the reason appended, the other
	 * one embeds both form names and the reason; both go to the context's error receivers.
	 */
	private void sendErrorMsg(String reason, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException{
		FormBean formBean = context.getFormBean();
		Set<Long> errorReceivers = context.getErrorReceivers();
		String msg = reason;
		if(isFlow){
			userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.createvjoinmember.rule", formBean.getFormName()) + msg), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
		}else{
			userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(), toFormBean.getFormName(), msg)), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
		}

		// A log failure is swallowed so the trigger record below is still written.
		try{
			saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
		}catch(Exception e){
			LOGGER.error("添加日志异常", e);
		}

		formApi4Cap3.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
	}

	private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContextInterface context, boolean isFlow, FormBean toFormBean) throws BusinessException{
		// The content is cached in the thread context under the module id, so repeated logging in
		// one thread loads it once.
		CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
		if (contentAll == null) {
			contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
			AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
		}
		FormBean formBean = context.getFormBean();
		FormDataMasterBean masterBean = context.getMasterBean();
		String msg = reason;
		if(Strings.isBlank(templateName)){
			templateName = toFormBean.getFormName();
		}
		// The branch follows the source form's type: process forms log against the collaboration's
		// process id, other forms write a form log.
		if(formBean.getFormType() == Enums.FormType.processesForm.getKey()){
			ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
			// isFlow picks the member-creation log actions, otherwise the non-flow trigger
			// actions; a failed non-flow trigger also saves an operation-failure message titled
			// with the content title and action name.
			if(isFlow){
				processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, isSuccess?ProcessLogAction.createVjoinMemberSuccess:ProcessLogAction.createVjoinMemberFail, templateName, msg);
			}else{
				if(isSuccess){
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowSuccess, templateName);
				}else{
					processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowFail, templateName, msg);
					formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow", contentAll.getTitle() + " 动作[" + context.getActionBean().getName() + "]", reason, AppContext.getCurrentUser().getId());
				}
			}
		}else{
			// Message resources 47 and 48 build the success and failure text, with the reason
			// added only on failure.
			if(isSuccess){
				msg = ResourceUtil.getString("processLog.action.47", templateName);
			}else{
				msg = ResourceUtil.getString("processLog.action.48", templateName, msg);
			}

			formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
		}
	}

}
