/*
 * Defines the design-time handler for the gather trigger action, offered only on manageInfo forms
 * and configured under the LinkageSet trigger type. getActionFromMap turns form-designer request
 * maps into FormTriggerActionBean params. getParamMap turns those params back into the same
 * request keys, so both must keep one encoding: Entity entries as comma-separated key|value pairs,
 * and FillInBack entries as three parallel pipe-separated strings. The clone methods copy an
 * action onto a new bean. The validation and redirect methods report or rewrite the sender
 * entities and fill-back mappings when fields or senders change.
 */
package com.rentedex.ctp.form.modules.trigger.action;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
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

public class FormTriggerGatherDesign extends FormTriggerActionDesignManager {

    private static final Log LOGGER = CtpLogFactory.getLog(FormTriggerGatherDesign.class);

    /**
     * Stays null until the first getFormManager call, so other code in this class reads it through
     * that getter rather than directly.
     */
    private FormManager formManager;

    private OrgManager orgManager;

    /**
     * Fetches the formManager bean from AppContext on first use and keeps it for every later call.
     */
    public FormManager getFormManager() {
        if(formManager == null){
            formManager = (FormManager)AppContext.getBean("formManager");
        }
        return formManager;
    }

    /**
     * Same lazy lookup as getFormManager, for the orgManager bean.
     */
    public OrgManager getOrgManager() {
        if(orgManager == null){
            orgManager = (OrgManager)AppContext.getBean("orgManager");
        }
        return orgManager;
    }


    /**
     * Used as the type of every bean built by getActionFromMap and matched against type4System in
     * updateFormTriggerActionSet4BizRedirect.
     */
    @Override
    public final String getId() {
        return Enums.TriggerType.Gather.getKey();
    }

    public final String geti18nName() {
        return "form.trigger.triggerSet.gather.label";
    }

    public final String getActionTypeManagerName() {
        return "formTriggerGatherAction";
    }

    @Override
    public final Integer getSort() {
        return 2;
    }

    /**
     * Only manageInfo forms can use this action; every other form type, and null, gives false.
     */
    @Override
    public final boolean canUse4FormType(Enums.FormType type) {
        return Enums.FormType.manageInfo == type;
    }


    public boolean getStandardFlag() {
        return true;
    }


    @Override
    public final FormTriggerBean.TriggerType getConfigTriggerType() {
        return FormTriggerBean.TriggerType.LinkageSet;
    }


    /**
     * Delegates unchanged to the base class; being final, subclasses cannot replace the XML
     * parsing.
     */
    @Override
    public final FormTriggerActionBean getActionFromXML(Element element, FormTriggerBean triggerBean)
            throws BusinessException {
        return super.getActionFromXML(element, triggerBean);
    }


    @Override
    public final String getActionXMLFromActionBean(FormTriggerActionBean actionBean, int space, boolean needFormula)
            throws BusinessException {
        return super.getActionXMLFromActionBean(actionBean, space, needFormula);
    }


    @Override
    public final FormTriggerActionBean getActionFromMap(Map<String, String> map) throws BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean();

        // A blank actionId means a new action and gets a fresh long UUID; otherwise the id must
        // parse as a long or NumberFormatException propagates.
        String actionId = map.get("actionId");
        actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
        actionBean.setType(getId());
        actionBean.setName(getName());

        actionBean.addParam(FormTriggerBean.ParamType.FormId.getKey(), map.get("formId"));

        // The formula is built only when formulaDisplay is non-blank. A supplied formulaId
        // replaces the bean's own id, so the stored FormulaId param equals it. The formula is then
        // attached to the trigger named by triggerId on the looked-up form bean.
        String formulaValue = map.get("formulaDisplay");
        if (Strings.isNotBlank(formulaValue)) {
            FormBean fb = getFormManager().getForm(AppContext.currentUserId());
            FormFormulaBean formulaBean = new FormFormulaBean(fb);
            formulaBean.loadFromFormula(formulaValue);

            if (Strings.isNotBlank(map.get("formulaId"))) {
                formulaBean.setFormulaId(Long.parseLong(map.get("formulaId")));
            }
            actionBean.addParam(FormTriggerBean.ParamType.FormulaId.getKey(), formulaBean.getFormulaId().toString());
            if (Strings.isNotBlank(map.get("triggerId"))) {
                FormTriggerBean formTriggerBean = fb.getFormTriggerBean(Long.parseLong(map.get("triggerId")));
                formTriggerBean.addFormula(formulaBean);
            }
        }

        // Entity and FillInBack are always set, as empty lists when the request gives nothing, so
        // validateFormTriggerActionField can iterate them without a null check.
        List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();
        actionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), memList);
        // flowMem holds comma-separated key|value pairs, e.g. "Member|12,FormField|field0001"
        // gives two CollaborationSender entries keyed Member and FormField. Each pair needs a
        // pipe, or keyValue[1] throws, and only the value part is trimmed.
        String mem = map.get("flowMem");
        if (!Strings.isBlank(mem)) {
            String[] roles = mem.split(",");
            for (String role : roles) {
                String[] keyValue = role.split("\\|");
                Map<String, Object> prop = new LinkedHashMap<String, Object>();
                prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
                prop.put("key", keyValue[0]);
                prop.put("value", keyValue[1].trim());
                memList.add(prop);
            }
        }

        List<Map<String, Object>> copyList = new ArrayList<Map<String, Object>>();
        actionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), copyList);
        String fillBackKey = map.get("fillBackKey");
        if (!Strings.isBlank(fillBackKey)) {
            String fillBackType = map.get("fillBackType");
            String fillBackValue = map.get("fillBackValue");
            // When fillBackKey is non-blank, fillBackType and fillBackValue must be present too;
            // all three are parallel pipe lists indexed by the type count. The stored "key" takes
            // the fillBackValue part and "value" the fillBackKey part. E.g. types "1|2", keys
            // "a|b" and values "x|y" give {1, key x, value a} and {2, key y, value b}.
            String[] fillBackTypes = fillBackType.split("\\|");
            String[] fillBackKeys = fillBackKey.split("\\|");
            String[] fillBackValues = fillBackValue.split("\\|");
            for (int i = 0; i < fillBackTypes.length; i++) {
                Map<String, Object> prop = new LinkedHashMap<String, Object>();
                prop.put("type", fillBackTypes[i]);
                prop.put("key", fillBackValues[i]);
                prop.put("value", fillBackKeys[i]);
                copyList.add(prop);
            }
        }

        actionBean.setActionManager(this);
        return actionBean;
    }


    /**
     * Rebuilds the request-style map that getActionFromMap reads, so a saved action can be fed
     * back to the form designer.
     */
    @Override
    public final Map<String, Object> getParamMap(FormTriggerActionBean bean, FormBean fb) throws BusinessException {
        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("actionId", bean.getId());
        actionMap.put("actionType", bean.getType());
        for (Map.Entry<String, Object> enty : bean.getParam().entrySet()) {
            if (FormTriggerBean.ParamType.Entity.getKey().equals(enty.getKey())) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> entitys = (List<Map<String, Object>>) enty.getValue();
                // Rejoins entries into the flowMem format, with commas only between entries. E.g.
                // two entries give "Member|12,FormField|field0001". Display names are resolved
                // only when at least one entry exists.
                String mem = "";
                String memName = "";
                int entitySize = entitys.size();
                for (int i = 0; i < entitySize; i++) {
                    Map<String, Object> m = entitys.get(i);
                    mem += m.get("key") + "|" + m.get("value") + (i < entitySize - 1 ? "," : "");
                }
                if (!Strings.isBlank(mem)) {
                    memName = FormUtil.getShowMemNameByIds(mem, fb);
                }
                actionMap.put("flowMem", mem);
                actionMap.put("flowMem_txt", memName);
            }
            else if (FormTriggerBean.ParamType.FillInBack.getKey().equals(enty.getKey())) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> fillBack = (List<Map<String, Object>>) enty.getValue();
                // Parts are joined with pipes in list order; see the note at 203.
                String fillBackType = "";
                String fillBackKey = "";
                String fillBackValue = "";
                int fillBackSize = fillBack.size();
                for (int i = 0; i < fillBackSize; i++) {
                    Map<String, Object> m = fillBack.get(i);
                    fillBackType += m.get("type") + (i < fillBackSize - 1 ? "|" : "");
                    fillBackKey += m.get("key") + (i < fillBackSize - 1 ? "|" : "");
                    fillBackValue += m.get("value") + (i < fillBackSize - 1 ? "|" : "");
                }
                // fillBackKey is filled from the stored "value" parts and fillBackValue from the
                // "key" parts. This undoes the swap made in getActionFromMap, so a round trip
                // returns the original request strings.
                actionMap.put("fillBackType", fillBackType);
                actionMap.put("fillBackKey", fillBackValue);
                actionMap.put("fillBackValue", fillBackKey);
            }
            else {
                // Any other param is copied as is; FormulaId and FormId then get extra handling
                // that depends on whether the form named by FormId is enabled.
                actionMap.put(enty.getKey(), enty.getValue());
                if (FormTriggerBean.ParamType.FormulaId.getKey().equals(enty.getKey())
                        && Strings.isNotBlank((String) enty.getValue())) {
                    // FormId is read from the bean, not the current entry, so a FormulaId needs a
                    // FormId param holding a parseable long. content and formulaDisplay are added
                    // only when that form is enabled.
                    Long formId = Long.parseLong((String) bean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = this.getFormManager().getForm(formId);
                    if (this.getFormManager().isEnabled(formBean)) {
                        actionMap.put("content", formBean.getFormName());

                        Long formulaId = Long.parseLong((String) enty.getValue());
                        List<FormFormulaBean> formulaList = bean.getFormTriggerBean().findAllFormulaList();
                        FormFormulaBean formulaBean = null;
                        // Scans every trigger formula without stopping, so with repeated ids the
                        // last match wins; no match leaves formulaDisplay out of the result.
                        if (Strings.isNotEmpty(formulaList)) {
                            for (FormFormulaBean formFormulaBean : formulaList) {
                                if (formFormulaBean.getFormulaId().equals(formulaId)) {
                                    formulaBean = formFormulaBean;
                                }
                            }
                        }
                        if (formulaBean != null) {
                            actionMap.put("formulaDisplay", formulaBean.getFormulaForDisplay());
                        }
                    }
                }
                else if (FormTriggerBean.ParamType.FormId.getKey().equals(enty.getKey())
                        && Strings.isNotBlank((String) enty.getValue())) {
                    // formId was put into the result just above; for a disabled form this removal
                    // leaves it out again.
                    Long formId = Long.parseLong((String) bean.getParam(FormTriggerBean.ParamType.FormId.getKey()));
                    FormBean formBean = this.getFormManager().getForm(formId);
                    if (!this.getFormManager().isEnabled(formBean)) {
                        actionMap.remove(enty.getKey());
                    }
                }
            }
        }
        return actionMap;
    }


    public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean)
            throws CloneNotSupportedException {
        // Clones into the old action's own trigger.
        return this.clone(newActionBean, oldActionBean, oldActionBean.getFormTriggerBean());
    }


    @Override
    public final FormTriggerActionBean clone(FormTriggerActionBean newActionBean, FormTriggerActionBean oldActionBean,
            FormTriggerBean triggerBean) throws CloneNotSupportedException {
        newActionBean.setId(oldActionBean.getId());
        newActionBean.setFormTriggerBean(triggerBean);
        // The copy keeps the old id and gets a fresh param map. Values are shared by reference, so
        // Entity and other list params stay common to both beans. FillInBack is the exception: its
        // entry maps are copied one level deep, so editing the copy's fill-back entries leaves the
        // old action unchanged.
        Map<String, Object> param = oldActionBean.getParam();
        Map<String, Object> newParam = new HashMap<String, Object>();
        newActionBean.setParam(newParam);
        for (Map.Entry<String, Object> et : param.entrySet()) {
            String key = et.getKey();
            newActionBean.addParam(key, et.getValue());
            if (FormTriggerBean.ParamType.FillInBack.getKey().equals(key)) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> props = (List<Map<String, Object>>) et.getValue();
                if (props != null) {
                    List<Map<String, Object>> newProps = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> propMap : props) {
                        // A plain HashMap copy keeps each entry's pairs but not their insertion
                        // order.
                        Map<String, Object> map = new HashMap<String, Object>(propMap);
                        newProps.add(map);
                    }

                    newActionBean.addParam(FormTriggerBean.ParamType.FillInBack.getKey(), newProps);
                }
            }
        }
        return newActionBean;
    }


    @SuppressWarnings({ "unchecked" })
    @Override
    public final String validateFormTriggerActionField(String fieldName, String newInputType,
            FormTriggerActionBean actionBean, FormTriggerBean triggerBean, FormBean fb) throws BusinessException {

        // Returns "-831" when a FormField sender entry refers to fieldName, "-841" when a
        // fill-back mapping reads from it, and "1" otherwise. Senders are checked first, so a
        // field used in both places gives "-831".
        List<Map<String, Object>> entity = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
        for (Map<String, Object> map : entity) {
            String key = String.valueOf(map.get("key"));
            String value = String.valueOf(map.get("value"));
            if ("FormField".equals(key)) {
                String name = FormTriggerUtil.getFieldName(value)[1];
                if (fieldName.equals(name)) {
                    return "-831";
                }
            }
        }

        List<Map<String, Object>> fillBack = (List<Map<String, Object>>) actionBean
                .getParam(FormTriggerBean.ParamType.FillInBack.getKey());
        for (Map<String, Object> map : fillBack) {
            String value = String.valueOf(map.get("value"));
            // The stored value is split on dots and its second part compared, e.g. "a.field0003"
            // matches fieldName field0003; a value with no dot makes valueFrom[1] throw.
            String[] valueFrom = value.split("\\.");
            if (fieldName.equals(valueFrom[1])) {
                return "-841";
            }
        }

        return "1";
    }


    @SuppressWarnings("unchecked")
    @Override
    public final List<FormValidateResultBean> validateFormTriggerAction4BizRedirect(FormTriggerActionBean actionBean,
            FormTriggerBean triggerBean, FormBean fb) throws BusinessException {
        List<FormValidateResultBean> list = new ArrayList<FormValidateResultBean>();
        List<Map<String, Object>> entity = (List<Map<String, Object>>) actionBean.getParam(FormTriggerBean.ParamType.Entity.getKey());
        // Only the first entity is checked; an empty Entity list gives no results.
        if (entity.isEmpty()) {
            return list;
        }
        Map<String, Object> map = entity.get(0);
        String key = String.valueOf(map.get("key"));
        String value = String.valueOf(map.get("value"));
        // Only Member and FormField senders are checked; other keys return the empty list. The
        // result carries this action's id, which updateFormTriggerActionSet4BizRedirect later
        // matches through type4System.
        if ("Member".equals(key) || "FormField".equals(key)) {
            FormValidateResultBean validateResultBean = FormTriggerUtil.validateLinkageSender4BizRedirect(fb,
                    triggerBean,
                    actionBean, key, value);
            validateResultBean.setType4System(this.getId());
            validateResultBean.setLocation4Show(
                    this.getName() + "--" + ResourceUtil.getString("form.trigger.triggerSet.linkage.modifier.label.js"));
            list.add(validateResultBean);
        }
        return list;
    }


    @Override
    public final void updateFormTriggerActionSet4BizRedirect(FormTriggerActionBean actionBean,
            FormTriggerBean triggerBean, FormBean fb, Map<String, Object> map) throws BusinessException {
        // Acts only on entries whose type4System is this action's id. newValue must be non-null
        // and use the flowMem format. A blank value leaves the existing Entity param untouched
        // instead of clearing it.
        if (this.getId().equals(map.get("type4System"))) {
            List<Map<String, Object>> memList = new ArrayList<Map<String, Object>>();

            String mem = map.get("newValue").toString();
            if (Strings.isNotBlank(mem)) {
                // The new list is registered before it is filled; entries are parsed the same way
                // as flowMem in getActionFromMap.
                actionBean.addParam(FormTriggerBean.ParamType.Entity.getKey(), memList);
                String[] roles = mem.split(",");
                for (String role : roles) {
                    String[] keyValue = role.split("\\|");
                    Map<String, Object> prop = new LinkedHashMap<String, Object>();
                    prop.put("type", FormTriggerBean.EntityType.CollaborationSender.getKey());
                    prop.put("key", keyValue[0]);
                    prop.put("value", keyValue[1].trim());
                    memList.add(prop);
                }
            }
        }

    }

}
