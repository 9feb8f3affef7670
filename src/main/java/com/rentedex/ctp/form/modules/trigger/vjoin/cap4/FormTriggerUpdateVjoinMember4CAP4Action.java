/*
 * Updates an existing V-Join external member from the values of a form record when a form trigger
 * fires. execute reads the trigger configuration, a comma-separated list of "key|formField" pairs,
 * and takes the member to update from the last pair. It checks each configured field against
 * memberPropertiesMap and copies it onto a copy of the member through saveDate, then checks the
 * member with validate and saves it through joinOrgManagerDirect. Every failure goes through
 * sendErrorMsg, which notifies the error receivers, writes a process log and still records the
 * trigger as TRIGGERED.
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
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormTriggerUpdateVjoinMember4CAP4Action extends FormTriggerAbstractBaseAction {

    private static final Log  LOGGER = LogFactory.getLog(FormTriggerUpdateVjoinMember4CAP4Action.class);

    /**
     * Maps each configuration key to "fieldType|maxLength|isMust"; an empty length skips the
     * length check and isMust "1" makes the field required. For example "name" is a String of at
     * most 40 characters and is required. Every key in a trigger configuration needs an entry
     * here, because execute splits the looked-up value without a null check.
     */
    static Map<String, String> memberPropertiesMap = new HashMap<>();

    /**
     * Id of the enum that the item chosen for the "enable" field must belong to; any other enum
     * aborts the update.
     */
    private static Long ENUM_ENABLE_ID;
    private OrgManager orgManager;
    private JoinOrgManagerDirect joinOrgManagerDirect;
    private EnumManager enumManagerNew;
    private ProcessLogManager processLogManager;
    private FormApi4Cap4 formApi4Cap4;
    private UserMessageManager userMessageManager;
    private CollaborationApi collaborationApi;

    // 属性配置 fieldType|length|isMust
    static{
        memberPropertiesMap.put("name", "java.lang.String|40|1");
        memberPropertiesMap.put("loginName", "java.lang.String|50|1");
        memberPropertiesMap.put("postId", "java.lang.Long||1");
        memberPropertiesMap.put("code", "java.lang.String|20|0");
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0");
        memberPropertiesMap.put("emailaddress", "java.lang.String|50|0");
        memberPropertiesMap.put("address", "java.lang.String|50|0");
        memberPropertiesMap.put("description", "java.lang.String|200|0");
        // 仅参与枚举id 和 被参与枚举id不做校验
        memberPropertiesMap.put("access", "String||0");
        memberPropertiesMap.put("beAccessed", "String||0");
        memberPropertiesMap.put("enable", "java.lang.Long||0");

        //启用停用
        ENUM_ENABLE_ID = -1576207752635659485L;
    }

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

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }


    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }

    public void setProcessLogManager(ProcessLogManager processLogManager) {
        this.processLogManager = processLogManager;
    }

    @Override
    public String getId() {
        // The same key is returned by the design manager, which ties the trigger configured in the
        // designer to this action.
        return FormTriggerBean.TriggerType.UpdateVjoinMember.getKey();
    }

    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        Long formId = context.getTriggerBean().getSourceFormId();
        FormBean toFormBean = formApi4Cap4.getForm(formId);

        FormBean formBean = context.getFormBean();

        // When the source form cannot be found, the method returns without sending a message or
        // recording the trigger.
        if (null == toFormBean) {
            return;
        }

        // Decides which message text sendErrorMsg uses: the process-form variant or the non-flow
        // variant.
        boolean isFlow = true;
        if (toFormBean.getFormType() != Enums.FormType.processesForm
                .getKey()) {
            isFlow = false;
        }

        // Left empty, so saveFlowLog falls back to the target form's name.
        String templateName = "";

        String configValue = context.getConfigValue();
        // Expected shape: "name|field0001,postId|field0002,updateMember|field0003", where the last
        // pair names the form field holding the member id.
        String[] pros = configValue.split(",");

        try {

            FormDataMasterBean m = context.getMasterBean();
            //主表
            int length = pros.length;
            String updateMmeber = "";
            // Only the last entry can name the member to update; the loop below stops one entry
            // short of the end for this reason.
            String pro = pros[length - 1];
            if (pro.startsWith("updateMember")) {
                String[] p = pro.split("\\|");
                String val = p[1];
                updateMmeber = val;
            }
            if (Strings.isBlank(updateMmeber)) {
                sendErrorMsg(" 没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！！", context, toFormBean,
                        isFlow, templateName);
                return;
            }
            List<Object> l = m.getDataList(updateMmeber);
            // The first value of the chosen field is taken as the member id.
            if (l.isEmpty() || (!l.isEmpty() && l.get(0) == null)) {
                sendErrorMsg("没有选择更新人员！", context, toFormBean, isFlow,
                        templateName);
                return;
            }
            Long memberId = Long.valueOf(l.get(0).toString());

            V3xOrgMember oldMember = orgManager.getMemberById(memberId);
            // The changes are made on a new V3xOrgMember built from the fetched member, not on the
            // fetched instance.
            V3xOrgMember member = oldMember == null ? null : new V3xOrgMember(oldMember);
            // Only an existing, non-deleted V-Join external member may be updated.
            if (member == null || member.getIsDeleted() || !member.isVJoinExternal()) {
                sendErrorMsg("不是有效的外部人员！", context, toFormBean, isFlow,
                        templateName);
                return;
            }

            // Filled by saveDate with the Access and BeAccessed strings, and applied only after
            // the member update succeeds.
            Map<String, String> accessMap = new HashMap<>();

            for (int i = 0; i < pros.length - 1; i++) {
                pro = pros[i];
                String[] p = pro.split("\\|");
                String key = p[0];

                // 表单字段
                String val = p[1];

                FormFieldBean fb = formBean.getFieldBeanByName(val);
                String display = fb.getDisplay();

                List<Object> list = m.getDataList(val);

                // An empty list and a list whose first value is null both become null, so the
                // checks below treat them the same way.
                if (list.isEmpty() || (!list.isEmpty() && list.get(0) == null)) {
                    list = null;
                }

                String validateStr = memberPropertiesMap.get(key);
                String[] validate = validateStr.split("\\|");
                String fieldType = validate[0];
                String len = validate[1];
                String isMust = validate[2];

                // A missing required field aborts before anything is saved, so none of the earlier
                // field values take effect.
                if ("1".equals(isMust) && Strings.isEmpty(list)) {
                    sendErrorMsg(display + " 数据不能为空！", context, toFormBean,
                            isFlow, templateName);
                    return;
                }

                // Blank fields keep the value "" and still reach saveDate; for example a blank
                // "code" field sets the code to an empty string.
                Object o = "";
                if (Strings.isNotEmpty(list)) {
                    o = list.get(0);
                }
                if (Strings.isNotBlank(o.toString())) {
                    // 校验 类型校验
                    try {
                        if ("java.lang.Integer".equals(fieldType)) {
                            Integer.valueOf(o.toString());
                        }
                        if ("java.lang.Long".equals(fieldType)) {
                            Long.valueOf(o.toString());
                        }
                        if ("customerNum".equals(fieldType)) {
                            Double.valueOf(o.toString());
                        }

                        if ("java.util.Date".equals(fieldType)) {
                            Date date = (Date) o;
                        }

                        if ("java.lang.Boolean".equals(fieldType)) {
                            Boolean b = (Boolean) o;
                        }

                    } catch (Exception e) {
                        sendErrorMsg(display + " 数据格式不正确！", context,
                                toFormBean, isFlow, templateName);
                        return;
                    }

                    // 校验数据长度
                    // 校验数据是否含有特殊字符
                    if ("java.lang.String".equals(fieldType)
                            && o instanceof String) {
                        String value = o.toString();
                        if (Strings.isNotBlank(len)
                                && value.length() > Integer.valueOf(len)) {
                            sendErrorMsg(display + " 数据长度不能大于" + len, context,
                                    toFormBean, isFlow, templateName);
                            return;
                        }

                        // Rejects any value containing one of ' / | > < : * ? & % $.
                        String reg = "^.*['\\/|><:*?&%$].*$";
                        if (value.matches(reg)) {
                            sendErrorMsg(display + " 数据包含特殊字符！", context,
                                    toFormBean, isFlow, templateName);
                            return;
                        }
                    }

                }

                // The value is an enum item id. Its enum must be ENUM_ENABLE_ID, enumvalue "1"
                // enables the member and any other value disables it, and a blank field enables
                // the member.
                if ("enable".equals(key)) {
                    if(Strings.isNotBlank(o.toString())) {
                        CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                        CtpEnumBean e =  enumManagerNew.getEnum(item.getRefEnumid());
                        if(!e.getId().equals(ENUM_ENABLE_ID)){
                            sendErrorMsg("账户状态枚举引用错误，请检查触发设置！",context, toFormBean,isFlow, templateName);
                            return;
                        }
                        if("1".equals(item.getEnumvalue())) {
                            member.setEnabled(true);
                        } else {
                            member.setEnabled(false);
                        }
                    } else {
                        member.setEnabled(true);
                    }
                }

                // 对实体属性赋值
                saveDate(member, key, o,accessMap);

            }

            // Runs after every field has been applied, so the post, phone and email are checked as
            // they will be saved.
            if(!validate(member, context,toFormBean, isFlow, templateName)) return;

            try {
                // On failure the first error code is looked up as the resource
                // "MessageStatus.<code>"; otherwise the first error info text is sent as it
                // stands.
                OrganizationMessage message = joinOrgManagerDirect.updateMember(member);
                if(!message.isSuccess()){
                    if(Strings.isNotEmpty(message.getErrorMsgs())){
                        //这里直接输出错误消息
                        sendErrorMsg(ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()),context, toFormBean,isFlow, templateName);
                        return;
                    }
                    if(Strings.isNotEmpty(message.getErrorMsgInfos())){
                        //这里直接输出错误消息
                        sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(),context, toFormBean,isFlow, templateName);
                    }
                    // When the failure carries neither error codes nor error infos, the run ends
                    // with no message and no trigger record.
                    return;
                }

                try {
                    // Access rights are applied only after a successful update; a failure here is
                    // only logged and the member update stands.
                    joinOrgManagerDirect.dealExternalAccess(member.getId(),accessMap,false);
                }catch (Exception e){
                    LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
                }
            }catch (Exception e){
                LOGGER.error(e.getMessage());
                sendErrorMsg(e.getMessage(),context, toFormBean,isFlow, templateName);
                return;
            }

            // Success path: write the success process log, then record the trigger.
            String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
            saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);

            // Records the trigger as TRIGGERED under the key "targetFormId|masterId|masterId";
            // sendErrorMsg writes the same key, so failed runs are recorded too.
            formApi4Cap4.getNewRecord(context, m.getId(), toFormBean.getId() + "|"  + m.getId() + "|" + m.getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
        } catch (Exception e) {
            // Any unexpected exception is reported through the overload that logs the stack trace
            // and prefixes the message.
            LOGGER.error(e);
            sendErrorMsg(e, context, toFormBean, isFlow, templateName);
        }

    }

    /**
     * 校验
     * @param member
     * @param context
     * @param toFormBean
     * @param isFlow
     * @param templateName
     * @return
     */
    private boolean validate(V3xOrgMember member,TriggerActionContext context,FormBean toFormBean,boolean isFlow,String templateName){
        // Checks in this order: the post exists and is enabled, the post's account matches the
        // member's account, the phone number, then the email address. The first failure sends its
        // message and returns false, and any exception also yields false.
        boolean result = true;
        try{
            Long accountId = member.getOrgAccountId();
            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());

            if(null == post || !post.getEnabled()){
                //提示
                sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！", context, toFormBean, isFlow, templateName);
                return false;
            }

            // The post must belong to the same account as the member.
            if(!accountId.equals(post.getOrgAccountId())){
                sendErrorMsg("外部人员岗位不在准出单位下！", context, toFormBean, isFlow, templateName);
                return false;
            }

            String telNum = member.getTelNumber();
            if(Strings.isNotBlank(telNum)){
                // Exactly 11 digits with a leading 1; a value with a "+" country prefix or with
                // spaces fails.
                String reg = "^1\\d{10}$";
                if(!telNum.matches(reg)){
                    sendErrorMsg("手机号码不是合法数字", context, toFormBean,isFlow, templateName);
                    return false;
                }
            }

            if(Strings.isNotBlank(member.getEmailAddress())) {
                // The local part allows letters, digits and the listed symbols; the domain is a
                // series of dot-separated labels of up to 63 characters that begin and end with a
                // letter or digit.
                if(!member.getEmailAddress().matches("^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$")) {
                    sendErrorMsg("电子邮件格式错误!", context, toFormBean,isFlow, templateName);
                    return false;
                }

            }
        }catch (Exception e){
            result = false;
            // Sending the message can itself throw; that exception is caught and logged so
            // validate still returns false.
            try {
                sendErrorMsg(e, context, toFormBean, isFlow, templateName);
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        return result;

    }

    /**
     * Applies one configured key's value to the member. Keys matching no branch, such as "enable"
     * (handled in execute), change nothing here.
     */
    private void saveDate(V3xOrgMember member, String key, Object o,Map<String, String> accessMap) throws BusinessException {
        String value = o.toString();
        if ("name".equals(key)) {
            member.setName(value);
        }

        // A principal is built only when the login name differs, and it uses
        // orgManager.getInitPWD() as its password.
        if ("loginName".equals(key)
                && !member.getLoginName().equals(value)) {

            V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value, orgManager.getInitPWD());
            member.setV3xOrgPrincipal(p);

        }

        if ("postId".equals(key)) {
            member.setOrgPostId(Long.valueOf(value));
        }

        if ("code".equals(key)) {
            member.setCode(value);
        }

        if ("telNumber".equals(key)) {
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

        // The value is a comma-separated list of member ids. Only ids of valid, internal members
        // of the V-Join allowed account are kept, joined as "Member|id,Member|id"; for "11,22"
        // where 22 is external, the result is "Member|11". An id that fails to load is logged and
        // skipped, and a blank value stores "".
        if ("access".equals(key)) {
            String access = "";
            if (Strings.isNotBlank(value)) {
                Long allowAccountId = OrgHelper.getVJoinAllowAccount();
                String[] ids = value.split(",");
                for (String id : ids) {
                    try {
                        V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
                        if(accessMember != null && accessMember.isValid()
                                && accessMember.getIsInternal() && accessMember.getOrgAccountId().equals(allowAccountId)) {
                            if (Strings.isBlank(access)) {
                                access = "Member|" + id;
                            } else {
                                access += ("," + "Member|" + id);
                            }
                        }
                    }catch (Exception e){
                        LOGGER.error("获取可见内部联系人出错！");
                    }

                }
            }
            accessMap.put(OrgConstants.ExternalAccessType.Access.name(),access);
        }

        // Same filtering as "access", stored under the BeAccessed key.
        if ("beAccessed".equals(key)) {
            String beAccessed = "";
            if (Strings.isNotBlank(value)) {
                Long allowAccountId = OrgHelper.getVJoinAllowAccount();
                String[] ids = value.split(",");
                for (String id : ids) {
                    try {
                        V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
                        if(beAccessedMember != null && beAccessedMember.isValid()
                                && beAccessedMember.getIsInternal() && beAccessedMember.getOrgAccountId().equals(allowAccountId)){
                            if (Strings.isBlank(beAccessed)) {
                                beAccessed = "Member|" + id;
                            } else {
                                beAccessed += ("," + "Member|" + id);
                            }
                        }
                    }catch (Exception e){
                        LOGGER.error("获取可见内部联系人出错！");
                    }

                }
            }
            accessMap.put(OrgConstants.ExternalAccessType.BeAccessed.name(),beAccessed);
        }
    }

    /**
     * 处理异常信息
     *
     * @param e
     * @param context
     * @param toFormBean
     * @param isFlow
     * @param templateName
     */
    private void sendErrorMsg(Exception e, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException {
        // Logs the full stack trace, then sends the message prefixed with "发生异常__".
        LOGGER.error(e.getMessage(), e);
        sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
    }

    /**
     * 错误信息送消息
     *
     * @param reason
     * @param context
     * @param toFormBean
     * @param isFlow
     * @param templateName
     */
    private void sendErrorMsg(String reason, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException {
        // Sends a system message to the context's error receivers, with -1 as the sender, writes a
        // failure process log and then records the trigger as TRIGGERED.
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();

        String msg = reason;
        if (isFlow) {
            // For process forms the rule text and the reason are joined directly; the non-flow
            // text below takes the reason as a resource parameter.
            userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.updatevjoinmember.rule", formBean.getFormName()) + msg, new Object[0]), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(Long.valueOf(-1L), errorReceivers), new Object[0]);
        } else {
            userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(), toFormBean.getFormName(), msg), new Object[0]), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(Long.valueOf(-1L), errorReceivers), new Object[0]);
        }


        try {
            // A failure to write the log is only logged, so the message stays sent and the trigger
            // is still recorded.
            saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
        } catch (Exception e) {
            LOGGER.error("添加日志异常", e);
        }

        formApi4Cap4.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId() + "|"  + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
    }

    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context, boolean isFlow, FormBean toFormBean) throws BusinessException {

        // The content is cached in the thread context under the module id, so repeated calls on
        // the same thread fetch it only once.
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }

        FormBean formBean = context.getFormBean();

        String msg = reason;
        if (Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }

        // A process log is written only when the triggering form is a process form; its process id
        // comes from the collaboration summary of the module.
        if (formBean.getFormType() == Enums.FormType.processesForm
                .getKey()) {
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
                    isSuccess ? ProcessLogAction.updateVjoinMemberSuccess : ProcessLogAction.updateVjoinMemberFail, templateName, msg);
        }
    }
}
