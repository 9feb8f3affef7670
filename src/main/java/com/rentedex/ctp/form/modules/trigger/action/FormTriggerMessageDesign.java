/*
 * Designs the "message" trigger action, which sends a message with configured content, an SMS flag
 * and a list of recipients. It converts between request maps, XML elements and
 * FormTriggerActionBean, and stores recipients as a list of maps holding type, key and value.
 * getActionFromMap and updateFormTriggerActionSet4BizRedirect parse a comma-separated "key|value"
 * string into that list. getParamMap and validateFormTriggerAction4BizRedirect join the list back
 * into the same string. The validation methods check whether changing a field's input type
 * conflicts with recipient fields or message placeholders, and report a redirect when no recipient
 * resolves to a name. XML conversion and cloning go through FormTriggerUtil and the superclass.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean;
import com.rentedex.ctp.form.bean.FormTableBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.form.util.FormUtil;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

/**
 * 表单触发器--消息类设计信息
 */
public class FormTriggerMessageDesign extends FormTriggerActionDesignManager{
	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerMessageDesign.class);
	
	@Override
	public String getId() {
		// getActionFromMap stores this id as the action bean's type.
		return "message";
	}

	@Override
	public Integer getSort() {
		return 2;
	}

	public String geti18nName() {
		return "form.trigger.triggerSet.sendMsg.label";
	}
	
	public boolean needHighFormPlugin() {
		return false;
	}

	@Override
	public boolean canUse4FormType(Enums.FormType aFormType) {
		return true;
	}
	/**
	 * 返回消息类动作对应的管理类名称
	 * @return 管理类名称
	 */
	public String getActionTypeManagerName() {
		return "triggerMsgManager";
	}


	
	@Override
	public FormTriggerActionBean getActionFromXML(Element aelement,FormTriggerBean triggerBean) throws BusinessException {
		// FormTriggerUtil parses the XML generically, so the manager is set here to bind the
		// parsed bean back to this design class.
		FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(aelement, triggerBean);
		actionBean.setActionManager(this);
		return actionBean;
	}


	@Override
	public String getActionXMLFromActionBean(
			FormTriggerActionBean formTriggerActionBean, int aSpace,
			boolean aIssuetype) throws BusinessException {
		return FormTriggerUtil.getActionXMLFromActionBean(formTriggerActionBean, aSpace, aIssuetype);
	}

	
	@Override
	public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
		FormTriggerActionBean aActionBean = new FormTriggerActionBean();
		String actionId = map.get("actionId");
		// A blank actionId means a new action and gets a fresh long UUID; otherwise the submitted
		// id is kept, and a non-numeric id makes Long.parseLong throw NumberFormatException.
		aActionBean.setId(Strings.isBlank(actionId)?UUIDLong.longUUID():Long.parseLong(actionId));
		aActionBean.setType(this.getId());
		aActionBean.setName(this.getName());

		String msgContent = map.get("msgContent");
		aActionBean.addParam(FormTriggerBean.ParamType.MsgContent.getKey(), msgContent);
		String msgSendSMS = map.get("sendsms");
		// The raw "sendsms" request value is stored as given, including null when the key is
		// absent.
		aActionBean.addParam(FormTriggerBean.ParamType.MsgSendSMS.getKey(), msgSendSMS);

		String msgMem = map.get("messageMem");
		List<Map<String,Object>> msgMemList = new ArrayList<Map<String,Object>>();
		// The list is registered before it is filled, so the Entity param always exists and is
		// empty when messageMem is blank; getParamMap and the validators cast this param and
		// iterate it.
		aActionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), msgMemList);
		if(!Strings.isBlank(msgMem)){
			// Parses entries such as "Member|123,FormField|abc" into two maps with keys "Member"
			// and "FormField"; only the value is trimmed, and an entry without "|" throws
			// ArrayIndexOutOfBoundsException.
			String[] roles = msgMem.split(",");
			for(String role : roles){
				String[] keyValue = role.split("\\|");
				Map<String,Object> prop = new LinkedHashMap<String,Object>();
				prop.put("type", FormTriggerBean.EntityType.MessageSender.getKey());
				prop.put("key", keyValue[0]);
				prop.put("value", keyValue[1].trim());
				msgMemList.add(prop);
			}
		}
		aActionBean.setActionManager(this);
		return aActionBean;
	}
	
	
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> getParamMap(FormTriggerActionBean actionbean,FormBean fb) throws BusinessException {
		Map<String,Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId",actionbean.getId());
		actionMap.put("actionType",actionbean.getType());
		for(Map.Entry<String, Object> enty : actionbean.getParam().entrySet()){
			// The Entity list is flattened into the same "key|value,key|value" string that
			// getActionFromMap parses, so the edit form round-trips; entityMemType is always
			// "appoint".
			if(FormTriggerBean.ParamType.Entity.getKey().equals(enty.getKey())){
				List<Map<String,Object>> entitys = (List<Map<String, Object>>)enty.getValue();
				String mem = "";
				String memName = "";
				int entitySize = entitys.size();
				for(int i = 0 ; i < entitySize ; i++) {
					Map<String,Object> m = entitys.get(i);
					// A comma goes only between entries, so two entries give "a|1,b|2" with no
					// trailing comma.
					mem += m.get("key") + "|" + m.get("value") + (i < entitySize - 1 ? "," : "");
				}
				actionMap.put("entityMemType", "appoint");
				actionMap.put("messageMem", mem);
				// The name lookup is skipped for an empty recipient list, leaving messageMem_txt
				// as an empty string.
				if(!Strings.isBlank(mem)){
					memName = FormUtil.getShowMemNameByIds(mem, fb);
				}
				actionMap.put("messageMem_txt", memName);
			} else if(FormTriggerBean.ParamType.MsgSendSMS.getKey().equals(enty.getKey())){
				// The SMS param goes back under the "sendsms" request key; every other param is
				// copied under its own key.
				actionMap.put("sendsms", enty.getValue());
			} else {
				actionMap.put(enty.getKey(), enty.getValue());
			}
		}
		return actionMap;
	}


	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean)
			throws CloneNotSupportedException {
		// This overload uses the old action's own trigger bean as the trigger for the copy.
		return this.clone(newActionBean, oldActionBean , oldActionBean.getFormTriggerBean());
	}
	
	@Override
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean,FormTriggerBean newTriggerBean) throws CloneNotSupportedException {
		return super.clone(newActionBean, oldActionBean, newTriggerBean);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String validateFormTriggerActionField(String fieldName,
			String newInputType, FormTriggerActionBean actionBean,
			FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		
		// The field bean supplies the display name that the message-content check below searches
		// for.
		FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
		//消息接收人中选择自身单据的字段
		List<Map<String,Object>> props = (List<Map<String,Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
		for(Map<String,Object> map : props){
			String key = String.valueOf(map.get("key"));
			String value = String.valueOf(map.get("value"));
			// Only recipients keyed "FormField", compared case-insensitively, refer to fields of
			// this form; element 1 of getFieldName's result is compared with the field being
			// changed.
			if("FormField".equalsIgnoreCase(key)) {
				String name = FormTriggerUtil.getFieldName(value)[1];
				//名称匹配且不是人员属性的字段不可进行修改
				FormFieldComBean.FormFieldComEnum comEnum = FormFieldComBean.FormFieldComEnum.getEnumByKey(newInputType);
				// "-821" means the field is used as a recipient and its new input type is not in
				// the ORG category; this check runs first, so it wins over "-822".
				if(fieldName.equals(name) && !(comEnum.getCategory() == Enums.InputTypeCategory.ORG ) ) {
					return "-821";
				}
			}
		}
		//消息内容查封装字段的模拟格式{xxxx}
		String msg = actionBean.getParam(FormTriggerBean.ParamType.MsgContent.getKey()).toString();
		if(msg.contains("{"+fieldBean.getDisplay()+"}")){
			FormulaEnums.InputTypeFileter typeFileter  =  FormulaEnums.InputTypeFileter.getEnumByKey(newInputType);
			// "-822" is returned when the field appears in the message and the new input type has
			// an InputTypeFileter entry; "1" means no conflict was found.
			if(typeFileter != null){
				return "-822";
			}
			
		}
		
		return "1";
	}

	
	@Override
	public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(
			FormTriggerActionBean formTriggerActionBean, FormTriggerBean formTriggerBean, FormBean fb)
			throws BusinessException {
		// The superclass results are kept, and one receiver entry is appended to them.
		List<FormValidateResultBean> list = super.validateFormTriggerAction4BizRedirect(formTriggerActionBean, formTriggerBean, fb);
		@SuppressWarnings("unchecked")
		List<Map<String,Object>> entitys = (List<Map<String, Object>>)formTriggerActionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
		String mem = "";
		int entitySize = entitys.size();
		for(int i = 0 ; i < entitySize ; i++) 	{
			Map<String,Object> m = entitys.get(i);
			mem += m.get("key") + "|" + m.get("value") + (i < entitySize - 1 ? "," : "");
		}
		// With no recipients, both elements stay null and the redirect check below handles that
		// case.
		String[] result = new String[2];
		if(!Strings.isBlank(mem)){
			result = getShowMemNameByIds(mem, fb);
		}
		
		//以下组装展示格式
		FormValidateResultBean validateResultBean = new FormValidateResultBean();
		validateResultBean.setFirstReference(formTriggerBean.getId().toString());//填写触发器ID
		validateResultBean.setSecondReference(formTriggerActionBean.getId().toString());//填写动作ID
		validateResultBean.setThirdReference("receiver");//标示检测具体哪一项
		validateResultBean.setName4Show(formTriggerBean.getName());
		validateResultBean.setName4System("receiver");
		validateResultBean.setLocation4Show(getName()+"--"+ResourceUtil.getString("form.trigger.triggerSet.msgReciever.label"));
		validateResultBean.setLocation4System("receiver");
		// A redirect is requested when none of the stored recipients resolved to a shown name.
		if(Strings.isBlank(result[0])) {//没有有效的接收人，需要重新设置
			validateResultBean.setNeedRedirect(true);
		} else {
			validateResultBean.setNeedRedirect(false);
		}
		validateResultBean.setJsFunction("redirectMsgReciver(this)");
		validateResultBean.setAllowRedirect(true);
		validateResultBean.setValue4Show(result[1]);
		// result[0] keeps only the recipients that resolved, so the proposed new value drops
		// unresolvable ones; updateFormTriggerActionSet4BizRedirect later parses this string.
		validateResultBean.setValue4System(result[0]);
		validateResultBean.setNewValue(result[0]);
		
		
		FormTriggerConditionBean conditionBean=formTriggerBean.getTriggerConditionBean(FormTriggerBean.ConditionType.form);
		// Without a form condition formula, conditionTable is the name of the only sub-table when
		// exactly one exists, and empty otherwise; with a formula, it is derived from the
		// formula's display text.
		if(conditionBean==null||conditionBean.getFormFormulaBean()==null){
			validateResultBean.putExtraAttr("conditionTable", Strings
					.isNotEmpty(fb.getSubTableBean()) &&fb.getSubTableBean().size()==1?fb.getSubTableBean().get(0).getTableName():"");
		}else{
			validateResultBean.putExtraAttr(
					"conditionTable",
					formTriggerDesignManager.getSubTableNameFromCondition(
							conditionBean.getFormFormulaBean()
									.getFormulaForDisplay()));
		}
		
		// messageTable is derived from the message content through getSubTableBean4Msg.
		validateResultBean.putExtraAttr("messageTable",
				formTriggerDesignManager.getSubTableBean4Msg(formTriggerActionBean.getParam(FormTriggerBean.ParamType.MsgContent.getKey()).toString(),true));
		
		
		list.add(validateResultBean);
		return list;
	}

	/**
	 * 返回ret[0]是存入的全id值ret[1]是存入的全name值
	 * @param mem
	 * @param fb
	 * @return
	 * @throws BusinessException
	 */
	private String[] getShowMemNameByIds(String mem, FormBean fb)
			throws BusinessException {
		StringBuilder sb = new StringBuilder("");
		StringBuilder key = new StringBuilder("");
		// The organization manager is looked up from the application context on each call.
		OrgManager extendMemberOrgManager = (OrgManager) AppContext.getBean("orgManager");
		if(!Strings.isBlank(mem)) {
			String[] m = mem.split(",");
			for(String n : m){
				// Entries whose name lookup is blank are left out of both outputs; each kept id
				// gets a trailing comma, and each name is appended exactly as returned.
				String result = FormUtil.getShowMemNameByEntity(fb, extendMemberOrgManager, n);
				if(Strings.isNotBlank(result)){
					key.append(n).append(",");
					sb.append(result);
				}
			}
		}
		final String tempStr = sb.toString();
		final String tempKey = key.toString();
		// The last character of each string is removed, so ids "a|1,b|2," become "a|1,b|2"; an
		// empty builder yields "".
		return new String[] 
				{!Strings.isBlank(tempKey)?tempKey.substring(0,tempKey.length()-1):"" 	,
			     !Strings.isBlank(tempStr)?tempStr.substring(0, tempStr.length()-1):""};
	}
	
	@Override
	public void updateFormTriggerActionSet4BizRedirect(
			FormTriggerActionBean formTriggerActionBean, FormTriggerBean formTriggerBean, FormBean fb,
			Map<String, Object> searchFieldInfo) throws BusinessException {
		// newValue must be present; when it is blank, the existing Entity param is left unchanged,
		// because the new list is registered only for a non-blank value.
		String msgMem = searchFieldInfo.get("newValue").toString();
		List<Map<String,Object>> msgMemList = new ArrayList<Map<String,Object>>();
		if(!Strings.isBlank(msgMem)){
			formTriggerActionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), msgMemList);
			String[] roles = msgMem.split(",");
			for(String role : roles){
				// Uses the same "key|value" parsing as getActionFromMap: only the value is
				// trimmed, and an entry without "|" throws ArrayIndexOutOfBoundsException.
				String[] keyValue = role.split("\\|");
				Map<String,Object> prop = new LinkedHashMap<String,Object>();
				prop.put("type", FormTriggerBean.EntityType.MessageSender.getKey());
				prop.put("key", keyValue[0]);
				prop.put("value", keyValue[1].trim());
				msgMemList.add(prop);
			}
		}
		
	}
	public boolean needSortExecute() {
		return false;
	}

	public Long getTargetFormId(FormTriggerActionBean actionBean) {
		// The action bean is ignored, and 0L is returned for every message action.
		return 0L;
	}

	public boolean getStandardFlag() {
		return true;
	}
	

}
