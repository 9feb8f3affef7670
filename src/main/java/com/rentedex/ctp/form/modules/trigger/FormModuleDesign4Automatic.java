/*
 * Registers the automatic data write-back trigger-design module, which opens the triggerDesign
 * request with method=automatic and is offered only for manageInfo and baseInfo forms.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.form.util.Enums;

/**
 * 自动化数据回写
 */
public class FormModuleDesign4Automatic extends FormModuleDesign4BaseTrigger{
    //ID标识，不可重复
    public String getId(){
        return "automaticDesign";
    }
    //模块的名称
    public String getModuleNameI18n(){
        return "form.pagesign.automatic.label";
    }
    //请求路径
    public String getUrl(){
        return "form/triggerDesign.do?method=automatic";
    }
    //显示的顺序
    public Integer getSort(){
        // Sort value 8 comes after the linkage module (7) and the trigger-set module (6).
        return 8;
    }
    //是否可用于某个表单类型
    public boolean canUse4FormType(Enums.FormType formType){
        return Enums.FormType.manageInfo==formType||Enums.FormType.baseInfo==formType;
    }
}
