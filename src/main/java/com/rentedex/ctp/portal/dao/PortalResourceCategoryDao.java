package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalResourceCategory;

import java.util.List;

/**
 * 门户资源分类接口类
 */
public interface PortalResourceCategoryDao {
	
	/**
	 * 保存门户资源分类
	 * @param portalp
	 * @throws BusinessException
	 */
	public void save(PortalResourceCategory portalp)throws BusinessException;
	/**
	 * 修改门户资源类型名称
	 * @param id
	 * @param name
	 * @throws BusinessException
	 */
	public void updateName(Long id,String name)throws BusinessException;
	
	/**
	 * 删除
	 * @throws BusinessException
	 */
	public void deleteById(Long Id)throws BusinessException;
	
	/**
	 * 根据资源模板类型得到对应类型的模板分类
	 * @param resourceType
	 * @return List<PortalResourceCategory>
	 * @throws BusinessException
	 */
	public List<PortalResourceCategory> findByResourceType(String resourceType, Integer sysinit)throws BusinessException;
	
	/**
	 * 根据ID得到资源分类对象
	 * @param Id
	 * @return PortalResourceCategory
	 * @throws BusinessException
	 */
	public PortalResourceCategory findById(Long Id)throws BusinessException;
	
	/**
	 * 获取分类的最大排序号
	 * @return 最大排序号
	 * @throws BusinessException
	 */
	public Integer getMaxSort() throws BusinessException;

	/**
	 * 检查名称是否已经存在
	 */
	public boolean isExistSameName(String name,String  resourceType)  throws BusinessException;
}
