/*
 * Deletes a form's owner records by passing the form id to FormOwnerDAO. It returns the DAO's int
 * result unchanged; the DAO must be injected through the setter first.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormOwnerDAO;

public class FormOwnerManagerImpl  implements FormOwnerManager {
    private FormOwnerDAO formOwnerDAO;

    public FormOwnerDAO getFormOwnerDAO() {
        return formOwnerDAO;
    }

    public void setFormOwnerDAO(FormOwnerDAO formOwnerDAO) {
        this.formOwnerDAO = formOwnerDAO;
    }

    @Override
    public int deleteOwnerByFormId(long formId) throws BusinessException {
        return formOwnerDAO.delete(formId);
    }
}
