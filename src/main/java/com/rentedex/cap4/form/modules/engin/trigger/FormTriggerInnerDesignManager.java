/*
 * Base for built-in system trigger actions. Subclasses must supply a business type key and display
 * text, the config page URL defaults to null, and setting triggers from main form management
 * defaults to off.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

/**
 * 内置的系统动作需要继承的DesignManager就使用这个类
 */
public abstract class FormTriggerInnerDesignManager extends FormTriggerBaseDesignManager {

    /**
     * 动作编码
     *
     * @return
     */
    public abstract String getTriggerBusinessTypeKey();

    /**
     * 动作名称
     *
     * @return
     */
    public abstract String getTriggerBusinessTypeText();

    /**
     * 自定义内置动作的配置页面，如果是用formInnerBusiness走不通，可以这里写自己的地址以及栏目权限
     *
     * @return 配置页面地址，默认为null
     */
    public String getConfigPageURL() {
        return null;
    }

    /**
     * 是否可以在主表管理中设置触发
     *
     * @return
     */
    public boolean canInFormManager() {
        return false;
    }
}
