/*
 * Creates an external (vjoin) contact from the master record of a form that fired a trigger.
 * execute splits the configured property-to-field pairs and checks each field value against the
 * rules in memberPropertiesMap. It copies each value onto a new V3xOrgMember through saveDate,
 * assigns a sort number, runs validate, and then adds the member and its access rights. Every
 * failure goes through sendErrorMsg, which messages the error receivers, writes a process log and
 * still records the trigger as TRIGGERED. validate must follow saveDate because it reads the
 * fields saveDate sets, and access rights are applied only once the member exists.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerAbstractBaseAction;
import com.rentedex.cap4.form.modules.engin.trigger.TriggerActionContext;
import com.rentedex.cap4.form.util.Enums;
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

/**
 * 触发事件-新增vjoin协同服务，外部联系人
 *
 */
public class FormTriggerCreateVjoinMember4CAP4Action extends FormTriggerAbstractBaseAction {
    private final static Log LOGGER = LogFactory.getLog(FormTriggerCreateVjoinMember4CAP4Action.class);
    /**
     * Rules per member property, keyed by the property name used in the trigger configuration.
     * Each value is "type|maxLength|required", so "java.lang.String|40|1" means a required string
     * of at most 40 characters and "java.lang.Long||1" a required number with no length limit.
     */
    static Map<String, String> memberPropertiesMap = new HashMap<String, String>();
    static {
        memberPropertiesMap.put("name", "java.lang.String|40|1");//外部人员名称
        memberPropertiesMap.put("loginName", "java.lang.String|50|1");//人员登录名
        memberPropertiesMap.put("departmentId", "java.lang.Long||1");//单位id
        memberPropertiesMap.put("postId", "java.lang.Long||1");//岗位id
        memberPropertiesMap.put("code", "java.lang.String|20|0");//外部人员编号
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0");//电话
        memberPropertiesMap.put("emailaddress", "java.lang.String|50|0");//邮件
        memberPropertiesMap.put("address", "java.lang.String|50|0");//地址
        memberPropertiesMap.put("description", "java.lang.String|200|0");//备注
        memberPropertiesMap.put("access", "String||0");//可见内部联系人
        memberPropertiesMap.put("beAccessed", "String||0");//可见外部联系人
    }
    
    private OrgManager orgManager;
    private JoinOrgManagerDirect joinOrgManagerDirect;
    private PrincipalManager principalManager;
    private ProcessLogManager processLogManager;
    private FormApi4Cap4 formApi4Cap4;
    private UserMessageManager userMessageManager;
    private CollaborationApi collaborationApi;
    
    /**
     * Upper bound for an accepted sort id; a member whose sort id is null, above this or not
     * positive gets the next free number instead.
     */
    private static Long maxSortId = 999999999L;//最大排序号
    
    public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
        this.formApi4Cap4 = formApi4Cap4;
    }
  
    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }
  
    public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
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

    public void setProcessLogManager(ProcessLogManager processLogManager) {
        this.processLogManager = processLogManager;
    }
    
    /**
     * Returns the CreateVjoinMember trigger-type key, the same key
     * FormTriggerCreateVjoinMember4CAP4DesignManager.getId returns, so the action and its design
     * entry share one id.
     */
    public String getId() {
        return FormTriggerBean.TriggerType.CreateVjoinMember.getKey();
    }
    
    public void execute(TriggerActionContext context) throws BusinessException {
        FormBean formBean = context.getFormBean();
        // The target form is looked up by the trigger's source form id; if there is no such form,
        // the trigger does nothing, not even send an error message.
        Long formId = context.getTriggerBean().getSourceFormId();
        FormBean toFormBean = formApi4Cap4.getForm(formId);
        if (null == toFormBean) {
            return;
        }
        
        // isFlow follows the target form's type and picks which error message template
        // sendErrorMsg uses.
        boolean isFlow = true;
        if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            isFlow = false;
        }
        
        // Stays empty on every error path here, so saveFlowLog falls back to the target form's
        // name.
        String templateName = "";
        String configValue = context.getConfigValue();
        // Config entries are comma-separated "property|fieldName" pairs, e.g.
        // "name|field0001,loginName|field0002"; an entry without "|" throws when p[1] is read and
        // ends in the outer catch.
        String[] props = configValue.split(",");
        try {
            //外部人员数据
            V3xOrgMember member = new V3xOrgMember();
            // The id is set first because saveDate builds the login principal from it and
            // dealExternalAccess later refers to it.
            member.setId(UUIDLong.longUUID());
            FormDataMasterBean masterBean = context.getMasterBean();
            // Every new contact belongs to the default vjoin account; the department and post
            // checked in validate must belong to this same account.
            Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
            if (accountId == null) {
                sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, templateName);
                return;
            }
            member.setOrgAccountId(accountId);
            
            // Filled by saveDate from the access and beAccessed fields and applied only after
            // addMember succeeds.
            Map<String, String> accessMap = new HashMap<String, String>();
            for(String pro : props) {
                String[] p = pro.split("\\|");
                String key = p[0];
                String val = p[1];
                // The field's display name labels every per-field error message.
                FormFieldBean fb = formBean.getFieldBeanByName(val);
                String display = fb.getDisplay();
                List<Object> list = masterBean.getDataList(val);
                // An empty list and a list whose first element is null are both treated as no
                // value, so the required check below sees null.
                if (list.isEmpty() || (!list.isEmpty() && list.get(0) == null)) {
                	list = null;
                }
                
                // A configured property missing from memberPropertiesMap yields null here and the
                // split throws, which is reported through the outer catch. Otherwise the rule's
                // type, length and required flag drive the checks that follow, and the required
                // check ("1") fails on a missing value.
                String validateStr = memberPropertiesMap.get(key);
                String[] validate = validateStr.split("\\|");
                String fieldType = validate[0];
                String len = validate[1];
                String isMust = validate[2];
                
                //必填
                if ("1".equals(isMust) && Strings.isEmpty(list)) {
                    sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, templateName);
                    return;
                }
                
                //格式
                if (!Strings.isEmpty(list)) {
                    // Only the first value of the field is checked and then copied onto the member
                    // by saveDate; a non-required field with no value is skipped entirely.
                    Object o = list.get(0);
                    //校验类型和格式
                    try {
                        if ("java.lang.Integer".equals(fieldType)) {
                            // Types are checked by parsing the value's string, so a departmentId
                            // of "12a" fails Long.valueOf and yields the format error.
                            Integer.valueOf(o.toString());
                        }
                        if ("java.lang.Long".equals(fieldType)) {
                            Long.valueOf(o.toString());
                        }
                        if ("java.util.Date".equals(fieldType)) {
                            Date date = (Date) o;
                        }
                    } catch (Exception e) {
                        sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, templateName);
                        return;
                    }
                    //校验类型为字符串
                    if ("java.lang.String".equals(fieldType) && o instanceof String) {
                        // Length and special-character checks apply only to values of type String;
                        // for name with limit 40, a 41-character value is rejected.
                        String value = o.toString();
                        //校验长度
                        if (Strings.isNotBlank(len) && value.length() > Integer.valueOf(len)) {
                            sendErrorMsg(display + " 数据长度不能大于" + len , context, toFormBean, isFlow, templateName);
                            return;
                        }
                        // Rejects any value containing one of ' / | > < : * ? & % $.
                        String reg = "^.*['\\/|><:*?&%$].*$";
                        if (value.matches(reg)) {
                            sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, templateName);
                            return;
                        }
                    }
                    
                    //给实体bean赋值
                    saveDate(member, key, o, accessMap);
                }
            }
            
            //排序号处理
            if (null == member.getSortId() || member.getSortId() > maxSortId || member.getSortId() <= 0L) {
                // Takes the highest sort number among members of the vjoin account with the
                // Interconnect1 external type and adds one, e.g. 57 becomes 58; if the lookup
                // throws BusinessException, the sort id is left unchanged.
                try {
                    member.setSortId(joinOrgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), accountId,
                            OrgConstants.ExternalType.Interconnect1.ordinal()).intValue() + 1L);
                } catch (BusinessException e) {
                }
            }
            //校验数据
            if (!validate(member, context, toFormBean, isFlow, templateName)) {
                return;
            }
            
            // Reached only after validate accepted the member; the returned OrganizationMessage
            // carries a success flag plus coded and free-text error lists.
            OrganizationMessage message = joinOrgManagerDirect.addMember(member);
            if (!message.isSuccess()) {
                if (Strings.isNotEmpty(message.getErrorMsgs())) {
                    // A coded error is translated through the resource key "MessageStatus." plus
                    // its code; only the first error is reported.
                    sendErrorMsg(ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, templateName);
                    return;
                }

                // Without coded errors, the first free-text error info is sent; if both lists are
                // empty, the trigger ends without a message or trigger record.
                if (Strings.isNotEmpty(message.getErrorMsgInfos())) {
                    sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, templateName);
                }
                return;
            }
            //处理可见可接收人
            try {
                // Access rights need the stored member id, so they follow addMember; a failure
                // here is only logged, and the member stays created.
                joinOrgManagerDirect.dealExternalAccess(member.getId(), accessMap, false);
            } catch (Exception e) {
                LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
            }
            
            String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
            // Success is logged under the source form's name before the trigger record is written.
            saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
            
            // Marks this master record's trigger as TRIGGERED under the key
            // "targetFormId|masterId|masterId", the same key sendErrorMsg writes on failure.
            formApi4Cap4.getNewRecord(context, masterBean.getId(),
                    toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(),
                    FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
            
        } catch (Exception e) {
            LOGGER.error(e);
            // Any unexpected exception, including malformed configuration, ends here and is
            // reported like a validation failure.
            sendErrorMsg(e, context, toFormBean, isFlow, templateName);
        }
     
    }
    
    /**
     * Checks a filled-in member in a fixed order and stops at the first failure, sending its
     * message and returning false; true means every check passed.
     */
    private boolean validate(V3xOrgMember member, TriggerActionContext context, FormBean toFormBean, boolean isFlow,
            String templateName) {
        boolean result = true;
        // The first check is that principalManager does not already know the login name.
        try {
            
            //1.1 判断外部人员登录名是否重复
            if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
                sendErrorMsg("登录名重复！", context, toFormBean, isFlow, templateName);
                return false;
            }
            
            //1.2 外部人员必须在准入单位下且有效
            Long accountId = member.getOrgAccountId();
            // The department must exist and be enabled; null and disabled departments get the same
            // message.
            V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
            if (null == dept || !dept.getEnabled()) {
                sendErrorMsg("所属外部单位不存在或者不是有效的外部单位！", context, toFormBean, isFlow, templateName);
                return false;
            }
            
            // The post must likewise exist and be enabled.
            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
            if (null == post || !post.getEnabled()) {
                sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！", context, toFormBean, isFlow, templateName);
                return false;
            }
            
            // Both department and post must belong to the member's account, which execute set to
            // the default vjoin account.
            if (!accountId.equals(dept.getOrgAccountId())) {
                sendErrorMsg("人员所属外部单位不在准出单位下！", context, toFormBean, isFlow, templateName);
                return false;
            }
            
            if (!accountId.equals(post.getOrgAccountId())) {
                sendErrorMsg("外部人员岗位不在准出单位下！", context, toFormBean, isFlow, templateName);
                return false;
            }
            
            // A phone number, when present, must be 1 followed by exactly ten digits: 13812345678
            // passes, while 1381234567 and 23812345678 fail.
            String telNum = member.getTelNumber();
            //手机号码是不是合法的数字
            if (Strings.isNotBlank(telNum)) {
                String reg = "^1\\d{10}$";
                if (!telNum.matches(reg)) {
                    sendErrorMsg("手机号码不是合法数字", context, toFormBean, isFlow, templateName);
                    return false;
                }
            }
            
            //判断邮箱
            if (Strings.isNotBlank(member.getEmailAddress())) {
                //email 校验
                String emailFormat = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
                // The pattern allows a local part of letters, digits and common symbols, then @
                // and dot-separated domain labels of at most 63 characters that start and end with
                // a letter or digit.
                if (!member.getEmailAddress().matches(emailFormat)) {
                	sendErrorMsg("电子邮件格式错误!", context, toFormBean, isFlow, templateName);
                    return false;
                }
            }
                          
        } catch (Exception e) {
            try {
                // Any exception while checking is reported as an error; a failure to report it is
                // only logged, and the member is rejected either way.
                sendErrorMsg(e, context, toFormBean, isFlow, templateName);
            } catch (BusinessException be) {
                LOGGER.error(be.getMessage(), be);
            }
            return false;
        }
        
        return result;
    }
    
    /**
     * Copies one value, converted with toString, onto the member according to its property key; a
     * key matching no branch changes nothing.
     */
    private void saveDate(V3xOrgMember member, String key, Object o, Map<String, String> accessMap) throws BusinessException {
        String value = o.toString();
        
        if ("name".equals(key)) {
            member.setName(value);
        }
        if ("loginName".equals(key)) {
            // The login principal gets the member's id and the organization's initial password.
            V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value, orgManager.getInitPWD());
            member.setV3xOrgPrincipal(p);
        }
        if ("departmentId".equals(key)) {
            // execute has already checked that this value parses as a Long.
            member.setOrgDepartmentId(Long.valueOf(value));	
        }
        if ("postId".equals(key)) {
            member.setOrgPostId(Long.valueOf(value));
        }
        if ("code".equals(key)) {
            member.setCode(value);
        }
        if ("telNumber".equals(key)) {
            // Phone and email are stored as generic properties under lowercase names.
            member.setProperty("telnumber", value);
        }
        if ("emailaddress".equals(key)) {
            member.setProperty("emailaddress", value);
        }
        if ("address".equals(key)) {
            member.setAddress(value);
        }
        if ("description".equals(key)) {
        	member.setDescription(value);
        }
        // The value is a comma-separated list of member ids, and each id is kept only if it names
        // a valid internal member of the vjoin allow account. For example, "11,22" with only 22
        // qualifying gives "Member|22". An id that fails to parse or look up is logged and
        // skipped.
        if ("access".equals(key) && Strings.isNotBlank(value)) {
            Long allowAccountId = OrgHelper.getVJoinAllowAccount();
            String access = "";
            String[] ids = value.split(",");
            for (String id : ids) {
            	try {
                    V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
                    if (accessMember != null && accessMember.isValid() && accessMember.getIsInternal()
                            && accessMember.getOrgAccountId().equals(allowAccountId)) {
                        if (Strings.isBlank(access)) {
                            access = "Member|" + id;
                        } else {
                            access += ("," + "Member|" + id);
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("获取可见内部联系人出错！");
                }
            }
            
            if (Strings.isNotBlank(access)) {
            	// Nothing is stored when no id qualified, so dealExternalAccess then gets no
            	// Access entry.
            	accessMap.put(OrgConstants.ExternalAccessType.Access.name(), access);
            }
        }
        // Builds the BeAccessed entry the same way, with the same filters and "Member|id" format.
        if ("beAccessed".equals(key) && Strings.isNotBlank(value)) {
        	Long allowAccountId = OrgHelper.getVJoinAllowAccount();
        	String beAccessed = "";
        	String[] ids = value.split(",");
            for (String id : ids) {
            	try {
            		V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
            		if (beAccessedMember != null && beAccessedMember.isValid() && beAccessedMember.getIsInternal()
                            && beAccessedMember.getOrgAccountId().equals(allowAccountId)) {
	            		if (Strings.isBlank(beAccessed)) {
	            			beAccessed = "Member|" + id;
	            		} else {
	            			beAccessed += ("," + "Member|" + id);
	            		}
            		}
            	} catch (Exception e) {
                    LOGGER.error("获取可见内部联系人出错！");
                }
            }
            if (Strings.isNotBlank(beAccessed)) {
            	accessMap.put(OrgConstants.ExternalAccessType.BeAccessed.name(), beAccessed);
            }
        }
    }
    
    /**
     * Logs the exception with its stack trace and reports its message with a fixed prefix.
     */
    private void sendErrorMsg(Exception e, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName)
            throws BusinessException {
        LOGGER.error(e.getMessage(), e);
        sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
    }
    
    /**
     * Reports a failure: sends a system message to the context's error receivers, writes a failure
     * process log and records the trigger as TRIGGERED.
     */
    private void sendErrorMsg(String reason, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName)
            throws BusinessException {
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        String msg = reason;
        
        // For a process-type target form, the message is the rule template with the source form
        // name followed by the reason; otherwise, the template also names the target form and
        // embeds the reason.
        if (isFlow) {
            userMessageManager.sendSystemMessage(MessageContent.get(
                    ResourceUtil.getString("form.trigger.triggerSet.actions.error.createvjoinmember.rule", formBean.getFormName()) + msg),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
        } else {
            userMessageManager
                    .sendSystemMessage(
                            MessageContent.get(ResourceUtil.getString(
                                    "form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(),
                                    toFormBean.getFormName(), msg)), ApplicationCategoryEnum.form, 2L,
                            MessageReceiver.get(-1L, errorReceivers));
        }
        
        // A logging failure is caught so the trigger record below is still written.
        try {
            saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
        } catch (Exception e) {
            LOGGER.error("添加日志异常", e);
        }
        
        formApi4Cap4.getNewRecord(context, context.getMasterBean().getId(),
                toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(),
                FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
        
    }
    
    
    /**
     * Writes a success or failure process log entry, only when the source form is a process form,
     * against the process of the collaboration summary for the context's module.
     */
    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context, boolean isFlow, FormBean toFormBean) throws BusinessException {
        // The module's content is cached in the thread context under "TRIGGER_PARAM_CONTENT_" plus
        // the module id, so repeated calls in one thread load it only once.
        CtpContentAll contentAll = (CtpContentAll) AppContext
                .getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        
        FormBean formBean = context.getFormBean();
        
        String msg = reason;
        if (Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        
        // This check uses the source form's type, while sendErrorMsg's isFlow follows the target
        // form's type.
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
                    isSuccess ? ProcessLogAction.createVjoinMemberSuccess
                    		   : ProcessLogAction.createVjoinMemberFail,
                    templateName, msg);
        }
    }
}
