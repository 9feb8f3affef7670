/*
 * Event that carries a single form definition id. The id is a nullable Long and stays null until
 * setFormDefinitionId is called after the event is built from its source.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.event.Event;

/**
 * 表单另存为后接口用于处理权限树的同步
 */

public class FlowFormSaveAllAfterEvent extends Event {

    private static final long serialVersionUID = -4374422573342745415L;
    
    private Long formDefinitionId;

    public FlowFormSaveAllAfterEvent(Object source) {
        super(source);
    }

    public Long getFormDefinitionId() {
        return formDefinitionId;
    }

    public void setFormDefinitionId(Long formDefinitionId) {
        this.formDefinitionId = formDefinitionId;
    }

}
