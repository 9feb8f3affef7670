/*
 * Runs a form trigger action that turns rows of the source form's data into organisation members,
 * creating new ones and updating matched ones. execute reads the configured key|field mappings and
 * builds one value map per row from the master data. It then checks each row field by field, runs
 * validate on the assembled member, and fills the member's positional custom address-book values
 * before queuing it for add or update. Queued members are written through OrgManagerDirect, and
 * the add, update and validation outcomes are gathered, logged and reported through saveFlowLog or
 * sendErrorMsg. The per-run instance fields hold the batch settings, the validation messages and
 * the identifiers already accepted; validate reads them, and execute resets them at the start of
 * each run.
 */
package com.rentedex.ctp.form.modules.trigger.createmember;

import com.rentedex.apps.addressbook.manager.AddressBookCustomerFieldInfoManager;
import com.rentedex.apps.addressbook.manager.AddressBookManager;
import com.rentedex.apps.addressbook.po.AddressBook;
import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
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
 * 触发动作实现类
 * @title 人员
 * @className com.rentedex.ctp.form.modules.trigger.createmember.FormTriggerCreateMemberAction
 */
public class FormTriggerCreateMemberAction implements FormTriggerActionTypeManagerInterface{

    private static final Log log = LogFactory.getLog(FormTriggerCreateMemberAction.class);
    /**
     * Rules for the built-in member keys, each written as
     * type|maxLength|required|checkSpecialChars. An empty length means no length check, and a 1 in
     * the last two places turns on the required and special-character checks. For example name
     * maps to java.lang.String|40|1|1: a string of at most 40 characters that must be present and
     * may not hold special characters. Keys not in this map are treated as custom fields.
     */
    static Map<String,String> memberPropertiesMap = new HashMap<String, String>(); //新建人员和组织模型人员基本字段属性
    /**
     * execute strips this prefix from a custom key and reads the rest as a number that selects the
     * field type, so EXT_ATTR_25 is a date field.
     */
    private static String customerProertyPre;//人员自定义字段前缀
    /**
     * Upper bound for a new member's sort number: execute replaces a missing, non-positive or
     * larger value, and caps the computed next number at this bound.
     */
    private static Long maxSortId;
    /**
     * Id of the enum that values mapped to the enable key must belong to; execute drops a row
     * whose enable item refers to any other enum.
     */
    private static Long ENUM_ENABLE_ID;
    /**
     * Collaborators set through the setters below; execute and its helpers call them directly,
     * without null checks.
     */
    private OrgManager orgManager;
    private OrgManagerDirect orgManagerDirect;
    private AddressBookManager addressBookManager;
    private PrincipalManager principalManager;
    private AppLogManager appLogManager;
    private EnumManager enumManagerNew;
    private ProcessLogManager processLogManager;
    private UserMessageManager userMessageManager;
    private FormApi4Cap3 formApi4Cap3;
    private CollaborationApi collaborationApi;
    private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;

    public void setCollaborationApi(CollaborationApi collaborationApi) {
        this.collaborationApi = collaborationApi;
    }
    public void setUserMessageManager(UserMessageManager userMessageManager) {
        this.userMessageManager = userMessageManager;
    }
    public void setProcessLogManager(ProcessLogManager processLogManager) {
        this.processLogManager = processLogManager;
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
    public void setAddressBookCustomerFieldInfoManager(AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
        this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
    }
    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }
    @Override
    public String getId() {
        // Fixed identifier this action type reports through the interface.
        return "createmember";
    }
    static {
        // Fills the static rule table and constants once, when the class loads; every instance
        // shares them and nothing in this class changes them afterwards.
        memberPropertiesMap.put("name", "java.lang.String|40|1|1");
        memberPropertiesMap.put("loginName", "java.lang.String|100|1|1");
        memberPropertiesMap.put("accountId", "java.lang.Long||1|0");
        memberPropertiesMap.put("departmentId", "java.lang.Long||1|0");
        memberPropertiesMap.put("postId", "java.lang.Long||1|0");
        memberPropertiesMap.put("levelId", "java.lang.Long||1|0");
        memberPropertiesMap.put("code", "java.lang.String|100|0|0");
        memberPropertiesMap.put("sortId", "java.lang.Long|9|0|0");
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0|0");
        memberPropertiesMap.put("birthday", "java.util.Date||0|0");
        memberPropertiesMap.put("reporter", "java.lang.Long||0|0");
        memberPropertiesMap.put("officeNum", "java.lang.String|65|0|0");
        memberPropertiesMap.put("hiredate", "java.util.Date||0|0");
        memberPropertiesMap.put("description", "java.lang.String|200|0|0");
        memberPropertiesMap.put("enable", "java.lang.Long||0|0");
        memberPropertiesMap.put("password", "java.lang.String|50|0|0");
        memberPropertiesMap.put("email", "java.lang.String|50|0|0");
        customerProertyPre = "EXT_ATTR_";
        maxSortId = 999999999L;
        ENUM_ENABLE_ID = -1576207752635659485L;
    }
    /**
     * Processes one trigger firing end to end. A missing target form returns silently, with
     * nothing logged or written back. Inside the try, any exception, including a malformed
     * configuration entry or a custom key whose suffix is not a number, lands in the outer catch,
     * which reports every row as failed through sendErrorMsg.
     */
    @Override
    public void execute(TriggerActionContextInterface context) throws BusinessException {
        FormTriggerActionBean actionBean = context.getActionBean();
        FormBean formBean = context.getFormBean();
        Long formId = actionBean.getFormTriggerBean().getFormId();
        String triggerName = actionBean.getFormTriggerBean().getName();//触发器名称
        // The target form is found by the id stored on the trigger; the context form is the
        // source, whose fields give display names for errors and whose type steers logging.
        FormBean toFormBean = formApi4Cap3.getForm(formId); //应用目标表单
        if(null == toFormBean){
            return ;
        }

        boolean isFlow = true;
        // isFlow is true only for a process-type target form; saveFlowLog uses it to choose
        // between the create-member and the non-flow process log actions.
        if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            isFlow = false;
        }
        // Stays empty in this method, so saveFlowLog falls back to the target form's name on the
        // paths that pass it.
        String templateName = ""; //流程模板名称

        String configValue = context.getConfigValue();//设置值
        // Each comma-separated entry is key|value. The keys onlyType, repeatDealType and
        // ownerTableName carry settings; any other key names a built-in member property or an
        // EXT_ATTR_ custom field, and its value names the source form field to read.
        String[] props = configValue.split(",");

        List<V3xOrgMember> addMembers = new ArrayList<V3xOrgMember>(); //待新增人员列表
        List<V3xOrgMember> updateMembers = new ArrayList<V3xOrgMember>(); //待更新人员列表
        // The per-run instance fields are reset on every run. isGroupVer, onlyType,
        // repeatDealType and ownerTableName then take the system property's or configuration's
        // value when it sets them, and otherwise keep their defaults.
        onlyCode = new HashSet<String>();
        validateMsg = new ArrayList<TriggerMemberResult>();
        isGroupVer = false;
        onlyType = "loginName";
        repeatDealType = "modify";
        ownerTableName = "";
        // One map per data row, keyed by key|field and, for loginName, code and name, also by the
        // bare key so rows can be identified and reported.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        try {
            FormDataMasterBean masterBean = context.getMasterBean();//主表数据
            // Root account id: the account of every member outside group mode unless an accountId
            // field overrides it, and the fallback account for custom member and department
            // checks.
            Long rootAccountId = orgManager.getRootAccount().getId();
            // Group mode lets each row carry its own account and lets validate map group-level
            // posts and levels to account ones.
            if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))) {
                isGroupVer = true;
            }
            // Row count taken from the first mapped field whose list fills data; later fields
            // reuse it.
            int dataSize = 0;
            // Records whether enable is mapped at all; without it new members are enabled by
            // default in the field loop.
            boolean setEnable = false;
            for (String pro : props) {
                // Every entry needs a bar; an entry without one throws when p[1] is read, and the
                // outer catch reports the run as failed.
                String[] p = pro.split("\\|");
                String key = p[0];
                String val = p[1];
                if("enable".equals(key)) {
                    setEnable = true;
                }
                if("onlyType".equals(key)) {
                    onlyType = val;
                    continue;
                }
                if("repeatDealType".equals(key)) {
                    repeatDealType = val;
                    continue;
                }
                if("ownerTableName".equals(key)) {
                    ownerTableName = val;
                    continue;
                }
                // Values of the source field, one per data row; every later list must be at least
                // dataSize long or list.get(i) throws below.
                List<Object> list = masterBean.getDataList(val);
                if(Strings.isEmpty(data)) {
                    dataSize = list.size();
                }
                for (int i = 0; i < dataSize; i++) {
                	// Rows are created by the first field that reaches them, so data ends up with
                	// dataSize maps.
                	if(data.size() < i+1) {
                		Map<String,String> newMap = new HashMap<String,String>();
                		data.add(newMap);
                	}
                    Map<String, String> map = data.get(i);
                    String value = null;
                    if(list.get(i) != null) {
                        value = list.get(i).toString();
                    }
                    // The composite key keeps the property and its source field together, because
                    // the field loop needs the field for its display name.
                    map.put(key + "|" + val, value);
                    if("loginName".equals(key)) {
                        map.put("loginName", value);
                    }
                    if("code".equals(key)) {
                    	map.put("code", value);
                    }
                    if("name".equals(key)) {
                    	map.put("name", value);
                    }
                }
            }
            // Custom address-book columns, looked up by name for type checks and iterated later in
            // list order to build the member's positional value list.
            List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
            Map<String,MetadataColumnBO> customColumnMap = new HashMap<String, MetadataColumnBO>();
            for (MetadataColumnBO column : metadataColumnList) {
                customColumnMap.put(column.getColumnName(), column);
            }
            //检查数据合法行：密码、编码、登录名、手机号码、部门、岗位、职务级别、汇报人、邮件
            int i = 0;
            // i is the 1-based row number reported in every TriggerMemberResult for the row.
            for (Map<String, String> memberMap : data) {
                i ++;
                boolean exist = false;
                V3xOrgMember existMember = null;
                // Matching by login name ignores a deleted member with that name, so such a row
                // creates a new member.
                if("loginName".equals(onlyType)) {
                    if(memberMap.get("loginName") == null) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "登录名作为唯一标识不能为空！"));
                        continue;
                    }
                    String loginName = memberMap.get("loginName").toString();
                    existMember = orgManager.getMemberByLoginName(loginName);
                    if(existMember != null && !existMember.getIsDeleted()) {
                        exist = true;
                    }
                } else if("code".equals(onlyType)) {
                    if(memberMap.get("code") == null) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员编号作为唯一标识不能为空！"));
                        continue;
                    }
                    String code = memberMap.get("code").toString();
                    List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", code, null, false, true, null);
                    if(Strings.isNotEmpty(existMembers)){
                        exist = true;
                        existMember = (V3xOrgMember) existMembers.get(0);
                    }
                }
                // The fresh member is kept only for new rows; on a match it is replaced by the
                // loaded member.
                V3xOrgMember member = new V3xOrgMember();
                if(exist) {
                    // In skip mode a matched row is reported with status -1 and left unchanged; in
                    // modify mode the loaded member is edited in place and queued for update.
                    if("skip".equals(repeatDealType)) {
                        validateMsg.add(new TriggerMemberResult(i,-1, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), "人员重复，跳过！"));
                        continue;
                    }
                    member = existMember;
                } else {
                    // New members need their id now, because passwordMap and the principal built
                    // in saveDate use it.
                    member.setId(UUIDLong.longUUID());
                }
                // Outside group mode the account starts as the root account; a mapped, non-blank
                // accountId value still overwrites it in saveDate.
                if(!isGroupVer) {
                    member.setOrgAccountId(rootAccountId);
                }
                //辅助集合
                List<String> customerAddressBooklist = new ArrayList<String>();
                Map<String, Object> customMap = new HashMap<String, Object>();
                boolean pass = true;
                // Holds the plain password for validate to check and store; a fresh map per row
                // means it holds at most this member's entry.
                Map<Long, String> passwordMap = new HashMap<>();
                //循环添加值
                Long accountId = null;
                if(isGroupVer) {
                    for (String m : memberMap.keySet()) {
                        if(m.startsWith("accountId|")) {
                            // A value that does not parse is skipped and the search goes on; if
                            // none parses, accountId stays null.
                            try {
                                accountId = Long.valueOf(memberMap.get(m));
                                break;
                            } catch (Exception e) {}
                        }
                    }
                } else {
                    accountId = rootAccountId;
                }
                // Walks the row's key|field entries in map order and stops at the first failing
                // check, which sets pass to false and drops the row.
                for (String m : memberMap.keySet()) {
                    String[] arr = m.split("\\|");
                    // Skips the bare loginName, code and name copies.
                    if(arr.length < 2) {
                        continue;
                    }
                    String key = arr[0];
                    String fieldName = arr[1];
                    Object o = memberMap.get(m);
                    String value = "";
                    if(o != null) {
                        value = o.toString();
                    }
                    FormFieldBean fb = formBean.getFieldBeanByName(fieldName);//源字段
                    String display = fb.getDisplay();

                    String fieldType = "";
                    String len = "";
                    String isMust = "";//是否必填
                    String checkSpecialByte = "0";
                    // Built-in keys take their rules from memberPropertiesMap; any other key must
                    // be EXT_ATTR_ followed by a number.
                    if(memberPropertiesMap.containsKey(key)) {
                        String validateStr = memberPropertiesMap.get(key);
                        String[] validate = validateStr.split("\\|");
                        fieldType = validate[0];
                        len = validate[1];
                        isMust = validate[2];
                        checkSpecialByte = validate[3];
                    } else {
                        // The number after the prefix picks the type: up to 10 is a string of at
                        // most 100 characters, 11 to 20 a decimal, 21 to 30 a date and 31 to 60 a
                        // long, so EXT_ATTR_15 is a decimal. Numbers above 60 leave the type empty
                        // and skip every format check.
                        int type = Integer.valueOf(key.substring(customerProertyPre.length()));
                        if(type <= 10) {
                            fieldType = "java.lang.String";
                            len = "100";
                        }
                        if(type > 10 && type <= 20) {
                            fieldType = "customerNum";
                        }
                        if(type > 20 && type <= 30) {
                            fieldType = "java.util.Date";
                        }
                        if(type > 30 && type <= 40) {
                            fieldType = "java.lang.Long";
                        }
                        if(type > 40 && type <= 50) {
                            fieldType = "java.lang.Long";
                        }
                        if(type > 50 && type <= 60) {
                            fieldType = "java.lang.Long";
                        }
                    }
                    //数据是否为空
                    if("1".equals(isMust) && (Strings.isEmpty(value)) && !("accountId".equals(key) && isGroupVer)) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + " 不能为空！"));
                        pass = false;
                        break;
                    }
                    if(Strings.isNotEmpty(value)) {
                        //数据格式是否正确
                        try {
                            // Format checks only parse the value and discard the result; any parse
                            // failure lands in the catch below as a format error.
                            if("java.lang.Integer".equals(fieldType)) {
                                Integer.valueOf(value.toString());
                            }
                            if("java.lang.Long".equals(fieldType)) {
                                Long.valueOf(value.toString());
                            }
                            if("customerNum".equals(fieldType)) {
                                Double.valueOf(value.toString());
                            }
                            // Dates are tried as yyyy-MM-dd first, then in the US-locale form that
                            // Date.toString produces; the second parse throws rather than
                            // returning null, so its failure reaches the catch.
                            if("java.util.Date".equals(fieldType)) {
                                //yyyy-MM-dd
                                Date date = Datetimes.parse(o.toString(), "yyyy-MM-dd");
                                if (date == null) {
                                    date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(o.toString());
                                }
                                if (date == null) {
                                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + " 数据格式不正确！"));
                                    pass = false;
                                    break;
                                }
                                // o becomes the normalized yyyy-MM-dd text that saveDate and
                                // customMap receive, while value keeps the original text for the
                                // later checks.
                                o = Datetimes.formatNoTimeZone(date, "yyyy-MM-dd");
                            }

                        } catch(Exception e) {
                            validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + " 数据格式不正确！"));
                            pass = false;
                            break;
                        }
                        //校验数字字段位数长度
                        if("customerNum".equals(fieldType)) {
                            boolean flag = true;
                            if(value.length() > 13) {
                                flag = false;
                            } else {
                                String[] v = value.split("\\.");
                                int len1 = v[0].length();
                                if(len1 > 8) {
                                    flag = false;
                                } else {
                                    if(v.length == 2) {
                                        int len2 = v[1].length();
                                        if(len2 > 4) {
                                            flag = false;
                                        }
                                    }
                                }
                            }
                            if(!flag) {
                                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + " 整数部分不能超过8位,小数部分不能超过4位 ,总位数不能超过13位！"));
                                pass = false;
                                break;
                            }
                        }
                        //数据长度
                        if(Strings.isNotBlank(len) && ("java.lang.String".equals(fieldType) || "java.lang.Long".equals(fieldType))) {
                            if(value.length() > Integer.valueOf(len)) {
                                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + " 数据长度不能大于" + len));
                                pass = false;
                                break;
                            }
                            //特殊字符
                            String reg = "^.*['\\/|><:*?&%$].*$";
                            if("1".equals(checkSpecialByte) && value.matches(reg)) {
                                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + " 数据包含特殊字符！"));
                                pass = false;
                                break;
                            }
                        }
                        // end 数据格式是否正确

                    }
                    // Built-in keys are written to the member at once; saveDate gets the matched
                    // member so it can keep its principal and enable state.
                    if(memberPropertiesMap.containsKey(key)) {
                        saveDate(member, key, o, exist ? existMember : null);
                        // A non-blank password is kept aside under the member id; validate checks
                        // its pattern and only then builds the principal with it.
                        if("password".equals(key) && o != null && Strings.isNotBlank(o.toString())) {
                            passwordMap.put(member.getId(), o.toString());
                        }
                        // saveDate has already applied the enable value, but a row whose item
                        // belongs to an enum other than ENUM_ENABLE_ID is still dropped here.
                        if("enable".equals(key) && o != null) {
                            CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                            CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                            if(!e.getId().equals(ENUM_ENABLE_ID)) {
                                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "账户状态枚举引用错误，请检查触发设置！"));
                                pass = false;
                                break;
                            }
                        }
                    } else {
                        //自定义字段值检查
                        if(o != null) {
                            MetadataColumnBO column = customColumnMap.get(key);
                            Integer custType = column.getType();
                            //检测枚举数据
                            if(custType.intValue() == 3) {
                                Long enumId = column.getEnumId();
                                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                                CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                                if(!e.getId().equals(enumId)) {
                                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + "与" + column.getLabel() + "引用枚举不一致!"));
                                    pass = false;
                                    break;
                                }
                            //检测人员数据
                            } else if(custType.intValue() == 4) {
                                V3xOrgMember rm = orgManager.getMemberById(Long.valueOf(o.toString()));
                                if(null == rm || !rm.isValid() || !rm.getIsInternal()) {
                                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + "不存在或不是有效的人员！"));
                                    pass = false;
                                    break;
                                }
                                if(!rm.getOrgAccountId().equals(accountId)) {
                                    Map map = orgManager.getConcurentPostsByMemberId(accountId, rm.getId());
                                    if(null == map || map.isEmpty()) {
                                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + "不属于人员所在单位！"));
                                        pass = false;
                                        break;
                                    }
                                }
                            //检测部门数据
                            } else if(custType.intValue() == 5) {
                                V3xOrgDepartment department = orgManager.getDepartmentById(Long.valueOf(o.toString()));
                                if(null == department || !department.isValid() || !department.getIsInternal()) {
                                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + "不存在或不是有效的部门！"));
                                    pass = false;
                                    break;
                                }
                                if(!department.getOrgAccountId().equals(accountId)) {
                                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), display + "不属于人员所在单位！"));
                                    pass = false;
                                    break;
                                }
                            }
                        }
                        customMap.put(key, o);
                    }
                    // Runs for every field, so a new member is enabled whenever the configuration
                    // has no enable mapping; with one, saveDate decides.
                    if(!exist && !setEnable) {
                        member.setEnabled(true);
                    }
                }//end memberMap
                // Rows that failed a field check already have their message in validateMsg and
                // skip the remaining steps.
                if(!pass) {
                    continue;
                }
                //各字段单独验证
                if(!validate(i, member, context, toFormBean, isFlow, templateName, memberMap, passwordMap)){
                    continue;
                }
                //拼装地址薄的值
                if(exist) {
                    AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(member.getId());
                    for (MetadataColumnBO metadataColumn : metadataColumnList) {
                        String columnName = metadataColumn.getColumnName();
                        int type = metadataColumn.getType();
                        Object value = null;
                        if(customMap.containsKey(columnName)) {
                            value = customMap.get(columnName);
                        } else if(null != addressBook) {
                            Method method = addressBookManager.getGetMethod(columnName);
                            if (null != method) {
                                value = method.invoke(addressBook);
                                // Type 2 columns hold dates and are turned back into yyyy-MM-dd
                                // text, matching the newly supplied values.
                                if (type == 2 && value != null && Strings.isNotBlank(value.toString())) {
                                    // 日期
                                    value = Datetimes.format((Date) value, "yyyy-MM-dd");
                                }
                            }
                        }
                        String v = null != value ? value.toString() : "";
                        customerAddressBooklist.add(v);
                    }
                } else {
                    // A new member gets the supplied value or an empty string for each column.
                    for (MetadataColumnBO metadataColumn : metadataColumnList) {
                        String columnName = metadataColumn.getColumnName();
                        Object value = customMap.get(columnName);
                        String v = null != value ? value.toString() : "";
                        customerAddressBooklist.add(v);
                    }
                }

                member.setCustomerAddressBooklist(customerAddressBooklist);
                if(exist) {
                   updateMembers.add(member);
                } else {
                    addMembers.add(member);
                }
                // The identifier is recorded only after the row passed validate, so validate's
                // in-batch duplicate checks compare against earlier accepted rows.
                if("loginName".equals(onlyType)) {
                    onlyCode.add(member.getLoginName());
                } else if("code".equals(onlyType)) {
                    onlyCode.add(member.getCode());
                }
            }

            // Adds run one by one and their messages are merged, so one failing add does not stop
            // the others.
            OrganizationMessage addMsg = new OrganizationMessage();
            for (V3xOrgMember addMember : addMembers) {
                // A missing, non-positive or too large sort number becomes the account's current
                // maximum plus one, capped at maxSortId; if the lookup throws a BusinessException
                // the member gets 1. For example a maximum of 41 gives 42.
                if (addMember.getSortId() == null || addMember.getSortId() > maxSortId || addMember.getSortId() <= 0) {
                    try {
                        Long sortId = Long.valueOf(orgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), addMember.getOrgAccountId()).intValue()) + 1L;
                        if (sortId > maxSortId) {
                            sortId = maxSortId;
                        }
                        addMember.setSortId(sortId);
                    } catch (BusinessException ex) {
                        addMember.setSortId(1L);
                    }
                }
                OrganizationMessage msg = orgManagerDirect.addMember(addMember);
                addMsg.getErrorMsgInfos().addAll(msg.getErrorMsgInfos());
                addMsg.getSuccessMsgs().addAll(msg.getSuccessMsgs());
            }

            // Failed updates contribute their detailed error infos when there are any, otherwise
            // their plain error messages.
            OrganizationMessage updateMsg = new OrganizationMessage();
            for (V3xOrgMember updateMember : updateMembers) {

                OrganizationMessage msg = orgManagerDirect.updateMember(updateMember);
                if(!msg.isSuccess()) {
                    if(Strings.isNotEmpty(msg.getErrorMsgInfos())) {
                        updateMsg.getErrorMsgInfos().addAll(msg.getErrorMsgInfos());
                    }
                    else {
                        updateMsg.getErrorMsgInfos().addAll(msg.getErrorMsgs());
                    }
                } else {
                	// An exception while merging success messages becomes a result with row -1.
                	try {
                		updateMsg.getSuccessMsgs().addAll(msg.getSuccessMsgs());
                	} catch(Exception e) {
                		validateMsg.add(new TriggerMemberResult(-1,0, null, updateMember.getName(), updateMember.getLoginName(),updateMember.getCode(), e.getMessage()));
                	}
                }
            }
            // The result list takes successful adds (status 1), successful updates
            // (SUCCESS_MODIFY), failed adds and updates (status 0), and finally the validation and
            // skip messages.
            List<TriggerMemberResult> resultMsg = new ArrayList<TriggerMemberResult>();
            List<OrganizationMessage.OrgMessage> addSuccess = addMsg.getSuccessMsgs();
            List<OrganizationMessage.OrgMessage> addError = addMsg.getErrorMsgInfos();
            List<OrganizationMessage.OrgMessage> updateSuccess = updateMsg.getSuccessMsgs();
            List<OrganizationMessage.OrgMessage> updateError = updateMsg.getErrorMsgInfos();
            int successSize = 0;
            for (OrganizationMessage.OrgMessage msg : addSuccess) {
                successSize ++;
                resultMsg.add(new TriggerMemberResult(-1,1, onlyType, ((V3xOrgMember)msg.getEnt()).getName(), ((V3xOrgMember)msg.getEnt()).getLoginName(), ((V3xOrgMember)msg.getEnt()).getCode(), null));
            }
            for (OrganizationMessage.OrgMessage msg : updateSuccess) {
                successSize ++;
                resultMsg.add(new TriggerMemberResult(-1,TriggerMemberResult.SUCCESS_MODIFY, onlyType, ((V3xOrgMember)msg.getEnt()).getName(), ((V3xOrgMember)msg.getEnt()).getLoginName(), ((V3xOrgMember)msg.getEnt()).getCode(), null));
            }
            for (OrganizationMessage.OrgMessage msg : addError) {
                String msgInfo = msg.getMsgInfo();
                // An error with a code is shown as the localized MessageStatus text for that code
                // in place of its raw info.
                if(msg.getCode() != null) {
                    msgInfo = ResourceUtil.getString("MessageStatus." + msg.getCode().name());
                }
                resultMsg.add(new TriggerMemberResult(-1,0, onlyType, ((V3xOrgMember)msg.getEnt()).getName(), ((V3xOrgMember)msg.getEnt()).getLoginName(), ((V3xOrgMember)msg.getEnt()).getCode(), (msgInfo)));
            }
            for (OrganizationMessage.OrgMessage msg : updateError) {
                String msgInfo = msg.getMsgInfo();
                if(msg.getCode() != null) {
                    msgInfo = ResourceUtil.getString("MessageStatus." + msg.getCode().name());
                }
                resultMsg.add(new TriggerMemberResult(-1,0, onlyType, ((V3xOrgMember)msg.getEnt()).getName(), ((V3xOrgMember)msg.getEnt()).getLoginName(), ((V3xOrgMember)msg.getEnt()).getCode(), (msgInfo)));
            }
            resultMsg.addAll(validateMsg);
            // Success means every row was added or updated; skipped rows and rows dropped by
            // validation count as failures, and a run with no rows takes this branch. For example
            // 5 rows with 3 adds, 1 skip and 1 invalid row give 3 successes and 2 failures.
            if(successSize == data.size()) {
                //添加日志：成功
                String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
                // isFlow is passed as true here, so on a process-type source form the
                // create-member success action is logged whatever the target form type.
                saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean, successSize, 0);
            } else {
                //添加日志：部分成功部分失败！
                int failSize = data.size() - successSize;
                String msg ="《" + triggerName + "》触发创建人员：成功 " + successSize + " 条，失败 " + failSize + " 条。";
                //发送消息
                sendErrorMsg(msg, context, toFormBean, isFlow, templateName, successSize, failSize);
                log.info("***************记录触发日志start**************************");
                log.info(msg);
                for (TriggerMemberResult r : resultMsg) {
                	log.info(r.toString());
                }
                log.info("***************记录触发日志end**************************");
            }
            appLogManager.insertLog4Account(AppContext.getCurrentUser(), AppContext.getCurrentUser().getAccountId(), 804, new String[]{actionBean.getFormTriggerBean().getName()});
            // 回填记录
            formApi4Cap3.getNewRecord(context,masterBean.getId(),toFormBean.getId()+ "|"+masterBean.getId() + "|" + masterBean.getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName, 0, data.size());
        }
    }

    /**
     * 业务校验
     * @param i
     * @param member
     * @param context
     * @param toFormBean
     * @param isFlow
     * @param templateName
     * @param memberMap
     * @return
     */
    private boolean validate(int i, V3xOrgMember member, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName, Map<String, String> memberMap, Map<Long, String> passwordMap) {
        // Runs the cross-record checks on one assembled member in a fixed order, stopping at the
        // first failure, adding its message for row i and returning false. It also changes the
        // member: a valid password replaces the principal, and in group mode group posts and
        // levels are swapped for their account counterparts. Any exception thrown by a check is
        // caught and reported as the row's error with its message.
        boolean result = true;
        try {
            // A login name already taken must belong to this same member, which lets an update
            // keep its own login.
            if(principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
                V3xOrgMember m = orgManager.getMemberByLoginName(member.getV3xOrgPrincipal().getLoginName());
                if(!m.getId().equals(member.getId())) {
                    validateMsg.add(new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "登录名重复！"));
                    return false;
                }
            }
            // Within the batch, a login name already accepted from an earlier row is refused when
            // login name is the identifier.
            if(Strings.isNotBlank(member.getV3xOrgPrincipal().getLoginName()) && "loginName".equals(onlyType)) {
                if(onlyCode.contains(member.getV3xOrgPrincipal().getLoginName())) {
                    validateMsg.add(new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "表单中存在重复的人员登录名！"));
                    return false;
                }
            }
            if(passwordMap.containsKey(member.getId())) {
                String password = passwordMap.get(member.getId());
                // Passwords must be 6 to 50 characters from letters, digits and _ ! @ # $ % ^ & *
                // ? -; a valid one becomes a new principal with the member's login name, for new
                // and matched members alike.
                String reg = "^[a-zA-Z0-9_!@#$%^&*?-]{6,50}$";
                if(!password.matches(reg)) {
                    validateMsg.add(new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "无效的密码！"));
                    return false;
                } else {
                    V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), member.getLoginName(), password);
                    member.setV3xOrgPrincipal(p);
                }
            }
            // Codes are checked for in-batch repeats only when code is the identifier, but always
            // against stored members, where the first match must be this member.
            if(Strings.isNotBlank(member.getCode())) {
                if("code".equals(onlyType)) {
                    if(onlyCode.contains(member.getCode())) {
                        validateMsg.add(new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "表单中存在重复的人员编号！"));
                        return false;
                    }
                }
                boolean isDuplicated = orgManagerDirect.isPropertyDuplicated(V3xOrgMember.class.getSimpleName(), "code", member.getCode());
                if (isDuplicated) {
                    List<V3xOrgEntity> existMembers = orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", member.getCode(), null, false, true, null);
                    if(!existMembers.get(0).getId().equals(member.getId())) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "人员编号重复！"));
                        return false;
                    }
                }
            }
            //检测单位/部门/岗位/级别数据合法性
            Long accountId = member.getOrgAccountId();
            // Department, post and level must each exist and be enabled before their accounts are
            // compared.
            V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
            if(null == dept || !dept.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "部门信息不存在或者不是有效的部门！"));
                return false;
            }

            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
            if(null == post || !post.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "岗位信息不存在或者不是有效的岗位！"));
                return false;
            }

            V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
            if(null == level || !level.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "职务级别信息不存在或者不是有效的职务级别！"));
                return false;
            }
            // The department must lie in the member's account, with no group exception.
            if(!accountId.equals(dept.getOrgAccountId())) {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "人员的单位，部门 信息 不属于同一单位！"));
                return false;
            }
            // A post from another account is refused unless group mode is on and the post belongs
            // to the group; then the matching valid account post replaces it on the member.
            if(!accountId.equals(post.getOrgAccountId())) {
                if(!(isGroupVer && OrgConstants.GROUPID.equals(post.getOrgAccountId()))) {
                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "人员的单位，岗位  信息 不属于同一单位！"));
                    return false;
                } else {
                    V3xOrgPost p = orgManager.getAccountPostByBMPostId(post.getId(), accountId);
                    if(p == null || !p.isValid()) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "没有找到与集团岗对应的单位岗！"));
                        return false;
                    }
                    member.setOrgPostId(p.getId());
                }
            }
            // Levels follow the same rule as posts, mapped through the group level id.
            if(!accountId.equals(level.getOrgAccountId())) {
                if(!(isGroupVer && OrgConstants.GROUPID.equals(level.getOrgAccountId()))) {
                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "人员的单位，职务级别 信息 不属于同一单位！"));
                    return false;
                } else {
                    V3xOrgLevel l = orgManager.getLevelByGroupLevelId(level.getId(), accountId);
                    if(l == null || !l.isValid()) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "没有找到与集团职务级别对应的单位职务级别！"));
                        return false;
                    }
                    member.setOrgLevelId(l.getId());
                }
            }

            //检测汇报人是否合法
            if(member.getReporter() != null && member.getReporter()!= -1) {
                V3xOrgMember rm = orgManager.getMemberById(member.getReporter());
                if(null == rm || !rm.isValid() || !rm.getIsInternal()) {
                    validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "汇报人不存在或不是有效的人员！"));
                    return false;
                }
                if(!member.getOrgAccountId().equals(rm.getOrgAccountId())) {
                    Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(), rm.getId());
                    if(null == map || map.isEmpty()) {
                        validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "汇报人不属于当前单位并且在当前单位没有兼职！"));
                        return false;
                    }
                }
            }
            //检测排序号是否合法
            Long sortId = member.getSortId();
            if(sortId != null && sortId.toString().indexOf(".") != -1) {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "排序号不能是小数！"));
                return false;
            }
            
          //校验手机号码
			String telNum = member.getTelNumber();
			// Telephone numbers may hold digits only; a blank number passes.
			if (Strings.isNotBlank(telNum)) {
				String reg = "^[0-9]*$";
				if (!telNum.matches(reg)) {
					validateMsg.add(new TriggerMemberResult(i, 0, onlyType, memberMap.get("name"),
							memberMap.get("loginName"), memberMap.get("code"), "手机号码不是合法数字！"));
					return false;
				}
			}
            //检测邮箱是否合法
            String email = member.getEmailAddress();
            // A blank email ends the checks with success, so this has to stay the last check.
            if(!Strings.isNotBlank(email)) {
                return result;
            }
            // Requires a local part of letters, digits, _, . or -, then @, dot-separated domain
            // labels, and a final label of 2 to 6 letters or digits.
            String reg = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
            if(email.matches(reg)) {
                return result;
            } else {
                validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), "邮箱格式错误！"));
                return false;
            }
        } catch(Exception e) {
            log.error(e.getMessage());
            validateMsg.add(new TriggerMemberResult(i,0, onlyType, memberMap.get("name"), memberMap.get("loginName"),memberMap.get("code"), e.getMessage()));
            result = false;
        }
        return result;
    }
    /**
     * @param member
     * @param key
     * @param value
     * @throws BusinessException
     */
    private void saveDate(V3xOrgMember member, String key, Object value, V3xOrgMember existMember) throws BusinessException {
        // Copies one built-in property onto the member. Required keys such as name, departmentId,
        // postId and levelId arrive non-empty, because execute's required check breaks first;
        // dates arrive as the yyyy-MM-dd text execute produced.
        if("name".equals(key)) {
            member.setName(value.toString());
        }
        if("loginName".equals(key)) {
            // A principal with the initial password is built for new members and for a changed
            // login name, so renaming a matched member resets its password unless a password field
            // is mapped; an unchanged login keeps the stored principal.
            if(existMember == null || existMember != null && !(existMember.getLoginName().equals(value))) {
                V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(), value.toString(), orgManager.getInitPWD());
                member.setV3xOrgPrincipal(p);
            }
        }
        // A blank accountId is ignored, leaving the account set in execute.
        if("accountId".equals(key) && value != null && Strings.isNotBlank(value.toString())) {
            member.setOrgAccountId(Long.valueOf(value.toString()));
        }
        if("departmentId".equals(key)) {
            member.setOrgDepartmentId(Long.valueOf(value.toString()));
        }
        if("postId".equals(key)) {
            member.setOrgPostId(Long.valueOf(value.toString()));
        }
        if("levelId".equals(key)) {
            member.setOrgLevelId(Long.valueOf(value.toString()));
        }
        // Optional text properties get an empty string when no value is mapped, which overwrites a
        // matched member's stored value.
        if("code".equals(key)) {
            member.setCode(value == null ? "" : value.toString());
        }
        // A missing sort number leaves the current one; for new members execute fills it in before
        // adding.
        if("sortId".equals(key)) {
            if(value != null) {
                member.setSortId(Long.valueOf(value.toString()));
            }
        }
        // Contact fields are stored as named member properties rather than through setters.
        if("telNumber".equals(key)) {
            member.setProperty("telnumber", value == null ? "" : value.toString());
        }
        // Dates are parsed without a time-zone shift, and a missing date clears the property.
        if("birthday".equals(key)) {
            member.setProperty("birthday", value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
        }
        if("reporter".equals(key)) {
            member.setReporter(value == null ? null : Long.valueOf(value.toString()));
        }
        if("officeNum".equals(key)) {
            member.setProperty("officenumber", value == null ? "" : value.toString());
        }
        if("hiredate".equals(key)) {
            member.setProperty("hiredate", value == null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd"));
        }
        if("description".equals(key)) {
            member.setDescription(value == null ? "" : value.toString());
        }
        if("email".equals(key)) {
            member.setProperty("emailaddress", value == null ? "" : value.toString());
        }
        // Enum item value 0 disables and 1 enables; any other value leaves the state as it was.
        // With no value, a matched member keeps its state and a new one is enabled.
        if("enable".equals(key)) {
            if(value != null) {
                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
                if("0".equals(item.getEnumvalue())) {
                    member.setEnabled(false);
                } else if("1".equals(item.getEnumvalue())) {
                    member.setEnabled(true);
                }
            } else {
                if(existMember != null) {
                    member.setEnabled(existMember.getEnabled());
                } else {
                    member.setEnabled(true);
                }
            }
        }
    }
    /**
     * 发送错误消息
     * @param reason
     * @param context
     * @param toFormBean
     * @param isFlow
     * @param templateName
     * @throws BusinessException
     */
    private void sendErrorMsg(String reason, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName, int successSize, int failSize) throws BusinessException {
        // Reports a failed or partial run: a system message with the source form name and both
        // counts goes to the context's error receivers, while the reason reaches only the info log
        // and saveFlowLog, and the trigger record is then written back.
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers(); //错误通知人员
        String msg = reason;
        log.info("触发流程失败，原因：" + msg);
        // The message text comes from a resource key filled with the form name, success count and
        // failure count.
        userMessageManager.sendSystemMessage(MessageContent.get("form.trigger.triggerSet.actions.error.createmember.rule2",
                formBean.getFormName(), successSize, failSize),
                ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
        //添加流程失败日志
        try {
            // A logging failure is caught and logged, so the back-fill that follows still runs.
            saveFlowLog(false, templateName, msg, context, isFlow, toFormBean, successSize, failSize);
        } catch(Exception e) {
            log.error("添加日志异常", e);
        }
        // 回填记录
        formApi4Cap3.getNewRecord(context,context.getMasterBean().getId(),toFormBean.getId()+ "|"+context.getMasterBean().getId() + "|" + context.getMasterBean().getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
    }
    /**
     * 添加日志
     * @param isSuccess
     * @param templateName
     * @param reason
     * @param context
     * @param isFlow
     * @param toFormBean
     * @throws BusinessException
     */
    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContextInterface context, boolean isFlow, FormBean toFormBean, int successSize, int failSize) throws BusinessException {
        // The main-body content is cached per thread under the module id, so later trigger actions
        // on the same thread reuse one lookup.
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        String msg = reason;
        // An empty template name falls back to the target form's name.
        if(Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        // Process-type source forms log against the source record's process; other forms get a
        // form log entry instead.
        if(formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            // The summary's process id must parse as a long for each process log call below.
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            // isFlow selects the create-member actions, which carry success and failure counts on
            // failure; otherwise the non-flow trigger actions are used.
            if (isFlow) {
                if(isSuccess) {
                    //触发创建新人员成功
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1l, ProcessLogAction.createMemberSuccess, new String[]{templateName, ""});
                } else {
                    //触发创建新人员：成功条数、失败条数
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1l, ProcessLogAction.createMemberFail, new String[]{templateName, String.valueOf(successSize), String.valueOf(failSize)});
                }
            } else {
                if (isSuccess) {
                    //非流程触发成功
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1l, ProcessLogAction.triggerUnflowSuccess, new String[]{templateName});
                } else {
                    //非流程触发失败
                    processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1l, ProcessLogAction.triggerUnflowFail, new String[]{templateName, msg});
                    // A non-flow failure is also saved as an operation failure, titled with the
                    // content title and the action name and carrying the reason.
                    formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow", contentAll.getTitle() + " 动作[" + context.getActionBean().getName() + "]", reason, AppContext.getCurrentUser().getId());
                }
            }
        } else {
            // The form log holds only the localized success or failure text; the reason and counts
            // are not included.
            if(isSuccess) {
                //新增人员成功
                msg = ResourceUtil.getString("processLog.action.47", templateName);
            } else {
                //新增人员失败
                msg = ResourceUtil.getString("processLog.action.48", templateName,"");
            }
            formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
        }
    }
    /**
     * No setup is needed for this action.
     */
    @Override
    public void init() {
    }
    /**
     * The pre-check never reports a problem.
     */
    @Override
    public String doPreCheckExecute(FormTriggerBean triggerBean,
                                    FormTriggerActionBean actionBean, Map<String, Object> param) {
        return null;
    }
    /**
     * Never blocks execution.
     */
    @Override
    public boolean preExecute(Map<String, Object> param,
                              FormTriggerActionBean actionBean, FormTriggerBean triggerBean,
                              FormTriggerEvent event) {
        return true;
    }
    /**
     * Available for every event and parameter set.
     */
    @Override
    public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
        return true;
    }

    //是否是集团版
    private boolean isGroupVer = false;
    //校验失败信息
    private List<TriggerMemberResult> validateMsg = null;
    //唯一标识 loginName|code
    private String onlyType = "loginName";
    //重复数据处理方式 modify|skip
    private String repeatDealType = "modify";
    //数据主表
    private String ownerTableName = "";
    //本批次添加的项
    private Set<String> onlyCode = new HashSet<>();
}
