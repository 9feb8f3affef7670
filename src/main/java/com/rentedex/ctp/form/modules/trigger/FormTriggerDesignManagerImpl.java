package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.bean.FormTriggerConditionBean;
import com.rentedex.ctp.form.bean.FormFormulaBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import org.apache.commons.lang.math.NumberUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Design of form triggers: the form templates a trigger may start come from the section manager's template tree. */
public class FormTriggerDesignManagerImpl implements FormTriggerDesignManager {

    private FormSectionManager formSectionManager;
    private FormManager formManager;

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }

    public void setFormSectionManager(FormSectionManager formSectionManager) {
        this.formSectionManager = formSectionManager;
    }

    @Override
    public List<Map<String, String>> getFormTemplateList(User user, String selectType, String value, boolean all) {
        try {
            return formSectionManager.getFormTemplateList(user, selectType, value, all);
        } catch (BusinessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * The trigger of baseInfo (id, name, triggerType, state) with its actions goes into the form being edited, with
     * its flow state (flowState) and its form condition (condition: the formula as displayed; conditionState: first or
     * every time met), which the trigger's run reads.
     */
    @Override
    public void saveTrigger4Cache(Map<String, String> baseInfo, List<Map<String, String>> actionList) {
        FormBean form = formManager.getEditingForm();
        String id = baseInfo.get("id");
        FormTriggerBean trigger = Strings.isBlank(id) ? null : form.getFormTriggerBean(Long.parseLong(id));
        String now = DateUtil.currentDateString("yyyy-MM-dd HH:mm:ss");
        if (trigger == null) {
            trigger = new FormTriggerBean(form);
            trigger.setId(Strings.isBlank(id) ? UUIDLong.longUUID() : Long.parseLong(id));
            trigger.setCreateTime(now);
            trigger.setCreator(AppContext.currentUserId());
        }
        trigger.setFormId(form.getId());
        trigger.setName(baseInfo.get("name"));
        trigger.setType(NumberUtils.toInt(baseInfo.get("triggerType")));
        trigger.setState(NumberUtils.toInt(baseInfo.get("state"), FormTriggerBean.TriggerState.Enable.getKey()));
        trigger.setModifyTime(now);
        trigger.setFlowState(Strings.isBlank(baseInfo.get("flowState")) ? null : baseInfo.get("flowState"));
        FormTriggerConditionBean condition = new FormTriggerConditionBean(trigger);
        condition.setType(FormTriggerBean.ConditionType.form.getKey());
        condition.setParam(baseInfo.get("conditionState"));
        if (Strings.isNotBlank(baseInfo.get("condition"))) {
            FormFormulaBean formula = new FormFormulaBean(form);
            formula.loadFromFormula(baseInfo.get("condition"));
            condition.setFormFormulaBean(formula);
            condition.setFormulaId(String.valueOf(formula.getFormulaId()));
            trigger.addFormula(formula);
        }
        trigger.setConditions(new ArrayList<FormTriggerConditionBean>(java.util.Collections.singletonList(condition)));
        List<FormTriggerActionBean> actions = new ArrayList<FormTriggerActionBean>();
        try {
            for (Map<String, String> map : actionList) {
                FormTriggerActionDesignInterface design = FormTriggerUtil.getCanUseTriggerActionManager(map.get("actionType"));
                if (design != null) {
                    FormTriggerActionBean action = design.getActionFromMap(map);
                    action.setFormTriggerBean(trigger);
                    actions.add(action);
                }
            }
        } catch (BusinessException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        trigger.setActions(actions);
        form.addTriggerBean(trigger);
    }

    @Override
    public List<FormFieldBean> getOutwriteField(String conditionParam) {
        // conditionParam is the id of the form the fill-back writes to; each of its fields comes as a copy
        // carrying the name of its sub-table ("" for a master field) as "uniqueTableName"
        List<FormFieldBean> list = new ArrayList<FormFieldBean>();
        FormBean target = Strings.isBlank(conditionParam) ? null : formManager.getForm(Long.valueOf(conditionParam));
        if (target == null) {
            return list;
        }
        try {
            for (FormFieldBean field : target.getAllFieldBeans()) {
                FormFieldBean copy = (FormFieldBean) field.clone();
                copy.putExtraAttr("uniqueTableName", field.isMasterField() ? "" : field.getOwnerTableName());
                list.add(copy);
            }
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return list;
    }

    @Override
    public String getSubTableBean4Msg(String msgContent, boolean forDisplay) {
        // the sub-tables whose fields the message names, joined by ","; fields stand as {display} or {name}
        return Strings.join(subTableNames(msgContent, formManager.getEditingForm(), forDisplay), ",");
    }

    @Override
    public String getSubTableNameFromCondition(String formulaForDisplay) {
        return getSubTableNameFromCondition(formulaForDisplay, formManager.getEditingForm());
    }

    @Override
    public String getSubTableNameFromCondition(String formulaForDisplay, FormBean formBean) {
        // the condition's range: the sub-table of its first detail field, "" when it names master fields only
        Set<String> tables = subTableNames(formulaForDisplay, formBean, true);
        return tables.isEmpty() ? "" : tables.iterator().next();
    }

    /** Names of the sub-tables owning the fields named in braces in text, in order of first mention. */
    private Set<String> subTableNames(String text, FormBean form, boolean byDisplay) {
        Set<String> tables = new LinkedHashSet<String>();
        if (Strings.isBlank(text) || form == null) {
            return tables;
        }
        Matcher m = Pattern.compile("\\{([^\\}]*)\\}").matcher(text);
        while (m.find()) {
            FormFieldBean field = byDisplay ? form.getFieldBeanByDisplay(m.group(1)) : form.getFieldBeanByName(m.group(1));
            if (field != null && !field.isMasterField()) {
                tables.add(field.getOwnerTableName());
            }
        }
        return tables;
    }
}
