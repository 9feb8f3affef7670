/*
 * Builds an external department and an external member from the triggering form's master record
 * and saves them through joinOrgManagerDirect. execute parses the trigger's JSON config into an
 * "account" and a "member" mapping string. It hands them to dealAccount and dealMember, which fill
 * the two objects and also collect custom-property, role and access maps. Only when both succeed
 * are the department, its roles, the member and the member's access rights saved, in that order.
 * Each failure goes through sendErrorMsg, which notifies the error receivers, writes a failure log
 * and marks the trigger as triggered.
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
import com.rentedex.ctp.common.metadata.bo.MetadataColumnBO;
import com.rentedex.ctp.common.po.content.CtpContentAll;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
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

public class FormTriggerCreateVjoin4CAP4Action extends FormTriggerAbstractBaseAction {

    private static final Log LOGGER = LogFactory.getLog(FormTriggerCreateVjoin4CAP4Action.class);
    /**
     * Validation rules for built-in account keys. Each value is "type|maxLength|required" and
     * dealAccount splits it on "|". For example "java.lang.String|100|1" means a String of at most
     * 100 characters that must be present. An empty middle part, as in "java.lang.Long||1", leaves
     * len blank, so no length check is made.
     */
    static Map<String,String> accountPropertiesMap = new HashMap<String,String>();
    /**
     * Same "type|maxLength|required" format for member keys. dealMember looks up every configured
     * member key here without checking, so a key absent from this map gives a null rule. The split
     * then throws, and dealMember's outer catch reports the exception and returns false.
     */
    static Map<String,String> memberPropertiesMap;
    /**
     * In dealAccount, a key that is not in accountPropertiesMap and starts with this prefix is a
     * custom account property and goes to customMap. Any other unknown key is treated as a role id
     * and goes to roleMap.
     */
    private static String customerProertyPre;
    /**
     * Upper bound for a member sort id. dealMember replaces a sort id that is null, at most 0, or
     * above this value with the current maximum plus one.
     */
    private static Long maxSortId;
    static {
    	accountPropertiesMap.put("name","java.lang.String|100|1");
    	accountPropertiesMap.put("unitId","java.lang.Long||1");
    	accountPropertiesMap.put("code","java.lang.String|20|0");
    	accountPropertiesMap.put("address","java.lang.String|70|0");
    	accountPropertiesMap.put("description","java.lang.String|500|0");
    	
    	memberPropertiesMap = new HashMap<String,String>();
    	memberPropertiesMap.put("name","java.lang.String|40|1");
    	memberPropertiesMap.put("loginName","java.lang.String|50|1");
    	memberPropertiesMap.put("departmentId","java.lang.Long||1");
    	memberPropertiesMap.put("postId","java.lang.Long||1");
    	memberPropertiesMap.put("code","java.lang.String|20|0");
    	memberPropertiesMap.put("telNumber","java.lang.String|70|0");
    	memberPropertiesMap.put("emailaddress","java.lang.String|50|0");
    	memberPropertiesMap.put("address","java.lang.String|50|0");
    	memberPropertiesMap.put("description","java.lang.String|200|0");
    	memberPropertiesMap.put("access","String||0");
    	memberPropertiesMap.put("beAccessed","String||0");
    	customerProertyPre = "EXT_ATTR_";
		maxSortId = 999999999L;
    }

	/**
	 * Setters inject the collaborators that execute and its helpers call. All of them must be set
	 * before the trigger runs, because none of the calls check for null.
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
    public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	private OrgManager orgManager;
	private JoinOrgManagerDirect joinOrgManagerDirect;
	private PrincipalManager principalManager;
	private EnumManager enumManagerNew;
	private JoinAccountCustomerFieldInfoManager joinAccountCustomerFieldInfoManager;
	private OrgManagerDirect orgManagerDirect;
	private ProcessLogManager processLogManager;

    private FormApi4Cap4 formApi4Cap4;
    private UserMessageManager userMessageManager;
    private CollaborationApi collaborationApi;
   
    
    
	/**
	 * The key of the CreateVjoin trigger type identifies this action to the trigger engine.
	 */
	public String getId() {
        return FormTriggerBean.TriggerType.CreateVjoin.getKey();
    }

    @SuppressWarnings("deprecation")
	public void execute(TriggerActionContext context) throws BusinessException {
    	// The trigger's source form is loaded as toFormBean, while context.getFormBean() is the
    	// form whose data fired the trigger. Field values are read from the context form, and both
    	// form names appear in messages and logs.
    	Long formId = context.getTriggerBean().getSourceFormId();
    	FormBean toFormBean = formApi4Cap4.getForm(formId);
    	FormBean formBean = context.getFormBean();
        FormDataMasterBean masterBean = context.getMasterBean();
    	if(null == toFormBean){//当表单等于null 时  表单可能已被删除 触发无效 
    		return;
    	}
    	// isFlow is true only for a process-type target form. sendErrorMsg uses it to pick which
    	// message template to send.
    	boolean isFlow = true;
    	
        if(toFormBean.getFormType() != Enums.FormType.processesForm.getKey()){
        	isFlow = false;
        }
        // Both new records are created in this default account. Without one, the run stops before
        // the config is even read.
        Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
        if(accountId == null){
        	sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, "");
        	return;
        }
        String configValues= context.getConfigValue();
        // The config must hold "account" and "member" entries. Each is a comma-separated list of
        // "key|fieldName" pairs, for example "name|field0001,unitId|field0002", as split by
        // dealAccount and dealMember.
        Map<String,Object> set = JSONUtils.parseJsonToMap(configValues);
        String accountSet = set.get("account").toString();
        String memberSet = set.get("member").toString();
        
        if(Strings.isBlank(accountSet) || Strings.isBlank(memberSet)){
        	sendErrorMsg("触发设置有误，请重新设置！", context, toFormBean, isFlow, "");
        	return;
        }
        
        // customMap holds custom property values keyed by column name, and propertyMap re-keys
        // them by metadata column id for saveCustomerProperties. roleMap maps a role id to
        // comma-separated member ids. accessMap maps an access type name to a "Member|id" list.
        Map<String,Object> customMap = new HashMap<String,Object>();
		Map<String,String> propertyMap = new HashMap<String,String>();
		Map<String,String> roleMap = new HashMap<String,String>();
        Map<String,String> accessMap = new HashMap<String,String>();
        
        V3xOrgDepartment dept = null;
		V3xOrgMember member = null;
        // dealAccount fills d in place. It is copied to dept only on success, so the null check
        // before saving stops the run whenever account processing failed.
        V3xOrgDepartment d = new V3xOrgDepartment();
        boolean ar = dealAccount(d,accountId,accountSet, context, toFormBean, isFlow,customMap,roleMap);
        if(ar){
        	dept = d;
			//自定义属性
			List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(accountId);
            // One entry goes in for every custom column defined for the account. A column with no
            // mapped value gets "", which saveCustomerProperties treats as not set.
            for (MetadataColumnBO metadataColumn : metadataColumnList) {
            	String columnName = metadataColumn.getColumnName();
            	Object value = customMap.get(columnName);
            	String v = null != value?value.toString():"";
                propertyMap.put(metadataColumn.getId().toString(), v);
            }
            // A non-blank result is the invalid-enum message from saveCustomerProperties. It stops
            // the run before any member data is read.
            String result = saveCustomerProperties(dept, propertyMap, false);
            if(Strings.isNotBlank(result)){
            	sendErrorMsg(result, context, toFormBean, isFlow, "");
            	return;
            }
            // 处理人员
            V3xOrgMember m = new V3xOrgMember();
        	// The member starts in the new department. A "departmentId" key in the member config
        	// overwrites this in saveMemberDate.
        	m.setOrgDepartmentId(dept.getId());
        	boolean mr = dealMember(m,accountId,dept.getId(), memberSet, context, toFormBean, isFlow,accessMap);
        	if(mr){
        		member = m;
        	}
        }
    	
    	// Both objects must have been built before anything is saved. If the department saves but
    	// the member then fails, the department stays saved, because this method does not remove
    	// it.
    	if(dept!=null&&member!=null){
		    // 保存单位信息
			OrganizationMessage message1 = joinOrgManagerDirect.addDepartment(dept);// 保存部门
			// The error reported is the first error code, turned into text through the
			// "MessageStatus."+code resource, or else the first info text. When both lists are
			// empty the run just returns, with no message sent.
			if(!message1.isSuccess()){
				if(Strings.isNotEmpty(message1.getErrorMsgs())){
					sendErrorMsg("外部单位," + ResourceUtil.getString("MessageStatus." + message1.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, "");
				}else if (Strings.isNotEmpty(message1.getErrorMsgInfos())) {
					sendErrorMsg("外部单位," + message1.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, "");
				}
				return;
			}
			
			// Role bindings use the department id, so they run only after addDepartment has
			// succeeded. The error string dealDeptRole returns is not checked here.
			dealDeptRole(dept, roleMap, false);
			
			// 保存人员信息
			OrganizationMessage message = joinOrgManagerDirect.addMember(member);
			if(!message.isSuccess()){
				if(Strings.isNotEmpty(message.getErrorMsgs())){
					sendErrorMsg("外部人员," + ResourceUtil.getString("MessageStatus." + message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, "");
				}else if (Strings.isNotEmpty(message.getErrorMsgInfos())) {
					sendErrorMsg("外部人员," + message.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, "");
				}
				return;
			}
			// A failure while granting access rights is only logged. The member stays created and
			// the success log below is still written.
			try{
				//处理v-join平台和内部人员的互访权限
				joinOrgManagerDirect.dealExternalAccess(member.getId(), accessMap, false);
			}
			catch(Exception e){
				LOGGER.error("处理v-join平台和内部人员的互访权限出错！");
			}
			
			// The success log names the context form. The record call below uses the same
			// "targetFormId|masterId|masterId" key that sendErrorMsg uses, so the trigger is
			// marked triggered for both outcomes.
			String msg = ResourceUtil.getString("processLog.action.47", formBean.getFormName());
			saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
			formApi4Cap4.getNewRecord(context,masterBean.getId(),toFormBean.getId() + "|" + masterBean.getId() + "|" + masterBean.getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
		}
        return;
    }
    
    /**
     * Copies the configured form fields into department and fills customMap and roleMap. It
     * returns false only after an error message has already been sent, so callers just stop.
     * Built-in keys are checked against accountPropertiesMap. Unknown keys default to an unlimited
     * String that is optional.
     */
    private boolean dealAccount(V3xOrgDepartment department, Long accountId, String accountSet, TriggerActionContext context, FormBean toFormBean, boolean isFlow, Map<String,Object> customMap, Map<String,String> roleMap) throws BusinessException{
    	try{
    		String[] accountProps = accountSet.split(",");
			// The department needs an id before it is saved, because saveCustomerProperties,
			// dealMember and dealDeptRole all use dept.getId().
			department.setIdIfNew();
		    department.setOrgAccountId(accountId);
		    department.setIsInternal(false);
		    department.setEnabled(true);
		    department.setExternalType(OrgConstants.ExternalType.Interconnect2.ordinal());
		    FormDataMasterBean masterBean = context.getMasterBean();
	        FormBean formBean = context.getFormBean();
    		for(String pro:accountProps){
    			// Each pair is "key|fieldName". A pair without a "|" makes p[1] throw, and the
    			// outer catch turns that into an error message and a false result.
    			String[] p = pro.split("\\|");
    			String key = p[0];
    			String val = p[1];
    	        FormFieldBean fb = formBean.getFieldBeanByName(val);
    	        String display = fb.getDisplay();
    			
    			List<Object> list = masterBean.getDataList(val);
    			// Only the field's first value is used. An empty list, or one whose first entry is
    			// null, becomes null so that Strings.isEmpty treats it as missing.
    			if(list.isEmpty()||(!list.isEmpty()&&list.get(0)==null)){
    				list=null;
    			}
    			// These defaults apply to custom and role keys. With a blank len and an empty
    			// isMust, such values are only checked for special characters.
    			String fieldType = "java.lang.String";
    			String len = "";
    			String isMust = "";
    			if(accountPropertiesMap.containsKey(key)){
    				String validateStr = accountPropertiesMap.get(key);
    				String[] validate = validateStr.split("\\|");
    				fieldType = validate[0];
    				len = validate[1];
    				isMust = validate[2];
    			}
    			if("1".equals(isMust)&&Strings.isEmpty(list)){
    				sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, "");
    				return false;
    			}
    			//检查字段
				if(!Strings.isEmpty(list)){
					Object o = list.get(0);
					
	    			try{
	    				// The parse calls only test the format. For example, a unitId of "abc"
	    				// makes Long.valueOf throw, which sends the format error and returns
	    				// false. A non-Date value for a Date type fails on the cast.
	    				if("java.lang.Integer".equals(fieldType))
	    					Integer.valueOf(o.toString());
	    				if("java.lang.Long".equals(fieldType))
	    					Long.valueOf(o.toString());
	    				if("java.util.Date".equals(fieldType)){
	    					Date date = (Date)o;
	    				}
	    			}catch(Exception e){
	    				sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, "");
	    				return false;
	    			}
					
					//检查字段长度
	    			if("java.lang.String".equals(fieldType)&&o instanceof String){
	    				String value = o.toString();
	    				if(Strings.isNotBlank(len) && value.length() > Integer.valueOf(len).intValue()){
	        				sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, "");
	        				return false;
	        			}
	        			// Rejects any value that contains one of ' / | > < : * ? & % $. Commas are
	        			// allowed, so comma-separated role member ids pass.
	        			String reg ="^.*['\\/|><:*?&%$].*$";
	        			if(value.matches(reg)){
	        				sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
	        				return false;
	        			}
	    			}
	    			
	    			//保存数据
					if(accountPropertiesMap.containsKey(key)){
						saveDepartmentDate(department, key, o);
					}else{
	    				if(key.indexOf(customerProertyPre) == 0){
	    					customMap.put(key, o);
	    				}else{
	    					roleMap.put(key,o == null ?"":o.toString());
	    				}
	    			}
				}
			}
			
			//验证唯一性和存在性
			if(!validateDepartment(department, context, toFormBean, isFlow, "")){
				return false;
			}
		    
		  }catch(Exception e){
 			  LOGGER.error(e);
	    	  sendErrorMsg(e, context, toFormBean, isFlow, "");
	    	  return false;
		  }
    	return true;
    }
    
    /**
     * Works like dealAccount for the member, with some differences. Every key must be in
     * memberPropertiesMap, and every value is copied by saveMemberDate. A different
     * special-character rule applies, and a sort id is assigned before validateMember runs.
     */
    private boolean dealMember(V3xOrgMember member, Long accountId, Long departmentId,String memberSet, TriggerActionContext context,FormBean toFormBean, boolean isFlow,Map<String,String> accessMap) throws BusinessException{
    	String[] memberProps = memberSet.split(",");
        // The id is set before the loop because a "loginName" key builds the principal from
        // member.getId().
        member.setId(UUIDLong.longUUID());
        
        try{
        	FormDataMasterBean masterBean = context.getMasterBean();
        	member.setOrgAccountId(accountId);
        	FormBean formBean = context.getFormBean();
        	for(String pro:memberProps){
        		String[] p = pro.split("\\|");
    			String key = p[0];
    			String val = p[1];
    			
    			FormFieldBean fb = formBean.getFieldBeanByName(val);
    	        String display = fb.getDisplay();
    			
    			List<Object> list = masterBean.getDataList(val);
    			if(list.isEmpty()||(!list.isEmpty()&&list.get(0)==null)){
    				list=null;
    			}
    			String validateStr = memberPropertiesMap.get(key);
    			String[] validate = validateStr.split("\\|");
				String fieldType = validate[0];
				String len = validate[1];
				String isMust = validate[2];
    			if("1".equals(isMust)&&Strings.isEmpty(list)){
    				sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, "");
    				return false;
    			}
    			//检查字段
				if(!Strings.isEmpty(list)){
					Object o = list.get(0);
					try{
	    				if("java.lang.Integer".equals(fieldType))
	    					Integer.valueOf(o.toString());
	    				if("java.lang.Long".equals(fieldType))
	    					Long.valueOf(o.toString());
	    				if("java.util.Date".equals(fieldType)){
	    					Date date = (Date)o;
	    				}
	    			}catch(Exception e){
	    				sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, "");
	    				return false;
	    			}
					
					//检查字段长度
	    			if("java.lang.String".equals(fieldType)&&o instanceof String){
	    				String value = o.toString();
	    				if(Strings.isNotBlank(len) && value.length() > Integer.valueOf(len).intValue()){
	        				sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, "");
	        				return false;
	        			}
	        			// Inside the brackets, the parentheses and bars are literal class members.
	        			// Any value containing ( ) / \ | ' " < or > is therefore rejected.
	        			String reg = "^.*[(/)|(\\\\)|(\\|)|(')|(\")|(<)|(>)].*$";
	        			if(value.matches(reg)){
	        				sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
	        				return false;
	        			}
	    			}
	    			
	    			//保存数据
					saveMemberDate(member, key, o, accessMap);
				}
        	}
			
			//设置人员的排序号
		    if(null==member.getSortId() || member.getSortId()>maxSortId || member.getSortId()<=0){
				try {
					member.setSortId(joinOrgManagerDirect.getMaxSortNum(V3xOrgMember.class.getSimpleName(), accountId, OrgConstants.ExternalType.Interconnect1.ordinal()).intValue() + 1L);
				} catch (BusinessException e) {
				}
			}
		    if(!validateMember(member, context, toFormBean, isFlow, "")){
		    	return false;
		    }
		  }catch(Exception e){
 			  LOGGER.error(e);
	    	  sendErrorMsg(e, context, toFormBean, isFlow, "");
	    	  return false;
		  }
    	return true;
    }
    
    
    //验证单位属性
	private boolean validateDepartment(V3xOrgDepartment dept, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName){
    	try{
    		if (Strings.isNotBlank(dept.getCode())) {
			    boolean isDuplicated = joinOrgManagerDirect.isPropertyDuplicated(V3xOrgDepartment.class.getSimpleName(), "code", dept.getCode(), dept.getOrgAccountId());
			    if (isDuplicated) {
			    	sendErrorMsg("外部单位," + ResourceUtil.getString("Vjoin.DEPARTMENT_REPEAT_CODE"), context, toFormBean, isFlow, templateName);
			        return false;
			    }
			}
    		// The siblings come from the superior set through the "unitId" key. The department
    		// itself is passed along with them to the repeat check.
    		List<V3xOrgDepartment> brother = joinOrgManagerDirect.getChildUnits(dept.getSuperior(),true);
    		boolean isduplicated = joinOrgManagerDirect.isExistRepeatProperty(brother, "name", dept.getName(), dept);
    		if(isduplicated){
    			sendErrorMsg("外部单位," + ResourceUtil.getString("Vjoin.ACCOUNT_REPEAT_NAME", dept.getName()), context, toFormBean, isFlow, templateName);
    			return false;
    		}
    		return true;
    	}catch(Exception e){
 		    return true;
 	    }
    }
    
    //验证人员属性
    private boolean validateMember(V3xOrgMember member, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName){
    	boolean result = true;
    	try{
    		if (principalManager.isExist(member.getV3xOrgPrincipal().getLoginName())) {
    			sendErrorMsg("登录名重复！", context, toFormBean, isFlow, templateName);
                return false;
            }
    		
    		Long accountId = member.getOrgAccountId();
    		V3xOrgPost post = orgManager.getPostById(member.getOrgPostId());
    		if(null==post || !post.getEnabled()){
    			sendErrorMsg("外部人员岗位信息不存在或者不是有效的岗位！", context, toFormBean, isFlow, templateName);
    			return false;
    		}
			// The post must belong to the account set in dealMember, which is the default account
			// chosen in execute.
			if (!accountId.equals(post.getOrgAccountId())) {
				sendErrorMsg("外部人员岗位不在准出单位下！", context, toFormBean, isFlow, templateName);
				return false;
			}
    		String telNum = member.getTelNumber();
    		if(Strings.isNotBlank(telNum)){
    			// Eleven digits starting with 1. For example "13800000000" passes, while
    			// "+8613800000000" and "1380000000" fail.
    			String reg = "^1\\d{10}$";
    			if(!telNum.matches(reg)){
    				sendErrorMsg("手机号码不是合法数字", context, toFormBean, isFlow, templateName);
    				return false;
    			}
    		}
    		if(Strings.isNotBlank(member.getEmailAddress())){
    			String reg = "^[a-zA-Z0-9.!#$%&'*+\\/=?^_`{|}~-]+@[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,61}[a-zA-Z0-9])?)*$";
    			if(!member.getEmailAddress().matches(reg)){
    				sendErrorMsg("电子邮件格式错误!", context, toFormBean, isFlow, templateName);
    				return false;
    			}
    		}
    	}catch(Exception e){
    		try{
    			sendErrorMsg(e, context, toFormBean, isFlow, templateName);
    		}catch(BusinessException be){
    			LOGGER.error(be);
    		}
    		return false;
 	    }
    	return result;
    }
    
  //保存准出单位属性
  	private void saveDepartmentDate(V3xOrgDepartment department, String key, Object o) throws BusinessException{
  		String value = o.toString();
  		if("name".equals(key)){
  			department.setName(value);
  		}
  		if("unitId".equals(key)){
  			department.setSuperior(Long.valueOf(value));
  		}
  		if("code".equals(key)){
  			department.setCode(value);
  		}
  		if("address".equals(key)){
  			department.setProperty("address", value);
 		}
  		if("description".equals(key)){
 			department.setDescription(value);
 		}
  	}
  	
  	/**
  	 * Copies one mapped member value onto member. telNumber is stored under the property name
  	 * "telnumber". access and beAccessed become entries in accessMap rather than fields on the
  	 * member.
  	 */
  	private void saveMemberDate(V3xOrgMember member, String key, Object o,Map<String,String> accessMap) throws BusinessException{
  		String value = o.toString();
  		if("name".equals(key)){
  			member.setName(value);
  		}
  		if("loginName".equals(key)){
  			// The principal uses the member id set at the start of dealMember and the password
  			// from orgManager.getInitPWD().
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
  		// Keeps only ids of valid, internal members of the allowed account and joins them as
  		// "Member|id". For example, "11,22" where only 22 qualifies gives "Member|22". A bad id is
  		// logged and skipped. If no id qualifies, no Access entry is added.
  		if("access".equals(key)){
  			if(Strings.isNotBlank(value)){
  				Long allowAccountId = OrgHelper.getVJoinAllowAccount();
  				String access = "";
	  			String[] ids = value.split(",");
	  			for(String id:ids){
	  				try{
	  					V3xOrgMember accessMember = orgManager.getMemberById(Long.valueOf(id));
	  					
	  					if(accessMember!=null&&accessMember.isValid()&&accessMember.getIsInternal()&&accessMember.getOrgAccountId().equals(allowAccountId)){
		  					if(Strings.isBlank(access)){
		  						access = "Member|" + id;
		  					}
		  					else{
		  						access += "," + "Member|" + id;
		  					}
	  					}
	  				}
	  				catch(Exception e){
	  					LOGGER.error("获取可见内部联系人出错！");
	  				}
	  			}
	  			if(Strings.isNotBlank(access)){
	  				accessMap.put(OrgConstants.ExternalAccessType.Access.name(), access);
	  			}
  			}
 		}
  		// Same filtering and joining as for access, but the result is stored under the BeAccessed
  		// type.
  		if("beAccessed".equals(key)){
  			if(Strings.isNotBlank(value)){
  				Long allowAccountId = OrgHelper.getVJoinAllowAccount();
  				String beAccessed = "";
	  			String[] ids = value.split(",");
	  			for(String id:ids){
	  				try{
	  					V3xOrgMember beAccessedMember = orgManager.getMemberById(Long.valueOf(id));
	  					
	  					if(beAccessedMember!=null&&beAccessedMember.isValid()&&beAccessedMember.getIsInternal()&&beAccessedMember.getOrgAccountId().equals(allowAccountId)){
		  					if(Strings.isBlank(beAccessed)){
		  						beAccessed = "Member|" + id;
		  					}
		  					else{
		  						beAccessed += "," + "Member|" + id;
		  					}
	  					}
	  				}
	  				catch(Exception e){
	  					LOGGER.error("获取可见内部联系人出错！");
	  				}
	  			}
	  			if(Strings.isNotBlank(beAccessed)){
	  				accessMap.put(OrgConstants.ExternalAccessType.BeAccessed.name(), beAccessed);
	  			}
  			}
 		}
	  	
	}
  	
  	/**
  	 * Builds the department's custom property list in metadata column order, so each position
  	 * matches its column. A supplied value must be an enum item id whose enum matches the column
  	 * rule's codeId. A mismatch returns a message and leaves the department unchanged. null means
  	 * every column was accepted.
  	 */
  	private String saveCustomerProperties(V3xOrgDepartment departMent,
			Map<String, String> customerProperties, boolean isImport)
			throws BusinessException {
		List<String> customerPropertiesList = new ArrayList<String>();

		List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect
				.getCustomerAccountProperties(departMent.getOrgAccountId());
		for (MetadataColumnBO metadataColumn : metadataColumnList) {
			// A missing value and "" are both treated as not supplied.
			if (customerProperties
					.get(metadataColumn.getId().toString()) != null
					&& !"".equals(String.valueOf(customerProperties
							.get(metadataColumn.getId().toString())))) {
				String value = String
						.valueOf(customerProperties.get(metadataColumn.getId().toString()));
				//获取自定义属性的枚举值
				try{
					@SuppressWarnings("unchecked")
					Map<String,String> metaDataRule = (Map<String, String>) JSONUtil.parseJSONString(metadataColumn.getRule().toString(), Map.class);
		            String enumId = metaDataRule.get("codeId");
		            CtpEnumItem ctpEnumItem = enumManagerNew.getEnumItem(Long.valueOf(value));
		            if(ctpEnumItem != null && ctpEnumItem.getRefEnumid().equals(Long.valueOf(enumId))){
		            	customerPropertiesList.add(value);
		            }
		            else{
		            	return "单位属性" + metadataColumn.getLabel() + "下设置的枚举值无效！";
		            }
				}
				catch(Exception e){
					customerPropertiesList.add("");
					LOGGER.error("获取自定义属性下的枚举值失败！");
				}
			} else {
				// With no supplied value, the column's getter is called reflectively on the
				// JoinAccount stored for this department id. Any failure adds "".
				Method method = joinAccountCustomerFieldInfoManager
						.getGetMethod(metadataColumn.getColumnName());
				try {
					JoinAccount joinAccount = joinAccountCustomerFieldInfoManager
							.getByDepartmentId(departMent.getId());
					Object value = method.invoke(joinAccount);
					customerPropertiesList.add(value == null ? ""
							: value.toString());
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
	 * roleMembers maps a role id to comma-separated member ids. Only valid members of the allowed
	 * account or the vjoin unit are bound. Disabled roles are skipped. A role whose requested
	 * members match its current members is left as it is.
	 */
	private String dealDeptRole(V3xOrgDepartment departMent, Map<String,String> roleMembers ,boolean isImport) throws BusinessException {
		List<String> errorlist = new UniqueList();  
		Long vjonAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
		//单位属性中可以设置的单位
		Set<Long> canSelectAccountIds =  new HashSet<Long>();
		// Role members may come only from these two accounts: the allowed account and the default
		// account.
		canSelectAccountIds.add(OrgHelper.getVJoinAllowAccount());
		canSelectAccountIds.add(vjonAccountId);
		
		Long allowAccountId = OrgHelper.getVJoinAllowAccount();
		for(String key : roleMembers.keySet()){
			 Long roleId = Long.valueOf(key);
			 V3xOrgRole role = orgManager.getRoleById(roleId);
			 if(role == null || !role.getEnabled()){
				 continue; 
			 }
			
			 List<V3xOrgMember> members = new UniqueList();
		     String membersstr = roleMembers.get(key) == null ?"" : roleMembers.get(key).toString();
		     
		     if(Strings.isNotBlank(membersstr)){
		     	String[] ids = membersstr.split(",");
			    for(String id:ids){
			    	// A non-numeric id makes Long.valueOf throw out of this method. An unknown,
			    	// invalid or out-of-account member is skipped without notice.
			    	V3xOrgMember member = orgManager.getMemberById(Long.valueOf(id));
			    	if(member!=null&&member.isValid()&&canSelectAccountIds.contains(member.getOrgAccountId())){
			    		members.add(member);
			    	}
			    }
		     }
		    
		    List<V3xOrgMember> membersByRole = orgManager.getMembersByRole(departMent.getId(),roleId);
		    
		    // The comparison depends on order. The lists match only if they have the same size and
		    // the same id at each index, so [A,B] against [B,A] counts as a change and is
		    // rewritten.
		    if(!Strings.isEmpty(members)&&!Strings.isEmpty(membersByRole)){
		    	boolean isEquals = false;
		    	if(members.size()==membersByRole.size()){
		    		for(int j=0;j<members.size();j++){
		                if(!members.get(j).getId().equals(membersByRole.get(j).getId())){
		                    break;
		                }
		                if((j+1) == members.size()){
		                    isEquals = true;
		                }
		            }
		    	}
		    	if(isEquals){
		    		continue;
		    	}
		    } else if (Strings.isEmpty(members)&&Strings.isEmpty(membersByRole)) {
		        continue;
		    }

			// Existing bindings are deleted before the filtered members are added, both scoped to
			// this department. The new bindings are added in the default account.
			orgManagerDirect.deleteRole2Entity(roleId, departMent.getId(), members);
			
			if(membersstr!=null){
		    	List<V3xOrgEntity> entities = new ArrayList<V3xOrgEntity>();
			    for(V3xOrgEntity v3xOrgEntity : members) {
			    	entities.add(v3xOrgEntity);
			    }
			    orgManagerDirect.addRole2Entities(roleId, vjonAccountId, entities, departMent.getId());
		    }
		}
		
	    // Collected messages are joined with no separator. The result is "" when there are none.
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
			
	/**
	 * Logs the full stack trace, then sends the exception text with a fixed prefix as the reason.
	 */
	private void sendErrorMsg(Exception e, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException {
        LOGGER.error(e.getMessage(), e);
        sendErrorMsg("发生异常__" + e.getMessage(), context, toFormBean, isFlow, templateName);
    }
    
    @SuppressWarnings("deprecation")
	private void sendErrorMsg(String reason, TriggerActionContext context, FormBean toFormBean, boolean isFlow, String templateName) throws BusinessException {
        FormBean formBean = context.getFormBean();
        Set<Long> errorReceivers = context.getErrorReceivers();
        
        String msg = reason;
        if(isFlow){
        	userMessageManager.sendSystemMessage(
                    MessageContent.get( ResourceUtil.getString("form.trigger.triggerSet.actions.error.createvjoin.rule", formBean.getFormName()) + msg),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(Long.valueOf(-1L), errorReceivers));
        }else{
            userMessageManager.sendSystemMessage(
                    MessageContent.get( ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception",formBean.getFormName(),toFormBean.getFormName(),msg)),
                    ApplicationCategoryEnum.form, 2L, MessageReceiver.get(Long.valueOf(-1L), errorReceivers));
        }
        // A logging failure is only logged, so the trigger record below is still written.
        try{
        	saveFlowLog(false, templateName, msg, context, isFlow, toFormBean);
        }
        catch(Exception e){
        	LOGGER.error("添加日志异常", e);
        }
        formApi4Cap4.getNewRecord(context,context.getMasterBean().getId(),toFormBean.getId() + "|" + context.getMasterBean().getId() + "|" + context.getMasterBean().getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
    }

    /**
     * 保存触发创建外部单位和人员的流程日志
     */
    private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context, boolean isFlow, FormBean toFormBean) throws BusinessException {
        // The content is cached in the thread context per module id and loaded through
        // MainbodyService on first use, so repeated logs in one thread reuse it.
        CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId());
        if (contentAll == null) {
            contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
            AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_" + context.getModuleId(), contentAll);
        }
        // 处理日志数据
        FormBean formBean = context.getFormBean();
        String msg = reason;
        if (Strings.isBlank(templateName)) {
        	templateName = toFormBean.getFormName();
        }
        if (formBean.getFormType() == Enums.FormType.processesForm.getKey()) {
        	ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
        	processLogManager.insertLog(
                    AppContext.getCurrentUser(),
                    Long.parseLong(summary.getProcessId()),
                    1L, isSuccess ? ProcessLogAction.createVjoinSuccess : ProcessLogAction.createVjoinFail, 
                    templateName, msg);
        }
    }
}
