package com.rentedex.ctp.portal.space.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.List;

/**
 * 空间权限管理接口类
 */
public interface SpaceSecurityManager {

	/**
	 * 根据页面空间id删除空间权限
	 */
	public void deleteSecurityBySpaceId(long id);
	
	/**
	 * 根据页面空间id在BO空间实体中查询
	 */
	public List selectSecurityBySpaceId(long id);
	
	/**
	 * 获得指定的空间实体的权限范围的页面表现实体
	 * @param id:空间id
	 * @return
	 */
	public List<String> selectSecurityBOBySpaceId(Long id)throws BusinessException ;
	
	
	
	/**
	 * 判断advice里面的ID是否在实体的保存权限列表中
	 * @param entityIds
	 * @return 判断号：true 为拥有权限（即存在于权限表中，权限表中有数据）
	 * 				   false 为没有权限（即数据库中不存在对应的或没有权限的信息）；
	 */
	public boolean isExitInSecurity(Long spaceId, List<Long> entityIds) throws BusinessException;
	
}
