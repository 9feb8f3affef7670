/*
 * Declares the persistence contract for form definitions: reading all definitions or selecting
 * them by id, name or category; inserting, updating and deleting them singly or in lists; paged
 * and template queries; counts; and targeted updates of the user flag, modify time and category.
 * It holds declarations only. Only initUpgradeMap also declares SQLException; every other method
 * declares just BusinessException.
 */
package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.po.FormDefinition;
import com.rentedex.ctp.util.FlipInfo;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public abstract interface FormDefinitionDAO {

    public abstract List<FormDefinition> selectAll() throws BusinessException;
    
    /**
     * 查询是否有默认的档案（有源表）向导创建的单据
     * @throws BusinessException
     */
    public abstract Boolean hasDefaultEdocShelf() throws BusinessException;

    public abstract FormDefinition selectById(long arg0) throws BusinessException;

    public abstract List<FormDefinition> selectByName(String arg0, long arg1) throws BusinessException;

    /**
     * The list insert returns a List<Long> and the single insert returns a long; the signatures do
     * not fix how the returned values map to the inputs.
     */
    public abstract List<Long> insert(List<FormDefinition> arg0) throws BusinessException;

    public abstract long insert(FormDefinition arg0) throws BusinessException;

    public abstract void update(FormDefinition arg0) throws BusinessException;

    public abstract void updateAll(List<FormDefinition> arg0) throws BusinessException;

    public abstract void delete(List<FormDefinition> arg0) throws BusinessException;

    public abstract void delete(FormDefinition arg0) throws BusinessException;

    /**
     * Paged query that returns rows as column maps rather than FormDefinition objects, with
     * filters passed as a map.
     */
    public abstract List<Map<String, Object>> selectByFlipInfo(FlipInfo arg0, Map<String, Object> arg1) throws BusinessException;

    public abstract List<Map<String, Object>> findPrepareForm() throws BusinessException;

    public abstract List<CtpTemplate> selectTemplate4Forms(Map<String, Object> arg0, List<FormBean> arg1, Long arg2) throws BusinessException;

    public abstract List<FormDefinition> selectByCategoryId(long arg0) throws BusinessException;
    
    public void initUpgradeMap(Map<String,Object> upgradeMap) throws SQLException, BusinessException;
    
    /**
     * Two overloads exist: this one takes a flag, the target form ids and a user type, and the
     * other below takes no arguments.
     */
    public void updateFormUserFlag(int userFlag, List<Long> formIds, int userType) throws BusinessException;
    
    public void updateFormUserFlag() throws BusinessException;
    
    public int selectFormsCount(List<Long> formIds) throws BusinessException ;
    
    public void updateFormModifyTime(Long formId, Date modifyTime) throws BusinessException;
    
    /**
     * Moves a form to another category and records the modify time in the same call.
     */
    public void updateFormCategoryId(Long formId, Long newCategoryId, Date modifyTime) throws BusinessException;
    
    public Integer getFormCount(Map<String, Object> sqlObject) throws BusinessException;
}
