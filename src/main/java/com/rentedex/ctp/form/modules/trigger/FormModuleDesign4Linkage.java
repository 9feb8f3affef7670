/*
 * Registers the data-linkage trigger-design module, which opens triggerDesign with method=linkage
 * and has sort value 7.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.form.util.Enums;

/**
 * 数据联动
 */
public class FormModuleDesign4Linkage extends FormModuleDesign4BaseTrigger{
    //ID标识，不可重复
    public String getId(){
        return "linkageDesign";
    }
    //模块的名称
    public String getModuleNameI18n(){
        return "form.pagesign.linkage.label";
    }
    //请求路径
    public String getUrl(){
        return "form/triggerDesign.do?method=linkage";
    }
    //显示的顺序
    public Integer getSort(){
        return 7;
    }
    /**
     * Unlike the automatic module, linkage is offered only for manageInfo forms, not for baseInfo
     * forms.
     */
    public boolean canUse4FormType(Enums.FormType formType){
        return Enums.FormType.manageInfo==formType;
    }
}
