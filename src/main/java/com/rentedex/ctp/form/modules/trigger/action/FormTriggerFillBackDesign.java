/*
 * Design-time handler for a form trigger's fill-back action, whose settings sit under the
 * FillInBack param as a list of maps with "key" (target field, with a prefix before a dot), "type"
 * (copy or formula), "value" (a source field reference or a FormFormulaBean) and an optional
 * "RowCondition" formula. Reading and writing XML are delegated to FormTriggerUtil, and
 * getParamMap turns the stored entries into display text for the designer. clone rebuilds each
 * entry's formulas against a new trigger and registers them there. The validation methods check
 * whether a field is referenced by the trigger or this action, and report or update row conditions
 * for business redirects, linking the two through the entry key.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.bean.FormFieldComBean.FormFieldComEnum;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerBean.ConditionType;
import com.rentedex.ctp.form.bean.FormTriggerBean.FillBackType;
import com.rentedex.ctp.form.bean.FormTriggerBean.ParamType;
import com.rentedex.ctp.form.bean.FormTriggerBean.TriggerType;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormValidateResultBean;
import com.rentedex.ctp.form.bean.FormulaValidateResultBean;
import com.rentedex.ctp.form.modules.business.BizEnums.BizRedirectInfoPosition;
import com.rentedex.ctp.form.modules.engin.formula.FormulaEnums.SystemDataField;
import com.rentedex.ctp.form.modules.trigger.FormTriggerActionDesignManager;
import com.rentedex.ctp.form.po.FormRelation;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums.FormType;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.dom4j.Element;

public class FormTriggerFillBackDesign extends FormTriggerActionDesignManager {
    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerFillBackDesign.class);

    @Override
    public String getId() {
        // Identifier of this action type; code that looks the action up by id must use this exact
        // string.
        return "calculate";
    }

    @Override
    public Integer getSort() {
        return 0;
    }

    public String geti18nName() {
        // Returns a message key, not display text.
        return "form.echoSetting.label";
    }

    public boolean needHighFormPlugin() {
        return true;
    }

    @Override
    public boolean canUse4FormType(FormType type) {
        // Returns false for every form type, whatever the argument.
        return false;
    }

    @Override
    public TriggerType getConfigTriggerType() {
        return TriggerType.fillBackSet;
    }

    public String getActionTypeManagerName() {
        return "triggerFillBackAction";
    }

    @Override
    public FormTriggerActionBean getActionFromXML(Element element, FormTriggerBean triggerBean) throws BusinessException {
        // Parsing is shared with other actions; setting the manager afterwards binds the bean to
        // this class, so later calls on the bean reach this design's getParamMap, clone and
        // validation.
        FormTriggerActionBean actionBean = FormTriggerUtil.getActionFromXML(element, triggerBean);
        actionBean.setActionManager(this);
        return actionBean;
    }

    @Override
    public String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int space, boolean needFormula) throws BusinessException {
        return FormTriggerUtil.getActionXMLFromActionBean(actionBean, space, needFormula);
    }

    @Override
    public FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
        return null;
    }

    @Override
    public Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
        // Each stored entry is copied into a new HashMap below, so the display values written into
        // it never replace the FillInBack entries held by the action.
        List<Map<String, Object>> props = (List)bean.getParam(ParamType.FillInBack.getKey());
        List<Map<String, Object>> prop = new ArrayList();
        // Target fields are resolved in the relation form for fill-back, while copy sources are
        // resolved in fb.
        FormBean realFormBean = bean.getFormTriggerBean().getRelationFormBean4FillBack();
        Iterator propIterator = props.iterator();

        while(propIterator.hasNext()) {
            Map<String, Object> m = (Map)propIterator.next();
            Map<String, Object> temp = new HashMap(m);
            String key = m.get("key").toString();
            // Strips everything up to the first dot, so "main.field0003" becomes "field0003"; a
            // key with no dot gives indexOf -1, plus 1 is 0, and the whole key is used.
            FormFieldBean tempFFB = realFormBean.getFieldBeanByName(key.substring(key.indexOf(".") + 1));
            if (tempFFB != null) {
                temp.put("targetDisplay", tempFFB.getDisplay());
            }

            // The output always has a RowCondition entry as display text, empty when the entry has
            // none, so the caller never receives a formula bean here.
            String rowCondition = "";
            if (m.get("RowCondition") != null) {
                FormFormulaBean formulaBean = (FormFormulaBean)m.get("RowCondition");
                rowCondition = formulaBean.getFormulaForDisplay();
            }

            temp.put("RowCondition", rowCondition);
            String value;
            // For copy, a value that is not a field of fb is looked up as a system data field key
            // instead; a blank value gives an empty display.
            if (m.get("type").toString().equals(FillBackType.copy.getKey())) {
                value = m.get("value").toString();
                if (Strings.isNotBlank(value)) {
                    tempFFB = fb.getFieldBeanByName(value.substring(value.indexOf(".") + 1));
                    if (tempFFB != null) {
                        temp.put("display", tempFFB.getDisplay());
                    } else {
                        temp.put("display", SystemDataField.getEnumByKey(value).getText());
                    }
                } else {
                    temp.put("display", "");
                }
            } else if (m.get("type").toString().equals(FillBackType.formula.getKey())) {
                // For formula, both value and display are replaced with the formula's display
                // text.
                FormFormulaBean formulaBean = (FormFormulaBean)m.get("value");
                temp.put("value", formulaBean.getFormulaForDisplay());
                temp.put("display", formulaBean.getFormulaForDisplay());
            }

            prop.add(temp);
        }

        Map<String, Object> map = new HashMap();
        // The designer receives the converted entries under the single key "actionSet".
        map.put("actionSet", prop);
        return map;
    }

    public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean) throws CloneNotSupportedException {
        // Keeps the old action's trigger as the trigger for the copy.
        return this.clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
    }

    @Override
    public FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean, FormTriggerBean triggerBean) throws CloneNotSupportedException {
        // Only the id and the FillInBack entries are carried over; the new bean is bound to
        // triggerBean rather than the old action's trigger.
        newActionBean.setId(oldActionBean.getId());
        newActionBean.setFormTriggerBean(triggerBean);
        List<Map<String, Object>> props = (List)oldActionBean.getParam(ParamType.FillInBack.getKey());
        FormCacheManager formCacheManager = (FormCacheManager)AppContext.getBean("formCacheManager");
        // When the old action has no list, the new bean gets no FillInBack param at all.
        if (props != null) {
            List<Map<String, Object>> newProps = new ArrayList();
            Iterator propIterator = props.iterator();

            while(propIterator.hasNext()) {
                Map<String, Object> propMap = (Map)propIterator.next();
                // Non-formula values such as copy references are carried over in this shallow map
                // copy unchanged.
                Map<String, Object> map = new HashMap(propMap);
                FormFormulaBean offb;
                FormFormulaBean ffb;
                if (propMap.get("type").toString().equals(FillBackType.formula.getKey())) {
                    offb = (FormFormulaBean)propMap.get("value");

                    try {
                        // A formula is first looked up in the cache by id for the new trigger's
                        // form; on a miss it is rebuilt from its display text with the same id.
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
                    // Every resolved formula is added to the trigger, whether it came from the
                    // cache or was rebuilt.
                    triggerBean.addFormula(ffb);
                }

                // The row condition is resolved the same way, whatever the entry's type.
                if (propMap.get("RowCondition") != null) {
                    offb = (FormFormulaBean)propMap.get("RowCondition");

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

                    map.put("RowCondition", ffb);
                    triggerBean.addFormula(ffb);
                }

                newProps.add(map);
            }

            newActionBean.addParam(ParamType.FillInBack.getKey(), newProps);
        }

        return newActionBean;
    }

    // Returns "-9" when the field is referenced by the trigger condition or this action, otherwise "1".
    @Override
    public String validateFormTriggerActionField(String fieldName, String newInputType, FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        // Only the form-type trigger condition is checked, and it is checked before any fill-back
        // entry; the first match returns at once.
        FormTriggerConditionBean conditonBean = triggerBean.getTriggerConditionBean(ConditionType.form);
        FormFieldBean fieldBean = fb.getFieldBeanByName(fieldName);
        if (conditonBean != null) {
            // A relation field whose view condition id equals the trigger condition's formula id
            // counts as referenced.
            if (fieldBean.getInputTypeEnum() == FormFieldComEnum.RELATIONFORM) {
                FormRelation fr = fieldBean.getFormRelation();
                if (fr != null && fr.getViewConditionId() != null && fr.getViewConditionId().equals(Long.valueOf(conditonBean.getFormulaId()))) {
                    return "-9";
                }
            }

            FormFormulaBean bean = conditonBean.getFormFormulaBean();
            if (bean != null) {
                String formula = bean.getFormulaForDisplay();
                // Matches a brace-wrapped reference of "a", four digits, a dot and the field's
                // display, quoted so regex characters in the display are literal; for display
                // "Amount", "{a1234.Amount}" matches but "{Amount}" and "{a12.Amount}" do not.
                Pattern p = Pattern.compile("\\{(a\\d{4}\\." + Pattern.quote(String.valueOf(fieldBean.getDisplay())) + ")\\}");
                Matcher m = p.matcher(formula);
                if (m.find()) {
                    return "-9";
                }
            }
        }

        List<Map<String, Object>> fillList = (List)actionBean.getParam(ParamType.FillInBack.getKey());
        Iterator fillIterator = fillList.iterator();

        while(fillIterator.hasNext()) {
            Map<String, Object> map = (Map)fillIterator.next();
            String type = String.valueOf(map.get("type"));
            Object value = map.get("value");
            if (FillBackType.formula.getKey().equals(type)) {
                FormFormulaBean formulaBean = (FormFormulaBean)value;
                String formula = formulaBean.getFormulaForDisplay();
                // Formula values use the same prefixed pattern as the trigger condition.
                Pattern p = Pattern.compile("\\{(a\\d{4}\\." + Pattern.quote(String.valueOf(fieldBean.getDisplay())) + ")\\}");
                Matcher m = p.matcher(formula);
                if (m.find()) {
                    return "-9";
                }
            } else if (fieldName.equals(value.toString().substring(value.toString().indexOf(".") + 1))) {
                return "-9";
            }

            if (map.get("RowCondition") != null) {
                FormFormulaBean rowCondition = (FormFormulaBean)map.get("RowCondition");
                String formula = rowCondition.getFormulaForDisplay();
                // Row conditions are checked by the plain substring "{display}", not by the
                // prefixed pattern used above.
                if (formula.contains("{" + fieldBean.getDisplay() + "}")) {
                    return "-9";
                }
            }
        }

        return "1";
    }

    @Override
    public List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        // Starts from the base class results and adds one result per row-condition problem;
        // formula values are not validated in this method.
        List<FormValidateResultBean> list = super.validateFormTriggerAction4BizRedirect(actionBean, triggerBean, fb);
        List<Map<String, Object>> fillList = (List)actionBean.getParam(ParamType.FillInBack.getKey());
        Iterator fillIterator = fillList.iterator();

        while(fillIterator.hasNext()) {
            Map<String, Object> map = (Map)fillIterator.next();
            String key = String.valueOf(map.get("key"));
            if (map.get("RowCondition") != null) {
                FormFormulaBean rowCondition = (FormFormulaBean)map.get("RowCondition");
                List<FormulaValidateResultBean> resultBeans = rowCondition.validateFormula4BizRedirect();
                Iterator resultIterator = resultBeans.iterator();

                while(resultIterator.hasNext()) {
                    FormulaValidateResultBean resultBean = (FormulaValidateResultBean)resultIterator.next();
                    FormValidateResultBean validateResultBean = new FormValidateResultBean();
                    validateResultBean.setFirstReference(triggerBean.getId().toString());
                    validateResultBean.setSecondReference(actionBean.getId().toString());
                    // The entry key is the third reference, and
                    // updateFormTriggerActionSet4BizRedirect uses it to find the entry to change.
                    validateResultBean.setThirdReference(key);
                    validateResultBean.setLocation4Show(BizRedirectInfoPosition.ECHOSETTING.getName());
                    // The position key is turned into a string by concatenating it with an empty
                    // string.
                    validateResultBean.setLocation4System(BizRedirectInfoPosition.ECHOSETTING.getKey() + "");
                    validateResultBean.setResultBean(resultBean);
                    list.add(validateResultBean);
                }
            }
        }

        return list;
    }

    @Override
    public void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb, Map<String, Object> redirectmap) throws BusinessException {
        List<Map<String, Object>> fillList = (List)actionBean.getParam(ParamType.FillInBack.getKey());
        Iterator fillIterator = fillList.iterator();

        while(fillIterator.hasNext()) {
            Map<String, Object> map = (Map)fillIterator.next();
            String key = String.valueOf(map.get("key"));
            // Only entries that have a RowCondition and a key equal to the redirect's
            // thirdReference are updated; several entries with the same key would all be updated.
            if (map.get("RowCondition") != null && key.equals(redirectmap.get("thirdReference"))) {
                FormFormulaBean rowCondition = (FormFormulaBean)map.get("RowCondition");
                // value4System and newValue are read with toString, so both must be present when
                // an entry matches.
                rowCondition.updateFormula4Bizrdirect(redirectmap.get("value4System").toString(), redirectmap.get("newValue").toString());
            }
        }

    }

    public boolean getStandardFlag() {
        // Always returns true.
        return true;
    }
}
