/*
 * Contract for a trigger-event executor: it can be seeded with earlier events, accept new ones,
 * and report whether a type's capacity is full for a user.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

public interface FormTriggerExecuteAdapter {
    public void loadOldEventList(List<? extends FormTriggerEventObject> oldList);

    public void pushTriggerEvent(FormTriggerEventObject event);
    
    public boolean isCapacityFull(int type, long userId) throws BusinessException;
}
