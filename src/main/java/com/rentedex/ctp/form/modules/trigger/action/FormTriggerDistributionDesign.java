/*
 * Defines the distribution trigger action used in linkage settings of info-management forms. It
 * converts between the flat string map a design page submits and a FormTriggerActionBean that
 * holds an entity list of collaboration senders and a fill-back list. getActionFromMap parses the
 * submitted strings into those two lists, and getParamMap reverses the encoding for display,
 * adding the template name and dropping form or template ids whose form is not enabled. Field
 * validation and redirect validation iterate both lists without null checks, so they rely on the
 * lists being present, which getActionFromMap guarantees even when they are empty.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormBindAuthBean;
import com.rentedex.ctp.form.bean.FormBindBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormManager;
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

public class FormTriggerDistributionDesign extends FormTriggerActionDesignManager {

	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerDistributionDesign.class);

	private FormManager      formManager;
	private OrgManager       orgManager;

	/**
	 * Looks the bean up in AppContext on the first call and keeps it in the field, so later calls
	 * reuse the same instance.
	 */
	public FormManager getFormManager() {
		if (formManager == null) {
			formManager = (FormManager) AppContext.getBean("formManager");
		}
		return formManager;
	}

	public OrgManager getOrgManager() {
		if (orgManager == null) {
			orgManager = (OrgManager) AppContext.getBean("orgManager");
		}
		return orgManager;
	}

	@Override
	public final String getId() {
		// Actions built by getActionFromMap take this id as their type, and
		// updateFormTriggerActionSet4BizRedirect compares it with type4System.
		return Enums.TriggerType.DISTRIBUTION.getKey();
	}

	public final String geti18nName() {
		return ResourceUtil.getString("form.trigger.triggerSet.Distribution.label");
	}

	public final String getActionTypeManagerName() {
		return "formTriggerDistributionAction";
	}

	@Override
	public final Integer getSort() {
		return 1;
	}

	public boolean getStandardFlag() {
		return true;
	}

	@Override
	public final boolean canUse4FormType(Enums.FormType _type) {
		// Only info-management forms can offer this action; every other form type gets false.
		return Enums.FormType.manageInfo == _type;
	}

	@Override
	public final FormTriggerBean.TriggerType getConfigTriggerType() {
		return FormTriggerBean.TriggerType.LinkageSet;
	}

	@Override
	public final FormTriggerActionBean getActionFromXML(Element _element, FormTriggerBean _triggerBean) throws BusinessException {
		return super.getActionFromXML(_element, _triggerBean);
	}

	@Override
	public final String getActionXMLFromActionBean(FormTriggerActionBean _actionBean, int _space, boolean _needFormula) throws BusinessException {
		return super.getActionXMLFromActionBean(_actionBean, _space, _needFormula);
	}

	@Override
	public final FormTriggerActionBean getActionFromMap(Map<String, String> _map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean();
		String actionId = _map.get("actionId");
		// A blank actionId means a new action and gets a fresh UUID-based id; otherwise the id
		// must parse as a long or NumberFormatException is thrown.
		actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
		actionBean.setType(this.getId());
		actionBean.setName(this.getName());

		actionBean.addParam(ParamType.FormId.getKey(), _map.get("formId"));
		actionBean.addParam(ParamType.TemplateId.getKey(), _map.get("templateId"));
		actionBean.addParam(ParamType.Regeneration.getKey(), _map.get(ParamType.Regeneration.getKey()));

		// The list is registered before it is filled and is kept even when flowMem is blank, so
		// readers get an empty list rather than null.
		List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();
		actionBean.addParam(ParamType.Entity.getKey(), memList);

		//流程协办人
		String mem = _map.get("flowMem");
		// flowMem has the form "key|value,key|value"; for example "Member|123,FormField|field1 "
		// gives two entries, the second with value "field1" after trimming. Every comma-separated
		// item must contain a "|", or keyValue[1] throws ArrayIndexOutOfBoundsException.
		if (!Strings.isBlank(mem)) {
			String[] roles = mem.split(",");
			String[] keyValue;
			Map<String, Object> prop;
			for (String role : roles) {
				keyValue = role.split("\\|");

				prop = new LinkedHashMap<String, Object>();
				// Every parsed member is tagged as a collaboration sender, whatever its key.
				prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
				prop.put("key", keyValue[0]);
				prop.put("value", keyValue[1].trim());

				memList.add(prop);
			}
		}

		List<Map<String, Object>> copyList = new ArrayList<Map<String, Object>>();
		actionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), copyList);

		//回写字段
		String fillBackKey = _map.get("fillBackKey");
		// fillBackType, fillBackKey and fillBackValue are parallel "|"-separated lists. The loop
		// is driven by the type count, so both other lists must be present and hold at least that
		// many items whenever fillBackKey is non-blank.
		if (!Strings.isBlank(fillBackKey)) {
			String fillBackType = _map.get("fillBackType");
			String fillBackValue = _map.get("fillBackValue");

			String[] fillBackTypes = fillBackType.split("\\|");
			String[] fillBackKeys = fillBackKey.split("\\|");
			String[] fillBackValues = fillBackValue.split("\\|");

			for (int i = 0; i < fillBackTypes.length; i++) {
				Map<String, Object> prop = new LinkedHashMap<String, Object>();
				prop.put("type", fillBackTypes[i]);
				// The stored "key" takes the fillBackValue item and "value" takes the fillBackKey
				// item; getParamMap swaps them back, so fillBackKey "f1" with fillBackValue "f2"
				// is stored as {key:f2, value:f1} and shown again as fillBackKey "f1".
				prop.put("key", fillBackValues[i]);
				prop.put("value", fillBackKeys[i]);

				copyList.add(prop);
			}
		}

		actionBean.setActionManager(this);
		return actionBean;
	}

	/**
	 * 获取const参数对应的String
	 */
	@Override
	public final Map<String, Object> getParamMap(FormTriggerActionBean _bean, FormBean fb) throws BusinessException {
		// Builds the map a design page shows for an existing action. Entity and fill-back lists
		// are flattened back into the strings getActionFromMap parses; all other params are
		// copied, except that disabled forms hide their form and template ids.
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", _bean.getId());
		actionMap.put("actionType", _bean.getType());

		for (Map.Entry<String, Object> entry : _bean.getParam().entrySet()) {
			if (ParamType.Entity.getKey().equals(entry.getKey())) {
				List<Map<String, Object>> entitys = (List<Map<String, Object>>) entry.getValue();
				String mem = "", memName = "";
				Map<String, Object> m;
				// Rebuilds the flowMem string; entities {Member,1} and {FormField,f} become
				// "Member|1,FormField|f", with no trailing comma.
				int entitySize = entitys.size();
				for (int i = 0; i < entitySize; i++) {
					m = entitys.get(i);
					mem = mem + m.get("key") + "|" + m.get("value") + (i < entitySize - 1 ? "," : "");
				}

				// An empty entity list leaves both mem and memName as "", so no name lookup is
				// made.
				if (!Strings.isBlank(mem)) {//兼容表单字段
					memName = FormUtil.getShowMemNameByIds(mem, fb);
				}

				//显示字段个人拆分的协办人--mem
				actionMap.put("flowMem", mem);
				actionMap.put("flowMem_txt", memName);
			} else if (ParamType.FillInBack.getKey().equals(entry.getKey())) {
				List<Map<String, Object>> fillBack = (List<Map<String, Object>>) entry.getValue();

				Map<String, Object> m;
				String fillBackType = "", fillBackKey = "", fillBackValue = "";
				int fillBackSize = fillBack.size();
				for (int i = 0; i < fillBackSize; i++) {
					m = fillBack.get(i);

					// Each column is joined with "|" and no trailing separator; two entries with
					// types t1 and t2 give "t1|t2".
					fillBackType = fillBackType + m.get("type") + (i < fillBackSize - 1 ? "|" : "");
					fillBackKey = fillBackKey + m.get("key") + (i < fillBackSize - 1 ? "|" : "");
					fillBackValue = fillBackValue + m.get("value") + (i < fillBackSize - 1 ? "|" : "");
				}
				actionMap.put("fillBackType", fillBackType);
				// Key and value are crossed here to undo the swap made in getActionFromMap.
				actionMap.put("fillBackKey", fillBackValue);
				actionMap.put("fillBackValue", fillBackKey);
			} else {
				//显示字段数据
				actionMap.put(entry.getKey(), entry.getValue());
				// The template id is removed first and restored, together with its bind-auth name
				// under "content", only when the form is enabled, has a bind and knows that
				// template. This branch needs the FormId param to parse as a long.
				if (ParamType.TemplateId.getKey().equals(entry.getKey()) && Strings.isNotBlank((String) entry.getValue())) {
					actionMap.remove(entry.getKey());
					Long formId = Long.parseLong((String) _bean.getParam(ParamType.FormId.getKey()));
					FormBean formBean = getFormManager().getForm(formId);
					if (getFormManager().isEnabled(formBean)) {
						FormBindBean formBindBean = formBean.getBind();
						if (formBindBean != null) {
							FormBindAuthBean bindAuthBean = formBindBean.getFormBindAuthBean((String) entry.getValue());
							if (bindAuthBean != null) {
								actionMap.put("content", bindAuthBean.getName());
								actionMap.put(entry.getKey(), entry.getValue());
							}
						}
					}
				} else if (ParamType.FormId.getKey().equals(entry.getKey()) && Strings.isNotBlank((String) entry.getValue())) {
					// The form id stays in the map only while its form is enabled.
					Long formId = Long.parseLong((String) _bean.getParam(ParamType.FormId.getKey()));
					FormBean formBean = getFormManager().getForm(formId);
					if (!getFormManager().isEnabled(formBean)) {
						actionMap.remove(entry.getKey());
					}
				}
			}
		}
		return actionMap;
	}

	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		// The two-argument form clones against the old action's own trigger bean.
		return this.clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
	}

	@Override
	public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean, FormTriggerBean triggerBean)
		throws CloneNotSupportedException {
		return super.clone(newActionBean, oldActionBean, triggerBean);
	}

	@Override
	public final String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean,
			FormBean fb) throws BusinessException {
		// Entity references are checked before fill-back ones, so a field used in both places
		// reports "-831".
		List<Map<String, Object>> entity = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
		for (Map<String, Object> map : entity) {
			String key = String.valueOf(map.get("key"));
			String value = String.valueOf(map.get("value"));
			// Only FormField entries are compared; the second element of
			// FormTriggerUtil.getFieldName(value) is matched against fieldName.
			if ("FormField".equals(key)) {
				String name = FormTriggerUtil.getFieldName(value)[1];
				if (fieldName.equals(name)) {
					return "-831";
				}
			}
		}

		List<Map<String, Object>> fillBack = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.FillInBack.getKey());
		for (Map<String, Object> map : fillBack) {
			String value = String.valueOf(map.get("value"));
			// The fill-back value must contain a dot; for "main.field3" the segment compared is
			// "field3", and a value without a dot throws ArrayIndexOutOfBoundsException.
			String[] valueFrom = value.split("\\.");

			if (fieldName.equals(valueFrom[1])) {
				return "-841";
			}
		}
		// "1" is returned when neither list references the field.
		return "1";
	}

	@Override
	public final List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb)
		throws BusinessException {
		// Only the first entity is checked; an empty list gives an empty result.
		List<FormValidateResultBean> list = new ArrayList<FormValidateResultBean>();
		List<Map<String, Object>> entity = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());

		if (entity.isEmpty()) {
			return list;
		}
		Map<String, Object> map = entity.get(0);

		String key = String.valueOf(map.get("key"));
		String value = String.valueOf(map.get("value"));
		// Only Member or FormField entries produce a result. Each result is stamped with this
		// action's id as type4System, which updateFormTriggerActionSet4BizRedirect later matches.
		if ("Member".equals(key) || "FormField".equals(key)) {
			FormValidateResultBean validateResultBean = FormTriggerUtil.validateLinkageSender4BizRedirect(fb, triggerBean, actionBean, key, value);
			validateResultBean.setType4System(this.getId());
			validateResultBean.setLocation4Show(this.getName() + "--" + ResourceUtil.getString("form.trigger.triggerSet.linkage.modifier.label.js"));
			list.add(validateResultBean);
		}
		return list;
	}

	@Override
	public final void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb,
			Map<String, Object> map) throws BusinessException {
		// Maps stamped for another action type are ignored.
		if (this.getId().equals(map.get("type4System"))) {
			List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();

			// newValue must be present in the map; it uses the same "key|value,key|value" format
			// as flowMem.
			String mem = map.get("newValue").toString();
			// A blank newValue leaves the existing entity list untouched; otherwise the list is
			// replaced by a new one with the parsed members.
			if (Strings.isNotBlank(mem)) {
				actionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), memList);

				String[] roles = mem.split(",");
				String[] keyValue;
				Map<String, Object> prop;
				for (String role : roles) {
					keyValue = role.split("\\|");

					prop = new LinkedHashMap<String, Object>();
					prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
					prop.put("key", keyValue[0]);
					prop.put("value", keyValue[1].trim());

					memList.add(prop);
				}
			}
		}
	}
}
