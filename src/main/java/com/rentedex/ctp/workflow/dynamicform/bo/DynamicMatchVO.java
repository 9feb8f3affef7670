package com.rentedex.ctp.workflow.dynamicform.bo;

import java.io.Serializable;

/**
 * 与动态表单字段匹配上的表单字段：表单定义 id、字段名、录入类型、显示名和字段类型。
 */
public class DynamicMatchVO implements Serializable {

    private static final long serialVersionUID = 5019486377373618466L;

    private Long defId;
    private String name;
    private String inputType;
    private String display;
    private String fieldType;

    public DynamicMatchVO(Long defId, String name, String inputType, String display, String fieldType) {
        this.defId = defId;
        this.name = name;
        this.inputType = inputType;
        this.display = display;
        this.fieldType = fieldType;
    }

    public Long getDefId() {
        return defId;
    }

    public String getName() {
        return name;
    }

    public String getInputType() {
        return inputType;
    }

    public String getDisplay() {
        return display;
    }

    public String getFieldType() {
        return fieldType;
    }
}
