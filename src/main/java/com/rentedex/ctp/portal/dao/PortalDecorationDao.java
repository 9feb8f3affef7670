package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * portal装饰dao
 */
public interface PortalDecorationDao {
	
	/**
	 * 保存装饰
	 */
	public void save(PortalDecoration portalDecoration)throws BusinessException;
	
	/**
	 * 根据ID删除装饰
	 * @throws BusinessException 
	 */
	public void deleteById(Long id)throws BusinessException;
	
	/**
	 * 获取装饰列表
	 */
	public FlipInfo getDecorations(FlipInfo fi,Map<String, Object> map)throws BusinessException;
	
	/**
     * 获取所有装饰模板
     */
    public List<PortalDecoration> getAllDecorations(String spaceIdStr,String sectionLayoutId)throws BusinessException;
    
	/**
	 * 根据ID获取装饰
	 */
	public PortalDecoration getDecorationById(Long id)throws BusinessException;
	
	/**
	 * 获取装饰的最大序号
	 */
	public Integer getMaxSort()throws BusinessException;
	
	/**
	 * 更新装饰
	 */
	public void update(PortalDecoration pd);
	
	/**
	 * 根据名称查询装饰是否存在
	 */
	public boolean existsName(String id,String name);
	
	
	/**
	 * 获得空间的自定义模板
	 * @param spaceId
	 * @param userId
	 * @param accountId
	 * @return
	 */
	public PortalDecoration getSpaceCustomDecoration(Long spaceId, Long userId, Long accountId);
}
