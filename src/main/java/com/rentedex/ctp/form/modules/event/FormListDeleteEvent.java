/*
 * Event that carries a batch of form definition ids as a list. The list is null until
 * setFormDefinitionId stores the reference it is given.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.event.Event;

import java.util.List;

public class FormListDeleteEvent extends Event {

    private List<Long> formDefinitionId;
    
    public FormListDeleteEvent(Object source) {
        super(source);
    }

    public List<Long> getFormDefinitionId() {
        return formDefinitionId;
    }

    public void setFormDefinitionId(List<Long> formDefinitionId) {
        this.formDefinitionId = formDefinitionId;
    }

}
