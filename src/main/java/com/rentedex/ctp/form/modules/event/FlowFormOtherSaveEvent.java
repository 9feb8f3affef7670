/*
 * Event that carries two form definition ids, the original one and the new one. Both are nullable
 * Long values that stay null until their setters are called after the event is built from its
 * source.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.event.Event;

public class FlowFormOtherSaveEvent extends Event {

    /**
     * FlowFormSaveAllAfterEvent and FlowFormSaveAllEvent declare the same serialVersionUID value.
     */
    private static final long serialVersionUID = -4374422573342745415L;
    
    private Long orginalformDefinitionId;
    private Long newFormDefinitionID;
    
    public FlowFormOtherSaveEvent(Object source) {
        super(source);
    }

    public Long getOrginalformDefinitionId() {
        return orginalformDefinitionId;
    }

    public void setOrginalformDefinitionId(Long orginalformDefinitionId) {
        this.orginalformDefinitionId = orginalformDefinitionId;
    }

    public Long getNewFormDefinitionID() {
        return newFormDefinitionID;
    }

    public void setNewFormDefinitionID(Long newFormDefinitionID) {
        this.newFormDefinitionID = newFormDefinitionID;
    }

}
