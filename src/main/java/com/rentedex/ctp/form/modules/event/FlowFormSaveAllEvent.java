/*
 * Event that pairs a form definition id with a FormTemplateSaveAllParam. Both are supplied through
 * setters after the event is built from its source, and either stays null if the publisher never
 * calls its setter.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.common.template.event.FormTemplateSaveAllParam;
import com.rentedex.ctp.event.Event;

/**
 * 表单保存（、另存为、修改模板(原布局)）后接口
 * 暂时使用于模板类型改变
 */

public class FlowFormSaveAllEvent extends Event {

    private static final long serialVersionUID = -4374422573342745415L;
    
    private Long formDefinitionId;
    /**
     * The setter and getter store and return this reference as given, with no copy and no check.
     */
    private FormTemplateSaveAllParam formTemplateSaveAllParam;

    public FlowFormSaveAllEvent(Object source) {
        super(source);
    }

    public Long getFormDefinitionId() {
        return formDefinitionId;
    }

    public void setFormDefinitionId(Long formDefinitionId) {
        this.formDefinitionId = formDefinitionId;
    }

	public FormTemplateSaveAllParam getFormTemplateSaveAllParam() {
		return formTemplateSaveAllParam;
	}

	public void setFormTemplateSaveAllParam(FormTemplateSaveAllParam formTemplateSaveAllParam) {
		this.formTemplateSaveAllParam = formTemplateSaveAllParam;
	}
}
