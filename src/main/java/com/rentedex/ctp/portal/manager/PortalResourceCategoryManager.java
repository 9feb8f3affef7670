/*
 * Declares storage operations for portal resource categories: save, rename by id, delete by id,
 * lookup by id or by resource type with a sort value, the highest sort value, and a check for a
 * duplicate name within one resource type. Every method declares BusinessException.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalResourceCategory;

import java.util.List;

public interface PortalResourceCategoryManager {
    /**
     * 保存分类
     */
    public void save(PortalResourceCategory portalResourceCategory)throws BusinessException;

    /**
     * 编辑资源分类
     */
    public void updateName(Long id ,String name) throws BusinessException;

    /**
     * 删除资源分类
     */
    public void deleteById(Long id) throws BusinessException;

    /**
     * 通过resourceType 查找类别
     */
    public List<PortalResourceCategory> findByResourceType(String resourceType,Integer sort)throws BusinessException;


    /**
     * 通过主键 找到资源分类
     */
    public PortalResourceCategory findById(Long id) throws BusinessException;

    /**
     * 找寻最高的排序值
     */
    Integer getMaxSort()throws BusinessException;


    /**
     * 判断同一类型是否存在相同名称
     */
    public boolean isExistSameName(String name,String resourceType)throws BusinessException;
}
