/*
 * Declares the persistence operations for FormCustomFunction records: single and batch writes,
 * updates, deletes by record or by form, and lookups by id, name within an app, version, form,
 * parameter map or paged query. Every method may throw BusinessException.
 */
package com.rentedex.ctp.form.modules.engin.formula;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormCustomFunction;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

public interface FormCustomFunctionDAO {
    public void saveOrUpdate(FormCustomFunction pfm) throws BusinessException;

    public void insertList(List<FormCustomFunction> pfms) throws BusinessException;

    public void delete(FormCustomFunction pfm) throws BusinessException;

    public void deleteByFormId(Long formId) throws BusinessException;

    public FormCustomFunction selectById(Long id) throws BusinessException;

    /**
     * Returns a list, so several functions may share one name within the same appId.
     */
    public List<FormCustomFunction> selectByName(String name, Long appId) throws BusinessException;

    public List<FormCustomFunction> selectAll() throws BusinessException;

    public List<FormCustomFunction> selectAllByVersion(String version) throws BusinessException;

    public List<FormCustomFunction> selectByFormId(Long id) throws BusinessException;

    public void updateAll(List<FormCustomFunction> pfms)throws BusinessException;

    public List<FormCustomFunction> selectByParam(Map<String, Object> param) throws BusinessException;

    public void updateAuditState(Long id, int auditState) throws BusinessException;

    public List<FormCustomFunction> selectCustomFuncByFlipInfo(FlipInfo fi, Map<String, Object> condition) throws BusinessException;
}
