/*
 * Updates existing organization members from the rows of a submitted form, driven by a configValue
 * that maps member properties to form fields. execute first turns the form data into one map per
 * row, then checks each value against the limits in memberPropertiesMap or against its custom
 * column type, writes standard properties into a copy of the member through saveDate and gathers
 * custom address-book values, and finally runs validate on the assembled member. Members that pass
 * are saved one by one, and resigned members have their pending items handed to an agent. Every
 * outcome goes into the instance list validateMsg, which execute and validate both append to and
 * which is written to the form log at the end. A full success writes a success process log, while
 * any shortfall goes through sendErrorMsg, which messages the error receivers, writes a failure
 * process log through saveFlowLog and records the trigger.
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
import com.rentedex.ctp.organization.memberleave.bo.MemberLeavePending;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveManager;
import com.rentedex.ctp.organization.principal.PrincipalManager;
import com.rentedex.ctp.util.Datetimes;
import com.rentedex.ctp.util.Strings;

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

/*
 * 表单触发更新人员的实现类
 * 
 */
public class FormTriggerUpdateMember4CAP4Action extends FormTriggerAbstractBaseAction{

    private static final Log log = LogFactory.getLog(FormTriggerUpdateMember4CAP4Action.class);
    
    
    
    /**
     * Each value is "type|maxLength|required|checkSpecial". For example "java.lang.String|40|1|1"
     * for name means a string of at most 40 characters that is required and checked for special
     * characters. An empty maxLength skips the length check.
     */
    static  Map<String,String> memberPropertiesMap = new HashMap<String,String>();
    //个人属性编号前缀
    private static String customerProertyPre = null;
    //账户状态枚举ID
    private static  Long ENUM_ENABLE_ID = -1576207752635659485L;

    /**
     * The collaborators below are set only through the setters and are used by execute and its
     * helpers without null checks, so all of them must be injected before execute runs.
     */
    private OrgManager orgManager;
    private OrgManagerDirect orgManagerDirect;
    private AddressBookManager addressBookManager;
    private MemberLeaveManager memberLeaveManager;
    /**
     * Resolves enum item ids for the enable property and for enum-typed custom columns, in both
     * execute and saveDate.
     */
    private EnumManager enumManagerNew;
    private AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager;
    private AppLogManager appLogManager;
    private PrincipalManager principalManager;
    private ProcessLogManager processLogManager;
    /**
     * Loads the target form, writes one form log entry per result and records the trigger state
     * once a run ends.
     */
    private FormApi4Cap4 formApi4Cap4;
    private UserMessageManager userMessageManager;
    private CollaborationApi collaborationApi;

    /**
     * Each setter only stores its argument for later use by execute and the helpers.
     */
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

    public void setMemberLeaveManager(MemberLeaveManager memberLeaveManager) {
        this.memberLeaveManager = memberLeaveManager;
    }

    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }

    public void setAddressBookCustomerFieldInfoManager(
            AddressBookCustomerFieldInfoManager addressBookCustomerFieldInfoManager) {
        this.addressBookCustomerFieldInfoManager = addressBookCustomerFieldInfoManager;
    }

    public void setAppLogManager(AppLogManager appLogManager) {
        this.appLogManager = appLogManager;
    }

    public void setPrincipalManager(PrincipalManager principalManager) {
        this.principalManager = principalManager;
    }

    public void setProcessLogManager(ProcessLogManager processLogManager) {
        this.processLogManager = processLogManager;
    }

    static{
        // Only keys in this map count as standard member properties. execute treats every other
        // key as a custom column whose number follows customerProertyPre.
        memberPropertiesMap.put("name", "java.lang.String|40|1|1");
        memberPropertiesMap.put("loginName", "java.lang.String|100|1|1");
        memberPropertiesMap.put("accountId", "java.lang.Long||1|0");
        memberPropertiesMap.put("departmentId", "java.lang.Long||1|0");
        memberPropertiesMap.put("postId", "java.lang.Long||1|0");
        memberPropertiesMap.put("levelId", "java.lang.Long||1|0");
        memberPropertiesMap.put("code", "java.lang.String|100|0|0");
        // sortId is a Long with a maxLength of 9. The length check in execute also covers Long
        // fields, so "1234567890" (10 characters) is rejected as too long.
        memberPropertiesMap.put("sortId", "java.lang.Long|9|0|0");
        memberPropertiesMap.put("telNumber", "java.lang.String|70|0|0");
        memberPropertiesMap.put("birthday", "java.util.Date||0|0");
        memberPropertiesMap.put("reporter", "java.lang.Long||0|0");
        memberPropertiesMap.put("officeNum", "java.lang.String|65|0|0");
        memberPropertiesMap.put("hiredate", "java.util.Date||0|0");
        memberPropertiesMap.put("description", "java.lang.String|200|0|0");
        // The enable value is an enum item id, not a flag. saveDate turns the item's value into
        // the enabled state, and execute checks which enum the item belongs to.
        memberPropertiesMap.put("enable", "java.lang.Long||0|0");
        memberPropertiesMap.put("agent", "java.lang.Long||0|0");
        // This caps the password at 50 characters. validate then also requires 6 to 50 characters
        // from its allowed set.
        memberPropertiesMap.put("password", "java.lang.String|50|0|0");
        memberPropertiesMap.put("email", "java.lang.String|50|0|0");
        
        // execute removes exactly this many leading characters from a custom key and parses the
        // rest as an integer, so "EXT_ATTR_25" gives 25.
        customerProertyPre = "EXT_ATTR_"; //个人属性编号前缀
        // execute compares the enum of the configured enable item against this id and rejects the
        // row when they differ.
        ENUM_ENABLE_ID = -1576207752635659485L;  //账户状态枚举ID
    }
    
    @Override
    public String getId() {
        // Returns the UpdateMember trigger type key, the id under which this action is registered.
        return FormTriggerBean.TriggerType.UpdateMember.getKey();
    }

    /**
     * Problems found while checking rows are recorded in validateMsg and do not end the run.
     * Exceptions thrown before the try block, or by sendErrorMsg inside the final catch, escape to
     * the caller.
     */
    @Override
    public void execute(TriggerActionContext context) throws BusinessException {
        //获取表单信息
        FormTriggerActionBean actionBean = context.getActionBean();
        // formBean is the triggering form. It supplies the field definitions used for display
        // names and the form name in messages, while toFormBean is used for form logs and the
        // trigger record.
        FormBean formBean = context.getFormBean();
        Long formId = context.getTriggerBean().getSourceFormId();//获取触发或被触发表单 
        actionBean.getFormTriggerBean().getName();
        
        // toFormBean is looked up from the trigger's source form id, not taken from the context.
        FormBean toFormBean =  formApi4Cap4.getForm(formId);
        // If no form is found for the source id, the action ends without any message or log.
        if(null == toFormBean){
            return;
        }
        // isGroupVer is only ever set to true here, never back to false.
        if("true".equals(SystemProperties.getInstance().getProperty("org.isGroupVer"))){
            this.isGroupVer = true;
        }
        orgManager.getRootAccount().getId();
        boolean isFlow = true;
        // isFlow reflects the target form's type, not the triggering form's type.
        if(toFormBean.getFormType() != Enums.FormType.processesForm.getKey()){
            isFlow = false;
        }
        // templateName stays empty here. saveFlowLog replaces a blank name with toFormBean's form
        // name.
        String templateName ="";
        
        String configValue = context.getConfigValue();
        // configValue is a comma-separated list of "memberKey|formFieldName" pairs. The last pair
        // must be "updateMember|field", naming the form field that holds the members to update.
        // Every pair needs a "|", otherwise reading p[1] throws and the whole run is reported as
        // failed.
        String[] props = configValue.split(",");
        // Holds the member copies that passed every check, in row order, for the save loop further
        // down.
        List<V3xOrgMember> members = new ArrayList<V3xOrgMember>();
        // One map per row, holding "memberId" plus one entry per configured pair keyed
        // "memberKey|fieldName". For example, "name|f1,code|f2,updateMember|f3" gives maps with
        // keys memberId, name|f1 and code|f2.
        List<Map<String,String>> data = new ArrayList<Map<String,String>>();
        // validateMsg and onlyCode are instance state that validate also writes, so they are reset
        // at the start of each run.
        onlyCode = new HashSet<Long>();
        validateMsg = new ArrayList<TriggerMemberResult>();
        
        try {
            // masterBean holds the submitted form data. getDataList returns one value per row of
            // the named field.
            FormDataMasterBean masterBean = context.getMasterBean();
             
            
            int length = props.length;
            String updateMemberField = "";//指定要更新的表单字段作为更新的人员
            Long agent = null;
            // Maps a member id to the agent chosen in that member's row. Only members that pass
            // all checks are added, and the save loop reads it for resigned members.
            Map<Long,Long> agentMap = new HashMap<Long,Long>();
            // This becomes true as soon as any row has an enable key and stays true for the rest
            // of the run. Because every row carries the same configured keys, in practice it means
            // that an enable field is configured.
            boolean setMemberEnable = false;
            // An empty configValue still splits into one element, so it falls through to the
            // blank-field error below.
            String updateMemberFieldStr = props[length -1];
            // Only the last pair is checked. With "name|f1,updateMember|f9" the field is f9, but
            // if the updateMember pair is not last, updateMemberField stays "" and the blank-field
            // error follows.
            if(updateMemberFieldStr.startsWith("updateMember")) {
                String[]p = updateMemberFieldStr.split("\\|");
                String val = p[1];
                updateMemberField = val;
            }
            
            if(Strings.isBlank(updateMemberField)) {
                log.info("没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！");
                sendErrorMsg(" 没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！！",context, toFormBean,isFlow, templateName, 0, 0);
                return;
            }
            //更新人员集合
            List<Object> l = masterBean.getDataList(updateMemberField);
            if(Strings.isEmpty(l)) {
                log.info("没有选择更新人员！");
                sendErrorMsg("没有选择更新人员！",context, toFormBean,isFlow, templateName, 0, 0);
                return;
            }
            // Rows are matched by position. A member that is missing or deleted still gets a
            // placeholder with a null id, so entry i of every other field list stays lined up with
            // member i. Placeholder rows are skipped later but still count in data.size().
            List<V3xOrgMember> tempMembers = new ArrayList<V3xOrgMember>();
            int index = 0;
            // index is a 1-based row number used in the messages. The second pass restarts it so
            // both passes report the same row numbers.
            for(Object memberId : l) {
                index++;
                // The placeholder keeps a null id, which makes later steps record a null memberId
                // for this row and skip it.
                V3xOrgMember member = new V3xOrgMember();
                member.setEnabled(false);
                if(memberId == null) {
                    validateMsg.add(new TriggerMemberResult(index, 0, null, null, null, null, "没有选择更新人员！"));
                    tempMembers.add(member);
                    continue;
                }
                // The id is parsed from its string form. A non-numeric value throws here and is
                // handled by the outer catch, which fails the whole run.
                V3xOrgMember oldMember = orgManager.getMemberById(Long.valueOf(memberId.toString()));
                if(oldMember == null || oldMember.getIsDeleted()) {
                    validateMsg.add(new TriggerMemberResult(index, 0, null, null, null, null, "更新人员不存在或已被删除！"));
                    tempMembers.add(member);
                    continue;
                }
                // Later steps read only the id from tempMembers. The member is fetched again when
                // its row is processed.
                tempMembers.add(new V3xOrgMember(oldMember));
            }
            // dataSize is the number of member rows, and every configured field list is read at
            // exactly these positions.
            int dataSize = tempMembers.size();
            for (String pro : props) {
                // key and val are read before the updateMember test, so the updateMember pair also
                // needs its "|".
                String[]p = pro.split("\\|");
                String key = p[0];
                String val = p[1];
                if(pro.startsWith("updateMember")) {
                    continue;
                }
                // list.get(i) assumes each configured field has at least as many entries as the
                // member field.
                List<Object>list = masterBean.getDataList(val);
                for (int i = 0; i < dataSize; i++) {
                    // Row maps are created while the first non-updateMember pair is processed. If
                    // only the updateMember pair is configured, data stays empty, no member is
                    // updated, and because successSize equals data.size() (both zero) the run
                    // takes the success path.
                    if(data.size()<i+1){
                        Map<String,String> newMap = new HashMap<String,String>();
                        data.add(newMap);
                    }
                    Map<String,String> map = data.get(i);
                    String memberId = null;
                    if(tempMembers.get(i).getId() != null) {
                        memberId = tempMembers.get(i).getId().toString();
                    }
                    String value = null;
                    if(list.get(i) != null) {
                        value = list.get(i).toString();
                    }
                    // memberId is written again for every field with the same value. It stays null
                    // for placeholder rows, which the second pass skips as blank.
                    map.put("memberId",memberId);
                    // The key includes the field name, so one member key mapped to two different
                    // fields produces two separate entries, each checked and applied on its own.
                    map.put(key+"|"+val, value);
                }
            }
            
            //获取个人属性
            List<MetadataColumnBO> metadataColumnList = addressBookManager.getCustomerAddressBookList();
            Map<String, MetadataColumnBO> customColumnMap = new HashMap<String, MetadataColumnBO>();
            // Keyed by column name, which is the same string as a custom key from configValue.
            for (MetadataColumnBO column : metadataColumnList) {
                customColumnMap.put(column.getColumnName(), column);
            }
            
            index = 0;
            for (Map<String,String>memberMap : data) {
                index++;
                // agent is cleared for each row so that an agent chosen in one row is not carried
                // over to the next.
                agent = null;
                List<String>customerAddressBooklist = new ArrayList<String>();
                //添加自定义属性，后边保存直接取出用于赋值
                Map<String,Object> customMap = new HashMap<String,Object>();
                String memberId = memberMap.get("memberId");
                if(Strings.isBlank(memberId)) {
                    continue;
                }
                // The member is fetched again and copied. oldMember keeps the stored enabled
                // state, which the enable check compares against after saveDate has changed the
                // copy.
                V3xOrgMember oldMember = orgManager.getMemberById(Long.valueOf(memberId));
                V3xOrgMember member = new V3xOrgMember(oldMember);
                // onlyCode holds only members that passed every check, so a repeated member is
                // rejected only when an earlier row for it was accepted.
                if(onlyCode.contains(Long.valueOf(memberId))){
                    validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(),"表单中存在重复的人员！"));
                    continue;
                }
                // pass turns false on the first failing field and stops both the field loop and
                // the save of this row. passwordMap is rebuilt for each row and read by validate.
                boolean pass = true;
                Map<Long,String> passwordMap= new HashMap<Long,String>();//密码
                //遇到第一个校验失败的字段即停止校验该人员
                for (String m : memberMap.keySet()) {
                    String[] arr = m.split("\\|");
                    // Skips the "memberId" entry, the only key without a "|".
                    if(arr.length<2){
                        continue;
                    }
                    String key = arr[0];
                    String fieldName = arr[1];
                    Object o = memberMap.get(m);
                    String value = "";
                    if(o != null){
                        value = o.toString();
                    }
                    //属性名称
                    FormFieldBean fb =formBean.getFieldBeanByName(fieldName);
                    String display = fb.getDisplay();
                    if("enable".equals(key)){
                        setMemberEnable = true;
                    }
                    //判断值是否为空或者重复
                    String fieldType = "";
                    String len = "";
                    String isMust = "";
                    // For custom keys isMust stays "", so a custom field is never required, and
                    // checkSpecialByte stays "0", so the special-character check never applies to
                    // it.
                    String checkSpecialByte ="0";
                    
                    // 判断key是否属于人员标准属性
                    if (memberPropertiesMap.containsKey(key)) {
                        String validateStr = memberPropertiesMap.get(key);
                        // "java.lang.Long||1|0" splits into "java.lang.Long", "", "1" and "0". The
                        // empty maxLength leaves len blank, so the length check is skipped.
                        String[] validate = validateStr.split("\\|");
                        fieldType = validate[0];
                        len = validate[1];
                        isMust= validate[2];
                        checkSpecialByte = validate[3];
                    }
                    else{
                        // 判断是否是人员个人自定义字段
                        int type = Integer.valueOf(key.substring(customerProertyPre.length()));
                        // This range also covers 0 and negative numbers, which are treated as
                        // strings of at most 100 characters.
                        if (type <=10) {
                            fieldType = "java.lang.String";
                            len="100";
                        }
                        if (type >10 && type <=20) {
                            fieldType = "customerNum";
                        }
                        if(type >20 && type <=30){
                            fieldType = "java.util.Date";
                        }
                        if(type >30 && type <=40){
                            fieldType = "java.lang.Long";
                        }
                        if(type >40 && type <=50){
                            fieldType = "java.lang.Long";
                        }
                        if(type >50 && type <=60){
                            fieldType = "java.lang.Long";
                        }
                        
                    }
                    // In the group version an empty accountId does not fail the required check.
                    if("1".equals(isMust) && Strings.isEmpty(value) && !("accountId".equals(key) && this.isGroupVer)){
                        validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), display+" 数据不能为空！"));
                        pass  = false;
                        break;
                    }
                    // 数据不为空对数据的格式进行基本检查
                    if (Strings.isNotEmpty(value)) {
                        
                        // 检查数据是否与指定的字段相匹配
                        try {
                            if ("java.lang.Integer".equals(fieldType)) {
                                // These parse calls only test the value. A failure throws and is
                                // reported by the catch below as a format error.
                                Integer.valueOf(o.toString());
                            }
                            if ("java.lang.Long".equals(fieldType)) {
                                Long.valueOf(o.toString());
                            }
                            if ("customerNum".equals(fieldType)) {
                                Double.valueOf(o.toString());
                            }
                            // Accepts "yyyy-MM-dd" or the pattern Date.toString() produces. o is
                            // then rewritten as yyyy-MM-dd so saveDate can parse it with that one
                            // pattern, while value keeps the raw string.
                            if ("java.util.Date".equals(fieldType)) {
                                Date date = Datetimes.parse(o.toString(), "yyyy-MM-dd");
                                if (date == null) {
                                    // SimpleDateFormat.parse throws ParseException when the string
                                    // matches neither pattern, and the catch below then reports
                                    // the field as badly formatted.
                                    date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(o.toString());
                                }
                                if (date == null) {
                                    validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display
                                            + " 数据格式不正确！"));
                                    pass  = false;
                                    break;
                                }
                                //按不带时区的格式转换日期串
                                o = Datetimes.formatNoTimeZone(date, "yyyy-MM-dd");
                            }
                            if ("java.lang.Boolean".equals(fieldType)) {
                                Boolean b = (Boolean) o;
                            }
                        } catch (Exception e) {
                            // Any parse failure in the block above ends the checks for this row
                            // with a format error naming the field's display name.
                            validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), display+" 数据格式不正确！"));
                            pass  = false;
                            break;
                        }
                       
                        // The customerNum limits count characters of the raw string: at most 13 in
                        // total, at most 8 before the point and at most 4 after it.
                        // "12345678.1234" passes with 13 characters. "123456789" fails on the
                        // integer part. A leading minus sign counts toward the 8.
                        if ("customerNum".equals(fieldType)) {
                            boolean flag = true;
                            if(value.length()> 13){
                                flag = false;
                            }else{
                                // A string with more than one point is already rejected by
                                // Double.valueOf above, so v here has at most two parts.
                                String[] v = value.split("\\.");
                                int len1 = v[0].length();
                                if(len1>8){
                                    flag = false;
                                }else{
                                    if(v.length ==2){
                                        int len2 = v[1].length();
                                        if(len2>4){
                                            flag = false;
                                        }
                                    }
                                }
                            }
                            if (!flag) {
                                validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), display
                                        + " 整数部分不能超过8位,小数部分不能超过4位 ,总位数不能超过13位！"));
                                pass  = false;
                                break;
                            }
                        }
                        // value is the raw string. For a Long such as sortId the check limits
                        // digit count, and custom string columns up to type 10 get a limit of 100.
                        if (Strings.isNotBlank(len) && ("java.lang.String".equals(fieldType) || "java.lang.Long".equals(fieldType))) {
                            if (value.length() > Integer.valueOf(len)) {
                                validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), display+" 数据长度不能大于"+len));
                                pass  = false;
                                break;
                            }
                            // Applies only where checkSpecial is "1", that is name and loginName.
                            // It rejects any of ' / | > < : * ? & % $.
                            String reg = "^.*['\\/|><:*?&%$].*$";
                            if ("1".equals(checkSpecialByte) && value.matches(reg)) {
                                validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), display+" 数据包含特殊字符！"));
                                pass  = false;
                                break;
                            }
                        }
                    }

                    //人员标准属性
                    if(memberPropertiesMap.containsKey(key)){
                        //对人员属性进行保存
                        saveDate(member,key,o);
                        //密码需要验证是否符合规则
                        if("password".equals(key) && o!=null && Strings.isNotBlank(o.toString())){
                            //后续做特殊字符验证
                            passwordMap.put(member.getId(), o.toString());
                        }
                        //校验账户状态下拉框值是不是枚举id
                        if("enable".equals(key) && o != null){
                            // The enable field holds an enum item id, and that item must belong to
                            // the enum ENUM_ENABLE_ID. saveDate has already set enabled from the
                            // item's value.
                            CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                            CtpEnumBean e =    enumManagerNew.getEnum(item.getRefEnumid());
                            if(!e.getId().equals(ENUM_ENABLE_ID)){
                                validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), "账户状态枚举引用错误，请检查触发设置！"));
                                pass  = false;
                                break;
                            }
                            //停用的人员需先启用才能更新
                            if(!oldMember.getEnabled() && (!member.getEnabled() || !setMemberEnable)){
                                validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(), "请先启用人员再更新数据！"));
                                pass  = false;
                                break;
                            }
                        }
                        if("agent".equals(key) && o != null){
                            // A non-numeric agent value throws here and is handled by the outer
                            // catch for the whole run.
                            agent = Long.valueOf(o.toString());
                        }
                    }else {
                        //枚举类型或者人员类型需要验证是否存在
                        if (o == null) {
                            // A null value is still put into customMap, so the column becomes ""
                            // in customerAddressBooklist rather than keeping its stored value.
                            customMap.put(key, o);
                            continue;
                        }
                        // column is used without a null check, so every custom key must match a
                        // column name returned by getCustomerAddressBookList.
                        MetadataColumnBO column = customColumnMap.get(key);
                        // Column types 3, 4 and 5 are enum, member and department, and are checked
                        // against the member's account. Any other type is stored as given.
                        Integer custType = column.getType();
                        //枚举类型
                        if (custType.intValue() == 3) {
                            // 枚举
                            Long enumId = column.getEnumId();
                            // The item is looked up by the value's id and its enum is compared
                            // with the column's enumId.
                            CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                            CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                            if (e.getId().equals(enumId)) {
                                customMap.put(key, o);
                            } else {
                                validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + "与" + column.getLabel() + "引用枚举不一致!"));
                                pass  = false;
                                break;
                            }
                        } else if (custType.intValue() == 4) {// 人员类型
                            V3xOrgMember rm = orgManager.getMemberById(Long.valueOf(o.toString()));
                            // 判断人员是否有效,并且是内部人员
                            if (null == rm || !(rm.isValid() && rm.getIsInternal())) {
                                validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),  display + "不存在或不是有效的人员！"));
                                pass  = false;
                                break;
                            }
                            // A member from another account is accepted only if they hold a
                            // concurrent post in this member's account.
                            if (rm.getOrgAccountId().equals(member.getOrgAccountId())) {
                                customMap.put(key, o);
                            } else {
                               Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(), rm.getId());
                               if(null == map || map.isEmpty()){
                                   validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),  display + "不属于人员所在单位！"));
                                   pass  = false;
                                   break;
                               }else{
                                   customMap.put(key, o);
                               }
                            }
                        } else if (custType.intValue() == 5) {// 部门类型
                            V3xOrgDepartment department = orgManager.getDepartmentById(Long.valueOf(o.toString()));
                            if(null == department||!(department.isValid() && department.getIsInternal())){
                                validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"),  display + "不存在或不是有效的部门！"));
                                pass  = false;
                                break;
                            }
                            if(department.getOrgAccountId().equals(member.getOrgAccountId())){
                                customMap.put(key, o);
                            }else{
                                validateMsg.add(new TriggerMemberResult(index, 0, null, memberMap.get("name"), memberMap.get("loginName"), memberMap.get("code"), display + "不属于人员所在单位！"));
                                pass  = false;
                                break;
                            }
                        } else {
                            // Other column types are stored as given. Date columns already hold
                            // yyyy-MM-dd here because of the normalization above.
                            customMap.put(key, o);
                        }
                    }
                
                }
                // validate runs only when every field passed. It may change the principal, post id
                // or level id of the copy before it is saved.
                if(pass){
                    // validate checks the member after every configured field has been applied.
                    if(validate(member, context, toFormBean, isFlow, templateName,passwordMap)) {
                        //赋值自定义属性
                        AddressBook addressBook = addressBookCustomerFieldInfoManager.getByMemberId(Long.valueOf(memberId));
                        // customerAddressBooklist gets one string per column, in
                        // metadataColumnList order. It uses the form value if this row set one,
                        // else the stored value read through its getter, else "". Date columns
                        // (type 2) read from storage are formatted as yyyy-MM-dd.
                        for (MetadataColumnBO metadataColumn : metadataColumnList) {
                            String columnName = metadataColumn.getColumnName();
                            int type = metadataColumn.getType();
                            Object value =null;
                            if(customMap.containsKey(columnName)){
                                value = customMap.get(columnName);
                            }
                            else if (null != addressBook) {
                                // Stored values are read through a getter found by column name and
                                // invoked by reflection. Exceptions from invoke reach the outer
                                // catch.
                                Method method = addressBookManager.getGetMethod(columnName);
                                if(null == method){
                                    validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(),  "自定义通讯录字段: " + metadataColumn.getLabel() + "不存在！"));
                                    pass  = false;
                                    // break leaves only the column loop. The pass test right after
                                    // it then skips this member.
                                    break;
                                }
                                if (null != method) {
                                    value = method.invoke(addressBook);
                                    if (type == 2 && value != null && Strings.isNotBlank(value.toString())) {
                                        value = Datetimes.format((Date) value, "yyyy-MM-dd");
                                    }
                                }
                            }
                            String v = null != value ? value.toString() :  "";
                            customerAddressBooklist.add(v);
                        }
                        if(!pass){
                            continue;
                        }
                        
                        // The full list, form values merged with stored ones, is set on the member
                        // so updateMember writes every custom column.
                        member.setCustomerAddressBooklist(customerAddressBooklist);
                        // An agent makes the member resigned when the row leaves them disabled, or
                        // when no enable field is configured at all. The save loop then hands
                        // their pending items to that agent.
                        if(agent != null){
                            agentMap.put(member.getId(), agent);
                            if(!member.getEnabled()||!setMemberEnable){
                                member.setEnabled(false);
                                member.setState(OrgConstants.MEMBER_STATE.RESIGN.ordinal());
                            }
                        }
                        // onlyCode is filled only here, after every check has passed, which is
                        // what the duplicate-member test earlier in the loop relies on.
                        onlyCode.add(member.getId());
                        members.add(member);
                        
                    }
                }
                
            }
            // successSize counts members that were saved and whose handover, where needed, also
            // succeeded.
            int successSize = 0;
            //保存人员集合
            for(V3xOrgMember member :members){
                try {
                    // Each member is saved separately, so one failure does not stop the others.
                    OrganizationMessage message = orgManagerDirect.updateMember(member);
                     if(!message.isSuccess()){
                         // Only the first error is reported. When it carries a code, its text
                         // comes from the "MessageStatus.<code>" resource instead of the raw
                         // message.
                         OrganizationMessage.OrgMessage msg = message.getErrorMsgInfos().get(0);
                         
                         String msgInfo = msg.getMsgInfo();
                         if(msg.getCode() != null) {
                             msgInfo = ResourceUtil.getString("MessageStatus."+msg.getCode().name());
                         }
                         validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(),msgInfo));
                         continue;
                     }
                     
                     // Every pending item of a resigned member goes to that member's agent. The
                     // public-info item is skipped when its count is zero. A failed handover
                     // counts the member as failed even though updateMember already succeeded.
                     if(member.getState().intValue() == OrgConstants.MEMBER_STATE.RESIGN.ordinal()){//离职人员设置待办交接人
                         Map<String,Long> agentMember = new HashMap<String,Long>();
                         // Each pending item key is mapped to the agent recorded for this member
                         // in agentMap.
                         List<MemberLeavePending> pendings = memberLeaveManager.getMemberLeavePending(member.getId());
                         for(MemberLeavePending pending : pendings){
                             //如果没有公共信息待办事项则不显示
                             if("MemberLeaveDataInterfacePubinfoImpl".equals(pending.getKey()) && pending.getCount() == 0){
                                 continue;
                             }
                             agentMember.put(pending.getKey(), agentMap.get(member.getId()));
                         }
                         try {
                             // The handover runs only after updateMember has succeeded, so the
                             // member's resigned state is already stored.
                             memberLeaveManager.save4LeaveFromTrigger(member.getId(), agentMember);
                         } catch (Exception e) {
                             validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(),"设置待办交接人失败！"));
                             continue;
                         }
                     }
                     successSize ++;
                     // Status 1 marks a success entry. Failure entries elsewhere use 0.
                     validateMsg.add(new TriggerMemberResult(index, 1, null, member.getName(), member.getLoginName(), member.getCode(),null));
                     
                } catch (Exception e) {
                        // An exception from one member is recorded with its message, and the loop
                        // moves on to the next member.
                        validateMsg.add(new TriggerMemberResult(index, 0, null, member.getName(), member.getLoginName(), member.getCode(),e.getMessage()));
                }
                
            }
            
            
            // data.size() includes placeholder rows and rejected rows, so any row that was not
            // saved, even one whose member was missing, makes this a partial result.
            if (successSize  == data.size()) {
                // The success message comes from the "processLog.action.47" resource with the form
                // name and is written as a success process log.
                String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
                saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean, 0, 0);
            } else {
                // failSize is simply data.size() minus successSize. With 5 rows and 3 saved, the
                // message reports 3 successes and 2 failures.
                int failSize = data.size() - successSize;
                String msg = new StringBuilder().append("《").append(formBean.getFormName()).append("》").append("触发更新人员：成功 ")
                        .append(successSize).append(" 条，失败 ").append(failSize).append(" 条。").toString();
                
                sendErrorMsg(msg, context, toFormBean, isFlow, templateName, successSize, failSize);
                log.info("***************记录触发日志start**************************");
                log.info(msg);
                log.info("***************记录触发日志end**************************");
            }
          //记录日志
            for (TriggerMemberResult r  :validateMsg) {
                formApi4Cap4.saveLog(toFormBean, "更新人员：" + r.toString(), Enums.CapLogType.TRIGGERMEMBER, AppContext.getCurrentUser().getId(), orgManager.getAccountById(AppContext.getCurrentUser().getAccountId()).getName(), AppContext.getRemoteAddr());
            }
            // One account-level application log entry with the trigger's name is written per run,
            // on both the full and the partial path.
            appLogManager.insertLog4Account(AppContext.getCurrentUser(), AppContext.getCurrentUser().getAccountId(), Integer.valueOf(805), new String[] { actionBean.getFormTriggerBean().getName() });
            // On the partial path sendErrorMsg has already written the trigger record, so each run
            // records it once.
            if (successSize == data.size()) {
                formApi4Cap4.getNewRecord(context, masterBean.getId(), toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(),FormTriggerBean.TriggerState.TRIGGERED,context.getDateSubIds());
            }
        }catch(Exception e){
            // The full exception is logged here. The user message below uses its message text, or
            // its toString when that is empty.
            log.error("", e);
            String msg = e.getMessage();
            if(Strings.isEmpty(msg))  {
                msg = e.toString();
            }
            // An exception that escapes the row processing counts every row as failed, including
            // rows already saved.
            sendErrorMsg(msg, context, toFormBean, isFlow, templateName, 0, data.size());
        }
        

    }
    /**
     * Read by execute for the accountId required rule and by validate when mapping group posts and
     * levels.
     */
    private boolean isGroupVer = false;
    /**
     * Stays null until execute resets it. execute and validate both append to it during a run.
     */
    private List<TriggerMemberResult> validateMsg = null;
    /**
     * Ids of members accepted in the current run, used to reject repeated rows for the same
     * member.
     */
    private Set<Long> onlyCode= new HashSet<Long>();
    /**
     * Checks run in order and stop at the first failure, adding one message with row -1. A member
     * that passes may have its principal, post id or level id changed here. Any exception is
     * reported with its message and returns false.
     */
    private boolean  validate(V3xOrgMember member,TriggerActionContext context, FormBean toFormBean,
            boolean isFlow, String templateName,Map<Long,String>passwordMap ){
        boolean result = true;
        try {
            // accountId1 is the account after saveDate applied the row, and every same-account
            // check below compares against it.
            Long accountId1 = member.getOrgAccountId();
            V3xOrgDepartment dept = orgManager.getDepartmentById(member.getOrgDepartmentId());
            // Department, post and level must be enabled (getEnabled), whereas the reporter and
            // custom member or department values are checked with isValid.
            if (null == dept || !dept.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "部门信息不存在或者不是有效的部门！"));
                return false;
            }

            V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
            if (null == post || !post.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "岗位信息不存在或者不是有效的岗位！"));
                return false;
            }

            V3xOrgLevel level = orgManager.getLevelById(member.getOrgLevelId());
            if (null == level || !level.getEnabled()) {
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(),"职务级别信息不存在或者不是有效的职务级别！"));
                return false;
            }
            
            
            // A login name that is already in use is allowed only if it belongs to this member.
            if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
                V3xOrgMember m = orgManager.getMemberByLoginName(member.getV3xOrgPrincipal().getLoginName());

                if (!m.getId().equals(member.getId())) {
                    validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "登录名重复！"));
                    return false;
                }

            }

            //密码验证
            if(passwordMap.containsKey(member.getId())){
                String password = passwordMap.get(member.getId());
                // The password must be 6 to 50 characters, each a letter, a digit or one of
                // _!@#$%^&*?-. A valid password replaces the principal so it is saved with the
                // member.
                String reg = "^[a-zA-Z0-9_!@#$%^&*?-]{6,50}$";
                if(!password.matches(reg)){
                    validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "无效的密码！"));
                    return false;
                }else{
                    // This replaces any principal saveDate created for a changed login name, so an
                    // explicit password wins over orgManager.getInitPWD().
                    V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(),member.getLoginName(),password);
                    member.setV3xOrgPrincipal(p);
                }
                
            }
            // 人员编号是否重复
            if (Strings.isNotBlank(member.getCode())) { // 编号是否重复
                // When the code is taken, only the first entity with that code is compared, and
                // the check passes if it is this member.
                boolean isDuplicated = orgManagerDirect.isPropertyDuplicated(V3xOrgMember.class
                        .getSimpleName(), "code", member.getCode());
               
                if (isDuplicated) {
                    List<V3xOrgEntity> existMembers =  orgManager.getEntityNoRelation(V3xOrgMember.class.getSimpleName(), "code", member.getCode(),null, false, true, null);
                    if(!existMembers.get(0).getId().equals(member.getId())){
                        validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "人员编号重复！"));
                        return false;
                    }
                }
            }
            
            if (!accountId1.equals(dept.getOrgAccountId())) {
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "人员的单位，部门 信息 不属于同一单位！"));
                return false;
            }

            // In the group version, a group-level post is swapped for the matching post in the
            // member's account. Otherwise the post must already belong to that account.
            if (!accountId1.equals(post.getOrgAccountId())) {
                if(isGroupVer && OrgConstants.GROUPID.equals(post.getOrgAccountId())){
                    V3xOrgPost p = orgManager.getAccountPostByBMPostId(post.getId(), accountId1);
                    if(p == null || !p.isValid()){
                        validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "没有找到与集团岗对应的单位岗！"));
                        return false;
                    }
                    // The copy now points to the account's post, which is what updateMember saves.
                    member.setOrgPostId(p.getId());
                }else{
                    validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "人员的单位，岗位  信息 不属于同一单位！"));
                    return false;
                }
            }

            // Same rule as for posts: in the group version a group level is mapped to the
            // account's level.
            if (!accountId1.equals(level.getOrgAccountId())) {
                if(isGroupVer && OrgConstants.GROUPID.equals(level.getOrgAccountId())){
                    V3xOrgLevel l = orgManager.getLevelByGroupLevelId(level.getId(), accountId1);
                    if(l == null || !l.isValid()){
                        validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "没有找到与集团职务级别对应的单位职务级别！"));
                        return false;
                    }
                    // Like the post swap, the copy is saved with the account's level id.
                    member.setOrgLevelId(l.getId());
                }else{
                    validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "人员的单位，职务级别 信息 不属于同一单位！"));
                    return false;
                }
            }
            
            // A reporter of -1 means no reporter.
            if(member.getReporter() != null && member.getReporter() != -1){
                V3xOrgMember rm = orgManager.getMemberById(member.getReporter());
                //判断Reporter是否有效,并且是内部人员
                if (null == rm || !(rm.isValid() && rm.getIsInternal())) {
                    validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(),"汇报人不存在或不是有效的人员！"));
                    return false;
                }
                // A reporter from another account needs a concurrent post in this member's
                // account.
                if (!member.getOrgAccountId().equals(rm.getOrgAccountId())) {
                    Map map = orgManager.getConcurentPostsByMemberId(member.getOrgAccountId(), rm.getId());
                    if(null == map || map.isEmpty()){
                        validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "汇报人不属于当前单位并且在当前单位没有兼职！"));
                        return false;
                    }
                }
            }
            
            Long sortId = member.getSortId() ;
            if(sortId.toString().indexOf(".")!=-1){
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "排序号不能是小数！"));
                return false;
            }
            
            //手机号码
            String telNum = member.getTelNumber();
            // Only digits are allowed, with no plus sign or separators.
            if (Strings.isNotBlank(telNum)) {
             // Only digits are accepted, so "138-0000" fails because of the hyphen.
             String reg = "^[0-9]*$";
             if (!telNum.matches(reg)) {
                 validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "手机号码不是合法数字"));
                 return false;
             }
            }
            //邮箱
            String email = member.getEmailAddress();
            // A blank email ends validation with success, since it is the last check.
            if (!Strings.isNotBlank(email)) {
                return result;
            }
            // The local part may use letters, digits, _ . and -. Then come one or more
            // dot-separated domain labels and a final label of 2 to 6 letters or digits. An empty
            // email skips this check.
            String reg = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$";
            // A value with no point after the @, or with a final label shorter than 2 or longer
            // than 6 characters, fails.
            if (!email.matches(reg)) {
                validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), "邮箱格式错误！"));
                return false;
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            // Any exception during validation is recorded as a row failure rather than ending the
            // run.
            validateMsg.add(new TriggerMemberResult(-1, 0, null, member.getName(), member.getLoginName(), member.getCode(), e.getMessage()));
            return false;
        }
        
        return result;
    }
    
    /**
     * Writes one configured property into member. name, loginName, departmentId, postId and
     * levelId read value without a null check and rely on the required check before it; an empty
     * accountId keeps the current account. The other properties treat null as empty or unset.
     */
    private void saveDate(V3xOrgMember member,String key,Object value)throws BusinessException{
        
        if("name".equals(key)){
            member.setName(value.toString());
        }
        if("loginName".equals(key)){
            // A changed login name gets a new principal with orgManager.getInitPWD(). An unchanged
            // login name keeps the existing principal.
            if(!value.equals(member.getLoginName())){
                // The new principal is built from the member's id, the new login name and the
                // initial password from orgManager.
                V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(),value.toString(),orgManager.getInitPWD());
                member.setV3xOrgPrincipal(p);
            }
        }
        // A null or empty accountId leaves the member's current account, matching the
        // group-version exemption from the required check.
        if("accountId".equals(key) && value != null && Strings.isNotEmpty(value.toString())){
            member.setOrgAccountId(Long.valueOf(value.toString()));
        }
        if("departmentId".equals(key)){
            member.setOrgDepartmentId(Long.valueOf(value.toString()));
        }
        if("postId".equals(key)){
            member.setOrgPostId(Long.valueOf(value.toString()));
        }
        if("levelId".equals(key)){
            member.setOrgLevelId(Long.valueOf(value.toString()));
        }
        if("code".equals(key)){
            // A null code becomes "", and validate skips the duplicate-code check for a blank
            // code.
            member.setCode(value==null?"" : value.toString());
        }
        if("sortId".equals(key)){
            if(value != null){
                member.setSortId(Long.valueOf(value.toString()));
            }
        }
        if("telNumber".equals(key)){
            // The telephone number is stored as the "telnumber" property, and null stores an empty
            // string.
            member.setProperty("telnumber", value==null?"" : value.toString());
        }
        if("birthday".equals(key)){
            // Parsed with the same yyyy-MM-dd pattern that execute normalizes dates to.
            member.setProperty("birthday", (value==null ? null : Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd")));
        }
        if("reporter".equals(key)){
            // A null reporter is stored as null, and validate skips the reporter checks in that
            // case.
            member.setReporter((value == null?null : Long.valueOf(value.toString())));
        }
        if("officeNum".equals(key)){
            member.setProperty("officenumber", value==null?"" : value.toString());
        }
        if("hiredate".equals(key)){
            member.setProperty("hiredate", (value==null ? null :Datetimes.parseNoTimeZone(value.toString(), "yyyy-MM-dd")));
        }
        if("description".equals(key)){
            member.setDescription(value==null ? "" :value.toString());
        }
        if("email".equals(key)){
            member.setProperty("emailaddress", value==null?"" : value.toString());
        }
        if("enable".equals(key)){
            if(value != null) {
                // The item is used without a null check, so the enable value must be a known enum
                // item id.
                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
                // Item value "1" enables and "0" disables. Any other value leaves enabled
                // unchanged.
                if("1".equals(item.getEnumvalue())){
                    member.setEnabled(true);
                }else if("0".equals(item.getEnumvalue())){
                    member.setEnabled(false);
                }
            }
        }
        
    }
    /**
     * reason is only logged. The user message is built from the form name and the two counts and
     * goes to the context's error receivers.
     */
    private void sendErrorMsg(String reason, TriggerActionContext context, FormBean toFormBean,
            boolean isFlow, String templateName, int successSize, int failSize) throws BusinessException {
        // The message uses the triggering form's name, while toFormBean identifies the target for
        // the log and trigger record.
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        String msg = reason;
        log.info("触发流程失败，原因：" + msg);
        // The message key is filled with the form name and the success and fail counts, and is
        // sent to the error receivers from the context.
        userMessageManager.sendSystemMessage(
                MessageContent.get(
                        "form.trigger.triggerSet.actions.error.updatemember.rule2",
                        new Object[] { formBean.getFormName(), successSize,failSize }),
                ApplicationCategoryEnum.form, 2L,
                MessageReceiver.get(-1L, errorReceivers), new Object[0]);
        // A failure while writing the process log is logged and swallowed, so the trigger record
        // below is still written.
        try {
            saveFlowLog(false, templateName, "", context, isFlow, toFormBean, successSize, failSize);
        } catch (Exception e) {
            log.error("添加日志异常", e);
        }
        // The trigger record uses the key "formId|masterId|masterId", the same one the success
        // path in execute writes.
        formApi4Cap4.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(),FormTriggerBean.TriggerState.TRIGGERED,context.getDateSubIds());
        
    }
    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context,
            boolean isFlow, FormBean toFormBean,int successSize,int failSize) throws BusinessException {
        // 请先指定一下表单的基础内容
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        FormBean formBean = context.getFormBean();
        //模版 的 名称在消息提示中会使用
        if (Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        // Process log entries are written only when the triggering form is a process form, using
        // the process id from its summary.
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            // The summary's process id is parsed as a long for the process log. A parse failure
            // propagates to the caller.
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            if (isSuccess) {
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.updateMemberSuccess,
                        new String[] { templateName });
            } else {
                // The failure entry carries the template name and both counts as strings.
                processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.updateMemberFail,
                        new String[] { templateName, String.valueOf(successSize), String.valueOf(failSize) });
            }
        }
    }
    

}
