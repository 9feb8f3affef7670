/*
 * Declares lookups over REST resource groups, the resources they cover and the relations between
 * resources and groups. ResourceGroupManagerImpl serves them from caches loaded once from
 * ResourceGroupDao, and RestUserManagerImpl.updateResource reads findResourceGroup to name groups
 * in its log.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.usersystem.po.ResourceGroup;
import com.rentedex.ctp.usersystem.po.ResourceGroupRelation;
import com.rentedex.ctp.usersystem.po.RestResource;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 角色服务类
 *
 */
public interface ResourceGroupManager {

    List findResourceGroup() throws BusinessException;

    FlipInfo findResourceGroup(FlipInfo resourceGroupFlipInfo, Map params) throws BusinessException ;

    ResourceGroup findResourceGroupById(Long id) throws BusinessException ;

    /**
     * 根据资源路径和资源访问方式获取资源
     *
     * @param uri
     * @param method
     * @return
     */
	public RestResource getResourceByUri(String uri, String method);
	/**
	 * 根据资源id获取分组
	 *         
	 * @param resourceId
	 * @return
	 */
	public List<ResourceGroupRelation> getResourceGroupRelation(long resourceId) ;
}
