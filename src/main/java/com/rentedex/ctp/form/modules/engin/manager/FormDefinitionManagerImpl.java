/*
 * Implements FormDefinitionManager by passing each call unchanged to FormDefinitionDAO: lookup by
 * id, deletion of one or many definitions, and update. No argument is checked and no error is
 * caught here. Null arguments and any BusinessException are left to the DAO.
 */
package com.rentedex.ctp.form.modules.engin.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.modules.engin.base.formBase.FormDefinitionDAO;
import com.rentedex.ctp.form.po.FormDefinition;

import java.util.List;

public class FormDefinitionManagerImpl  implements FormDefinitionManager {

    /**
     * Package-private and injected through the setter; every method dereferences it, so it must be
     * set before use.
     */
    FormDefinitionDAO formDefinitionDAO;
    public FormDefinitionDAO getFormDefinitionDAO() {
        return formDefinitionDAO;
    }

    public void setFormDefinitionDAO(FormDefinitionDAO formDefinitionDAO) {
        this.formDefinitionDAO = formDefinitionDAO;
    }

    @Override
    public FormDefinition selectById(long id) throws BusinessException {
        // The interface says a null return means no such id; this method returns the DAO result as
        // it is.
        return formDefinitionDAO.selectById(id);
    }

    @Override
    public void delete(List<FormDefinition> formDefinitionList) throws BusinessException {
        formDefinitionDAO.delete(formDefinitionList);
    }

    @Override
    public void delete(FormDefinition formDefinition) throws BusinessException {
        formDefinitionDAO.delete(formDefinition);
    }

    @Override
    public void update(FormDefinition formDefinition) throws BusinessException {
        formDefinitionDAO.update(formDefinition);
    }
}
