/*
 * Implements ResourceGroupDao with static DBAgent calls: class and id loads are passed straight
 * on, while the URI and relation lookups build HQL with named parameters.
 */
package com.rentedex.ctp.usersystem.dao;

import com.rentedex.ctp.usersystem.po.ResourceGroup;
import com.rentedex.ctp.usersystem.po.ResourceGroupRelation;
import com.rentedex.ctp.usersystem.po.RestResource;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceGroupDaoImpl implements ResourceGroupDao {

	public List findResourceGroup(Class c) {
		return DBAgent.loadAll(c);
	}

	public List findResourceGroup(Class c, FlipInfo fi) {
		return DBAgent.loadAll(c, fi);
	}

	public ResourceGroup findResourceGroupById(Long id) {
		return DBAgent.get(ResourceGroup.class, id);
	}
	
	public RestResource findResourceByUri(String uri, String method) {
		String hql = "from RestResource restResource where restResource.resourceUri like :uri and restResource.requestMethod = :method";
		Map<String,String> params = new HashMap<String,String>();
		// The URI is escaped with SQLWildcardUtil and then wrapped in %, which makes it a
		// substring match; for example, "/users" matches a stored "/rest/users/{id}".
		params.put("uri", "%" + SQLWildcardUtil.escape(uri) + "%");
		// The method is upper-cased, so "get" and "GET" match the same rows; a null method throws
		// NullPointerException at this point.
		params.put("method", method.toUpperCase());
		List<RestResource> list = DBAgent.find(hql, params);
		// If several resources match, the first one returned is used; if none match, the result is
		// null.
		if (null == list || list.size() == 0)
			return null;
		return list.get(0);
	}
	
	public List<ResourceGroupRelation> findResourceGroupRelation(long resourceId) {
		String hql = "from ResourceGroupRelation rgr where rgr.resourceId = :resourceId";
		Map<String,Long> params = new HashMap<String,Long>();
		params.put("resourceId", resourceId);
		return DBAgent.find(hql, params);
	}
}
