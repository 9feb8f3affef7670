/*
 * Fixes a custom trigger's business type key and text to the Customer entry of
 * FormTriggerBean.TriggerBusinessType, fixes its config page to CUSTOMER_SETTING_PAGE_URL and
 * marks it as custom. These methods are final, so subclasses cannot change them. Availability
 * starts off: canUse returns false and canUse4FormType defers to it. A separate setting page, the
 * action setting URL and the field-deletion check default to false, an empty string and the none
 * result.
 */
package com.rentedex.cap4.form.modules.engin.trigger;

import com.rentedex.cap4.form.bean.FormBean;
import com.rentedex.cap4.form.bean.FormTriggerActionBean;
import com.rentedex.cap4.form.bean.FormTriggerBean;
import com.rentedex.cap4.form.util.Enums;
import com.rentedex.ctp.common.exceptions.BusinessException;

public abstract class FormTriggerCustomDesignManager extends FormTriggerInnerDesignManager {

    public static final String CUSTOMER_SETTING_PAGE_URL = "formInnerBusiness.do?method=customerTrigger&actionType=customer";

    @Override
    public final String getTriggerBusinessTypeKey() {
        return FormTriggerBean.TriggerBusinessType.Customer.getKey();
    }

    @Override
    public final String getTriggerBusinessTypeText() {
        return FormTriggerBean.TriggerBusinessType.Customer.getText();
    }

    @Override
    public boolean canUse() {
        // Off by default, so a subclass that overrides neither method is unavailable for every
        // form type.
        return false;
    }

    /**
     * 是否可用
     *
     * @param formType 表单类型
     * @return
     */
    @Override
    public boolean canUse4FormType(Enums.FormType formType) {
        // Ignores formType, so overriding only canUse gives the same answer for all form types.
        return canUse();
    }

    @Override
    public final String getConfigPageURL() {
        return CUSTOMER_SETTING_PAGE_URL;
    }

    @Override
    public final boolean isCustomTrigger() {
        return true;
    }

    /**
     * 是否拥有独立的配置页面
     *
     * @return
     */
    public boolean hasSettingPage() {
        return false;
    }

    /**
     * 自定义动作配置的地址，动作类型为customer时会用到的
     *
     * @return
     */
    public String getActionSettingUrl() {
        return "";
    }

    /**
     * 检查自定义动作里面的 字段是否可以删除
     *
     * @param formBean   表单
     * @param fieldName  字段名
     * @param actionBean 动作配置
     * @return {@link com.rentedex.cap4.form.bean.FormTriggerBean.CheckResultEnum}的key值
     */
    @Override
    public String checkFieldInActionSet(FormBean formBean, String fieldName, FormTriggerActionBean actionBean) throws BusinessException {
        return FormTriggerBean.CheckResultEnum.none.getKey();
    }
}
