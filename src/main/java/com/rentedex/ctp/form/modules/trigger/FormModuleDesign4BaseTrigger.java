/*
 * Shared base for the trigger-design modules. Subclasses supply the id, the name key and the URL.
 * Before the generic module handling accepts a field-information change, this class checks that
 * change against every trigger of the form currently being edited. The injected formManager
 * supplies that editing form, so it must be set before onFieldInfoChange runs.
 */
package com.rentedex.ctp.form.modules.trigger;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormTriggerBean;
import com.rentedex.ctp.form.modules.engin.design.impl.FormBaseModuleDesignManagerImpl;
import com.rentedex.ctp.form.service.FormManager;
import com.rentedex.ctp.form.vo.FieldInfoChangeParamVO;
import com.rentedex.ctp.form.vo.FieldInfoChangeResultVO;
import com.rentedex.ctp.util.Strings;

import java.util.List;

/**
 * 基础扩展模块工厂类的实现
 */
public abstract class FormModuleDesign4BaseTrigger extends FormBaseModuleDesignManagerImpl {
    /**
     * Injected through setFormManager. Subclasses also use it to fetch the form being edited.
     */
    protected FormManager formManager;
    public abstract String getId();
    public abstract String getModuleNameI18n();
    public abstract String getUrl();
    /**
     * Each trigger validates the changed field name and input type. The first code other than "1"
     * rejects the change with that code, and later triggers are not checked. The superclass
     * decides only when every trigger returns "1" or when there are no triggers.
     */
    public FieldInfoChangeResultVO onFieldInfoChange(FieldInfoChangeParamVO paramVO) throws BusinessException {
        FormBean fb = formManager.getEditingForm();
        List<FormTriggerBean> list = fb.getTriggerList();
        if (Strings.isNotEmpty(list)) {
            for (FormTriggerBean formTriggerBean : list) {
                String errCode = formTriggerBean.validateFormTriggerSet(paramVO.getFieldName(),paramVO.getInputType());
                if(!"1".equals(errCode)){
                    return new FieldInfoChangeResultVO(false,errCode,null);
                }
            }
        }
        return super.onFieldInfoChange(paramVO);
    }

    public void setFormManager(FormManager formManager) {
        this.formManager = formManager;
    }
}
