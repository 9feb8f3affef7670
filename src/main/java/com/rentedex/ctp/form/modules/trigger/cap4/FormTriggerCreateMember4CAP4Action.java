/*
 * Runs as a form trigger action that turns rows of submitted form data into organization members,
 * creating new ones or updating matching ones. execute reads the trigger config as "key|field"
 * pairs and builds one string map per data row. Each row goes through duplicate lookup by login
 * name or code, then per-field checks driven by memberPropertiesMap or the custom address-book
 * column type, then saveDate copies values onto the member and validate runs the cross-entity
 * checks. Rows that pass are added or updated through orgManagerDirect. Each row outcome goes to
 * the form log via cap4FormLog, and the run summary goes to the process log and, on any shortfall,
 * to the error receivers. The per-run instance fields are reset at the start of every execute
 * call.
 */
package com.rentedex.ctp.form.modules.trigger.cap4;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
import com.rentedex.cap4.form.api.FormApi4Cap4;
import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormDataMasterBean;
import com.rentedex.cap4.form.bean.FormFieldBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerAbstractBaseAction;
import com.rentedex.cap4.form.modules.engin.trigger.TriggerActionContext;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.appLog.manager.AppLogManager;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.content.mainbody.MainbodyService;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.form.modules.trigger.createmember.TriggerMemberResult;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgLevel;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPost;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collaborators arrive through the setters below, and none is created here. Each manager used by
 * execute, validate, cap4FormLog, saveDate, sendErrorMsg and saveFlowLog must be injected before
 * the trigger fires.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class FormTriggerCreateMember4CAP4Action extends FormTriggerAbstractBaseAction {
    private final static Log log = LogFactory.getLog(FormTriggerCreateMember4CAP4Action.class);

    // Each rule string has four pipe-separated parts: Java type, maximum length, required flag and
    // special-character flag. An empty length means no length check. For example "name" reads as
    // String, 40, required, checked for special characters. A key found here is a built-in
    // property handled by saveDate; any other key is treated as a custom address-book column.
    static Map<String, String> memberPropertiesMap = new HashMap<String, String>();
    // Stripped from custom keys in execute. The remaining digits are parsed as an int that selects
    // the value type by range.
    private static String customerProertyPre;
    // Upper bound for a new member's sort number. It also matches the 9-character length rule for
    // sortId, whose largest nine-digit value equals this bound.
    private static Long maxSortId;
    // The enum that any item mapped to "enable" must belong to. Checked in execute after saveDate
    // has read the item.
    private static Long ENUM_ENABLE_ID;
    // Prefix written before a result in the form log when cap4FormLog finds no existing member for
    // the row's identifier. It is also used directly for add successes.
    private static String ADDMEMBER_MSG;
    // Prefix cap4FormLog writes when the row's identifier already belongs to a member at the time
    // of logging.
    private static String UPDATEMEMBER_MSG;

    static {
        memberPropertiesMap.put("name", "java.lang.String|40|1|1");//成员名称 最大长度40,必填  ,不能有特殊字符
        memberPropertiesMap.put("loginName", "java.lang.String|100|1|1");//登录名称  最大长度100,必填,不能有特殊字符
        memberPropertiesMap.put("accountId", "java.lang.Long||1|0");
        memberPropertiesMap.put("departmentId", "java.lang.Long||1|0");
        memberPropertiesMap.put("postId", "java.lang.Long||1|0");
        memberPropertiesMap.put("levelId", "java.lang.Long||1|0");
        memberPropertiesMap.put("code", "java.lang.String|100|0|0");//编号
        memberPropertiesMap.put("sortId", "java.lang.Long|9|0|0");//排序
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0|0");//手机号码
        memberPropertiesMap.put("birthday", "java.util.Date||0|0");//出生日期
        memberPropertiesMap.put("reporter", "java.lang.Long||0|0");//汇报人
        memberPropertiesMap.put("officeNum", "java.lang.String|65|0|0");//办公电话
        memberPropertiesMap.put("hiredate", "java.util.Date||0|0");//入职时间
        memberPropertiesMap.put("description", "java.lang.String|200|0|0");//备注
        memberPropertiesMap.put("enable", "java.lang.Long||0|0");//账户状态
        memberPropertiesMap.put("password", "java.lang.String|50|0|0");//密码
        memberPropertiesMap.put("email", "java.lang.String|50|0|0");//邮箱
        customerProertyPre = "EXT_ATTR_";
        maxSortId = 999999999L;
        ENUM_ENABLE_ID = -1576207752635659485L;
        ADDMEMBER_MSG = "创建人员：";
        UPDATEMEMBER_MSG = "更新人员：";
    }


    private OrgManager orgManager;
    private OrgManagerDirect orgManagerDirect;
    private AddressBookManager addressBookManager;
    private PrincipalManager principalManager;
    private AppLogManager appLogManager;
    private EnumManager enumManagerNew;
    private ProcessLogManager processLogManager;
    private FormApi4Cap4 formApi4Cap4;
    private UserMessageManager userMessageManager;
    private CollaborationApi collaborationApi;
    private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;

    public void setFormApi4Cap4(FormApi4Cap4 formApi4Cap4) {
        this.formApi4Cap4 = formApi4Cap4;
    }

    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }

    public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
    }

    public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }

    public void setAddressBookManager(AddressBookManager addressBookManager) {
        this.addressBookManager = addressBookManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setPrincipalManager(PrincipalManager principalManager) {
        this.principalManager = principalManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public void setProcessLogManager(ProcessLogManager processLogManager) {
        this.processLogManager = processLogManager;
    }

    public void setAddressBookCustomerFieldInfoManager(AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
        this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
    }

    @Override
    public String getId() {
        // Ties this action to the CreateMember trigger type, so the trigger engine dispatches
        // create-member triggers here.
        return FormTriggerBean.TriggerType.CreateMember.getKey();
    }

    // Per-run state held on the instance. execute resets all of it at the start.
    // onlyType, repeatDealType and ownerTableName then take the config's value when it names them,
    // and otherwise keep their defaults.
    private boolean isGroupVer = false;
    // Rebuilt per run and copied into resultMsg at the end of execute.
    private List<TriggerMemberResult> validateMsg = null;
    // Chooses which row value identifies a member, either loginName or code. It also decides which
    // value of each accepted member is recorded in onlyCode.
    private String onlyType = "loginName";//唯一标识的类型  loginName,code
    // With "skip", a row that matches an existing member is logged and dropped. Any other value
    // makes the matched member be updated in place.
    private String repeatDealType = "modify";//去重规则
    private String ownerTableName = "";
    // Identifiers of rows already accepted in this run. validate checks a row before its own
    // identifier is added, so a row never collides with itself, but a later row with the same
    // login name or code is rejected.
    private Set<String> onlyCode = new HashSet<String>();


    @SuppressWarnings("resource")
    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        log.info("-----cap4触发测试日志----------");
        FormTriggerActionBean actionBean = context.getActionBean();
        FormBean formBean = context.getFormBean();
        // The trigger's source form. It is used as toFormBean for logging and record marking,
        // while the context's formBean supplies field definitions and the form name.
        Long formId = context.getTriggerBean().getSourceFormId();
        actionBean.getFormTriggerBean().getName();
        FormBean toFormBean = formApi4Cap4.getForm(formId);
        // A missing source form ends the action before any row is read: nothing is logged, no
        // message is sent and the record is not marked as triggered.
        if (null == toFormBean) {
            return;
        }

        // isFlow is true only for process forms. It is passed to saveFlowLog through sendErrorMsg.
        boolean isFlow = true;
        if (toFormBean.getFormType() != (Enums.FormType.processesForm.getKey())) {
            isFlow = false;
        }

        // Stays empty here. saveFlowLog replaces a blank template name with the source form's
        // name.
        String templateName = "";

        String configValue = context.getConfigValue();
        // Each comma-separated entry is "key|value". For example
        // "loginName|field0001,onlyType|code" maps the member's login name to form field field0001
        // and switches identification to code. The keys onlyType, repeatDealType and
        // ownerTableName are settings; every other key maps a member property to a form field.
        String[] props = configValue.split(",");
        List<V3xOrgMember> addMembers = new ArrayList<V3xOrgMember>();
        List<V3xOrgMember> updateMembers = new ArrayList<V3xOrgMember>();
        // Reset before the try block, so the catch at the end sees an empty data list and counts
        // zero rows if parsing fails early.
        onlyCode = new HashSet<String>();
        validateMsg = new ArrayList<TriggerMemberResult>();
        isGroupVer = false;
        onlyType = "loginName";
        repeatDealType = "modify";
        ownerTableName = "";
        // One map per data row. Keys of the form "property|field" hold the cell text. The plain
        // keys loginName, code and name duplicate those cells for duplicate lookup and result
        // messages.
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        try {

            FormDataMasterBean masterBean = context.getMasterBean();
            // The root account becomes the account of every member in the non-group version, and
            // the fallback accountId for the custom field checks there.
            Long rootAccountId = orgManager.getRootAccount().getId();
            //判断是集团还是单位版本
            if ("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
                isGroupVer = true;
            }
            // Row count taken from the first mapped column read while data is still empty. Later
            // columns reuse it, so each later column must have at least that many values, or
            // list.get throws and the catch reports every row as failed.
            int dataSize = 0;
            // When the config maps "enable", saveDate sets the state of new members. Otherwise the
            // loop near the end of field processing enables them.
            boolean setEnable = false;//配置项中是否包含账户状态
            for (String pro : props) {
                String[] p = pro.split("\\|");
                String key = p[0];
                // Each entry must contain a "|". An entry without one throws here, ending the run
                // through the outer catch.
                String val = p[1];

                if ("enable".equals(key)) {
                    setEnable = true;//配置项中包含账户状态
                }

                if ("onlyType".equals(key)) {
                    onlyType = val;
                } else if ("repeatDealType".equals(key)) {
                    repeatDealType = val;
                } else if ("ownerTableName".equals(key)) {
                    ownerTableName = val;
                } else {
                    // Values of the mapped form field, indexed by row, for the current master
                    // record.
                    List<Object> list = masterBean.getDataList(val);
                    if (Strings.isEmpty(data)) {
                        dataSize = list.size();
                    }

                    for (int i = 0; i < dataSize; i++) {
                        // Row maps are created on demand while the first column is read, so data
                        // ends with dataSize entries.
                        if (data.size() < i + 1) {
                            Map<String, String> newMap = new HashMap<String, String>();
                            data.add(newMap);
                        }
                        Map<String, String> map = data.get(i);
                        // A null cell stays null in the map, so the later required check sees an
                        // empty value.
                        String value = null;
                        if (list.get(i) != null) {
                            value = list.get(i).toString();
                        }
                        // The composite key keeps both the property and its source field, so the
                        // field loop can look up the form field's display name for messages.
                        map.put(key + "|" + val, value);
                        //处理去重key
                        if ("loginName".equals(key)) {
                            map.put("loginName", value);
                        }
                        if ("code".equals(key)) {
                            map.put("code", value);
                        }
                        if ("name".equals(key)) {
                            map.put("name", value);
                        }

                    }
                }


            }
            // Custom address-book columns indexed by column name. Custom keys from the config,
            // such as EXT_ATTR_12, are looked up in this map, and the list order fixes the order
            // of the member's custom value list.
            List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
            Map<String, MetadataColumnBO> customColumnMap = new HashMap<>();
            for (MetadataColumnBO column : metadataColumnList) {
                customColumnMap.put(column.getColumnName(), column);
            }
            // i is the 1-based row number put into each result. It advances for skipped rows too,
            // so numbers match the form's row order.
            int i = 0;
            for (Map<String, String> memberMap : data) {
                i++;

                boolean exist = false;//判断是否存在相同人员(相同登录名或相同人员编号)
                V3xOrgMember existMember = null;
                // A deleted member with the same login name does not count as existing. exist
                // stays false, and the row creates a new member with a fresh id.
                if ("loginName".equals(onlyType)) {
                    if (memberMap.get("loginName") == null) {
                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "登录名作为唯一标识不能为空！");
                        cap4FormLog(r, toFormBean);
                        continue;
                    }
                    String loginName = memberMap.get("loginName").toString();
                    existMember = orgManager.getMemberByLoginName(loginName);
                    if (existMember != null && !existMember.getIsDeleted()) {
                        exist = true;
                    }
                } else if ("code".equals(onlyType)) {
                    // Only a null code is rejected here. The lookup below then finds the member by
                    // code, and the first returned entity is taken as the one to update.
                    if (memberMap.get("code") == null) {
                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员编号作为唯一标识不能为空！");
                        cap4FormLog(r, toFormBean);
                        continue;
                    }
                    String code = memberMap.get("code").toString();
                    List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", code, null, false, true, null);
                    if (Strings.isNotEmpty(existMembers)) {
                        exist = true;
                        existMember = (V3xOrgMember) existMembers.get(0);
                    }
                }


                // Replaced by the loaded member when updating, so saveDate writes straight onto
                // the existing member object.
                V3xOrgMember member = new V3xOrgMember();
                log.info("-----开始组装member----------");
                if (exist) {
                    // In skip mode a duplicate is logged with status -1 and never reaches
                    // validation or the counts of successes.
                    if ("skip".equals(repeatDealType)) {
                        TriggerMemberResult r = new TriggerMemberResult(i, -1, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员重复，跳过！");
                        cap4FormLog(r, toFormBean);
                        continue;
                    }
                    member = existMember;
                    log.info("-----update ----------");
                } else {
                    // The id is assigned before field processing because passwordMap and the
                    // principal built in saveDate are keyed on it.
                    member.setId(UUIDLong.longUUID());
                    log.info("-----add ----------");
                }
                // Set before the field loop, so a mapped accountId cell still overrides the root
                // account through saveDate.
                if (!isGroupVer) {
                    member.setOrgAccountId(rootAccountId);
                }
                // Per-row holders: the final custom value list, the custom values read from the
                // form, the row's pass flag and any password to apply in validate.
                List<String> customerAddressBooklist = new ArrayList<String>();
                Map<String, Object> customMap = new HashMap<>();
                boolean pass = true;
                Map<Long, String> passwordMap = new HashMap<Long, String>();
                log.info("-----校验开始 ----------");
                // The row's account is resolved before the field loop because the custom member
                // and department checks compare against it. In group mode the first accountId
                // entry that parses as a Long is used, and unparseable text leaves it null.
                // Otherwise the root account is used even when an accountId is mapped.
                Long accountId = null;
                if(isGroupVer) {
                    for (String m : memberMap.keySet()) {
                        if (m.startsWith("accountId|")) {
                            try {
                                accountId = Long.valueOf(memberMap.get(m));
                                break;
                            } catch (Exception e) {}
                        }
                    }
                }else {
                    accountId = rootAccountId;
                }
                // Only composite "property|field" keys are processed. The plain loginName, code
                // and name copies are skipped by the length check below.
                for (String m : memberMap.keySet()) {
                    String[] arr = m.split("\\|");
                    if (arr.length < 2) {
                        continue;
                    }
                    String key = arr[0];
                    String fieldName = arr[1];
                    Object o = memberMap.get(m);
                    String value = "";//处理校验的Object
                    if (o != null) {
                        value = o.toString();
                    }

                    // The form field's display name prefixes every message about this value.
                    FormFieldBean fb = formBean.getFieldBeanByName(fieldName);
                    String display = fb.getDisplay();

                    String fieldType = "";
                    String len = "";
                    String isMust = "";
                    String checkSpecialByte = "0";//检验特殊字节
                    // Built-in properties take their type, length, required flag and
                    // special-character flag from the rule string.
                    if (memberPropertiesMap.containsKey(key)) {
                        String validateStr = memberPropertiesMap.get(key);
                        String[] validate = validateStr.split("\\|");
                        fieldType = validate[0];
                        len = validate[1];
                        isMust = validate[2];
                        checkSpecialByte = validate[3];
                    } else {
                    	//自定义字段类型
                        int type = Integer.valueOf(key.substring(customerProertyPre.length()));
                        // Ranges: 1 to 10 are strings limited to 100 characters, 11 to 20 decimal
                        // numbers, 21 to 30 dates, and 31 to 60 Long values. Above 60 no type is
                        // set, so only the column checks below apply. Custom columns never get a
                        // required flag.
                        if (type <= 10) {
                            fieldType = "java.lang.String";
                            len = "100";
                        }
                        if (type > 10 && type <= 20) {
                            fieldType = "customerNum";//数字类型
                        }
                        if (type > 20 && type <= 30) {
                            fieldType = "java.util.Date";
                        }
                        if (type > 30 && type <= 40) {
                            fieldType = "java.lang.Long";
                        }
                        if (type > 40 && type <= 50) {
                            fieldType = "java.lang.Long";
                        }
                        if (type > 50 && type <= 60) {
                            fieldType = "java.lang.Long";
                        }
                    }

                    // Required values must be non-empty. The one exemption is accountId in the
                    // group version, which may be empty so the member keeps the account already
                    // set. The break stops checking the row's remaining fields, and pass=false
                    // drops the row after the loop.
                    if ("1".equals(isMust) && Strings.isEmpty(value) &&(!"accountId".equals(key) || !isGroupVer)){
                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 不能为空！");
                        cap4FormLog(r, toFormBean);
                        pass = false;
                        break;
                    }
                    //校验值是否正确
                    if (Strings.isNotEmpty(value)) {
                        try {
                            if ("java.lang.Integer".equals(fieldType)) {
                                Integer.valueOf(value.toString());
                            }
                            // Parse results are discarded; only a thrown exception matters, and
                            // the catch below turns it into a format error for this row.
                            if ("java.lang.Long".equals(fieldType)) {
                                Long.valueOf(value.toString());
                            }

                            if ("customerNum".equals(fieldType)) {
                                Double.valueOf(value.toString());
                            }

                            // Dates are read first as "yyyy-MM-dd" and, when that gives null, in
                            // the US-locale form that Date.toString produces. This covers form
                            // cells stored as either text or Date objects.
                            if ("java.util.Date".equals(fieldType)) {
                                Date date = Datetimes.parse(o.toString(), "yyyy-MM-dd");
                                if (date == null) {
                                    date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(o.toString());
                                }

                                if (date == null) {
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 数据格式不正确！");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                                // o is replaced by the normalized "yyyy-MM-dd" text that saveDate
                                // and the custom map receive. value keeps the raw text for the
                                // remaining checks.
                                o = Datetimes.formatNoTimeZone(date, "yyyy-MM-dd");
                            }
                        } catch (Exception e) {
                            TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 数据格式不正确！");
                            cap4FormLog(r, toFormBean);
                            pass = false;
                            break;
                        }
                        // Decimal limits work on the raw text. "12345678.1234" has 13 characters,
                        // 8 integer digits and 4 decimals, so it passes. "123456789" fails because
                        // its integer part has 9 digits. The 13-character total includes the point
                        // and any sign.
                        if ("customerNum".equals(fieldType)) {
                            boolean flag = true;
                            if (value.length() > 13) {
                                flag = false;
                            } else {
                                String[] v = value.split("\\.");
                                int len1 = v[0].length();
                                if (len1 > 8) {
                                    flag = false;
                                } else {
                                    if (v.length == 2) {
                                        int len2 = v[1].length();
                                        if (len2 > 4) {
                                            flag = false;
                                        }
                                    }
                                }
                            }
                            if (!flag) {
                                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 整数部分不能超过8位,小数部分不能超过4位 ,总位数不能超过13位！");
                                cap4FormLog(r, toFormBean);
                                pass = false;
                                break;
                            }
                        }

                        // The length limit applies only to String and Long rules with a length.
                        // For example sortId allows 9 characters. Id properties such as
                        // departmentId have no length and skip this check.
                        if (Strings.isNotBlank(len) && ("java.lang.String".equals(fieldType) || "java.lang.Long".equals(fieldType))) {
                            if (value.length() > Integer.valueOf(len)) {
                                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 数据长度不能大于" + len);
                                cap4FormLog(r, toFormBean);
                                pass = false;
                                break;
                            }
                            // The class matches any of ' / | > < : * ? & % $. Only rules whose
                            // fourth part is "1", name and loginName, are checked.
                            String reg = "^.*['\\/|><:*?&%$].*$";
                            if ("1".equals(checkSpecialByte) && value.matches(reg)) {
                                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 数据包含特殊字符！");
                                cap4FormLog(r, toFormBean);
                                pass = false;
                                break;
                            }
                        }
                    }

                    if (memberPropertiesMap.containsKey(key)) {
                        // The loaded member is passed only when updating, so saveDate can tell a
                        // changed login name and keep the current account state when "enable" is
                        // empty.
                        saveDate(member, key, o, exist ? existMember : null);
                        // A non-blank password is held by member id. validate checks it against
                        // the password pattern and then replaces the principal with one carrying
                        // it.
                        if ("password".equals(key)) {
                            if (o != null && Strings.isNotBlank(o.toString())) {
                                passwordMap.put(member.getId(), o.toString());
                            }
                        }
                        // The chosen item's parent enum must be the account-state enum. saveDate
                        // has already applied the item, but a mismatch drops the whole row.
                        if ("enable".equals(key)) {
                            if (o != null) {//校验所选枚举是否属于账户状态枚举
                                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                                CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                                if (!e.getId().equals(ENUM_ENABLE_ID)) {
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "账户状态枚举引用错误，请检查触发设置！");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                            }
                        }
                    } else {

                        // Custom values are checked only when present. The column type then
                        // decides the check: enum items must come from the column's own enum, and
                        // member or department ids must point to valid internal entities.
                        if(o != null) {
                            MetadataColumnBO column = customColumnMap.get(key);
                            Integer custType = column.getType();//2日期;3枚举;4单人员;5单部门
                            if(custType.intValue() == 3){
                                Long enumId = column.getEnumId();
                                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                                CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                                if(!e.getId().equals(enumId)){
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),display + "与" + column.getLabel() +"引用枚举不一致!");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                            }else if(custType.intValue() == 4){
                                // A referenced member outside the row's account is accepted only
                                // if it holds a concurrent post there.
                                V3xOrgMember rm = orgManager.getMemberById(Long.valueOf(o.toString()));
                                if (null == rm || !rm.isValid() || !rm.getIsInternal()) {
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),display + "不存在或不是有效的人员！");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                                if (!rm.getOrgAccountId().equals(accountId)) {
                                    Map map = orgManager.getConcurentPostsByMemberId(accountId, rm.getId());
                                    if (null == map || map.isEmpty()) {
                                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),display + "不属于人员所在单位！");
                                        cap4FormLog(r, toFormBean);
                                        pass = false;
                                        break;
                                    }
                                }
                            }else if(custType.intValue() == 5){
                                // A referenced department must belong to the row's account itself;
                                // no concurrent exception applies.
                                V3xOrgDepartment department = orgManager.getDepartmentById(Long.valueOf(o.toString()));
                                if (null == department || !department.isValid() || !department.getIsInternal()) {
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),display + "不存在或不是有效的部门！");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                                if (!department.getOrgAccountId().equals(accountId)) {
                                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),display + "不属于人员所在单位！");
                                    cap4FormLog(r, toFormBean);
                                    pass = false;
                                    break;
                                }
                            }
                        }
                        // Stored even when null. On update a mapped but empty custom cell
                        // therefore clears the saved value, because the merge below finds the key
                        // and writes "".
                        customMap.put(key, o);
                    }
                    // Runs for every field of a new row but only ever sets the same value: new
                    // members are enabled unless the config maps "enable".
                    if (!exist) {
                        if (!setEnable) {
                            member.setEnabled(true);
                        }
                    }
                }
                log.info("-----校验结束  pass:" + pass);
                // Rows that failed a field check have already logged their reason and are skipped.
                if (!pass) {
                    continue;
                }
                log.info("-----validate-------");
                // validate logs its own failure reason and may change the member's post, level and
                // principal before it is saved.
                if (!validate(i, member, context, toFormBean, isFlow, templateName, memberMap, passwordMap)) {
                    continue;
                }
                log.info("-----validate  end -------");
                // Updates rebuild the full custom list. Mapped values win, and unmapped columns
                // are read from the stored address-book record through its getter. Date columns
                // (type 2) are formatted as "yyyy-MM-dd" to match form values. With no stored
                // record, unmapped columns become "".
                if (exist) {
                    AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(member.getId());
                    for (MetadataColumnBO metadataColumn : metadataColumnList) {
                        String columnName = metadataColumn.getColumnName();
                        int type = metadataColumn.getType();
                        Object value = null;
                        if (customMap.containsKey(columnName)) {
                            value = customMap.get(columnName);
                        } else {
                            if (null != addressBook) {
                                Method method = addressBookManager.getGetMethod(columnName);
                                if (null != method) {
                                    value = method.invoke(addressBook);
                                    if (type == 2) {
                                        if (value != null && Strings.isNotBlank(value.toString())) {
                                            value = Datetimes.format((Date) value, "yyyy-MM-dd");
                                        }
                                    }
                                }
                            }
                        }
                        String v = null != value ? value.toString() : "";
                        customerAddressBooklist.add(v);
                    }
                } else {
                    // New members have no stored address-book record, so unmapped custom columns
                    // become empty strings.
                    for (MetadataColumnBO metadataColumn : metadataColumnList) {
                        String columnName = metadataColumn.getColumnName();
                        Object value = customMap.get(columnName);
                        String v = null != value ? value.toString() : "";
                        customerAddressBooklist.add(v);
                    }
                }

                // Entries are positional: one per custom column, in the order
                // getCustomerAddressBookList returned them.
                member.setCustomerAddressBooklist(customerAddressBooklist);
                log.info("-----customed  end -------");
                //聚合
                if (exist) {
                    updateMembers.add(member);
                    log.info("-----updateMembers.add(member)-------");
                } else {
                    addMembers.add(member);
                    log.info("-----addMembers.add(member)-------");
                }

                // The identifier is recorded only after the row passed validation and was queued,
                // so only accepted rows block later duplicates.
                if ("loginName".equals(onlyType)) {
                    onlyCode.add(member.getLoginName());
                } else if ("code".equals(onlyType)) {
                    onlyCode.add(member.getCode());
                }
            }

            log.info("-----addMembers.size() :" + addMembers.size());
            log.info("-----updateMembers.size() :" + updateMembers.size());

            // Collects the results of every individual add into one message.
            OrganizationMessage addMsg = new OrganizationMessage();

            for (V3xOrgMember addMember : addMembers) {

                // A missing, too large or non-positive sort number is replaced by the account's
                // highest sort number plus one, capped at maxSortId. For example a highest number
                // of 41 gives 42. If the lookup throws a BusinessException, the number becomes 1.
                if (addMember.getSortId() == null || addMember.getSortId() > maxSortId || addMember.getSortId() <= 0) {//如果表单中配置排序的值大于最大值的处理，小于等于0的处理
                    try {
                        Long sortId = Long.valueOf(orgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), addMember.getOrgAccountId()).intValue()) + 1;
                        if (sortId > maxSortId) sortId = maxSortId;
                        addMember.setSortId(sortId);
                    } catch (BusinessException e) {
                        addMember.setSortId(1L);
                    }
                }
                // 添加单个人员
                OrganizationMessage msg = orgManagerDirect.addMember(addMember);
                addMsg.getErrorMsgInfos().addAll(msg.getErrorMsgInfos());
                addMsg.getSuccessMsgs().addAll(msg.getSuccessMsgs());
            }
            log.info("-----addMember end-------- ");


            OrganizationMessage updateMsg = new OrganizationMessage();
            for (V3xOrgMember updateMember : updateMembers) {
                // A failed update contributes its detailed error infos when there are any,
                // otherwise its plain error messages.
                OrganizationMessage msg = orgManagerDirect.updateMember(updateMember);
                if (!msg.isSuccess()) {
                    if (Strings.isNotEmpty(msg.getErrorMsgInfos())) {
                        updateMsg.getErrorMsgInfos().addAll(msg.getErrorMsgInfos());
                    } else {
                        updateMsg.getErrorMsgInfos().addAll(msg.getErrorMsgs());
                    }
                } else {
                    try {
                        updateMsg.getSuccessMsgs().addAll(msg.getSuccessMsgs());
                    } catch (Exception e) {
                        // Row number -1 marks results that come from the save phase rather than
                        // from a form row.
                        TriggerMemberResult r = new TriggerMemberResult(-1, 0, onlyType, updateMember.getName(), updateMember.getLoginName(), updateMember.getCode(), e.getMessage());
                        cap4FormLog(r, toFormBean);
                    }
                }
            }
            log.info("-----updateMember end-------- ");
            List<TriggerMemberResult> resultMsg = new ArrayList<TriggerMemberResult>();

            List<OrganizationMessage.OrgMessage> addSuccess = addMsg.getSuccessMsgs();
            List<OrganizationMessage.OrgMessage> addError = addMsg.getErrorMsgInfos();

            List<OrganizationMessage.OrgMessage> updateSuccess = updateMsg.getSuccessMsgs();
            List<OrganizationMessage.OrgMessage> updateError = updateMsg.getErrorMsgInfos();

            // 当前创建和更新成功的人员
            int successSize = 0;
            log.info("addSuccess.size(): " + (Strings.isEmpty(addSuccess) ? "0" : addSuccess.size()));
            for (OrganizationMessage.OrgMessage msg : addSuccess) {
                successSize++;
                // Add successes are logged directly with the add prefix. cap4FormLog would look
                // the member up, now find it, and choose the update prefix.
                TriggerMemberResult add = new TriggerMemberResult(-1, 1, onlyType, ((V3xOrgMember) msg.getEnt()).getName(), ((V3xOrgMember) msg.getEnt()).getLoginName(), ((V3xOrgMember) msg.getEnt()).getCode(), null);
                formApi4Cap4.saveLog(toFormBean, ADDMEMBER_MSG + add.toString(), Enums.CapLogType.TRIGGERMEMBER, AppContext.getCurrentUser().getId(), orgManager.getAccountById(AppContext.getCurrentUser().getAccountId()).getName(), AppContext.getRemoteAddr());
            }
            log.info("updateSuccess.size(): " + (Strings.isEmpty(updateSuccess) ? "0" : updateSuccess.size()));
            for (OrganizationMessage.OrgMessage msg : updateSuccess) {
                successSize++;
                // Update successes go through cap4FormLog, whose lookup finds the member and
                // writes the update prefix.
                TriggerMemberResult update = new TriggerMemberResult(-1, TriggerMemberResult.SUCCESS_MODIFY, onlyType, ((V3xOrgMember) msg.getEnt()).getName(), ((V3xOrgMember) msg.getEnt()).getLoginName(), ((V3xOrgMember) msg.getEnt()).getCode(), null);
                cap4FormLog(update, toFormBean);
            }
            log.info("addError.size(): " + (Strings.isEmpty(addError) ? "0" : addError.size()));
            //当前创建和更新失败的人员
            for (OrganizationMessage.OrgMessage msg : addError) {
                // A status code on the message is turned into the localized "MessageStatus." text;
                // otherwise the message's own info is used.
                String msgInfo = msg.getMsgInfo();
                if (msg.getCode() != null) {
                    msgInfo = ResourceUtil.getString("MessageStatus." + msg.getCode().name());
                }
                TriggerMemberResult add = new TriggerMemberResult(-1, 0, onlyType, ((V3xOrgMember) msg.getEnt()).getName(), ((V3xOrgMember) msg.getEnt()).getLoginName(), ((V3xOrgMember) msg.getEnt()).getCode(), msgInfo);
                cap4FormLog(add, toFormBean);
            }
            log.info("updateError.size(): " + (Strings.isEmpty(updateError) ? "0" : updateError.size()));
            for (OrganizationMessage.OrgMessage msg : updateError) {
                String msgInfo = msg.getMsgInfo();
                if (msg.getCode() != null) {
                    msgInfo = ResourceUtil.getString("MessageStatus." + msg.getCode().name());
                }
                TriggerMemberResult update = new TriggerMemberResult(-1, 0, onlyType, ((V3xOrgMember) msg.getEnt()).getName(), ((V3xOrgMember) msg.getEnt()).getLoginName(), ((V3xOrgMember) msg.getEnt()).getCode(), msgInfo);
                cap4FormLog(update, toFormBean);
            }
            //所有信息
            resultMsg.addAll(validateMsg);

            // When every row succeeded, the success entry is written to the process log with the
            // form name as template name.
            if (successSize == data.size()) {//如果全部成功
                String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
                saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean, 0, 0);
            } else {
                int failSize = data.size() - successSize;
                // This summary is only written to the application log. The error receivers get
                // their own message from sendErrorMsg.
                String msg = new StringBuilder().append("《").append(formBean.getFormName()).append("》").append("触发创建人员：成功 ").append(successSize).append(" 条，失败 ").append(failSize).append(" 条。").toString();

                // On any shortfall, the error receivers are notified with the counts and a failure
                // entry goes to the process log.
                sendErrorMsg(context, toFormBean, isFlow, templateName, successSize, failSize);
                log.info("***************记录触发日志start**************************");
                log.info(msg);
                log.info("***************记录触发日志end**************************");
            }
            appLogManager.insertLog4Account(AppContext.getCurrentUser(), AppContext.getCurrentUser().getAccountId(), 804, new String[]{actionBean.getFormTriggerBean().getName()});
            // Marks the master record as triggered for this source form, using the source form id
            // and master record id as the record key.
            formApi4Cap4.getNewRecord(context, masterBean.getId(), toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
        } catch (Exception e) {
            //异常时按全部失败发送错误消息
            log.error(e.getMessage(), e);
            // Any exception reports 0 successes and every row as failed, regardless of how far the
            // run got.
            sendErrorMsg(context, toFormBean, isFlow, templateName, 0, data.size());
        }

    }

    // Runs the checks that need other organization entities, in order: login name, password,
    // in-form duplicates, code, department, post, level, account alignment, reporter, sort number,
    // phone and email. It stops at the first failure after logging it and returns false. It may
    // change the member, setting a password principal and swapping a group post or level for the
    // account's own. An exception returns false with only an application-log entry.
    private boolean validate(int i, V3xOrgMember member, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName, Map<String, String> memberMap, Map<Long, String> passwordMap) {
        boolean result = true;
        try {

            // A login name already held by another member fails. During an update the same member
            // owns it, so the ids match and the check passes.
            if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
                V3xOrgMember m = orgManager.getMemberByLoginName(member.getV3xOrgPrincipal().getLoginName());
                if (!m.getId().equals(member.getId())) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "登录名重复！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
            }

            if (passwordMap.containsKey(member.getId())) {
                String password = passwordMap.get(member.getId());
                // Passwords must be 6 to 50 characters from letters, digits and _!@#$%^&*?-. For
                // example "abc12" fails with only 5 characters.
                String reg = "^[a-zA-Z0-9_!@#$%^&*?-]{6,50}$";
                if (!password.matches(reg)) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "无效的密码！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }

                // Replaces the principal, including one just built with the initial password in
                // saveDate, so the mapped password is stored instead.
                V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), member.getLoginName(), password);
                member.setV3xOrgPrincipal(p);
            }
            // 表单中填写重复的
            if (Strings.isNotBlank(member.getV3xOrgPrincipal().getLoginName()) && "loginName".equals(onlyType)) {
                if (onlyCode.contains(member.getV3xOrgPrincipal().getLoginName())) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "表单中存在重复的人员登录名！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
            }
            if (Strings.isNotBlank(member.getCode())) {
                if ("code".equals(onlyType) && onlyCode.contains(member.getCode())) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "表单中存在重复的人员编号！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
                // A code is a conflict only when the first stored member with it is a different
                // member. Updating a member whose code is unchanged passes.
                boolean isDuplicated = orgManagerDirect.isPropertyDuplicated(V3xOrgMember.class.getSimpleName(), "code", member.getCode());
                if (isDuplicated) {
                    List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", member.getCode(), null, false, true, null);
                    if (!existMembers.get(0).getId().equals(member.getId())) {
                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员编号重复！");
                        cap4FormLog(r, toFormBean);
                        return false;
                    }
                }
            }

            // The account came from the root account, a mapped accountId, or the loaded member on
            // update.
            Long accountId = member.getOrgAccountId();


            // Department, post and level must each exist and be enabled before their accounts are
            // compared.
            V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
            if (null == dept || !dept.getEnabled()) {
                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "部门信息不存在或者不是有效的部门！");
                cap4FormLog(r, toFormBean);
                return false;
            }
            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
            if (null == post || !post.getEnabled()) {
                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "岗位信息不存在或者不是有效的岗位！");
                cap4FormLog(r, toFormBean);
                return false;
            }
            V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
            if (null == level || !level.getEnabled()) {
                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "职务级别信息不存在或者不是有效的职务级别！");
                cap4FormLog(r, toFormBean);
                return false;
            }

            // The department must belong to the member's account; there is no group-level
            // exception for departments.
            if (!accountId.equals(dept.getOrgAccountId())) {
                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员的单位，部门 信息 不属于同一单位！");
                cap4FormLog(r, toFormBean);
                return false;
            }

            // A post from another account is accepted only in the group version when it is a group
            // post. It is then replaced by the account post mapped to it, and a missing or invalid
            // mapping fails the row.
            if (!accountId.equals(post.getOrgAccountId())) { // 如果岗位不是同一单位的
                if (!isGroupVer || !OrgConstants.GROUPID.equals(post.getOrgAccountId())) {
                    // 非集团版暂不支持该操作
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员的单位，岗位  信息 不属于同一单位！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
                V3xOrgPost p = orgManager.getAccountPostByBMPostId(post.getId(), accountId);
                if (p == null || !p.isValid()) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "没有找到与集团岗对应的单位岗！");
                    cap4FormLog(r, toFormBean);
                    return false;
                } else {
                    member.setOrgPostId(p.getId());
                }
            }
            // Levels follow the same rule as posts: in the group version a group level is swapped
            // for the account level mapped from it.
            if (!accountId.equals(level.getOrgAccountId())) { // 如果职务级别不是同一单位
                if (!isGroupVer || !OrgConstants.GROUPID.equals(level.getOrgAccountId())) { // 非集团版暂不支持该操作
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员的单位，职务级别 信息 不属于同一单位！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
                // 查找与集团职务级别对应的单位职务级别，找到则赋值给该人员
                V3xOrgLevel l = orgManager.getLevelByGroupLevelId(level.getId(), accountId);
                if (l == null || !l.isValid()) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "没有找到与集团职务级别对应的单位职务级别！");
                    cap4FormLog(r, toFormBean);
                    return false;
                } else {
                    member.setOrgLevelId(l.getId());
                }
            }

            // A reporter of -1 or null means none, and the check is skipped.
            if (member.getReporter() != null && member.getReporter() != -1) {
                V3xOrgMember rm = orgManager.getMemberById(member.getReporter());
                if (null == rm || !rm.isValid() || !rm.getIsInternal()) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "汇报人不存在或不是有效的人员！");
                    cap4FormLog(r, toFormBean);
                    return false;
                } else if (!member.getOrgAccountId().equals(rm.getOrgAccountId())) {
                    Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(), rm.getId());
                    if (null == map || map.isEmpty()) {
                        TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "汇报人不属于当前单位并且在当前单位没有兼职！");
                        cap4FormLog(r, toFormBean);
                        return false;
                    }
                }
            }

            Long sortId = member.getSortId();
            if (sortId != null && sortId.toString().indexOf(".") != -1) {
                TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "排序号不能是小数！");
                cap4FormLog(r, toFormBean);
                return false;
            }

            String telNum = member.getTelNumber();
            // Only digits are allowed; blank phone numbers skip the check.
            if (Strings.isNotBlank(telNum)) {
                String reg = "^[0-9]*$";
                if (!telNum.matches(reg)) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "手机号码不是合法数字！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
            }

            String email = member.getEmailAddress();
            if (Strings.isNotBlank(email)) {
                // The local part allows letters, digits, underscore, dot and hyphen, and the
                // domain must end in a dot-separated label of 2 to 6 letters or digits. Text with
                // no dot after the @ therefore fails.
                String reg = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
                if (!email.matches(reg)) {
                    TriggerMemberResult r = new TriggerMemberResult(i, 0, onlyType, member.getName(), member.getLoginName(), member.getCode(), "邮箱格式错误！");
                    cap4FormLog(r, toFormBean);
                    return false;
                }
            }


        } catch (Exception e) {
            // Only the exception message is logged. The row is dropped without a result entry in
            // the form log.
            log.error(e.getMessage());
            result = false;
        }
        return result;
    }

    // Writes a row result to the form log, prefixed by whether a member with the result's
    // identifier exists at the time of logging. The lookup uses the run's onlyType, and a result
    // with an empty onlyType writes nothing. The entry carries the current user's id, that user's
    // account name and the remote address.
    private void cap4FormLog(TriggerMemberResult r, FormBean toFormBean) throws Exception {
        String addOrUpdateFlag = "";
        if (Strings.isNotEmpty(r.getOnlyType())) {
            // The prefix reflects what is stored now, not what this row did. A rejected row whose
            // identifier belongs to an existing member is logged with the update prefix.
            if ("code".equals(onlyType)) {
                List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", r.getCode(), null, false, true, null);
                if (Strings.isNotEmpty(existMembers)) {
                    addOrUpdateFlag = UPDATEMEMBER_MSG;
                } else {
                    addOrUpdateFlag = ADDMEMBER_MSG;
                }
            } else if ("loginName".equals(onlyType)) {
                V3xOrgMember existMember = orgManager.getMemberByLoginName(r.getLoginName());
                if (existMember != null && !existMember.getIsDeleted()) {
                    addOrUpdateFlag = UPDATEMEMBER_MSG;
                } else {
                    addOrUpdateFlag = ADDMEMBER_MSG;
                }
            }
            formApi4Cap4.saveLog(toFormBean, addOrUpdateFlag + r.toString(), Enums.CapLogType.TRIGGERMEMBER, AppContext.getCurrentUser().getId(), orgManager.getAccountById(AppContext.getCurrentUser().getAccountId()).getName(), AppContext.getRemoteAddr());
        }
    }

    // Copies one built-in property onto the member. name, loginName, departmentId, postId and
    // levelId are converted without a null check; the required check in execute stops empty values
    // for them. An empty accountId, allowed in the group version, keeps the current account.
    private void saveDate(V3xOrgMember member, String key, Object value, V3xOrgMember existMember) throws BusinessException {
        if ("name".equals(key)) {
            member.setName(value.toString());
        }
        if ("loginName".equals(key)) {
            // getInitPWD supplies the password for the new principal. validate may replace it with
            // a mapped password. An unchanged login name on update keeps the member's current
            // principal.
            if (existMember == null || (existMember != null && !existMember.getLoginName().equals(value))) {//如果新增或loginName有变化，则设置密码
                V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value.toString(), orgManager.getInitPWD());
                member.setV3xOrgPrincipal(p);
            }
        }
        if ("accountId".equals(key) && value != null && Strings.isNotBlank(value.toString())) {
            member.setOrgAccountId(Long.valueOf(value.toString()));
        }
        if ("departmentId".equals(key)) {
            member.setOrgDepartmentId(Long.valueOf(value.toString()));
        }
        if ("postId".equals(key)) {
            member.setOrgPostId(Long.valueOf(value.toString()));

        }
        if ("levelId".equals(key)) {
            member.setOrgLevelId(Long.valueOf(value.toString()));
        }
        if ("code".equals(key)) {
            // Null becomes an empty string for code and the text properties below, so an update
            // with an empty cell clears the stored value.
            member.setCode(value == null ? "" : value.toString());
        }
        if ("sortId".equals(key)) {
            if (value != null) member.setSortId(Long.valueOf(value.toString()));
        }
        if ("telNumber".equals(key)) {
            member.setProperty("telnumber", value == null ? "" : value.toString());
        }
        if ("birthday".equals(key)) {
            //输入方式为日期格式
            member.setProperty("birthday", value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
        }
        if ("reporter".equals(key)) {
            // A null reporter clears it. validate treats null and -1 as no reporter.
            member.setReporter(value == null ? null : Long.valueOf(value.toString()));
        }
        if ("officeNum".equals(key)) {
            member.setProperty("officenumber", value == null ? "" : value.toString());
        }
        if ("hiredate".equals(key)) {
            //输入方式为日期格式
            member.setProperty("hiredate", value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
        }
        if ("description".equals(key)) {
            member.setDescription(value == null ? "" : value.toString());
        }

        if ("email".equals(key)) {
            member.setProperty("emailaddress", value == null ? "" : value.toString());
        }
        if ("enable".equals(key)) {
            if (value != null) {
                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
                // Item value "0" disables and "1" enables; any other value leaves the enabled
                // state as it was.
                if ("0".equals(item.getEnumvalue())) {
                    member.setEnabled(false);
                } else if ("1".equals(item.getEnumvalue())) {
                    member.setEnabled(true);
                }
            } else {
                if (existMember != null) {//修改人员，如果修改中账户状态值为空，则不更新此属性
                    member.setEnabled(existMember.getEnabled());
                } else {//新增人员，账户状态为空，默认“启用”
                    member.setEnabled(true);
                }
            }
        }
    }

    // Sends the failure notice with the form name and the counts to the context's error receivers.
    // It then writes the failure process-log entry, whose exceptions are only logged, and marks
    // the master record as triggered.
    private void sendErrorMsg(TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName,
                              int successSize, int failSize) throws BusinessException {
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        userMessageManager.sendSystemMessage(MessageContent.get("form.trigger.triggerSet.actions.error.createmember.rule2", formBean.getFormName(), successSize, failSize), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
        try {
            saveFlowLog(false, templateName, "", context, isFlow, toFormBean, successSize, failSize);
        } catch (Exception e) {
            log.error("添加日志异常", e);
        }
        formApi4Cap4.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId() + "|" + context.getMasterBean().getId()
                + "|" + context.getMasterBean().getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
    }

    /**
     * 流程日志
     *
     * @param isSuccess
     * @throws BusinessException
     */
    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context, boolean isFlow, FormBean toFormBean, int successSize, int failSize) throws BusinessException {
        // The content is cached in the thread context under a key built from the module id, so
        // later calls in the same thread reuse it instead of loading it again.
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        FormBean formBean = context.getFormBean();
        // A blank template name falls back to the source form's name.
        if (Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        // The process log is written only when the context's form is a process form. The process
        // id comes from the collaboration summary of the module.
        if (formBean.getFormType() == (Enums.FormType.processesForm.getKey())) {
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            if (isSuccess) {
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.createMemberSuccess, new String[]{templateName});
            } else {
                // Failure entries carry the template name with the success and failure counts as
                // text; success entries carry only the template name.
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.createMemberFail, new String[]{templateName, String.valueOf(successSize), String.valueOf(failSize)});
            }
        }
    }
}
