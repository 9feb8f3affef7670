/*
 * Passes the module-id lookup straight to FormAuthModuleDAO with the same arguments and adds no
 * logic of its own. The DAO is injected through the setter. It must be set before
 * selectModuleIdByOrgList is called, or the call fails with a NullPointerException.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.authorization.FormAuthModuleDAO;
import com.rentedex.ctp.form.util.Enums;

import java.util.List;

/**
 * 将节点权限与表单相关联.
 */
public class FormAuthModuleManagerImpl implements FormAuthModuleManager {
    private FormAuthModuleDAO formAuthModuleDAO;


    @Override
    public List<Long> selectModuleIdByOrgList(Enums.FormModuleAuthModuleType moduleType, List<Long> moduleIdList) throws BusinessException {
        return formAuthModuleDAO.selectModuleIdByOrgList(moduleType,moduleIdList);
    }

    public FormAuthModuleDAO getFormAuthModuleDAO() {
        return formAuthModuleDAO;
    }

    public void setFormAuthModuleDAO(FormAuthModuleDAO formAuthModuleDAO) {
        this.formAuthModuleDAO = formAuthModuleDAO;
    }
}
