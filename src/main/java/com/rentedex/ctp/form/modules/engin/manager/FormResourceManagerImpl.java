/*
 * Deletes all resources of a form by passing the form id to FormResourceDAO.delete and returning
 * its int result unchanged. The DAO comes from the setter and must be set before deleteByFormId
 * runs.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormResourceDAO;

public class FormResourceManagerImpl implements FormResourceManager {
    private FormResourceDAO formResourceDAO;

    public FormResourceDAO getFormResourceDAO() {
        return formResourceDAO;
    }

    public void setFormResourceDAO(FormResourceDAO formResourceDAO) {
        this.formResourceDAO = formResourceDAO;
    }

    @Override
    public int deleteByFormId(long formId) throws BusinessException {
        return formResourceDAO.delete(formId);
    }
}
