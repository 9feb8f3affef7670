package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.form.bean.FormTriggerActionBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.util.FormTriggerUtil;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import org.apache.commons.lang.math.NumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /** The trigger of baseInfo (id, name, triggerType, state) with its actions goes into the form being edited. */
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
        List<FormTriggerActionBean> actions = new ArrayList<FormTriggerActionBean>();
        try {
            for (Map<String, String> map : actionList) {
                FormTriggerActionDesignInterface design = FormTriggerUtil.getTriggerActionManager(map.get("actionType"));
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
        throw new UnsupportedOperationException("getOutwriteField");
    }

    @Override
    public String getSubTableBean4Msg(String msgContent, boolean forDisplay) {
        throw new UnsupportedOperationException("getSubTableBean4Msg");
    }

    @Override
    public String getSubTableNameFromCondition(String formulaForDisplay) {
        throw new UnsupportedOperationException("getSubTableNameFromCondition");
    }

    @Override
    public String getSubTableNameFromCondition(String formulaForDisplay, FormBean formBean) {
        throw new UnsupportedOperationException("getSubTableNameFromCondition");
    }
}
