/*
 * Creates an external department and one member under the default vjoin account when a form
 * trigger fires. The trigger's JSON config names which source form fields feed which properties.
 * execute asks dealAccount to fill a new department and dealMember to fill a new member. Each
 * reads the first value of its mapped fields, checks it against the static property tables, and
 * collects custom properties, role members and access ids into side maps. Only after both pass
 * does execute save the department, its custom properties and roles, then the member and its
 * access rights. Every error path goes through sendErrorMsg, which messages the error receivers,
 * writes a process or form log, and still records the trigger as fired.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.create;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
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
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.JoinAccountCustomerFieldInfoManager;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.po.JoinAccount;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.UniqueList;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import www.seeyon.com.utils.json.JSONUtils;

public class FormTriggerCreateVjoinAction implements FormTriggerActionTypeManagerInterface {
    private static final Log LOGGER = LogFactory.getLog(FormTriggerCreateVjoinAction.class);

    /**
     * Account property rules keyed by config key; dealAccount only applies them when the key is
     * present here. Keys absent from this map are routed to custom properties or role assignments
     * instead.
     */
    static Map<String, String> accountPropertiesMap;
    /**
     * Member property rules keyed by config key. dealMember reads this map without a containsKey
     * check, so a member key missing here throws on split and is reported through dealMember's
     * outer catch.
     */
    static Map<String, String> memberPropertiesMap;
    /**
     * Prefix that marks an account config key as a custom property; it must appear at index 0 of
     * the key.
     */
    private static String customerProertyPre;
    /**
     * Upper bound for a member sort id; dealMember recomputes any sort id that is null, at most
     * zero or above this value.
     */
    private static Long maxSortId;
    private OrgManager orgManager;
    private JoinOrgManagerDirect joinOrgManagerDirect;
    private PrincipalManager principalManager;
    private EnumManager enumManagerNew;
    private JoinAccountCustomerFieldInfoManager joinAccountCustomerFieldInfoManager;
    private OrgManagerDirect orgManagerDirect;
    private ProcessLogManager processLogManager;
    private UserMessageManager userMessageManager;
    private FormApi4Cap3 formApi4Cap3;
    private CollaborationApi collaborationApi;

    public void setCollaborationApi(CollaborationApi collaborationApi) {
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

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public void setJoinAccountCustomerFieldInfoManager(JoinAccountCustomerFieldInfoManager joinAccountCustomerFieldInfoManager) {
        this.joinAccountCustomerFieldInfoManager = joinAccountCustomerFieldInfoManager;
    }

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }

    static {
        // Each rule is "type|maxLength|required". For example "java.lang.String|100|1" means a
        // string of at most 100 characters that must be present; an empty middle part means no
        // length limit.
        accountPropertiesMap = new HashMap<>();
        accountPropertiesMap.put("name", "java.lang.String|100|1");
        accountPropertiesMap.put("unitId", "java.lang.Long||1");
        accountPropertiesMap.put("code", "java.lang.String|20|0");
        accountPropertiesMap.put("address", "java.lang.String|70|0");
        accountPropertiesMap.put("description", "java.lang.String|500|0");

        memberPropertiesMap = new HashMap<>();
        memberPropertiesMap.put("name", "java.lang.String|40|1");
        memberPropertiesMap.put("loginName", "java.lang.String|50|1");
        memberPropertiesMap.put("departmentId", "java.lang.Long||1");
        memberPropertiesMap.put("postId", "java.lang.Long||1");
        memberPropertiesMap.put("code", "java.lang.String|20|0");
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0");
        memberPropertiesMap.put("emailaddress", "java.lang.String|50|0");
        memberPropertiesMap.put("address", "java.lang.String|50|0");
        memberPropertiesMap.put("description", "java.lang.String|200|0");
        // The type "String" matches none of the type checks or the "java.lang.String" length and
        // special-character checks, so comma-separated member id lists for access and beAccessed
        // pass validation unchanged.
        memberPropertiesMap.put("access", "String||0");
        memberPropertiesMap.put("beAccessed", "String||0");

        customerProertyPre = "EXT_ATTR_";
        maxSortId = 999999999L;
    }

    @Override
    public String getId() {
        return "createVjoin";
    }

    @Override
    public void execute(TriggerActionContextInterface context) throws BusinessException {

        // The target form comes from the trigger bean's form id. It is only used for messages,
        // logs and the record key; the data itself is read from the source form's master bean.
        FormTriggerActionBean actionBean = context.getActionBean();
        Long formId = actionBean.getFormTriggerBean().getFormId();
        FormBean toFormBean = formApi4Cap3.getForm(formId);

        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        // 推送到的表单已经失效，不进行新建
        if (null == toFormBean) {
            return;
        }
        // isFlow is true only when the target is a process form. It selects the message template
        // in sendErrorMsg and the log action in saveFlowLog.
        boolean isFlow = true;
        if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            isFlow = false;
        }
        // Both the department and the member are created under this account. Without it nothing
        // else can proceed, so the action reports an error and stops.
        Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
        if (accountId == null) {
            sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, "");
            return;
        }

        String configValues = context.getConfigValue();
        // The config must hold "account" and "member" entries, each a comma-separated list of
        // "key|fieldName" pairs, for example "name|field0001,unitId|field0002". The blank check
        // applies only to entries that are present.
        Map<String, Object> set = JSONUtils.parseJsonToMap(configValues);
        String accountSet = set.get("account").toString();
        String memberSet = set.get("member").toString();
        if (Strings.isBlank(accountSet) || Strings.isBlank(memberSet)) {
            sendErrorMsg("触发设置有误，请重新设置！", context, toFormBean, isFlow, "");
            return;
        }
        // 单位的自定义属性
        Map<String, Object> customMap = new HashMap<>();
        // Metadata column id, as a string, mapped to its value. A column with no matching custom
        // key gets "". saveCustomerProperties treats "" as not supplied.
        Map<String, String> propertyMap = new HashMap<>();
        // 角色对象
        Map<String, String> roleMap = new HashMap<>();
        // 可见可交互的信息
        Map<String, String> accessMap = new HashMap<>();
        V3xOrgDepartment dept = null;
        V3xOrgMember member = null;

        // dealAccount writes into this fresh object. It is kept as dept only when it returns true,
        // so a failed department leaves dept null and skips the member step.
        V3xOrgDepartment d = new V3xOrgDepartment();
        boolean ar = dealAccount(d, accountId, accountSet, context, toFormBean, isFlow, customMap, roleMap);
        if (ar) {
            dept = d;
            List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(accountId);
            for (MetadataColumnBO metadataColumn : metadataColumnList) {
                String columnName = metadataColumn.getColumnName();
                Object value = customMap.get(columnName);
                String v = null != value ? value.toString() : "";

                propertyMap.put(metadataColumn.getId().toString(), v);
            }
            // saveCustomerProperties only sets the property list on the department object; it is
            // persisted later by addDepartment. A non-null, non-blank result is an error text for
            // an invalid enum value.
            String result = saveCustomerProperties(dept, propertyMap, false);
            if (Strings.isNotBlank(result)) {
                sendErrorMsg(result, context, toFormBean, isFlow, "");
                return;
            }

            V3xOrgMember m = new V3xOrgMember();
            // Links the member to the new department. A "departmentId" entry in the member config
            // overrides this in saveMemberDate.
            m.setOrgDepartmentId(dept.getId());
            boolean mr = dealMember(m, accountId, dept.getId(), memberSet, context, toFormBean, isFlow, accessMap);
            if (mr) {
                member = m;
            }
        }

        // Nothing is persisted unless both objects validated, so a member validation failure
        // leaves no department behind.
        if (dept != null && member != null) {

            // 保存单位
            OrganizationMessage message1 = joinOrgManagerDirect.addDepartment(dept);
            if (!message1.isSuccess()) {
                if (Strings.isNotEmpty(message1.getErrorMsgs())) {
                    // The first error code is turned into a message through the "MessageStatus."
                    // resource prefix; failing that, the first info message is used. If neither
                    // list has entries, the method returns without sending any message.
                    sendErrorMsg("外部单位," + ResourceUtil.getString("MessageStatus." + message1.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, "");
                } else if (Strings.isNotEmpty(message1.getErrorMsgInfos())) {
                    sendErrorMsg("外部单位," + message1.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, "");
                }
                return;
            } else {
                // 保存角色对象
                dealDeptRole(dept, roleMap, false);
            }

            // 保存人员
            OrganizationMessage message = joinOrgManagerDirect.addMember(member);
            if (!message.isSuccess()) {
                if (Strings.isNotEmpty(message.getErrorMsgs())) {
                    sendErrorMsg("外部人员," + ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, "");
                } else if (Strings.isNotEmpty(message.getErrorMsgInfos())) {
                    sendErrorMsg("外部人员," + message.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, "");
                }
                return;
            } else {
                // 处理可见可交互的对象
                try {
                    // Failures here are only logged: the member stays saved and the trigger is
                    // still recorded as successful below.
                    joinOrgManagerDirect.dealExternalAccess(member.getId(), accessMap, false);
                } catch (Exception e) {
                    LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
                }
                String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
                saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
                // The record key is "targetFormId|masterId|masterId". It is the same key
                // sendErrorMsg records on failure, so the trigger is marked TRIGGERED either way.
                formApi4Cap3.getNewRecord(context, masterBean.getId(),
                        toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
            }
        }

    }

    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
        // No pre-check for this action; a null result lets execution go ahead.
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
        // No pre-execution filtering; every event is accepted.
        return true;
    }

    @Override
    public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
        return true;
    }


    /**
     * v-join单位
     *
     * @param department
     * @param accountId
     * @param accountSet
     * @param context
     * @param toFormBean
     * @param isFlow
     * @return
     */
    private boolean dealAccount(V3xOrgDepartment department, Long accountId, String accountSet, TriggerActionContextInterface context, FormBean toFormBean,
            boolean isFlow, Map<String, Object> customMap, Map<String, String> roleMap) throws BusinessException {
        // Fills the department from the account config and returns false after sending its own
        // error message. Any exception, including a malformed "key|fieldName" pair or an unknown
        // field name, is caught at the end and reported the same way.
        try {
            String[] accountProps = accountSet.split(",");
            // Fixed defaults: id assigned if new, owned by the vjoin account, external, enabled,
            // with external type Interconnect2.
            department.setIdIfNew();
            department.setOrgAccountId(accountId);
            department.setIsInternal(false);
            department.setEnabled(true);
            department.setExternalType(OrgConstants.ExternalType.Interconnect2.ordinal());

            FormDataMasterBean masterBean = context.getMasterBean();
            FormBean formBean = context.getFormBean();

            for (String pro : accountProps) {
                String[] p = pro.split("\\|");
                String key = p[0];
                String val = p[1];
                FormFieldBean fb = formBean.getFieldBeanByName(val);
                String display = fb.getDisplay();

                // An empty list or a null first element both count as no value; list becomes null
                // so later checks treat the field as absent.
                List<Object> list = masterBean.getDataList(val);
                if (list.isEmpty() || (!list.isEmpty() && list.get(0) == null)) {
                    list = null;
                }
                // Keys outside accountPropertiesMap, such as custom properties and role ids,
                // default to an unconstrained optional string.
                String fieldType = "java.lang.String";
                String len = "";
                String isMust = "";
                if (accountPropertiesMap.containsKey(key)) {
                    String validateStr = accountPropertiesMap.get(key);
                    String[] validate = validateStr.split("\\|");
                    fieldType = validate[0];
                    len = validate[1];
                    isMust = validate[2];

                }

                // 校验不能为空
                if ("1".equals(isMust)) {
                    if (Strings.isEmpty(list)) {
                        sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, "");
                        return false;
                    }
                }

                // 校验数据格式
                if (!Strings.isEmpty(list)) {
                    Object o = list.get(0);
                    try {
                        // Type checks work by attempting the conversion and discarding the result.
                        // A failed parse or a failed Date cast is turned into a format error by
                        // the catch.
                        if ("java.lang.Integer".equals(fieldType)) {
                            Integer.valueOf(o.toString());
                        }
                        if ("java.lang.Long".equals(fieldType)) {
                            Long.valueOf(o.toString());
                        }
                        if ("java.util.Date".equals(fieldType)) {
                            Date date = (Date) o;
                        }
                    } catch (Exception e) {
                        sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, "");
                        return false;
                    }
                    // 长度
                    if ("java.lang.String".equals(fieldType) && o instanceof String) {
                        String value = o.toString();
                        if (Strings.isNotBlank(len) && value.length() > Integer.valueOf(len)) {
                            sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, "");
                            return false;
                        }
                        // 特殊输入校验
                        String reg = "^.*['\\/|><:*?&%$].*$";
                        if (value.matches(reg) && !"description".equals(key)) {
                            sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
                            return false;
                        }
                    }


                    // Routing decides where a value ends up. Known keys become department fields
                    // now, prefixed keys go to customMap for saveCustomerProperties, and anything
                    // else is treated as a role id for dealDeptRole.
                    if (accountPropertiesMap.containsKey(key)) {

                        saveDepartmentDate(department, key, o);

                    } else if (key.indexOf(customerProertyPre) == 0) {
                        customMap.put(key, o);
                    } else {
                        // A non-numeric role key is reported by the catch below, before anything is saved.
                        Long.valueOf(key);
                        roleMap.put(key, o == null ? "" : o.toString());
                    }

                }

            }

            // Runs only after every field is applied, because it needs the superior, the code and
            // the name together.
            if (!validateDepartment(department, context, toFormBean, isFlow, "")) {
                return false;
            }

            return true;
        } catch (Exception e) {
            LOGGER.error(e);
            sendErrorMsg(e, context, toFormBean, isFlow, "");
            return false;
        }

    }


    /**
     * v-join人员
     *
     * @param member
     * @param accountId
     * @param departmentId
     * @param memberSet
     * @param context
     * @param toFormBean
     * @param isFlow
     * @return
     */
    private boolean dealMember(V3xOrgMember member, Long accountId, Long departmentId, String memberSet, TriggerActionContextInterface context, FormBean toFormBean,
            boolean isFlow, Map<String, String> accessMap) throws BusinessException {
        // Same "key|fieldName" format as the account config. An entry without "|" throws before
        // the try block, so the exception leaves dealMember unreported.
        String[] memberProps = memberSet.split(",");
        // The id is assigned before any field is applied, because saveMemberDate builds the login
        // principal from member.getId().
        member.setId(UUIDLong.longUUID());
        try {
            FormDataMasterBean masterBean = context.getMasterBean();
            member.setOrgAccountId(accountId);
            FormBean formBean = context.getFormBean();
            for (String pro : memberProps) {
                String[] p = pro.split("\\|");
                String key = p[0];
                String val = p[1];
                FormFieldBean fb = formBean.getFieldBeanByName(val);
                String display = fb.getDisplay();

                List<Object> list = masterBean.getDataList(val);
                if (list.isEmpty() || (!list.isEmpty() && list.get(0) == null)) {
                    list = null;
                }

                // Every member key must exist in memberPropertiesMap; an unknown key fails on
                // split and is reported by the outer catch.
                String validateStr = memberPropertiesMap.get(key);
                String[] validate = validateStr.split("\\|");
                String fieldType = validate[0];
                String len = validate[1];
                String isMust = validate[2];

                // 校验不能为空
                if ("1".equals(isMust)) {
                    if (Strings.isEmpty(list)) {
                        sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, "");
                        return false;
                    }
                }

                // 校验数据格式
                if (!Strings.isEmpty(list)) {
                    Object o = list.get(0);
                    try {
                        if ("java.lang.Integer".equals(fieldType)) {
                            Integer.valueOf(o.toString());
                        }
                        if ("java.lang.Long".equals(fieldType)) {
                            Long.valueOf(o.toString());
                        }
                        if ("java.util.Date".equals(fieldType)) {
                            Date date = (Date) o;
                        }
                    } catch (Exception e) {
                        sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, "");
                        return false;
                    }

                    // 长度校验
                    if ("java.lang.String".equals(fieldType) && o instanceof String) {
                        String value = o.toString();
                        if (Strings.isNotBlank(len) && value.length() > Integer.valueOf(len)) {
                            sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, "");
                            return false;
                        }
                        // 特殊输入校验
                        String reg = "^.*[(/)|(\\\\)|(\\|)|(')|(\")|(<)|(>)].*$";
                        if (value.matches(reg) && !"description".equals(key)) {
                            sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
                            return false;
                        }
                    }

                    // 人员的属性赋值
                    saveMemberDate(member, key, o, accessMap);

                }

            }

            // saveMemberDate never sets a sort id, so this normally assigns one more than the
            // current maximum for Interconnect1 members of the account. If that lookup throws, the
            // sort id stays null.
            if (null == member.getSortId()
                    || member.getSortId() > maxSortId || member.getSortId() <= 0L) {
                try {
                    member.setSortId((long) (joinOrgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), accountId, OrgConstants.ExternalType.Interconnect1.ordinal()).intValue()
                            + 1));
                } catch (BusinessException e) {
                }
            }

            // Validation needs the principal, post and contact fields already applied, so it runs
            // after the loop.
            if (!validateMember(member, context, toFormBean, isFlow, "")) {
                return false;
            }
            return true;

        } catch (Exception e) {
            LOGGER.error(e);
            sendErrorMsg(e, context, toFormBean, isFlow, "");
            return false;
        }

    }

    private boolean validateDepartment(V3xOrgDepartment dept, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) {
        try {
            // The superior comes from the required unitId key. Unknown or disabled superiors stop
            // the create.
            Long superior = dept.getSuperior();
            V3xOrgDepartment superDept = orgManager.getDepartmentById(superior);
            if (superDept == null || !superDept.isValid()) {
                sendErrorMsg("外部单位,所属机构不存在或已停用！", context, toFormBean, isFlow, templateName);
                return false;
            }

            // A code is optional, but when given it must be unique among departments of the same
            // account.
            if (Strings.isNotBlank(dept.getCode())) {
                boolean isDuplicated = joinOrgManagerDirect.isPropertyDuplicated(V3xOrgDepartment.class.getSimpleName(), "code", dept.getCode(),
                        dept.getOrgAccountId());
                if (isDuplicated) {
                    sendErrorMsg("外部单位," + ResourceUtil.getString("Vjoin.DEPARTMENT_REPEAT_CODE"), context, toFormBean, isFlow, templateName);
                    return false;
                }
            }
            // The name must be unique among the superior's child units; isExistRepeatProperty is
            // given dept so it can be told apart from those siblings.
            List<V3xOrgDepartment> brother = joinOrgManagerDirect.getChildUnits(dept.getSuperior(), true);
            boolean isduplicated = joinOrgManagerDirect.isExistRepeatProperty(brother, "name", dept.getName(), dept);
            if (!isduplicated) {
                return true;
            }
            sendErrorMsg("外部单位," + ResourceUtil.getString("Vjoin.ACCOUNT_REPEAT_NAME", dept.getName()), context, toFormBean, isFlow, templateName);
            return false;

        } catch (Exception e) {
            // Any exception during these lookups lets validation pass.
            return true;
        }

    }

    private boolean validateMember(V3xOrgMember member, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) {
        boolean result = true;

        try {

            // 判断登录名重复
            if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
                sendErrorMsg("登录名重复！", context, toFormBean, isFlow, templateName);
                return false;
            }

            // 判断岗位
            Long accountId = member.getOrgAccountId();
            // The post must exist, be enabled and belong to the same account as the member.
            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
            if (null == post || !post.getEnabled()) {
                sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！", context, toFormBean, isFlow, templateName);
                return false;
            }
            if (!accountId.equals(post.getOrgAccountId())) {
                sendErrorMsg("外部人员岗位不在准出单位下！", context, toFormBean, isFlow, templateName);
                return false;
            }

            // 手机号码格式校验
            String telNum = member.getTelNumber();
            if (Strings.isNotBlank(telNum)) {
                // Accepts exactly eleven digits starting with 1. For example, "13800000000"
                // passes, while "+8613800000000" or a ten-digit number fails.
                String reg = "^1\\d{10}$";
                if (!telNum.matches(reg)) {
                    sendErrorMsg("手机号码不是合法数字", context, toFormBean, isFlow, templateName);
                    return false;
                }

            }

            // 电子邮件格式校验
            if (Strings.isNotBlank(member.getEmailAddress())) {
                // The local part allows letters, digits and common symbols. Each dot-separated
                // domain label is 1 to 63 letters, digits or hyphens and must start and end with a
                // letter or digit.
                String eReg = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
                if (!member.getEmailAddress().matches(eReg)) {
                    sendErrorMsg("电子邮件格式错误!", context, toFormBean, isFlow, templateName);
                    return false;
                }
            }

            return result;

        } catch (Exception e) {
            // sendErrorMsg can itself throw. Here that is only logged, so this method always
            // answers false on exception.
            try {
                sendErrorMsg(e, context, toFormBean, isFlow, templateName);
            } catch (BusinessException be) {
                LOGGER.error(be);
            }
            return false;
        }
    }

    private void saveDepartmentDate(V3xOrgDepartment department, String key, Object o) throws BusinessException {
        // Callers pass only non-null values. Keys not listed below are ignored, and a non-numeric
        // unitId throws NumberFormatException, which dealAccount's catch reports.
        String value = o.toString();
        if ("name".equals(key)) {
            department.setName(value);
        }

        if ("unitId".equals(key)) {
            department.setSuperior(Long.valueOf(value));
        }
        if ("code".equals(key)) {
            department.setCode(value);
        }
        if ("address".equals(key)) {
            // The address has no dedicated setter here and is stored as a named property.
            department.setProperty("address", value);
        }
        if ("description".equals(key)) {
            department.setDescription(value);
        }

    }

    private void saveMemberDate(V3xOrgMember member, String key, Object o, Map<String, String> accessMap) throws BusinessException {
        // Applies one member config value. Only access and beAccessed write into accessMap; every
        // other key sets a member field or property.
        String value = o.toString();
        if ("name".equals(key)) {
            member.setName(value);
        }
        if ("loginName".equals(key)) {
            // The principal pairs the member id set in dealMember with the login name and the
            // organisation's initial password.
            V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value,
                    orgManager.getInitPWD());
            member.setV3xOrgPrincipal(p);
        }
        if ("departmentId".equals(key)) {
            member.setOrgDepartmentId(Long.valueOf(value));
        }
        if ("postId".equals(key)) {
            member.setOrgPostId(Long.valueOf(value));
        }
        if ("code".equals(key)) {
            member.setCode(value);
        }

        if ("telNumber".equals(key)) {
            // The config key is "telNumber", but the property is stored as "telnumber".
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
        if ("access".equals(key) && Strings.isNotBlank(value)) {
            // Keeps only ids of valid internal members in the account that vjoin allows. For
            // example, "11,22" with 22 external gives "Member|11". A non-numeric id is logged and
            // skipped.
            Long allowAccountId = OrgHelper.getVJoinAllowAccount();
            String access = "";
            String ids[] = value.split(",");
            for (String id : ids) {
                try {
                    V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
                    if (accessMember != null && accessMember.isValid() && accessMember.getIsInternal() && accessMember.getOrgAccountId().equals(allowAccountId)) {
                        if (Strings.isBlank(access)) {
                            access = "Member|" + id;
                        } else {
                            access += "," + "Member|" + id;
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("获取可见内部联系人出错！");
                }
            }
            if (Strings.isNotBlank(access)) {
                // The entry is written only when at least one id survives. An all-invalid list
                // leaves Access out of accessMap entirely.
                accessMap.put(OrgConstants.ExternalAccessType.Access.name(), access);
            }
        }
        if ("beAccessed".equals(key) && Strings.isNotBlank(value)) {
            // Same filtering and "Member|id" format as access, stored under BeAccessed.
            Long allowAccountId = OrgHelper.getVJoinAllowAccount();
            String beAccessed = "";
            String ids[] = value.split(",");
            for (String id : ids) {
                try {
                    V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
                    if (beAccessedMember != null && beAccessedMember.isValid() && beAccessedMember.getIsInternal() && beAccessedMember.getOrgAccountId()
                            .equals(allowAccountId)) {
                        if (Strings.isBlank(beAccessed)) {
                            beAccessed = "Member|" + id;
                        } else {
                            beAccessed += "," + "Member|" + id;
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


    private String saveCustomerProperties(V3xOrgDepartment departMent, Map<String, String> customerProperties, boolean isImport) throws BusinessException {
        // Builds one value per custom metadata column, in column order. Returns an error text for
        // the first invalid enum value, or null once the list is set on the department.
        List<String> customerPropertiesList = new ArrayList<String>();
        List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(departMent.getOrgAccountId());

        // Looks up an existing custom-field record for the department; its values stand in for any
        // column the form left empty.
        JoinAccount joinAccount = joinAccountCustomerFieldInfoManager.getByDepartmentId(departMent.getId());
        String value = "";
        for (MetadataColumnBO metadataColumn : metadataColumnList) {
            value = "";
            // A column counts as not supplied when its id is missing or maps to "". In that case
            // the existing record's value is read through that column's getter, or "" when there
            // is no record.
            if (customerProperties.get(metadataColumn.getId().toString()) == null || "".equals(String.valueOf(customerProperties.get(metadataColumn.getId().toString())))) {
                if (joinAccount != null) {
                    Method method = joinAccountCustomerFieldInfoManager.getGetMethod(metadataColumn.getColumnName());
                    try {
                        Object v = method.invoke(joinAccount);
                        value = null == v ? "" : v.toString();
                    } catch (Exception e) {
                        LOGGER.error("获取自定义属性下的枚举值失败！");
                    }
                }
            } else {
                // Supplied values are treated as enum item ids. The item must exist and belong to
                // the enum named by "codeId" in the column's JSON rule.
                value = String.valueOf(customerProperties.get(metadataColumn.getId().toString()));
                try {
                    Map<String, String> metaDataRule = (Map<String, String>) JSONUtil.parseJSONString(metadataColumn.getRule().toString(), Map.class);
                    String enumId = metaDataRule.get("codeId");
                    CtpEnumItem ctpEnumItem = enumManagerNew.getEnumItem(Long.valueOf(value));
                    if (ctpEnumItem != null) {
                        if (!ctpEnumItem.getRefEnumid().equals(Long.valueOf(enumId))) {
                            return "单位属性" + metadataColumn.getLabel() + "下设置的枚举值无效！";
                        }
                    } else {
                        return "单位属性" + metadataColumn.getLabel() + "下设置的枚举值无效！";
                    }
                } catch (Exception e) {
                    // A non-numeric value or unreadable rule is only logged, and the raw value is
                    // kept in the list.
                    LOGGER.error("获取自定义属性下的枚举值失败！");
                }
            }
            customerPropertiesList.add(value);

        }
        departMent.setCustomerProperties(customerPropertiesList);

        return null;
    }

    /**
     * 处理单位角色对象
     */
    private String dealDeptRole(V3xOrgDepartment departMent, Map<String, String> roleMembers, boolean isImport) throws BusinessException {
        // Replaces the department's role members for each role id in roleMembers. It skips roles
        // that are missing or disabled, and roles whose member list is unchanged.
        List<String> errorlist = new UniqueList<String>();
        Long vjonAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
        Set<Long> canSelectAccountIds = new HashSet<Long>();
        canSelectAccountIds.add(OrgHelper.getVJoinAllowAccount());
        canSelectAccountIds.add(vjonAccountId);
        // 允许角色对象的单位ID
        Long allowAccountId = OrgHelper.getVJoinAllowAccount();
        // 只有v-join和配置的v-join允许添加角色对象的角色
        for (String key : roleMembers.keySet()) {
            // Keys come from dealAccount's role routing and must be numeric role ids. Missing and
            // disabled roles are skipped.
            Long roleId = Long.valueOf(key);
            V3xOrgRole role = orgManager.getRoleById(roleId);
            if (role == null || !role.getEnabled()) {// 过滤角色状态
                continue;
            }
            List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
            // Member ids here are parsed without a catch, so a non-numeric id throws out of this
            // method. Kept members are valid members of the allowed account, or vjoin external
            // members.
            String membersstr = roleMembers.get(key) == null ? "" : roleMembers.get(key).toString();
            if (Strings.isNotBlank(membersstr)) {
                String ids[] = membersstr.split(",");
                for (String id : ids) {
                    V3xOrgMember member = orgManager.getMemberById(Long.valueOf(id));
                    if (member != null && ((member.isValid() && allowAccountId.equals(member.getOrgAccountId())) || member.isVJoinExternal())) {
                        members.add(member);
                    }
                }
            }
            // 和当前单位中已经导入的角色对比，另外判断顺序
            List<V3xOrgMember> membersByRole = orgManager.getMembersByRole(departMent.getId(), roleId);
            if (Strings.isNotEmpty(members) && Strings.isNotEmpty(membersByRole)) {
                boolean isEquals = false;
                if (members.size() == membersByRole.size()) {
                    for (int j = 0; j < members.size(); j++) {
                        if (members.get(j).getId().equals(membersByRole.get(j).getId())) {
                            if (j + 1 == members.size()) {
                                isEquals = true;
                            }
                        } else {
                            break;
                        }
                    }
                }
                if (isEquals) {
                    continue;// 数据没有变化
                }
            } else if (Strings.isEmpty(members) && Strings.isEmpty(membersByRole)) {
                continue;// 数组都为空数据没有变化
            }
            // Existing assignments are deleted before the new list is added. membersstr is never
            // null here, so the add runs whenever the delete does, possibly with an empty list.
            orgManagerDirect.deleteRole2Entity(roleId, departMent.getId(), members);
            if (membersstr != null) {
                List<V3xOrgEntity> entities = new ArrayList<>();
                for (V3xOrgEntity v3xOrgEntity : members) {
                    entities.add(v3xOrgEntity);
                }
                orgManagerDirect.addRole2Entities(roleId, vjonAccountId, entities, departMent.getId());
            }

        }

        String errorMsg = "";
        if (!errorlist.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String s : errorlist) {
                sb.append(s);
            }
            errorMsg = sb.toString();
        }
        return errorMsg;
    }

    private void sendErrorMsg(Exception e, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException {
        // Logs the stack trace, then sends the exception message with a fixed prefix through the
        // string overload.
        LOGGER.error(e.getMessage(), e);
        sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
    }

    private void sendErrorMsg(String reason, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName)
            throws BusinessException {
        // Sends a system message to the context's error receivers. Process targets get the
        // createvjoin rule template followed by the reason; other targets get a template carrying
        // both form names and the reason.
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        String msg = reason;
        if (isFlow) {
            userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.createvjoin.rule", formBean.getFormName())
                            + msg), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));

        } else {

            userMessageManager.sendSystemMessage(MessageContent.get(
                            ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(), toFormBean.getFormName(), msg)),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));

        }

        // A logging failure must not stop the trigger record below, so it is only logged.
        try {
            saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
        } catch (Exception e) {
            LOGGER.error("添加日志异常", e);
        }
        // The trigger is recorded as TRIGGERED even on failure, using the same key as a successful
        // run.
        formApi4Cap3
                .getNewRecord(context, context.getMasterBean().getId(),
                        toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(),
                        Enums.TriggerState.TRIGGERED, context.getDateSubIds());
    }

    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContextInterface context, boolean isFlow, FormBean toFormBean)
            throws BusinessException {
        // The content is cached in the thread context per module id, so repeated log writes in one
        // thread fetch it from MainbodyService only once.
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }

        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        String msg = reason;
        // Callers pass "" or the source form name; blank falls back to the target form name.
        if (Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        // A process source form gets a process log entry keyed by its summary's process id; any
        // other source form gets a form log built from resources 47 (success) or 48 (failure).
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            if (isFlow) {
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L,
                        isSuccess ? ProcessLogAction.createVjoinSuccess : ProcessLogAction.createVjoinFail, templateName, msg);
            } else {
                // For non-process targets a failure also saves an operate-fail message, titled
                // with the content title and the action name.
                if (isSuccess) {
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowSuccess,
                            templateName);
                } else {
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowFail, templateName,
                            msg);
                    formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow",
                            contentAll.getTitle() + " 动作[" + context.getActionBean().getName() + "]", reason, AppContext.getCurrentUser().getId());
                }
            }
        } else {
            if (isSuccess) {
                msg = ResourceUtil.getString("processLog.action.47", templateName);
            } else {
                msg = ResourceUtil.getString("processLog.action.48", new Object[]{templateName, msg});
            }
            formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
        }
    }

}
