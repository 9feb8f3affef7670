/*
 * Gives neutral defaults for both the definition-init and the resource-init contracts, so a
 * subclass overrides only the hooks it needs. The init and fix hooks do nothing and getSort
 * returns 0. Both canUse checks accept every case, and getSourceType returns null.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.form.po.FormResource;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

/**
 * 窗体引擎定义初始化基类
 */
public class FormBaseEnginDefinitionInitManagerImpl implements FormEnginDefinitionInitManager,FormResourceInitManager{
    @Override
    public void initDefinitionAttr(FormBean formBean, FormDefinition formDefinition) throws BusinessException {

    }

    @Override
    public void fixDefinitionAttr(FormBean formBean, FormDefinition formDefinition) throws BusinessException {

    }

    @Override
    public Integer getSort() {
        return 0;
    }

    @Override
    public boolean canUse() {
        return true;
    }

    @Override
    public boolean canUse4FormType(Enums.FormType formType) {
        return true;
    }

    /**
     * The base gives no source type; a subclass that handles resources of a particular type
     * overrides this to return it.
     */
    @Override
    public String getSourceType() {
        return null;
    }

    @Override
    public void initResource(FormBean formBean, FormResource formResource) throws BusinessException {

    }

    @Override
    public void fixResourceList(FormBean formBean, List<FormResource> formResourceList) throws BusinessException {

    }
}
