/*
 * Persistence contract for FormSection records: loading all or by id, saving, deleting, listing by
 * creator or by the creator's account, and a filtered page query that returns rows as maps.
 */
package com.rentedex.ctp.form.modules.formSection;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormSection;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface FormSectionDAO {

    public List<FormSection> getAll() throws BusinessException;

    public void saveOrUpdate(FormSection bean) throws BusinessException;

    @Deprecated
    public void listFormSection(String string, Map<String, Object> param, FlipInfo flipInfo) throws BusinessException;
    
    /**
     * The params map may be null or partial; only the filters present in it narrow the listing.
     */
    public List<Map<String, Object>> listFormSection(FlipInfo fi, Map<String, Object> params) throws BusinessException;

    public FormSection getFormSectionById(Long id) throws BusinessException;

    public void deleteById(FormSection formSection) throws BusinessException;
    
    public List<FormSection> listFormSectionByCreaterUser(Long createUser) throws BusinessException;
    
    public List<FormSection> listFormSectionByAccountId(Long accountId) throws BusinessException;
}
