/*
 * Lists reference-detail manager names, each constant pairing a manager name string with a Chinese
 * description. The names are plain strings, so the compiler will not flag a string that no longer
 * matches whatever it refers to.
 */
package com.rentedex.ctp.common.ctpenumnew.manager;

public enum ReferenceManagerEnum {
    CAP4_FORM_MANAGER("cap4FormEnumReferenceDetailsManager","cap4表单编辑相关枚举引用实现"),
    CAP4_FORM_RELATION_MANAGER("cap4FormRelationEnumReferenceDetailsManager","cap4表单数据关联相关枚举引用实现"),
    CAP4_FORM_TRIGGER_MANAGER("cap4FormTriggerEnumReferenceDetailsManager","cap4表单触发枚举引用详情实现"),
    CAP4_PORTAL_SECTION_TRIGGER_MANAGER("cap4PortalSectionTriggerEnumReferenceDetailsManager","cap4门户设置-业务空间-栏目联动触发相关枚举引用详情实现"),
    CAP4_REPORT_MANAGER("cap4ReportEnumReferenceDetailsManager","cap4报表设置-相关枚举引用详情实现"),
    CAP3_FORM_MANAGER("formEnumReferenceDetailsManager","cap3表单编辑相关枚举引用实现"),
    METATADATA_MANAGER("metadataEnumReferenceDetailsManager","组织主数据相关枚举引用实现");
    ;




    /**
     * Both fields are set only by the two-argument constructor and are exposed through getters
     * with no setters.
     */
    private String managerName;
    private String desc;

    public String getManagerName() {
        return managerName;
    }

    public String getDesc() {
        return desc;
    }

    ReferenceManagerEnum(){

    }

    ReferenceManagerEnum(String managerName, String desc){
        this.managerName = managerName;
        this.desc = desc;
    }
}
