/*
 * Describes the update-member trigger for CAP4 form design, taking its id, name and sort from one
 * trigger type entry.
 */
package com.rentedex.ctp.form.modules.trigger.cap4;

import com.rentedex.cap4.form.bean.FormTriggerBean;

public class FormTriggerUpdateMember4CAP4DesignManager extends FormTriggerV5MemberBase4CAP4DesignManager {

    public String getId() {
        return FormTriggerBean.TriggerType.UpdateMember.getKey();
    }

    @Override
    public String getName() {
        return FormTriggerBean.TriggerType.UpdateMember.getText();
    }

    public Integer getSort() {
        // Sort order follows the enum's declaration order.
        return FormTriggerBean.TriggerType.UpdateMember.ordinal();
    }

}
