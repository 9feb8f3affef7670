package com.rentedex.ctp.form.modules.engin.base.formBase;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.po.FormOwner;

import java.util.List;

public interface FormOwnerDAO {
    /**
     * 查询所有的表单与部门关系
     * @throws BusinessException
     */
    public List<FormOwner> selectAll() throws BusinessException;

    /**
     * 按照版本查询表单与部门关系
     * @param version -- 查询的版本
     * @return
     * @throws BusinessException
     */
    public List<FormOwner> selectAllByVersion(String version) throws BusinessException;

    /**
     * 根据主键id查找FormOwner对象
     * @param id
     * @return FormOwner
     * @throws BusinessException
     */
    public FormOwner selectById(Long id) throws BusinessException;


    /**
     * 根据formId查找FormOwner对象
     * @param formId
     * @return FormOwner
     * @throws BusinessException
     */
    public List<FormOwner> selectByFormId(Long formId) throws BusinessException;


    /**
     * 插入formOwner对象
     * @param formOwner
     * @return
     * @throws BusinessException
     */
    public Long insert(FormOwner formOwner) throws BusinessException;

    /**
     * 批量插入formOwner对象
     * @param formOwnerList
     * @return
     * @throws BusinessException
     */
    public List<Long> insert(List<FormOwner> formOwnerList) throws BusinessException;

    /**
     * 更新formOwner对象
     * @param formOwner
     * @throws BusinessException
     */
    public void update(FormOwner formOwner) throws BusinessException;

    /**
     * 批量更新formOwner对象
     * @param formOwnerList
     * @throws BusinessException
     */
    public void update(List<FormOwner> formOwnerList) throws BusinessException;


    /**
     * 删除表单对应的部门参照信息
     * @param formId
     * @throws BusinessException
     */
    public int delete(long formId) throws BusinessException;
}
