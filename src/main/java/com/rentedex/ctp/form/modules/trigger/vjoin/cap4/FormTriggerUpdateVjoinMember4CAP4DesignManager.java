/*
 * Registers the UpdateVjoinMember trigger type with the form designer, taking its key, display
 * text and sort position (the enum ordinal) from the shared trigger-type enum.
 */
package com.rentedex.ctp.form.modules.trigger.vjoin.cap4;

import com.rentedex.cap4.form.bean.FormTriggerBean;

public class FormTriggerUpdateVjoinMember4CAP4DesignManager extends FormTriggerVjoinBase4CAP4DesignManager {
    @Override
    public String getId() {
        return FormTriggerBean.TriggerType.UpdateVjoinMember.getKey();
    }

    @Override
    public String getName() {
        return FormTriggerBean.TriggerType.UpdateVjoinMember.getText();
    }

    @Override
    public Integer getSort() {
        return FormTriggerBean.TriggerType.UpdateVjoinMember.ordinal();
    }
}
