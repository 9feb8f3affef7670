/*
 * Updates an existing department, fetched by the id held in a chosen form field, from the
 * triggering form's master data. execute reads the trigger's comma-separated config: the last
 * entry names that field, and each earlier "key|field" entry is checked against
 * accountPropertiesMap. Each value then goes to a department property through saveDate, to a
 * custom property when the key starts with EXT_ATTR_, or otherwise to a role id whose value lists
 * member ids. The department is saved through joinOrgManagerDirect, roles are synced by
 * dealDeptRole, and a process log and trigger record are written. Each failure goes through
 * sendErrorMsg instead.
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
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumBean;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.processlog.ProcessLogAction;
import com.rentedex.ctp.common.processlog.manager.ProcessLogManager;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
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

public class FormTriggerUpdateVjoinAccount4CAP4Action extends FormTriggerAbstractBaseAction{

	private static final Log LOGGER = LogFactory.getLog(FormTriggerUpdateVjoinAccount4CAP4Action.class);

	//数据库字段最大长度和校验规则，account中属性值；
	static Map<String,String> accountPropertiesMap=new HashMap<String,String>();
	static{
		// Each value reads "type|maxLength|required", where an empty length skips the length check
		// and "1" makes the field required; for example "name" is a String of at most 100
		// characters that must not be empty.
		accountPropertiesMap.put("name", "java.lang.String|100|1");
		accountPropertiesMap.put("unitId", "java.lang.Long||1");
		accountPropertiesMap.put("code", "java.lang.String|20|0");
		accountPropertiesMap.put("address", "java.lang.String|70|0");
		accountPropertiesMap.put("description", "java.lang.String|500|0");
		accountPropertiesMap.put("enable", "java.lang.String||0");
	}
	/**
	 * Config keys beginning with this prefix are collected as custom properties and must equal a
	 * metadata column name, such as "EXT_ATTR_1", to be matched later.
	 */
	private static String customerProertyPre="EXT_ATTR_";

	/**
	 * Compared with the enum referenced by the item chosen for "enable"; an item from any other
	 * enum is rejected.
	 */
	private static Long ENUM_ENABLE_ID=-1576207752635659485L;
	private OrgManager orgManager;
	private OrgManagerDirect orgManagerDirect;
	private JoinOrgManagerDirect joinOrgManagerDirect;
	private EnumManager enumManagerNew;
	private JoinAccountCustomerFieldInfoManager joinAccountCustomerFieldInfoManager;
	private ProcessLogManager processLogManager;
	private FormApi4Cap4 formApi4Cap4;
	private UserMessageManager userMessageManager;
	private CollaborationApi collaborationApi;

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
	public void setProcessLogManager(ProcessLogManager processLogManager) {
		this.processLogManager = processLogManager;
	}

	@Override
	public String getId() {
		// Identifier under which this action is registered with the trigger engine.
		return "updateVjoinAccount";
	}

	@Override
	public void execute(TriggerActionContext context) throws BusinessException {
		// The trigger's source form decides isFlow, which only selects the error message wording
		// and whether sendErrorMsg's log is tagged as a flow.
		Long formId = context.getTriggerBean().getSourceFormId();
		FormBean toFormBean = formApi4Cap4.getForm(formId);
		FormBean formBean = context.getFormBean();

		if(null==toFormBean)return;
		boolean isFlow = true;
		if(toFormBean.getFormType()!=Enums.FormType.processesForm.getKey()){
			isFlow = false;
		}

		// The same default account id is used below to list the custom account properties that are
		// copied into propertyMap.
		Long accountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
		if(accountId == null){
			sendErrorMsg("vjoin单位不存在！", context, toFormBean, isFlow, "");
			return ;
		}
		String templateName="";
		String configValue = context.getConfigValue();

		// Expected shape is e.g.
		// "name|field1,unitId|field2,EXT_ATTR_1|field3,123|field4,updateAccount|field5", where the
		// last entry must carry the target department field.
		String[] props = configValue.split(",");
		try {
			Map<String,Object> customMap=new HashMap<String,Object>();
			Map<String,String> roleMap = new HashMap<String,String>();
			FormDataMasterBean masterBean = context.getMasterBean();

			String updateMemberField = "";

			// 取出选择的被更新的 部门；
			int length = props.length;
			// Any last entry not starting with "updateAccount" leaves updateMemberField blank,
			// which is reported as a configuration error.
			String updateMemberFieldStr = props[length-1];
			if(updateMemberFieldStr.startsWith("updateAccount")){
				String[] p = updateMemberFieldStr.split("\\|");
				String val = p[1];
				updateMemberField = val;
			}
			if(Strings.isBlank(updateMemberField)){
				LOGGER.info("没有选择指定要更新的表单字段作为更新的单位，请检查触发设置！");
				sendErrorMsg(" 没有选择指定要更新的表单字段作为更新的单位，请检查触发设置！！", context, toFormBean, isFlow, templateName);
				return;
			}
			List<Object> l = masterBean.getDataList(updateMemberField);
			if (!l.isEmpty() && (l.isEmpty() || l.get(0) != null)) {
				// The first value of the chosen field is taken as the department id, despite the
				// variable name.
				Long memberId = Long.valueOf(l.get(0).toString());
				V3xOrgDepartment oldDepartment = orgManager.getDepartmentById(memberId);
				// The setters below act on this instance built by the copy constructor, not on the
				// one orgManager returned.
				V3xOrgDepartment department = oldDepartment == null ? null : new V3xOrgDepartment(oldDepartment);
				if(department == null || department.getIsDeleted()){
					LOGGER.info("更新单位不存在或无效！");
					sendErrorMsg("更新单位不存在或无效！", context, toFormBean, isFlow, templateName);
					return;
				}

				// Every entry except the last, which was consumed above as the target field.
				for (int i = 0; i < props.length - 1; i++) {
					String pro = props[i];
					String[] p = pro.split("\\|");
					String key = p[0];
					String val = p[1];
					FormFieldBean fb = formBean.getFieldBeanByName(val);

					String display = fb.getDisplay();
					List<Object> list = masterBean.getDataList(val);
					// An empty list and a null first value are both turned into null, so the
					// required check and the "" default treat them the same.
					if (list.isEmpty() || !list.isEmpty() && list.get(0) == null) {
						list = null;
					}

					// Keys absent from accountPropertiesMap, such as custom properties and role
					// ids, keep String type with no length limit and no required rule, so they
					// still get the special-character check.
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

					//必填字段空校验
					if ("1".equals(isMust) && Strings.isEmpty(list)) {
						LOGGER.info(display + " 数据不能为空！");
						sendErrorMsg(display + " 数据不能为空！", context, toFormBean, isFlow, templateName);
						return;
					}
					// A missing optional value becomes "", which saveDate then writes as an empty
					// string.
					Object o = null;
					if (Strings.isEmpty(list)) {
						o = "";
					} else {
						o = list.get(0);//因为加了非空的校验；应该不会出现空的情况。
					}

					//数据格式校验
					try {
						// With the current map only unitId carries a checked type; a value like
						// "abc" makes Long.valueOf throw and is reported as a bad format.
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
						LOGGER.info(display + " 数据格式不正确！");
						sendErrorMsg(display + " 数据格式不正确！", context, toFormBean, isFlow, templateName);
						return;
					}
					//特殊字符、长度校验
					if ("java.lang.String".equals(fieldType) && o instanceof String) {
						// Only values that are actually Strings are checked; for example a
						// 21-character code fails the limit of 20 from accountPropertiesMap.
						String value = o.toString();
						if (Strings.isNotBlank(len)) {
							if (value.length() > Integer.valueOf(len)) {
								sendErrorMsg(display + " 数据长度不能大于" + len, context, toFormBean, isFlow, "");
								return;
							}
						}
						// Rejects any single-line value containing one of ' / | > < : * ? & % $.
						String reg = "^.*['\\/|><:*?&%$].*$";
						if (value.matches(reg)) {
							sendErrorMsg(display + " 数据包含特殊字符！", context, toFormBean, isFlow, "");
							return;
						}
					}

					//保存数据
					if (accountPropertiesMap.containsKey(key)) {
						// The department is changed before the enum check, but a failed check
						// returns before updateDepartment, so the change is never saved.
						saveDate(department, key, o);
						//检查枚举是否正确 ，是不是单位状态
						if("enable".equals(key) && Strings.isNotBlank(o.toString())){
							// The value is an enum item id; its referenced enum must equal
							// ENUM_ENABLE_ID.
							CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(o.toString()));
							CtpEnumBean e = enumManagerNew.getEnum(item.getRefEnumid());
							if(!e.getId().equals(ENUM_ENABLE_ID)){
								LOGGER.info("账户状态枚举引用错误，请检查触发设置！");
								sendErrorMsg("账户状态枚举引用错误，请检查触发设置！", context, toFormBean, isFlow, templateName);
								return;
							}
						}
					} else if (key.indexOf(customerProertyPre) == 0) {
						// Stored under the full key, which the metadata loop below looks up by
						// column name.
						customMap.put(key, o);
					}else{
						// Any other key is treated as a role id whose value is a comma-separated
						// list of member ids, handled by dealDeptRole after the update succeeds.
						roleMap.put(key,o==null?"":o.toString());
					}

				}

				//关联表单另外的逻辑校验
				if(!validate(department, context, toFormBean, isFlow, templateName)){
					return;
				}

				Map<String,String> propertyMap = new HashMap<String,String>();
				// propertyMap is keyed by column id as a string, with "" for columns the form did
				// not supply, which saveCustomerProperties treats as keep the stored value.
				List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(accountId);
				for(MetadataColumnBO metadataColumn:metadataColumnList){
					String columnName = metadataColumn.getColumnName();
					Object value = customMap.get(columnName);
					String v=null!=value?value.toString():"";
					propertyMap.put(metadataColumn.getId().toString(),v);
				}

				// A non-blank result is only returned when a supplied enum value belongs to the
				// wrong enum.
				String result = saveCustomerProperties(department, propertyMap,false);
				if(Strings.isNotBlank(result)){
					sendErrorMsg(result, context, toFormBean, isFlow, "");
					return;
				}

				// updateDepartment reports failure through the message object; the first error
				// code is turned into text via the "MessageStatus." resource key.
				OrganizationMessage message = joinOrgManagerDirect.updateDepartment(department);
				if(!message.isSuccess()){
					if(Strings.isNotEmpty(message.getErrorMsgs())){
						sendErrorMsg(ResourceUtil.getString("MessageStatus."+message.getErrorMsgs().get(0).getCode()), context, toFormBean, isFlow, "");
						return;
					}else if(Strings.isNotEmpty(message.getErrorMsgInfos())){
						sendErrorMsg(message.getErrorMsgInfos().get(0).getMsgInfo(), context, toFormBean, isFlow, "");
					}
					// Also reached when neither error list has entries, in which case no error
					// message is sent.
					return;
				}else{
					//更新成功处理角色；
					dealDeptRole(department, roleMap, false);

					// Success path only: a process log entry is written, then the trigger record
					// is stored with the key "sourceFormId|masterId|masterId".
					String msg=ResourceUtil.getString("processLog.action.47", formBean.getFormName());
					saveFlowLog(true, formBean.getFormName(), msg, context, true, toFormBean);
					//数据存储
					formApi4Cap4.getNewRecord(context, masterBean.getId(), toFormBean.getId()+"|"+masterBean.getId()+"|"+masterBean.getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());
				}
			}else{
				LOGGER.info("没有选择更新单位！");
				sendErrorMsg("没有选择更新单位！", context, toFormBean, isFlow, templateName);
				return;
			}
		} catch (Exception e) {
			// Any runtime failure in the steps above, including bad role ids parsed in
			// dealDeptRole, ends here and is reported to the error receivers.
			LOGGER.error(e);
			sendErrorMsg(e, context, toFormBean, isFlow, templateName);
		}
	}


	// 关联的校验，目前没有；
	private boolean validate(V3xOrgDepartment dept, TriggerActionContext context,
			FormBean toFormBean,boolean isFlow,String templateName) {
		// Hook for extra checks before saving; it currently accepts every department.
		return true;
	}



	/**
	 *
	 * @param department v-join 单位；
	 * @param key
	 * @param o
	 * @throws BusinessException
	 */
	private  void saveDate(V3xOrgDepartment department, String key,Object o) throws BusinessException{

		// o is "" for missing optional fields, so unitId would fail Long.valueOf only if empty,
		// which the required rule prevents.
		String value =o.toString();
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
        // Enum item value "0" disables and "1" enables the department; any other value leaves the
        // enabled flag as it was, and a blank value is skipped.
        if("enable".equals(key) && Strings.isNotBlank(value)){
        	CtpEnumItem item = enumManagerNew.getCtpEnumItem(Long.valueOf(value.toString()));
        	if("0".equals(item.getEnumvalue())){
        		department.setEnabled(false);
        	}else if("1".equals(item.getEnumvalue())){
        		department.setEnabled(true);
        	}
        }

	}




	/**
	 * Builds the department's custom property list in metadata column order; a non-empty supplied
	 * value must be an enum item id from the enum named by the column rule's "codeId", otherwise
	 * an error text is returned before anything is set. Columns with no supplied value keep their
	 * stored value, read through a getter from the department's JoinAccount.
	 */
	private String saveCustomerProperties(V3xOrgDepartment departMent, Map<String,String> customerProperties,boolean isImport) throws BusinessException{

		List<String> customerPropertiesList = new ArrayList<String>();
		List<MetadataColumnBO> metadataColumnList = joinOrgManagerDirect.getCustomerAccountProperties(departMent.getOrgAccountId());
		for(MetadataColumnBO metadataColumn:metadataColumnList){
			Method method;
			//所有的基地元数据属性值都是存在
			if(customerProperties.get(metadataColumn.getId().toString())!=null && !"".equals(String.valueOf(customerProperties.get(metadataColumn.getId().toString())))){
				String value = String.valueOf(customerProperties.get(metadataColumn.getId().toString()));
				try{
					// The column rule is JSON; its "codeId" entry is the id of the enum the chosen
					// item must reference.
					Map<String,String> metaDataRule = JSONUtil.parseJSONString(metadataColumn.getRule().toString(),Map.class);
					String enumId = metaDataRule.get("codeId");
					CtpEnumItem ctpEnumItem = enumManagerNew.getEnumItem(Long.valueOf(value));
					if(ctpEnumItem != null && ctpEnumItem.getRefEnumid().equals(Long.valueOf(enumId))){
						customerPropertiesList.add(value);
					}else{
						//这个枚举显示值名称
						return "单位属性"+metadataColumn.getLabel()+"下设置的枚举值无效！";
					}
				}catch(Exception e){
					// A value whose rule or item cannot be read becomes "" so the list keeps one
					// entry per column.
					customerPropertiesList.add("");
					LOGGER.error("获取自定义属性下的枚举值失败！");
					continue;
				}

			}else{
				// The getter is looked up by column name and invoked reflectively on the stored
				// JoinAccount to keep the current value.
				method=joinAccountCustomerFieldInfoManager.getGetMethod(metadataColumn.getColumnName());
				try {
					JoinAccount joinAccount = joinAccountCustomerFieldInfoManager.getByDepartmentId(departMent.getId());
					Object value = method.invoke(joinAccount);
					customerPropertiesList.add(value == null ? "" : value.toString());
				} catch (Exception e) {
					customerPropertiesList.add("");
					LOGGER.error("获取自定义属性下的枚举值失败！");
				}
			}
		}
		// Positions in this list match the order of metadataColumnList, so each entry lines up
		// with its column.
		departMent.setCustomerProperties(customerPropertiesList);
		return null;
	}

	/**
	 * For each role id in roleMembers, resolves the listed ids to valid members whose account is
	 * the vjoin account or the allowed account, and rewrites the role on the department only when
	 * that list differs from the current one. Disabled or missing roles are skipped, and the
	 * returned text is built from errorlist.
	 */
	private String dealDeptRole(V3xOrgDepartment departMent,Map<String,String> roleMembers,boolean isImport) throws BusinessException{
		List<String> errorlist = new UniqueList();
		Long vjonAccountId = joinOrgManagerDirect.getDefaultVjoinAccount(null);
		Set<Long> canSelectAccountIds = new HashSet<Long>();
		// Members belonging to any other account are dropped silently.
		canSelectAccountIds.add(OrgHelper.getVJoinAllowAccount());
		canSelectAccountIds.add(vjonAccountId);
		Long allowAccountId = OrgHelper.getVJoinAllowAccount();

		for(String key:roleMembers.keySet()){
			Long roleId = Long.valueOf(key);
			V3xOrgRole role = orgManager.getRoleById(roleId);
			if(role == null || !role.getEnabled()){
				continue;
			}
			List<V3xOrgMember> members = new UniqueList();
			String membersstr=roleMembers.get(key)==null?"":roleMembers.get(key).toString();
			if(Strings.isNotBlank(membersstr)){
				String[] ids = membersstr.split(",");
				for(String id:ids){

					// Each id must parse as a Long; for example "12, 34" with a space throws and
					// is caught in execute.
					V3xOrgMember member = orgManager.getMemberById(Long.valueOf(id));
					//人员有效才加入
					if(member!=null && member.isValid()){
						//判断人员的是否在有效集团和单位下
						if(canSelectAccountIds.contains(member.getOrgAccountId())){
							members.add(member);
						}
					}
				}
			}
			//判断角色下的人员是不是一样；一样就不更改；
			List<V3xOrgMember> membersByRole = orgManager.getMembersByRole(departMent.getId(), roleId);
			// Lists count as equal only with the same size and the same id at each position, so
			// [A,B] against [B,A] is rewritten.
			if(Strings.isNotEmpty(members) && Strings.isNotEmpty(membersByRole)){
				boolean isEquals = false;
				if(members.size() == membersByRole.size()){
					int j = 0;
					for(;j<members.size();j++){
						if(!members.get(j).getId().equals(membersByRole.get(j).getId()))
							break;
						if(j+1 == members.size())
							isEquals = true;
					}
				}
				if(isEquals){
					continue;
				}
			}else if(Strings.isEmpty(members) && Strings.isEmpty(membersByRole)){
				// Nothing to change when both lists are empty; if only one is empty the role is
				// rewritten, so an empty form value clears the role.
				continue;
			}
			//角色和外部角色对应；
			orgManagerDirect.deleteRole2Entity(roleId, departMent.getId(), members);
			if(membersstr!=null){
				List<V3xOrgEntity> entities = new ArrayList<V3xOrgEntity>();
				for(V3xOrgEntity v3xOrgEntity : members){
					entities.add(v3xOrgEntity);
				}
				orgManagerDirect.addRole2Entities(roleId, vjonAccountId, entities, departMent.getId());
			}
		}
		String errorMsg="";
		if(!errorlist.isEmpty()){
			StringBuilder sb = new StringBuilder();
			for(String s:errorlist){
				sb.append(s);
			}
			errorMsg=sb.toString();
		}
		return errorMsg;
	}

	//-----基础错误消息

	private void sendErrorMsg(Exception e,TriggerActionContext context,FormBean toFormBean,boolean isFlow,String templateName) throws BusinessException{
		// Prefixes the exception message so receivers can tell it from a validation error.
		LOGGER.error(e.getMessage(), e);
		sendErrorMsg("发生异常__"+e.getMessage(), context, toFormBean,isFlow,templateName);
	}
	/**
	 * Sends a system message with sender id -1 to the context's error receivers, using the flow or
	 * archive wording chosen by isFlow, then logs the failure and stores the trigger record.
	 */
	private void sendErrorMsg(String reason,TriggerActionContext context,FormBean toFormBean,boolean isFlow,String templateName) throws BusinessException{
		FormBean formBean = context.getFormBean();
		Set<Long> errorReceivers = context.getErrorReceivers();

		String msg=reason;


		if(isFlow){
			LOGGER.info("触发流程失败，原因："+msg);
			userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.updatevjonnaccount.rule", formBean.getFormName())+msg), ApplicationCategoryEnum.form,2L, MessageReceiver.get(Long.valueOf(-1), errorReceivers), new Object[0]);
		}else{
			LOGGER.info("触发数据存档失败，原因："+msg);
			userMessageManager.sendSystemMessage(MessageContent.get(ResourceUtil.getString("form.trigger.triggerSet.actions.error.unflow.exception", formBean.getFormName(),toFormBean.getFormName(),msg)), ApplicationCategoryEnum.form,2L, MessageReceiver.get(Long.valueOf(-1), errorReceivers), new Object[0]);
		}


		// Log failures are swallowed so the trigger record below is still written.
		try {
			saveFlowLog(false, templateName, msg, context,isFlow,toFormBean);
		} catch (Exception e) {
			LOGGER.error("添加日志异常", e);
		}

		//数据存储
		formApi4Cap4.getNewRecord(context, context.getMasterBean().getId(), toFormBean.getId()+"|"+context.getMasterBean().getId()+"|"+context.getMasterBean().getId(), FormTriggerBean.TriggerState.TRIGGERED, context.getDateSubIds());

	}

	/**
	 * Looks up the content once per thread, caching it under the module id, and writes a process
	 * log entry only when the triggering form is a process form, using its summary's process id.
	 */
	private void saveFlowLog(boolean isSuccess, String templateName, String reason, TriggerActionContext context,boolean isFlow,FormBean toFormBean) throws BusinessException{

		CtpContentAll contentAll = (CtpContentAll) AppContext.getThreadContext("TRIGGER_PARAM_CONTENT_"+context.getModuleId());
		if(contentAll==null){
			contentAll = MainbodyService.getInstance().getContent(context.getModuleType(), context.getModuleId());
			AppContext.putThreadContext("TRIGGER_PARAM_CONTENT_"+context.getModuleId(), contentAll);
		}

		FormBean formBean = context.getFormBean();
		String msg = reason;
		if (Strings.isBlank(templateName)) {
			// An empty template name falls back to the source form's name.
			templateName = toFormBean.getFormName();
		}
		// Tests the triggering form from the context, not toFormBean, so isFlow does not control
		// whether a log is written.
		if(formBean.getFormType()==Enums.FormType.processesForm.getKey()){
			ColSummary summary = collaborationApi.getColSummary(context.getModuleId());
			processLogManager.insertLog(AppContext.getCurrentUser(), Long.parseLong(summary.getProcessId()), 1l, isSuccess?ProcessLogAction.updateVjoinAccountSuccess:ProcessLogAction.updateVjoinAccountFail, templateName,msg);
		}
	}


}
