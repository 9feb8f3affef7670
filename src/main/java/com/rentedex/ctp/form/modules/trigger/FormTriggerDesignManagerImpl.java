package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.modules.formSection.FormSectionManager;

import java.util.List;
import java.util.Map;

/** Design of form triggers: the form templates a trigger may start come from the section manager's template tree. */
public class FormTriggerDesignManagerImpl implements FormTriggerDesignManager {

    private FormSectionManager formSectionManager;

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

    @Override
    public void saveTrigger4Cache(Map<String, String> baseInfo, List<Map<String, String>> actionList) {
        throw new UnsupportedOperationException("saveTrigger4Cache");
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
