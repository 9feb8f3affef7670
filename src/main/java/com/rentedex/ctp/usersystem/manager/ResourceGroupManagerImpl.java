/*
 * Serves REST resource groups, resources and their group relations from memory. Each kind is first
 * read from ResourceGroupDao into a map keyed by id string, then copied into a list that later
 * calls reuse. The getAll helpers run the matching init method and fill the list from the map only
 * while the list is still empty. Lookups scan these lists: groups by id, resources by URI and
 * request method, relations by resource id. The paged findResourceGroup returns its argument
 * unchanged.
 */
package com.rentedex.ctp.usersystem.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.datasource.annotation.DataSourceName;
import com.rentedex.ctp.datasource.annotation.ProcessInDataSource;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.usersystem.dao.ResourceGroupDao;
import com.rentedex.ctp.usersystem.po.ResourceGroup;
import com.rentedex.ctp.usersystem.po.ResourceGroupRelation;
import com.rentedex.ctp.usersystem.po.RestResource;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.SQLWildcardUtil;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@CheckRoleAccess(roleTypes = {OrgConstants.Role_NAME.SystemAdmin})
@ProcessInDataSource(name = DataSourceName.BASE)
public class ResourceGroupManagerImpl implements ResourceGroupManager {
    private static final Log  logger        = LogFactory.getLog(ResourceGroupManagerImpl.class);
    // Cache factory scoped to this class; only the relation map is made through it, while the
    // group and resource maps are plain ConcurrentHashMaps.
    CacheAccessable factoryGroup = CacheFactory.getInstance(ResourceGroupManagerImpl.class);
    private Map<String, ResourceGroup> resourceGroupCache = new ConcurrentHashMap<String, ResourceGroup>();
    private Map<String, RestResource> restResourceCache = new ConcurrentHashMap<String, RestResource>();
    private CacheMap<String, ResourceGroupRelation> resourceGroupRelationCache = factoryGroup.createMap("resourceGroupRelation");
    // Snapshots built from the maps on first use; nothing in this class clears them, so once
    // filled they are returned as they are.
    private List<ResourceGroup> resourceGroup = new ArrayList<ResourceGroup>();
    private List<RestResource> restResource = new ArrayList<RestResource>();
    private List<ResourceGroupRelation> resourceGroupRelation = new ArrayList<ResourceGroupRelation>();
    private ResourceGroupDao      resourceGroupDao;

    public ResourceGroupDao getResourceGroupDao() {
        return resourceGroupDao;
    }

    public void setResourceGroupDao(ResourceGroupDao resourceGroupDao) {
        this.resourceGroupDao = resourceGroupDao;
    }

    /**
     * 查询Rest角色信息
     */
    public List findResourceGroup() throws BusinessException {
    	return getAllResourceGroup();
    }
    
    /**
     * 初始化角色缓存
     */
    public void ResourceGroupCacheInit(){
    	List<ResourceGroup> resourceGroup = new ArrayList<ResourceGroup>();
    	// The DAO is read only while the map is empty, and nothing in this class clears it, so
    	// group rows are loaded once per instance.
    	if(resourceGroupCache.isEmpty()){
        	resourceGroup = resourceGroupDao.findResourceGroup(ResourceGroup.class);
            for(ResourceGroup restGroup : resourceGroup){
            	// Keyed by id string, so rows with a repeated id keep the last one read.
            	resourceGroupCache.put(restGroup.getId().toString(), restGroup);
            }
        }
    }
    
    /**
     * 初始化资源缓存
     */
    public void RestResourceCacheInit(){
    	List<RestResource> restResource = new ArrayList<RestResource>();
    	// Same one-time load as for groups, keyed by resource id string.
    	if(restResourceCache.isEmpty()){
        	restResource = resourceGroupDao.findResourceGroup(RestResource.class);
            for(RestResource restRes : restResource){
            	restResourceCache.put(restRes.getId().toString(), restRes);
            }
        }
    }
    
    /**
     * 初始化资源与分组关联缓存
     */
    public void ResourceGroupRelationInit(){
    	List<ResourceGroupRelation> resourceGroupRelation = new ArrayList<ResourceGroupRelation>();
    	if(resourceGroupRelation.isEmpty()){
    		resourceGroupRelation = resourceGroupDao.findResourceGroup(ResourceGroupRelation.class);
            for(ResourceGroupRelation restRes : resourceGroupRelation){
            	// Relations go into the CacheMap from the factory, keyed by relation id string.
            	resourceGroupRelationCache.put(restRes.getId().toString(), restRes);
            }
        }
    }
    
    /**
     * 获取所有角色信息
     */
    private synchronized List<ResourceGroup> getAllResourceGroup(){
        // Only this getter is synchronized, so two callers cannot both fill resourceGroup at the
        // same time.
        ResourceGroupCacheInit();
        if(resourceGroup.isEmpty()){
        	// ConcurrentHashMap has no defined iteration order, so the list order is arbitrary.
        	Iterator it = resourceGroupCache.keySet().iterator();
        	while(it.hasNext()){
        		String key = it.next().toString();
        		resourceGroup.add(resourceGroupCache.get(key));
        	}
        }
        // Callers get the internal list itself, so any change they make is seen by every later
        // caller.
        return resourceGroup;
    }
    
    /**
     * 获取所有资源信息
     */
    private List<RestResource> getAllRestResource(){
        RestResourceCacheInit();
        if(restResource.isEmpty()){
        	Iterator it = restResourceCache.keySet().iterator();
        	while(it.hasNext()){
        		String key = it.next().toString();
        		restResource.add(restResourceCache.get(key));
        	}
        }
        return restResource;
    }
    
    /**
     * 获取所有资源与角色关联关系
     */
    private List<ResourceGroupRelation> getAllResourceGroupRelation(){
    	ResourceGroupRelationInit();
        if(resourceGroupRelation.isEmpty()){
        	Iterator it = resourceGroupRelationCache.keySet().iterator();
        	while(it.hasNext()){
        		String key = it.next().toString();
        		resourceGroupRelation.add(resourceGroupRelationCache.get(key));
        	}
        }
        return resourceGroupRelation;
    }
    

    /**
     * 分页查询信息，当前直接返回传入的分页对象
     */
    public FlipInfo findResourceGroup(FlipInfo resourceGroupFlipInfo, Map params) throws BusinessException {
    	return resourceGroupFlipInfo;
    }
    
    /**
     * 根据id查询信息
     */
    public ResourceGroup findResourceGroupById(Long id) throws BusinessException {
        // Linear scan: with duplicate ids the last match is kept, no match gives null, and a null
        // id throws NullPointerException at longValue.
        List<ResourceGroup> resourceGroup = getAllResourceGroup();
        ResourceGroup res = null;
        for(ResourceGroup info :resourceGroup){
        	if(info.getId().longValue()==id.longValue()){
        		res = info;
        	}
        }

        return res;
    }

	/**
	 * 根据uri查询相应资源
	 *         
	 * @param uri
	 * @param method
	 * @return
	 */
	@Override
	public RestResource getResourceByUri(String uri, String method) {
		List<RestResource> restResource = getAllRestResource();
		RestResource res = null;
		for(RestResource info :restResource){
        	// This matches only when the stored URI equals the uri. The method is upper-cased, so the stored request method
        	// must be upper case. The first match in list order wins. A null method throws
        	// NullPointerException.
        	if(info.getResourceUri().equals(uri)){
        		if(method.toUpperCase().equals(info.getRequestMethod())){
        			res = info;
        			break;
        		}
        	}
        }
		// null when no resource has both that URI and that method.
		return res;
	}
	
	/**
	 * 根据资源id查询对于资源限制规则
	 *         
	 * @param resourceId
	 * @return
	 */
	public List<ResourceGroupRelation> getResourceGroupRelation(long resourceId) {
		// Every relation is checked, and the result is a new list, which is empty rather than null
		// when nothing matches.
		List<ResourceGroupRelation> resourceGroupRelation = getAllResourceGroupRelation();
		List<ResourceGroupRelation> res = new ArrayList<ResourceGroupRelation>();
		// Both sides are boxed into Long and compared with equals, so they match by numeric value.
		Long resId = new Long(resourceId);
		for(ResourceGroupRelation info : resourceGroupRelation){
			if(new Long(info.getResourceId()).equals(resId)){
				res.add(info);
			}
		}
		
		return res;
	}
}
