/*
 * Declares lookups for resource groups, for a REST resource matched by URI and HTTP method, and
 * for the group relations of a resource; findResourceGroup takes the entity class to load, with
 * optional paging.
 */
package com.rentedex.ctp.usersystem.dao;

import com.rentedex.ctp.usersystem.po.ResourceGroup;
import com.rentedex.ctp.usersystem.po.ResourceGroupRelation;
import com.rentedex.ctp.usersystem.po.RestResource;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;

public interface ResourceGroupDao {
	List findResourceGroup(Class c);
	List findResourceGroup(Class c, FlipInfo fi);

	ResourceGroup findResourceGroupById(Long id);
	RestResource findResourceByUri(String uri, String method);
	
	List<ResourceGroupRelation> findResourceGroupRelation(long resourceId);
}
