/*
 * Runs a form trigger action that updates an existing external member of the organisation from the
 * values of a submitted form record. execute reads the comma-separated config, whose last entry
 * names the field that holds the member id and whose other entries map member properties to form
 * fields. Each value is checked against memberPropertiesMap and written onto a copy of the member
 * by saveDate. validate then checks the whole member before joinOrgManagerDirect saves it and
 * applies the access lists that saveDate collected. Every failure goes through sendErrorMsg, which
 * messages the context's error receivers, writes a failure log through saveFlowLog and records the
 * trigger; success writes a success log and records the trigger the same way.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.updatemember;

import com.rentedex.apps.collaboration.api.CollaborationApi;
import com.rentedex.apps.collaboration.po.ColSummary;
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

/** 更新v-join的外部人员 . */
@SuppressWarnings({"unchecked", "null"})
public class FormTriggerUpdateVjoinMemberAction implements FormTriggerActionTypeManagerInterface {
  private static final Log LOGGER = LogFactory.getLog(FormTriggerUpdateVjoinMemberAction.class);

  // Validation rules for each member property key, written as type|maxLength|required. For
  // example, name must be a String of at most 40 characters and is required ("1"), while postId
  // must parse as a Long and has no length limit. An empty length skips the length check. The type
  // "String" used by access and beAccessed matches no check in execute, so those values are only
  // passed on.
  static Map<String, String> memberPropertiesMap = new HashMap<String, String>();
  static{
    memberPropertiesMap.put("name", "java.lang.String|40|1");
    memberPropertiesMap.put("loginName", "java.lang.String|50|1");
    memberPropertiesMap.put("postId", "java.lang.Long||1");
    memberPropertiesMap.put("code", "java.lang.String|20|0");
    memberPropertiesMap.put("telNumber", "java.lang.String|70|0");
    memberPropertiesMap.put("emailaddress", "java.lang.String|50|0");
    memberPropertiesMap.put("address", "java.lang.String|50|0");
    memberPropertiesMap.put("description", "java.lang.String|200|0");
    memberPropertiesMap.put("access", "String||0");
    memberPropertiesMap.put("beAccessed", "String||0");
    memberPropertiesMap.put("enable", "java.lang.Long||0");

  }
  // The id that the parent enum of the chosen enable item must have; any other enum makes execute
  // stop with an error.
  private static Long ENUM_ENABLE_ID = -1576207752635659485L;
  // These collaborators are set through the setters below and are used without null checks, so
  // each must be set before execute runs.
  private OrgManager orgManager;
  private JoinOrgManagerDirect joinOrgManagerDirect;
  private EnumManager enumManagerNew;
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

  public void setEnumManagerNew(EnumManager enumManagerNew) {
    this.enumManagerNew = enumManagerNew;
  }

  public void setJoinOrgManagerDirect(JoinOrgManagerDirect joinOrgManagerDirect) {
    this.joinOrgManagerDirect = joinOrgManagerDirect;
  }

  public void setFormApi4Cap3(FormApi4Cap3 formApi4Cap3) {
    this.formApi4Cap3 = formApi4Cap3;
  }

  @Override
  public void init() {

  }

  @Override
  public String getId() {
    return "updateVjoinMember";
  }

  // No pre-check is done: null is returned for every input.
  @Override
  public String doPreCheckExecute(FormTriggerBean triggerBean, FormTriggerActionBean actionBean, Map<String, Object> param) {
    return null;
  }

  // Lets the action proceed for every input.
  @Override
  public boolean preExecute(Map<String, Object> param, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormTriggerEvent event) {
    return true;
  }

  @Override
  public void execute(TriggerActionContextInterface context) throws BusinessException {
    FormTriggerActionBean actionBean = context.getActionBean();
    FormBean formBean = context.getFormBean();
    // The target form comes from the trigger's own form id, not from the context's form bean. When
    // no such form exists, the action ends silently, with no messages or logs.
    Long formId = actionBean.getFormTriggerBean().getFormId();
    FormBean toFormBean = formApi4Cap3.getForm(formId);//目标表单
    if (null == toFormBean) {return;}
    boolean isFlow = true;
    // isFlow is true only when the target is a process form. It picks the error-message wording
    // and the logging branch used on failure.
    if (toFormBean.getFormType() != Enums.FormType.processesForm.getKey()) {isFlow = false;}
    // templateName stays empty throughout execute, so saveFlowLog falls back to the target form's
    // name on failure.
    String templateName = "";
    String configValue = context.getConfigValue();
    // The config is a comma-separated list of key|fieldName pairs, for example
    // "name|f1,code|f2,updateMember|f3". A null config throws here, outside the try, so no error
    // message is sent.
    String[] props = configValue.split(",");
    try {
      FormDataMasterBean masterBean = context.getMasterBean();
      //解析
      int length = props.length;
      String updateMemberField = "";
      // The last entry must start with updateMember, and its part after the bar is the form field
      // holding the member id. If that entry has no bar, indexing throws and the outer catch
      // reports it.
      String updateMemberFieldStr=props[length-1];
      if(updateMemberFieldStr.startsWith("updateMember")){
        String p[]= updateMemberFieldStr.split("\\|");
        String val = p[1];
        updateMemberField=val;
      }
      if(Strings.isBlank(updateMemberField)){
        sendErrorMsg(" 没有选择指定要更新的表单字段作为更新的人员，请检查触发设置！！", context, toFormBean, isFlow, templateName);
        return;
      }
      // Only the first value of this field is used as the member id.
      List<Object> l = masterBean.getDataList(updateMemberField);
      if(l.isEmpty() || (!l.isEmpty() && l.get(0)==null)){
        sendErrorMsg("没有选择更新人员！", context, toFormBean, isFlow, templateName);
        return;
      }
      // A value that does not parse as a Long throws and is reported through the outer catch.
      Long memberId = Long.valueOf(l.get(0).toString());
      V3xOrgMember oldMember = orgManager.getMemberById(memberId);
      // Changes are made on a member built with the copy constructor from the loaded one. Deleted
      // members and members that are not external are rejected before any property is read.
      V3xOrgMember  member = oldMember == null ? null : new V3xOrgMember(oldMember);
      if(member==null || member.getIsDeleted() || !member.isVJoinExternal()){
        sendErrorMsg("不是有效的外部人员！",context, toFormBean, isFlow ,templateName );
        return;
      }

      // saveDate fills this with the Access and BeAccessed lists, which are applied only after the
      // member update succeeds.
      Map<String, String> accessMap = new HashMap<String, String>();

      // Every entry except the last maps a member property key to a form field. The loop returns
      // at the first failed check, so nothing is saved when any check fails.
      for(int i=0;i<props.length-1;i++){
        String pro=props[i];
        String p[]= pro.split("\\|");
        String key = p[0];
        String val = p[1];
        // The field must exist on the context form; otherwise getDisplay throws and the outer
        // catch reports it.
        FormFieldBean fb = formBean.getFieldBeanByName(val);
        String display = fb.getDisplay();//字段显示名
        List<Object> list = masterBean.getDataList(val);
        // An empty list or a null first value is treated as no value.
        if(list.isEmpty() || (!list.isEmpty() && list.get(0)==null)){
          list=null;
        }

        // A key missing from memberPropertiesMap gives null here, and the split then throws into
        // the outer catch.
        String validateStr = memberPropertiesMap.get(key);
        String validate[] = validateStr.split("\\|");
        String fieldType = validate[0];
        String len = validate[1];
        String isMust = validate[2];
        if("1".equals(isMust) && Strings.isEmpty(list)){
          sendErrorMsg(display+" 数据不能为空！",context,toFormBean,isFlow,templateName);
          return;
        }
        // With no value, o stays the empty string. Non-required properties are still passed to
        // saveDate and, for most keys, overwrite the member's value with an empty string.
        Object o = "";
        if(Strings.isNotEmpty(list)){
            o=list.get(0);
        }
        if(Strings.isNotBlank(o.toString())){
        //校验数据格式
        try{
        if("java.lang.Integer".equals(fieldType)){
          Integer.valueOf(o.toString());
        }
        if("java.lang.Long".equals(fieldType)){
          Long.valueOf(o.toString());
        }
        if("customerNum".equals(fieldType)){
          Double.valueOf(o.toString());
        }
        if("java.util.Date".equals(fieldType)){
          Date date = (Date)o;
        }
        if("java.lang.Boolean".equals(fieldType)){
          Boolean b = (Boolean)o;
        }
      }catch(Exception e){
        sendErrorMsg(display+" 数据格式不正确！",context,toFormBean,isFlow,templateName);
        return;
      }

      // Length and character checks apply only to String-typed properties whose value really is a
      // String.
      if("java.lang.String".equals(fieldType) && (o instanceof String)){
        String value = o.toString();
        if(Strings.isNotBlank(len) && value.length()>Integer.valueOf(len)){
          sendErrorMsg(display+" 数据长度不能大于"+len,context,toFormBean,isFlow,templateName);
          return;
        }
        // Rejects any value that contains one of ' / | > < : * ? & % $; for example, "a&b" fails.
        // The description property is exempt from this check.
        String reg = "^.*['\\/|><:*?&%$].*$";
        if(value.matches(reg) && !"description".equals(key)){
          sendErrorMsg(display+" 数据包含特殊字符！",context,toFormBean,isFlow , templateName );
          return;
        }
      }
    }
        // The enable value is an enum item id, and the item's parent enum must be ENUM_ENABLE_ID.
        // Then an enumvalue of "1" enables the account and any other value disables it. A blank
        // value enables the account.
        if("enable".equals(key)){
          if(Strings.isNotBlank(o.toString())){
            CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
            CtpEnumBean e= enumManagerNew.getEnum(item.getRefEnumid());
            if(!e.getId().equals(ENUM_ENABLE_ID)){
              sendErrorMsg("账户状态枚举引用错误，请检查触发设置！", context, toFormBean, isFlow, templateName);
              return;
            }
            if("1".equals(item.getEnumvalue())){
              member.setEnabled(true);
            }else{
              member.setEnabled(false);
            }
          }else{
            member.setEnabled(true);
          }
        }
        // Runs only after this property's checks have passed. Enable is already handled above, and
        // saveDate has no branch for it.
        saveDate(member,key,o , accessMap);
      }
      // Post, phone and email are checked on the fully built member, so a post taken from the form
      // is matched against the member's own account.
      if(!validate(member,context,toFormBean,isFlow,templateName)){
        return ;
      }
      try {
        // On failure, the first error code is turned into text through the MessageStatus. resource
        // prefix; otherwise the first error info text is sent. When there is neither, the action
        // returns without any message.
        OrganizationMessage message = joinOrgManagerDirect.updateMember(member);
        if(!message.isSuccess()){
          if(Strings.isNotEmpty(message.getErrorMsgs()) ){
            sendErrorMsg(ResourceUtil.getString("MessageStatus."+message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, templateName);
            return;
          }else if(Strings.isNotEmpty(message.getErrorMsgInfos())){
            sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(),context,toFormBean,isFlow,templateName);
          }
          return;
        }
        //更新互访人员
        try{
          // Access changes run only after a successful update. An error here is only logged, and
          // the action still reports success.
          joinOrgManagerDirect.dealExternalAccess(member.getId(), accessMap,false);
        }catch (Exception e) {
          LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
        }
      } catch (Exception e) {
        LOGGER.error(e.getMessage());
        sendErrorMsg(e.getMessage(),context,toFormBean,isFlow,templateName);
        return;
      }

      // The success log always passes isFlow as true, whatever the target form type. The trigger
      // is recorded with TRIGGERED state, just as sendErrorMsg does on failure.
      String msg = ResourceUtil.getString("processLog.action.47",formBean.getFormName());
      saveFlowLog(true,formBean.getFormName(),msg,context,true,toFormBean);
      formApi4Cap3.getNewRecord(context,masterBean.getId(),toFormBean.getId()+"|"+masterBean.getId()+"|"+masterBean.getId(), Enums.TriggerState.TRIGGERED,context.getDateSubIds());
    } catch (Exception e) {
      LOGGER.error(e);
      sendErrorMsg(e,context,toFormBean,isFlow,templateName);
      return;
    }

  }


  @Override
  public boolean canUse(Map<String, Object> param, FormTriggerEvent event) throws BusinessException {
    return true;
  }
  //数据校验
  private boolean validate(V3xOrgMember member,TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName){
    // Returns false after sending its own error message, so the caller only has to stop. Any
    // exception, such as a null account id, is reported and also gives false.
    boolean result=true;
    try {
      Long accountId = member.getOrgAccountId();
      V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
      if(null==post || !post.getEnabled()){
        sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！",context,toFormBean,isFlow,templateName);
        return false;
      }
      // The post must belong to the same account as the member.
      if(!accountId.equals(post.getOrgAccountId())){
        sendErrorMsg("外部人员岗位不在准出单位下！",context,toFormBean,isFlow,templateName);
        return false;
      }
      String telNum = member.getTelNumber();
      if(Strings.isNotBlank(telNum)){
        // Accepts exactly eleven digits starting with 1, for example 13800000000; a leading + or
        // any spaces fail.
        String reg="^1\\d{10}$";
        if(!telNum.matches(reg)){
          sendErrorMsg("手机号码不是合法数字",context,toFormBean,isFlow,templateName);
          return false;
        }
      }
      if(Strings.isNotBlank(member.getEmailAddress())){
        // Requires a local part of letters, digits and the listed symbols, then @ and
        // dot-separated domain labels. Each label has at most 63 letters, digits or hyphens and
        // does not start or end with a hyphen.
        if(!member.getEmailAddress().matches("^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$")){
          sendErrorMsg("电子邮件格式错误!",context,toFormBean,isFlow,templateName);
          return false;
        }
      }
    }catch (Exception e) {
      // A failure while sending the message is only logged, so validate itself never throws.
      try {
        sendErrorMsg(e,context,toFormBean,isFlow,templateName);
      } catch (BusinessException be) {
        LOGGER.error(be.getMessage(),be);
      }
      return false;
    }
    return result;
  }

  @SuppressWarnings("deprecation")
  private void saveDate(V3xOrgMember member,String key,Object o,Map<String, String> accessMap) throws BusinessException{
    String value = o.toString();
    if("name".equals(key)){
      member.setName(value);
    }
    if("loginName".equals(key)){
      // A changed login name replaces the principal with a new one that uses orgManager's initial
      // password. An unchanged name keeps the existing principal.
      if(!member.getLoginName().equals(value)){
        V3xOrgPrincipal p = new V3xOrgPrincipal(member.getId(),value,orgManager.getInitPWD());
        member.setV3xOrgPrincipal(p);
      }
    }
    if("postId".equals(key)){
      member.setOrgPostId(Long.valueOf(value));
    }
    if("code".equals(key)){
      member.setCode(value);
    }
    if("telNumber".equals(key)){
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
    //==================互访人员
    if("access".equals(key)){
      String access="";
      if(Strings.isNotBlank(value)){
        Long allowAccountId=OrgHelper.getVJoinAllowAccount();//v-join授权 单位
        String ids[] = value.split(",");
        for(String id: ids){
          try{
            V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
            if(accessMember!=null && accessMember.isValid() && accessMember.getIsInternal() && accessMember.getOrgAccountId().equals(allowAccountId) ){
              if(Strings.isBlank(access)){
                access="Member|"+id;
              }else{
                access += ","+"Member|"+id;
              }
            }
          }catch (Exception e) {
            LOGGER.error("获取可见内部联系人出错！");
          }
        }
      }
      // An empty value still stores an empty string, so the entry is present whenever the key is
      // configured.
      accessMap.put(OrgConstants.ExternalAccessType.Access.name(), access);
    }
    // Uses the same filtering and format as access, stored under the BeAccessed key.
    if("beAccessed".equals(key)){
      String beAccessed="";
      if(Strings.isNotBlank(value)){
        Long allowAccountId=OrgHelper.getVJoinAllowAccount();//v-join授权 单位
        String ids[] = value.split(",");
        for(String id: ids){
          try{
            V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
            if(beAccessedMember!=null && beAccessedMember.isValid() && beAccessedMember.getIsInternal() && beAccessedMember.getOrgAccountId().equals(allowAccountId)){
              if(Strings.isBlank(beAccessed)){
                beAccessed="Member|"+id;
              }else{
                beAccessed += ","+"Member|"+id;
              }
            }
          }catch (Exception e) {
            LOGGER.error("获取可见内部联系人出错！");
          }
        }
      }
      accessMap.put(OrgConstants.ExternalAccessType.BeAccessed.name(), beAccessed);
    }
  }
  // Logs the exception with its stack trace, then reports its message with a fixed prefix.
  private void sendErrorMsg(Exception e,TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName)throws BusinessException {
    LOGGER.error(e.getMessage(),e);
    this.sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
  }
  // Sends a system message to the context's error receivers, using a flow or non-flow resource
  // text chosen by isFlow; the non-flow text also names the target form. It then writes a failure
  // log, where any error is only logged. Last, it records the trigger with TRIGGERED state, so
  // errors from messaging or recording still propagate.
  private void sendErrorMsg(String reason,TriggerActionContextInterface context, FormBean toFormBean, boolean isFlow, String templateName)throws BusinessException {
    FormBean formBean = context.getFormBean();
    Set<Long> errorReceivers = context.getErrorReceivers();
    String msg = reason;
    if (isFlow) {//--->异常告知
      userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.updatevjoinmember.rule", formBean.getFormName())+msg), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
    } else {
      userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(),toFormBean.getFormName(), msg)), ApplicationCategoryEnum.form, 2L, MessageReceiver.get(-1L, errorReceivers));
    }
    try{
      this.saveFlowLog(false, templateName,msg,context, isFlow,toFormBean);
    }catch (Exception e) {
      LOGGER.error("添加日志异常",e);
    }
    formApi4Cap3.getNewRecord(context,context.getMasterBean().getId(),toFormBean.getId()+"|"+context.getMasterBean().getId()+"|"+context.getMasterBean().getId(), Enums.TriggerState.TRIGGERED, context.getDateSubIds());
  }
  private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContextInterface context, boolean isFlow,FormBean toFormBean) throws BusinessException {
    // The content is cached in the thread context by module id, so repeated logs in the same
    // thread load it only once.
    CtpContentAll contentAll = (CtpContentAll)AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
    if (contentAll == null) {
      contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
      AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
    }

    FormBean formBean = context.getFormBean();
    FormDataMasterBean masterBean = context.getMasterBean();
    String msg = reason;
    if (Strings.isBlank(templateName)) {
      templateName = toFormBean.getFormName();
    }
    // The branch follows the source form's type. Process forms log against the process id of the
    // collaboration summary, and other forms write a form log instead.
    if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
      ColSummary summary =collaborationApi.getColSummary(context.getModuleId());
      // isFlow picks the member-update success or fail actions; otherwise the unflow actions are
      // used. A non-flow failure also saves an operate-fail message titled with the content title
      // and the action name.
      if (isFlow) {
        processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()),  1L,
            isSuccess ? ProcessLogAction.updateVjoinMemberSuccess : ProcessLogAction.updateVjoinMemberFail,
            new String[]{templateName,msg});
      } else {
        if (isSuccess) {
          processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowSuccess, new String[]{templateName});
        } else {
          processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1L, ProcessLogAction.triggerUnflowFail, new String[]{templateName,msg});
          formApi4Cap3.saveOperateFailMsg(toFormBean, "triggerUnFlow", contentAll.getTitle() + " 动作[" + context.getActionBean().getName() + "]", reason, AppContext.getCurrentUser().getId());
        }
      }
    } else {
      // Non-process forms log resource text 47 on success, or text 48 with the reason on failure.
      if (isSuccess) {
        msg = ResourceUtil.getString("processLog.action.47",templateName);
      } else {
        msg = ResourceUtil.getString("processLog.action.48",templateName,msg);
      }
      formApi4Cap3.saveLog(masterBean, formBean, msg, Enums.FormLogOperateType.TRIGGERFLOW, 0L);
    }
  }
}
