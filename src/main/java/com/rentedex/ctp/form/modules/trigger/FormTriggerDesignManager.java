package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;

import java.util.List;
import java.util.Map;

/**
 * Design of form triggers ("formTriggerDesignManager"): the trigger being edited, the form
 * templates it may start, and the tables its condition and message formulas name.
 */
public interface FormTriggerDesignManager {

    /** Keeps the trigger being edited (its base settings and its actions) in the design cache. */
    void saveTrigger4Cache(Map<String, String> baseInfo, List<Map<String, String>> actionList);

    /** The form templates the user may pick, filtered by selectType and value. */
    List<Map<String, String>> getFormTemplateList(User user, String selectType, String value, boolean all);

    /** The write-back fields a trigger condition names. */
    List<FormFieldBean> getOutwriteField(String conditionParam);

    /** The sub-table a message text names, "" for the master table. */
    String getSubTableBean4Msg(String msgContent, boolean forDisplay);

    /** The sub-table the condition formula (display form) of the editing form names, "" for none. */
    String getSubTableNameFromCondition(String formulaForDisplay);

    /** The sub-table the condition formula (display form) of this form names, "" for none. */
    String getSubTableNameFromCondition(String formulaForDisplay, FormBean formBean);
}
