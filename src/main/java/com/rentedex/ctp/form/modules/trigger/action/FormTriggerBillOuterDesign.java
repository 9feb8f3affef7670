/*
 * Configures the "billOuter" trigger action, which updates other records when a trigger fires, and
 * converts its settings between three shapes: the designer's flat string map, the
 * FormTriggerActionBean with typed params, and XML. The target-bill matching condition and any
 * formula fill-back values are FormFormulaBean objects registered on the owning FormTriggerBean;
 * the action itself keeps only the target formula's id. getActionFromMap and getParamMap are
 * inverse conversions, and clone copies the formulas into another trigger. The validation and
 * redirect methods resolve the target formula through that stored id, so they need the trigger to
 * hold it.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.FillBackType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.business.BizEnums.BizRedirectInfoPosition;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.FormTriggerUtil;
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
 * Params kept on the action bean: TargetBill holds a formula id, TargetSub and
 * "repeatRowLoactionKey" hold raw strings, and FillInBack holds a list of maps with "type", "key"
 * and "value" entries.
 */
public class FormTriggerBillOuterDesign extends FormTriggerActionDesignManager {

	private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerBillOuterDesign.class);

	/**
	 * Injected through the setter and used only by getActionFromMap to load the form that new
	 * formulas are bound to.
	 */
	private FormManager formManager;

	public FormManager getFormManager() {
		return formManager;
	}

	public void setFormManager(FormManager formManager) {
		this.formManager = formManager;
	}

	public String getId() {
		return "billOuter";
	}

	public String geti18nName() {
		return "form.trigger.automatic.billamongupdate.label";
	}

	public boolean needHighFormPlugin() {
		return true;
	}

	/**
	 * The action is offered only for manageInfo and baseInfo forms.
	 */
	public boolean canUse4FormType(FormType type) {
		return FormType.manageInfo == type || FormType.baseInfo == type;
	}

	public TriggerType getConfigTriggerType() {
		return TriggerType.autoUpdateSet;
	}

	public String getActionTypeManagerName() {
		return "formAutoBillOuterManager";
	}

	public Integer getSort() {
		return 2;
	}

	/**
	 * Parsing is delegated to FormTriggerUtil; binding the action manager afterwards routes later
	 * calls on the bean back to this class.
	 */
	public FormTriggerActionBean getActionFromXML(Element aelement, FormTriggerBean triggerBean) throws BusinessException {
		FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(aelement, triggerBean);
		actionBean.setActionManager(this);
		return actionBean;
	}

	public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int space, boolean needFormula) throws BusinessException {
		return FormTriggerUtil.getActionXMLFromActionBean(actionBean, space, needFormula);
	}

	public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
		FormTriggerActionBean actionBean = new FormTriggerActionBean();
		String actionId = map.get("actionId");
		// A blank actionId gets a fresh long UUID, so a new action gets an id here; a non-numeric
		// id throws NumberFormatException.
		actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
		actionBean.setType(this.getId());
		actionBean.setName(this.getName());
		FormTriggerBean formTriggerBean = null;
		FormBean fb = getFormManager().getForm(AppContext.currentUserId());
		// Without a triggerId the formulas built below are not added to any trigger, and later
		// lookups by formula id on a trigger will not find them.
		if (Strings.isNotBlank(map.get("triggerId"))) {
			formTriggerBean = fb.getFormTriggerBean(Long.parseLong(map.get("triggerId")));
		}
		// target bill matching condition
		String formulaValue = map.get("formulaDisplay");
		if (Strings.isNotBlank(formulaValue)) {
			FormFormulaBean formulaBean = new FormFormulaBean(fb);
			formulaBean.loadFromFormula(formulaValue);
			// Reusing an incoming TargetBill id keeps the same formula id across edits; otherwise
			// the formula keeps whatever id it already has.
			if (Strings.isNotBlank(map.get(ParamType.TargetBill.getKey())))
				formulaBean.setFormulaId(Long.parseLong(map.get(ParamType.TargetBill.getKey())));
			if (formTriggerBean != null)
				formTriggerBean.addFormula(formulaBean);
			// Only the id is stored; the formula object itself lives on the trigger.
			actionBean.addParam(ParamType.TargetBill.getKey(), formulaBean.getFormulaId());
		} else {
			LOGGER.warn("报错更新其他单据设置时，关联条件为空");
		}
		actionBean.addParam(ParamType.TargetSub.getKey(), map.get(ParamType.TargetSub.getKey()));
		actionBean.addParam("repeatRowLoactionKey", map.get("repeatRowLoactionKey"));
		// fill-back settings, passed as '|' separated parallel lists
		List<Map<String, Object>> fillList = new ArrayList<Map<String, Object>>();
		// The list is added before it is filled, so FillInBack is present, possibly empty, even
		// when there are no fill-back keys.
		actionBean.addParam(ParamType.FillInBack.getKey(), fillList);
		String fillBackKey = map.get("fillBackKey");
		if (!Strings.isBlank(fillBackKey)) {
			String fillBackType = map.get("fillBackType");
			String fillBackValue = map.get("fillBackValue");
			// The three strings are parallel '|' lists indexed by the types array, so keys and
			// values must have at least as many entries. String.split drops trailing empty
			// entries, so "a|b|" gives two items.
			String[] fillBackTypes = fillBackType.split("\\|");
			String[] fillBackKeys = fillBackKey.split("\\|");
			String[] fillBackValues = fillBackValue.split("\\|");

			for (int i = 0; i < fillBackTypes.length; i++) {
				Map<String, Object> prop = new LinkedHashMap<String, Object>();

				prop.put("type", fillBackTypes[i]);
				String key = fillBackKeys[i];
				// drop the field type suffix after '#'
				if (key.contains("#")) {
					key = key.substring(0, key.indexOf("#"));
				}
				prop.put("key", key);

				// Formula entries get a parsed FormFormulaBean as their value; all other types
				// keep the raw string.
				if (fillBackTypes[i].equals(FillBackType.formula.getKey())) {
					FormFormulaBean formulaBean = new FormFormulaBean(fb);
					formulaBean.loadFromFormula(fillBackValues[i]);
					if (formTriggerBean != null)
						formTriggerBean.addFormula(formulaBean);
					prop.put("value", formulaBean);
				} else {
					prop.put("value", fillBackValues[i]);
				}
				fillList.add(prop);
			}
		}
		actionBean.setActionManager(this);
		return actionBean;
	}

	/**
	 * Inverse of getActionFromMap: it flattens the params back into the designer's keys, joining
	 * the fill-back list into three parallel '|' strings.
	 */
	public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
		Map<String, Object> actionMap = new HashMap<String, Object>();
		actionMap.put("actionId", bean.getId());
		actionMap.put("actionType", bean.getType());
		for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
			if (ParamType.FillInBack.getKey().equals(entry.getKey())) {
				StringBuilder types = new StringBuilder();
				StringBuilder keys = new StringBuilder();
				StringBuilder values = new StringBuilder();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> fillList = (List<Map<String, Object>>) entry.getValue();
				// size starts at -1 and is incremented first, so it is the 0-based index; '|' is
				// appended after every item but the last, giving "a|b|c" for three items.
				int size = -1;
				for (Map<String, Object> map : fillList) {
					size += 1;
					types.append(map.get("type")).append(size < fillList.size() - 1 ? "|" : "");
					String key = (String) map.get("key");
					// keys without a '#' suffix get the field type appended
					if (key.contains("#")) {
						keys.append(key).append(size < fillList.size() - 1 ? "|" : "");
					} else {
						// The key must have the form "prefix.fieldName"; the part after the first
						// dot is looked up in fb, so "f.amount" becomes "f.amount#" plus that
						// field's type. A key without a dot throws ArrayIndexOutOfBoundsException.
						String fieldName = ((String) map.get("key")).split("\\.")[1];
						keys.append(key).append("#").append(fb.getFieldBeanByName(fieldName).getFieldType()).append(size < fillList.size() - 1 ? "|" : "");
					}
					if (map.get("type").toString().equals(FillBackType.formula.getKey())) {
						FormFormulaBean formulaBean = (FormFormulaBean) map.get("value");
						// Display text is emitted so a round trip through getActionFromMap can
						// parse it again.
						values.append(formulaBean.getFormulaForDisplay()).append(size < fillList.size() - 1 ? "|" : "");
					} else {
						values.append(map.get("value")).append(size < fillList.size() - 1 ? "|" : "");
					}
				}
				actionMap.put("fillBackType", types.toString());
				actionMap.put("fillBackKey", keys.toString());
				actionMap.put("fillBackValue", values.toString());
			} else {
				actionMap.put(entry.getKey(), entry.getValue());
				// Besides the raw id, the target condition's display text is exposed under
				// "formulaDisplay", the key getActionFromMap reads.
				if (ParamType.TargetBill.getKey().equals(entry.getKey()) && Strings.isNotBlank(String.valueOf(entry.getValue()))) {
					FormFormulaBean formulaBean = null;
					// A non-numeric id or a missing trigger bean is caught and logged, and
					// "formulaDisplay" is then left out.
					try {
						Long formulaId = Long.parseLong(String.valueOf(entry.getValue()));
						formulaBean = bean.getFormTriggerBean().getFormula(formulaId);
					} catch (Exception e) {
						LOGGER.info("目标单据计算式丢失 " + entry.getValue());
					}
					if (formulaBean != null) {
						actionMap.put("formulaDisplay", formulaBean.getFormulaForDisplay());
					}
				}
			}
		}
		return actionMap;
	}

	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
		return clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
	}

	/**
	 * Copies oldActionBean into newActionBean under the same action id, cloning every formula it
	 * references and registering the copies on triggerBean so that the new action's ids resolve
	 * there.
	 */
	public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean, FormTriggerBean triggerBean) throws CloneNotSupportedException {
		newActionBean.setId(oldActionBean.getId());
		newActionBean.setFormTriggerBean(triggerBean);
		FormCacheManager formCacheManager = (FormCacheManager) AppContext.getBean("formCacheManager");
		FormFormulaBean target = null;
		// The target formula is looked up on the old trigger first, then in the form cache for the
		// new trigger's form. Any exception leaves target null, and the new action then gets no
		// TargetBill param.
		try {
			String targetBill = String.valueOf(oldActionBean.getParam(ParamType.TargetBill.getKey()));
			target = oldActionBean.getFormTriggerBean().getFormula(Long.parseLong(targetBill));
			if (target == null) {
				LOGGER.warn("克隆表单时，目标单据计算式丢失为空，从设置缓存中查找");
				target = formCacheManager.loadFormFormulaBean(triggerBean.getFormBean(), Long.parseLong(targetBill));
			}
		} catch (Exception e) {
			LOGGER.warn("克隆表单时，发生异常，初始化一个，存在这种情况，很危险", e);
		}
		if (target != null) {
			// The clone is bound to the new trigger's form, and the new action stores the clone's
			// id.
			FormFormulaBean newTarget = (FormFormulaBean) target.clone(triggerBean.getFormBean());
			triggerBean.addFormula(newTarget);
			newActionBean.addParam(ParamType.TargetBill.getKey(), newTarget.getFormulaId());
		}
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> props = (List<Map<String, Object>>) oldActionBean.getParam(ParamType.FillInBack.getKey());
		if (props != null) {
			List<Map<String, Object>> newProps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> propMap : props) {
				// Shallow copy of each entry: type and key are shared, and only formula values are
				// replaced.
				Map<String, Object> map = new HashMap<String, Object>(propMap);
				if (propMap.get("type").toString().equals(FillBackType.formula.getKey())) {
					FormFormulaBean offb = (FormFormulaBean) propMap.get("value");
					// reuse the cached formula if present, otherwise rebuild it from its display text
					FormFormulaBean ffb;
					// When the cache returns null or throws BusinessException, a new bean is built
					// with the same formula id and parsed from the old display text, so the id is
					// kept either way.
					try {
						ffb = formCacheManager.loadFormFormulaBean(triggerBean.getFormBean(), offb.getFormulaId());
						if (ffb == null) {
							ffb = new FormFormulaBean(triggerBean.getFormBean());
							ffb.setFormulaId(offb.getFormulaId());
							ffb.loadFromFormula(offb.getFormulaForDisplay());
						}
					} catch (BusinessException e) {
						ffb = new FormFormulaBean(triggerBean.getFormBean());
						ffb.setFormulaId(offb.getFormulaId());
						ffb.loadFromFormula(offb.getFormulaForDisplay());
					}
					map.put("value", ffb);
					triggerBean.addFormula(ffb);
				}
				newProps.add(map);
			}
			newActionBean.addParam(ParamType.FillInBack.getKey(), newProps);
		}
		return newActionBean;
	}

	/**
	 * Returns "-10" when the field is referenced by this action and "1" otherwise. A reference is
	 * the field's display name as "{display}" or "[f.display]" in the target condition or in a
	 * formula fill-back, or fieldName appearing anywhere in a fill-back key.
	 */
	public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
		String display = fieldBean.getDisplay();
		String targetBill = String.valueOf(actionBean.getParam(ParamType.TargetBill.getKey()));
		// Requires a numeric TargetBill param whose formula exists on triggerBean.
		FormFormulaBean fBean = triggerBean.getFormula(Long.parseLong(targetBill));
		String formula = fBean.getFormulaForDisplay();
		// field is referenced by the target bill condition
		if (formula.contains("{" + display + "}") || formula.contains("[f." + display + "]")) {
			return "-10";
		}
		// Requires the FillInBack list to be present, as getActionFromMap and clone create it.
		List<Map<String, Object>> fillList = (List<Map<String, Object>>) actionBean.getParam(ParamType.FillInBack.getKey());
		for (Map<String, Object> map : fillList) {
			String key = String.valueOf(map.get("key"));
			// A plain substring test, so a fieldName such as "field1" also matches a key
			// containing "field10".
			if (key.contains(fieldName)) {
				return "-10";
			}
			String type = String.valueOf(map.get("type"));
			if (FillBackType.formula.getKey().equals(type)) {
				FormFormulaBean formulaBean = (FormFormulaBean) map.get("value");
				String ff = formulaBean.getFormulaForDisplay();
				if (ff.contains("{" + display + "}") || ff.contains("[f." + display + "]")) {
					return "-10";
				}
			}
		}
		return "1";
	}

	/**
	 * Adds to the parent's results one entry per redirect-validation result of the target
	 * condition. Each entry points back to the trigger id and action id and is placed under the
	 * AUTOMATIC position.
	 */
	public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
		List<FormValidateResultBean> list = super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
		String targetBill = String.valueOf(actionBean.getParam(ParamType.TargetBill.getKey()));
		FormFormulaBean fBean = triggerBean.getFormula(Long.parseLong(targetBill));
		List<FormulaValidateResultBean> resultBeans = fBean.validateFormula4BizRedirect();
		for (FormulaValidateResultBean resultBean : resultBeans) {
			FormValidateResultBean validateResultBean = new FormValidateResultBean();
			validateResultBean.setName4Show(triggerBean.getName());
			validateResultBean.setFirstReference(triggerBean.getId().toString());
			validateResultBean.setSecondReference(actionBean.getId().toString());
			validateResultBean.setLocation4Show(BizRedirectInfoPosition.AUTOMATIC.getName() + "--" + ResourceUtil.getString("form.trigger.automatic.billtarget.label"));
			validateResultBean.setLocation4System(BizRedirectInfoPosition.AUTOMATIC.getKey() + "");
			validateResultBean.setResultBean(resultBean);
			list.add(validateResultBean);
		}
		return list;
	}

	/**
	 * Only the target condition formula is rewritten, using the map's "value4System" and
	 * "newValue" entries; fill-back formulas are not touched.
	 */
	public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb, Map<String, Object> map) throws BusinessException {
		String targetBill = String.valueOf(actionBean.getParam(ParamType.TargetBill.getKey()));
		FormFormulaBean fBean = triggerBean.getFormula(Long.parseLong(targetBill));
		fBean.updateFormula4Bizrdirect(map.get("value4System").toString(), map.get("newValue").toString());
	}

	/**
	 * Returns 0L when the action has no trigger bean, otherwise the trigger's form id.
	 */
	public Long getTargetFormId(FormTriggerActionBean actionBean) {
		FormTriggerBean triggerBean = actionBean.getFormTriggerBean();
		if (triggerBean == null)
			return 0L;
		return triggerBean.getFormId();
	}

	public boolean getStandardFlag() {
		return true;
	}

}
