/*
 * Updates an existing department record under the default VJoin account from the values of a
 * submitted form record, as a form trigger action. execute reads the trigger configuration, a
 * comma-separated list of key|field pairs ending with updateAccount|field, and loads the
 * department whose id is in that last field. It then validates each mapped value and routes it to
 * a built-in department property, an EXT_ATTR_ custom property or a role assignment. Custom
 * properties are merged with the stored ones, the department is saved, and role members are
 * replaced where they differ. Success and failures reported through sendErrorMsg both write a log
 * through saveFlowLog and record the trigger as triggered.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.updateaccount;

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
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.organization.manager.JoinAccountCustomerFieldInfoManager;
import com.rentedex.ctp.organization.manager.JoinOrgManagerDirect;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.po.JoinAccount;
import com.rentedex.ctp.util.Strings;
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

public class FormTriggerUpdateVjoinAccountAction implements FormTriggerActionTypeManagerInterface {
    private static final Log          LOGGER                        = LogFactory.getLog(FormTriggerUpdateVjoinAccountAction.class);
    /**
     * Validation spec per built-in department key, in the form type|maxLength|required:
     * "java.lang.String|100|1" reads as a string of at most 100 characters that must be present,
     * and an empty middle part, as for unitId, means no length check. Keys found here are written
     * onto the department by saveDate; any other key is treated as a custom property or a role id.
     */
    static Map<String, String>        accountPropertiesMap          = new HashMap<String, String> ();
    /**
     * A configured key that begins with this prefix and is not in accountPropertiesMap is
     * collected as a custom property and matched later against metadata column names.
     */
    private static String             customerProertyPre            = "EXT_ATTR_";
    /**
     * Enum that the item chosen for the enable key must belong to; execute rejects items that
     * refer to any other enum.
     */
    private static Long                               ENUM_ENABLE_ID                = -1576207752635659485L;
    /**
     * The collaborators below are set through the setters that follow and are used without null
     * checks by execute and its helpers.
     */
    private OrgManager                orgManager;
    private OrgManagerDirect          orgManagerDirect;
    private JoinOrgManagerDirect      joinOrgManagerDirect;
    private EnumManager                enumManagerNew;
    private JoinAccountCustomerFieldInfoManager               joinAccountCustomerFieldInfoManager;
    private ProcessLogManager         processLogManager;
    private UserMessageManager        userMessageManager;
    private FormApi4Cap3              formApi4Cap3;
    private CollaborationApi          collaborationApi;
    static {
        accountPropertiesMap.put("name", "java.lang.String|100|1");//单位名称  100 1 必填
        accountPropertiesMap.put("unitId", "java.lang.Long||1");//父级单位id
        accountPropertiesMap.put("code", "java.lang.String|20|0");//单位编号
        accountPropertiesMap.put("address", "java.lang.String|70|0");//单位地址
        accountPropertiesMap.put("description", "java.lang.String|500|0");//单位描述
        accountPropertiesMap.put("enable", "java.lang.String||0");//单位状态


    }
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
    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }
    public void setEnumManagerNew(EnumManager enumManagerNew) {
        this.enumManagerNew = enumManagerNew;
    }
    public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
        this.joinOrgManagerDirect = joinOrgManagerDirect;
    }
    public void setJoinAccountCustomerFieldInfoManager(JoinAccountCustomerFieldInfoManager joinAccountCustomerFieldInfoManager) {
        this.joinAccountCustomerFieldInfoManager = joinAccountCustomerFieldInfoManager;
    }
    public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
        this.formApi4Cap3 = formApi4Cap3;
    }
    /**
     * Places no condition on the event, so the action is offered for every trigger event.
     */
    public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
    	return true;
    }
    public String getId() {
        return "updateVjoinAccount";
    }
    /**
     * Runs the update for one trigger firing. The target form comes from the trigger bean, not
     * from the context's form bean; the context's form supplies field definitions and names, and
     * its master record supplies the values.
     */
    public void execute(TriggerActionContextInterface context) throws BusinessException {
        FormTriggerActionBean actionBean = context.getActionBean();
        FormBean formBean = context.getFormBean();
        Long formId = actionBean.getFormTriggerBean().getFormId();
        // A missing target form ends the action silently, with no message, log or trigger record.
        FormBean toFormBean = formApi4Cap3.getForm(formId);
        if (null == toFormBean) {
            return;
        }
        // isFlow is true only when the target form is a process form; it selects the message
        // template in sendErrorMsg and the log actions in saveFlowLog.
        boolean isFlow = true;
        if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {
            isFlow = false;
        }
        // The default VJoin account supplies the custom property metadata used below; without it
        // nothing can be mapped, so the action stops.
        Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);//我们的单位
        if(accountId == null) {
        	sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, "");
            return;
        }
        String templateName = "";
        String configValue = context.getConfigValue();
        // Each comma-separated entry is key|field; the last entry names the field holding the
        // department to update and all earlier ones are value mappings. Example:
        // "name|field1,code|field2,updateAccount|field3" gives two mappings and field3 as the
        // department source.
        String[] props = configValue.split(",");
        try {
            Map<String, Object> customMap = new HashMap<String, Object>();
            Map<String, String> roleMap = new HashMap<String, String>();
            FormDataMasterBean masterBean = context.getMasterBean();
            // Only a last entry starting with updateAccount sets the target field; otherwise
            // updateMemberField stays empty and the blank check below reports a missing selection.
            // An entry with no | part makes p[1] throw, which the outer catch reports.
            String updateMemberFieldStr = props[props.length - 1];
            String updateMemberField = "";

            if(updateMemberFieldStr.startsWith("updateAccount")) {
                String[] p = updateMemberFieldStr.split("\\|");
                String val = p[1];
                updateMemberField = val;
            }

            if(Strings.isBlank(updateMemberField)) {
                LOGGER.info("没有选择指定要更新的表单字段作为更新的单位，请检查触发设置！");
                sendErrorMsg( " 没有选择指定要更新的表单字段作为更新的单位，请检查触发设置！！", context, toFormBean, isFlow, templateName);
                return;
            }else{
                List<Object> l = masterBean.getDataList(updateMemberField);
                // Only the first value of the field is used; an empty list and a null first value
                // both stop the action.
                if(l.isEmpty() || (l.isEmpty() || (l.get(0)==null))) {
                    LOGGER.info("没有选择更新单位！");
                    sendErrorMsg("没有选择更新单位！", context, toFormBean, isFlow, templateName);
                    return;
                }else{
                    // The field value is read as a department id; a non-numeric value throws
                    // NumberFormatException, handled by the outer catch.
                    Long memberId = Long.valueOf(l.get(0).toString());
                    V3xOrgDepartment oldDepartment = orgManager.getDepartmentById(memberId);
                    // Edits below go to a new V3xOrgDepartment built from the fetched one; that
                    // copy is passed to updateDepartment only after every mapping and the custom
                    // properties pass.
                    V3xOrgDepartment department  = oldDepartment == null ? null : new V3xOrgDepartment(oldDepartment);
                    // A deleted department is rejected the same way as a missing one.
                    if(department==null || department.getIsDeleted()) {
                        LOGGER.info("更新单位不存在或无效！");
                        sendErrorMsg("更新单位不存在或无效！", context, toFormBean, isFlow, templateName);
                        return;
                    }else{
                        // props.length-1 leaves out the updateAccount entry. Mappings are checked
                        // and applied in configuration order, and the first failing check returns,
                        // so the copy with any values already set is then never passed to
                        // updateDepartment.
                        for (int i = 0; i < props.length-1; i++) {
                            String pro = props[i];
                            String[] p = pro.split("\\|");
                            String key = p[0];
                            String val = p[1];
                            //参数校验
                            FormFieldBean fb = formBean.getFieldBeanByName(val);
                            String display = fb.getDisplay();
                            List<Object> list = masterBean.getDataList(val);
                            // An empty list and a null first value are both normalized to null, so
                            // the required check and the empty-string default below treat them
                            // alike.
                            if(list.isEmpty() || (!list.isEmpty() && list.get(0)==null)) {
                                list = null;//参数为空时置为null
                            }
                            String fieldType = "java.lang.String";
                            String len = "";//字符串长度
                            String isMust = "";//是否必填 1必填 0可为空
                            // Keys outside accountPropertiesMap keep the defaults: string type, no
                            // length limit and not required.
                            if(accountPropertiesMap.containsKey(key)) {
                                String validateStr = accountPropertiesMap.get(key);
                                String[] validate = validateStr.split("\\|");
                                fieldType = validate[0];
                                len = validate[1];
                                isMust = validate[2];
                            }
                            // Only name and unitId are marked required. Example: an empty name
                            // field stops the action with the display label followed by "数据不能为空！".
                            if("1".equals(isMust) && Strings.isEmpty(list)) {
                                LOGGER.info(display + " 数据不能为空！");
                                sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, templateName);
                                return;
                            }
                            Object o = null;
                            // Absent values become an empty string, so saveDate and the checks
                            // below never receive null.
                            if(Strings.isEmpty(list)) {
                                o = "";
                            }else {

                                o = list.get(0);
                            }
                            // Values are parsed only to test their format and the parsed result is
                            // discarded. With the types in accountPropertiesMap, only unitId
                            // reaches a parse here: a value of "abc" throws and is reported as a
                            // format error.
                            try{
                                if("java.lang.Integer".equals(fieldType)) {
                                    Integer.valueOf(o.toString());
                                }
                                if("java.lang.Long".equals(fieldType)) {
                                    Long.valueOf(o.toString());
                                }
                                if("customerNum".equals(fieldType)) {
                                    Double.valueOf(o.toString());
                                }
                                if("java.util.Date".equals(fieldType)) {
                                    Date date = (Date) o;
                                }
                                if("java.lang.Boolean".equals(fieldType)) {
                                    Boolean b = (Boolean) o;
                                }
                            }catch(Exception e) {
                                LOGGER.info(display + " 数据格式不正确！");
                                sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, templateName);
                                return;
                            }
                            // Length and character checks apply to any string value, including
                            // custom and role mappings, but only built-in keys carry a length
                            // limit. Example: a 22-character code exceeds its limit of 20 and is
                            // rejected.
                            if("java.lang.String".equals(fieldType) && o instanceof String) {
                                String value = o.toString();
                                if(Strings.isNotBlank(len)) {
                                    if(value.length()>Integer.valueOf(len)) {
                                        sendErrorMsg(display + " 数据长度不能大于"+len, context, toFormBean, isFlow, "");
                                        return;
                                    }
                                }
                                // Rejects values containing an apostrophe, slash, pipe, angle
                                // bracket, colon, asterisk, question mark, ampersand, percent or
                                // dollar sign; description is exempt, and commas are not in the
                                // set, so comma-separated role member ids pass.
                                String reg="^.*['\\/|><:*?&%$].*$";
                                if(value.matches(reg)&&!"description".equals(key)) {
                                    sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
                                    return;
                                }
                            }
                            if(accountPropertiesMap.containsKey(key)) {
                                // saveDate writes the value onto the copy before the enum check
                                // below; a failing check returns before updateDepartment, so that
                                // change is not saved.
                                saveDate(department,key,o);
//单位状态 枚举引用验证
                                if("enable".equals(key)) {
                                    // The enable value is an enum item id; an empty value skips
                                    // this check, and saveDate then leaves the enabled flag
                                    // unchanged.
                                    if(Strings.isNotBlank(o.toString())) {
                                        CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
                                        CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
                                        if(!e.getId().equals(ENUM_ENABLE_ID)) {
                                            LOGGER.info("账户状态枚举引用错误，请检查触发设置！");
                                            sendErrorMsg("账户状态枚举引用错误，请检查触发设置！", context, toFormBean, isFlow, templateName);
                                            return;
                                        }

                                    }
                                }

                            }else if(key.indexOf(customerProertyPre) == 0) {
                                // indexOf returning 0 means the key starts with the prefix; these
                                // values are kept raw for the metadata lookup after the loop.
                                customMap.put(key, o);
                            }else{
                                // Any remaining key is taken as a role id whose value lists member
                                // ids; dealDeptRole parses the key with Long.valueOf, so a
                                // non-numeric key fails there.
                                roleMap.put(key, o==null?"":o.toString());
                            }
                        }
                        if( !validate(department, context, toFormBean, isFlow, templateName)) {
                            return;
                        }
                        // Maps metadata column id to form value for the custom properties found in
                        // the form. Columns come from the default VJoin account and match only
                        // when a form key equals a column name exactly; unmatched EXT_ATTR_ keys
                        // are ignored. Example: key EXT_ATTR_3 with value 42 and a column of that
                        // name with id 900 gives {"900": "42"}.
                        Map<String, String> propertyMap = new HashMap<String, String>();
                        List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(accountId);
                        for(MetadataColumnBO metadataColumn : metadataColumnList) {
                            String columnName = metadataColumn.getColumnName();
                            if(customMap.containsKey(columnName)) {
                                Object value = customMap.get(columnName);
                                String v = null!=value?value.toString():"";
                                propertyMap.put(metadataColumn.getId().toString(), v);
                            }
                        }
                        // A non-blank result is a message about an invalid enum value; it stops
                        // the action before the department is saved.
                        String result = saveCustomerProperties(department, propertyMap, false);
                        if(Strings.isNotBlank(result)) {
                            sendErrorMsg(result, context, toFormBean, isFlow, "");
                            return;
                        }
                        // Saves the department with all built-in and custom property changes in
                        // one call.
                        OrganizationMessage message = joinOrgManagerDirect.updateDepartment(department);
                        // Reports the first error code, resolved through the MessageStatus
                        // resource keys, or else the first error text; a failure carrying neither
                        // returns with no message, log or trigger record.
                        if(!message.isSuccess()) {
                            if(Strings.isNotEmpty(message.getErrorMsgs())){
                                sendErrorMsg(ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()),context,toFormBean,isFlow,"");
                            }else if(Strings.isNotEmpty(message.getErrorMsgInfos())){
                                sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(),context,toFormBean,isFlow,"");
                            }
                            return;
                        }
                        // Role assignment runs only after the department update succeeded; its
                        // returned error string is not used, and an exception thrown in it reaches
                        // the outer catch and is reported as a failure.
                        dealDeptRole(department, roleMap, false);
                        // Success always logs with isFlow true and the source form's name, so a
                        // process-form source records updateVjoinAccountSuccess whatever the
                        // target form's type.
                        String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
                        saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
                        // Records this master row as triggered, keyed
                        // targetFormId|masterId|masterId; sendErrorMsg writes the same record on
                        // failure.
                        formApi4Cap3.getNewRecord(context, masterBean.getId(), toFormBean.getId() +
                                "|" + masterBean.getId() + "|" + masterBean.getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, lookups or saves ends here and is reported with its
            // message.
            LOGGER.error(e);
            sendErrorMsg(e, context, toFormBean, isFlow, templateName);
        }
    }

    private boolean validate(V3xOrgDepartment dept, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName) {
        return true;
    }
    /**
     * Applies one built-in key's value to the department; each key matches at most one branch and
     * other keys change nothing. An absent optional value arrives as an empty string, so code,
     * address and description are then set to empty.
     */
    private void saveDate(V3xOrgDepartment department,String key,Object o) throws BusinessException {
        String value = o.toString();
        if("name".equals(key)) {
            department.setName(value);
        }
        if("unitId".equals(key)) {
            // unitId is required and format-checked in execute, so Long.valueOf receives a numeric
            // string here.
            department.setSuperior(Long.valueOf(value));
        }
        if("code".equals(key)) {
            department.setCode(value);
        }
        if("address".equals(key)) {
            department.setProperty("address", value);
        }
        if("description".equals(key)) {
            department.setDescription(value);
        }
        // The enum item's value decides the flag: "0" disables, "1" enables, and any other value
        // leaves it unchanged.
        if("enable".equals(key)) {
            if(Strings.isNotBlank(value)) {
                CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
                if("0".equals(item.getEnumvalue())) {
                    department.setEnabled(false);
                }else if("1".equals(item.getEnumvalue())) {
                    department.setEnabled(true);
                }
            }
        }
    }
    /**
     * Builds the ordered list of custom property values, one entry per metadata column of the
     * department's account, and stores it with setCustomerProperties. A column present in the map
     * takes the form value after an enum check; a column absent from the map keeps its stored
     * value, read by reflection. Returns a message for an invalid enum value and null otherwise.
     */
    private String saveCustomerProperties(V3xOrgDepartment departMent,Map<String,String> customerProperties, boolean isImport)throws BusinessException{
        List<String> customerPropertiesList = new ArrayList<String>();
        // Columns are taken from the department's account, whereas execute built the map keys from
        // the default VJoin account's columns; only ids present in both are matched.
        List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(departMent.getOrgAccountId());
        for(MetadataColumnBO metadataColumn : metadataColumnList) {
            if(customerProperties.containsKey(metadataColumn.getId().toString())){
                // A mapped but empty value clears the property by storing an empty string.
                if(customerProperties.get(metadataColumn.getId().toString())!=null&&!"".equals(String.valueOf(customerProperties.get(metadataColumn.getId().toString())))){
                    String value = String.valueOf(customerProperties.get(metadataColumn.getId().toString()));
                    try {
                        // The column rule is JSON whose codeId entry names the enum the value must
                        // belong to, and the value itself is taken as an enum item id. Example: a
                        // rule with codeId 77 accepts item 12 only if item 12 refers to enum 77.
                        Map<String,String> metaDataRule = (Map<String,String>)JSONUtil.parseJSONString(metadataColumn.getRule().toString(), Map.class);
                        //根据枚举id获取枚举对象
                        String enumId = metaDataRule.get("codeId");
                        CtpEnumItem ctpEnumItem = enumManagerNew.getEnumItem(Long.valueOf(value));
                        //ctpEnumItem.getRefEnumid()为枚举对象类型的id，根据枚举对象类型的id和页面传回的枚举值做比较来判断是否为有效值
                        if(ctpEnumItem != null && ctpEnumItem.getRefEnumid().equals(Long.valueOf(enumId))){
                            customerPropertiesList.add(value);
                        }else{
                            // Returning here skips setCustomerProperties, so the department keeps
                            // its earlier list and execute stops before saving.
                            return "单位属性"+metadataColumn.getLabel()+"下设置的枚举值无效！";
                        }

                    } catch (Exception e) {
                        // A rule that cannot be read or a non-numeric value stores an empty string
                        // instead of failing the update.
                        customerPropertiesList.add("");
                        LOGGER.error("获取自定义属性下的枚举值失败！");
                    }

                }else{
                    customerPropertiesList.add("");
                }
            }else{
                // Unmapped columns keep their stored value: the getter for the column name is
                // invoked on the department's JoinAccount, and a null result or any exception
                // yields an empty string, so each column still contributes one entry.
                Method method = joinAccountCustomerFieldInfoManager.getGetMethod(metadataColumn.getColumnName());
                try {
                    JoinAccount joinAccount = joinAccountCustomerFieldInfoManager.getByDepartmentId(departMent.getId());
                    Object value = method.invoke(joinAccount);
                    customerPropertiesList.add(value==null?"":value.toString());
                } catch (Exception e) {
                    customerPropertiesList.add("");
                    LOGGER.error("获取自定义属性下的枚举值失败！");
                }
            }
        }
        departMent.setCustomerProperties(customerPropertiesList);
        return null;

    }

    /**
     * Brings each role's members on the department in line with the form: for every role id key it
     * builds the wanted member list, compares it with the current holders and rewrites the
     * assignment only when they differ. Missing or disabled roles are skipped.
     */
    private String dealDeptRole(V3xOrgDepartment departMent,Map<String,String> roleMembers, boolean isImport)throws BusinessException{
        List<String> errorlist = new UniqueList<String>();
        Long vjonAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
        Set<Long> canSelectAccountIds = new HashSet<Long>();
        canSelectAccountIds.add(OrgHelper.getVJoinAllowAccount());//vjoin对外核算单位
        canSelectAccountIds.add(vjonAccountId);//vjion内部单位id

        // Members are kept only if they belong to this account or are VJoin external members;
        // others in the form value are dropped without a message.
        Long allowAccountId = OrgHelper.getVJoinAllowAccount();//所有对外的单位id
        for(String roleName : roleMembers.keySet()){
            Long roleId = Long.valueOf(roleName);
            V3xOrgRole role = orgManager.getRoleById(roleId);
            if(role == null || !role.getEnabled()){
                continue;
            }
            List<V3xOrgMember> members = new UniqueList<V3xOrgMember>();
            // Every comma-separated piece is parsed with Long.valueOf, so an empty piece, as in
            // "5,,7", throws NumberFormatException out of this method.
            String membersstr = roleMembers.get(roleName)==null?"":roleMembers.get(roleName).toString();
            if(Strings.isNotBlank(membersstr)){
                String[] ids = membersstr.split(",");
                for(String id : ids){
                    V3xOrgMember member = orgManager.getMemberById(Long.valueOf(id));
                    if(member != null && member.isValid() && (allowAccountId.equals(member.getOrgAccountId()) || member.isVJoinExternal())){
                        members.add(member);
                    }
                }
            }

            List<V3xOrgMember> membersByRole = orgManager.getMembersByRole(departMent.getId(), roleId);

            // The lists count as equal only with the same size and the same ids in the same
            // positions. Example: form value "5,7" against current holders 7 and 5 differs by
            // order and is rewritten.
            if(!Strings.isEmpty(members)&&!Strings.isEmpty(membersByRole)){
                //角色下的成员有变更，则更新变更后的成员
                boolean isEquals = false;
                // isEquals is set when the last index is reached with no mismatch; both lists are
                // non-empty in this branch, so the loop runs at least once.
                if(members.size() == membersByRole.size()) {
                    //顺序要一致
                    int j = 0;
                    for(;j < members.size(); j++) {
                        if(!members.get(j).getId().equals(membersByRole.get(j).getId())) {
                            break;
                        }
                        if(j+1 == members.size()) {
                            isEquals = true;
                        }

                    }
                }
                if(isEquals) {
                    continue;
                }
            }else if(Strings.isEmpty(members)&&Strings.isEmpty(membersByRole)){
                // Nothing to do when neither side has members; when only one side is empty the
                // lists differ and fall through to the rewrite.
                continue;
            }

            // Existing assignments for this role and department are removed before the wanted
            // members are added under the default VJoin account; with an empty wanted list both
            // calls still run with an empty list.
            orgManagerDirect.deleteRole2Entity(roleId, departMent.getId(), members);
            if(membersstr!=null){
                // Copies members into a V3xOrgEntity list, the element type addRole2Entities
                // takes.
                List<V3xOrgEntity> entities = new ArrayList<V3xOrgEntity>();
                for(V3xOrgEntity v3xOrgEntity : members){
                    entities.add(v3xOrgEntity);
                }
                orgManagerDirect.addRole2Entities(roleId,vjonAccountId, entities, departMent.getId());

            }
        }
        String errorMsg = "";
        if(!errorlist.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(String s : errorlist) {
                sb.append(s);
            }
            errorMsg = sb.toString();
        }
        return errorMsg;
    }

    /**
     * Logs the exception with its stack trace and reports its message, prefixed with 发生异常__, as
     * the failure reason.
     */
    private void sendErrorMsg(Exception e, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow,
                              String templateName) throws BusinessException {
        LOGGER.error(e.getMessage(), e);
        sendErrorMsg("发生异常__"+e.getMessage(), context, toFormBean, isFlow, templateName);
    }
    /**
     * Reports one failure: sends a system message to the context's error receivers, writes the
     * failure log and records the trigger as triggered. With isFlow the reason is appended to text
     * built from the source form name; otherwise the template also names the target form.
     */
    private void sendErrorMsg(String reason, TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow,
                              String templateName) throws BusinessException {
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        String msg = reason;
        if(isFlow) {
            LOGGER.info("触发流程失败，原因：" + msg);
            userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString(
                            "form.trigger.triggerSet.actions.error.updatevjonnaccount.rule", formBean.getFormName())+msg),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1l, errorReceivers));
        }else {
            LOGGER.info("触发数据存档失败，原因：" + msg);
            userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString(
                            "form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(), toFormBean.getFormName(), msg)),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1l, errorReceivers));
        }
        // A failing log write is only logged, so the trigger record below is still written.
        try {
            saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
        }catch(Exception e) {
            LOGGER.error("添加日志异常", e);
        }
        // Same trigger record as on success, so a failed run is also marked triggered.
        formApi4Cap3.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId() +
                "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
    }
    /**
     * Writes the outcome to the process log when the source form is a process form, otherwise to
     * the source form's data log. The record's main body content is cached in the thread context
     * under TRIGGER_PARAM_CONTENT_ plus the module id, so repeated calls in one thread load it
     * once.
     */
    private void saveFlowLog(boolean isSuccess, String templateName, String reason,
                             TriggerActionContextInterface context, boolean isFlow, FormBean toFormBean) throws BusinessException {
        CtpContentAll contentAll = (CtpContentAll)AppContext
                .getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if(contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
        String msg = reason;
        // Failure calls from execute pass an empty name, so they log the target form's name; the
        // success call passes the source form's name.
        if(Strings.isBlank(templateName)) {
            templateName = toFormBean.getFormName();
        }
        // This branch follows the source form's type, while isFlow follows the target form's type.
        if(formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
            ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
            // A process target uses the updateVjoinAccount actions with the reason; otherwise the
            // unflow actions are used, and a failure is also saved as an operation failure message
            // titled with the record title and action name.
            if(isFlow) {
                processLogManager.insertLog(AppContext.getCurrentUser(),
                        Long.parseLong(summary.getProcessId()), 1L, isSuccess?
                                ProcessLogAction.updateVjoinAccountSuccess:ProcessLogAction.updateVjoinAccountFail,
                        templateName, msg);
            }else {
                if(isSuccess) {
                    processLogManager.insertLog(AppContext.getCurrentUser(),
                            Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowSuccess, templateName);
                }else {
                    processLogManager.insertLog(AppContext.getCurrentUser(),
                            Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowFail, templateName, msg);
                    formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow",
                            contentAll.getTitle()+" 动作[" + context.getActionBean().getName() + "]", reason, AppContext.getCurrentUser().getId());
                }
            }
        }else {
            // A non-process source gets log text from resource key 47 on success, or key 48 with
            // the reason on failure.
            if(isSuccess) {
                msg = ResourceUtil.getString("processLog.action.47", templateName);
            }else {
                msg = ResourceUtil.getString("processLog.action.48", templateName, msg);
            }
            formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
        }
    }
    /**
     * Needs no setup; collaborators arrive through the setters.
     */
    public void init() {}
    /**
     * Returns null for every input, so this action adds no pre-check.
     */
    public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean,
                                    Map<String, Object> param) {
        return null;
    }
    /**
     * Places no precondition on execution.
     */
    public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean,
                              FormTriggerEvent event) {
        return true;
    }
}
