/*
 * Shared logic for member triggers: it limits them to process forms, points to one configuration
 * page, and converts actions to and from string maps. getActionFromMap builds an action from
 * submitted values, getParamFromAction flattens it back for the page, and checkFieldInActionSet
 * reports whether a field name appears in the stored ConfigValue.
 */
package com.rentedex.ctp.form.modules.trigger.cap4;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.modules.engin.trigger.FormTriggerInnerDesignManager;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;

import java.util.HashMap;
import java.util.Map;

public abstract class FormTriggerV5MemberBase4CAP4DesignManager extends FormTriggerInnerDesignManager {

    public String getTriggerBusinessTypeKey() {
        return FormTriggerBean.TriggerBusinessType.Member.getKey();
    }

    public String getTriggerBusinessTypeText() {
        return FormTriggerBean.TriggerBusinessType.Member.getText();
    }

    public boolean canUse4FormType(Enums.FormType formType) {
        return formType == Enums.FormType.processesForm;
    }

    public String getConfigPageURL() {
        return "formTriggerV5Member4CAP4.do?method=v5Member4CAP4";
    }

    public FormTriggerActionBean getActionFromMap(FormTriggerBean triggerBean, Map<String, String> map)
            throws BusinessException {
        FormTriggerActionBean actionBean = new FormTriggerActionBean(triggerBean);
        String actionId = map.get("actionId");
        // A blank actionId means a new action, so a fresh long UUID is assigned; otherwise the id
        // must parse as a long, or Long.parseLong throws NumberFormatException.
        actionBean.setId(Strings.isBlank(actionId) ? UUIDLong.longUUID() : Long.parseLong(actionId));
        actionBean.setType(map.get("actionType"));
        actionBean.setName(getName());
        // ConfigValue is stored as one raw string, which checkFieldInActionSet later splits on
        // commas.
        actionBean.addParam(FormTriggerBean.ActionParam.ConfigValue.getKey(), map.get("ConfigValue"));
        return actionBean;
    }

    public Map<String, Object> getParamFromAction(FormTriggerBean triggerBean, FormTriggerActionBean bean)
            throws BusinessException {
        Map<String, Object> actionMap = new HashMap<>();
        actionMap.put("actionId", bean.getId());
        actionMap.put("actionType", bean.getType());
        // Params are copied after id and type, so a param keyed actionId or actionType would
        // replace those values.
        for (Map.Entry<String, Object> entry : bean.getParam().entrySet()) {
            actionMap.put(entry.getKey(), entry.getValue());
        }
        return actionMap;
    }

    public String checkFieldInActionSet(FormBean formBean, String fieldName, FormTriggerActionBean actionBean)
            throws BusinessException {
        String configValue = (String) actionBean.getParam(FormTriggerBean.ActionParam.ConfigValue.getKey());
        if (Strings.isNotBlank(configValue)) {
            String[] split = configValue.split(",");
            for (String s : split) {
                // Matches by substring, so fieldName field1 also hits the entry field10.
                if (s.indexOf(fieldName) > -1) {
                    return FormTriggerBean.CheckResultEnum.innerOtherSet.getKey();
                }
            }
        }
        // A blank or absent ConfigValue, or no matching entry, yields none.
        return FormTriggerBean.CheckResultEnum.none.getKey();
    }

    public boolean canInFormManager() {
        return true;
    }
}
