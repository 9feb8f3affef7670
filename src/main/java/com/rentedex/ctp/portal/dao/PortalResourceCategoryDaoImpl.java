/*
 * Stores resource categories with audit stamps and soft deletion through DBAgent. save and
 * updateName record the current time and the AppContext user. deleteById only sets isdelete to 1,
 * and the queries by type and by name exclude rows flagged that way.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalResourceCategory;
import com.rentedex.ctp.util.DBAgent;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门户资源分类实现类
 */
public class PortalResourceCategoryDaoImpl implements PortalResourceCategoryDao {


	public void save(PortalResourceCategory portalp) throws BusinessException {
		// The stamp is set before saveOrUpdate, so both new and existing categories carry the
		// latest editor and time.
		portalp.setUpdateTime(new Timestamp(System.currentTimeMillis()));
		portalp.setUpdateUser(AppContext.currentUserId());
		DBAgent.saveOrUpdate(portalp);
	}

	public void updateName(Long id, String name) throws BusinessException {
		String hql = "update PortalResourceCategory set name=:name,updateTime=:updateTime,updateUser=:updateUser where id=:id";
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("id", id);
        map.put("updateTime", new Timestamp(System.currentTimeMillis()));
        map.put("updateUser", AppContext.currentUserId());
        DBAgent.bulkUpdate(hql, map);
	}

	public void deleteById(Long Id) throws BusinessException {
		// This is a soft delete: the row stays, so findById, which has no isdelete filter, still
		// loads it, and getMaxSort still counts its sort.
		String hql = "update PortalResourceCategory set isdelete=:isdelete,updateTime=:updateTime,updateUser=:updateUser where id=:id";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", Id);
        map.put("isdelete",1);
        map.put("updateTime", new Timestamp(System.currentTimeMillis()));
        map.put("updateUser", AppContext.currentUserId());
        DBAgent.bulkUpdate(hql, map);
	}


	public List<PortalResourceCategory> findByResourceType(String resourceType, Integer sysinit) throws BusinessException {
		String hql = "from PortalResourceCategory where isdelete != :isdelete and resourceType=:resourceType ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete",1);
		map.put("resourceType", resourceType);
		if(sysinit != null){
		    // sysinit filters only when it is given; a null value returns categories of every
		    // sysinit value.
		    hql += " and sysinit=:sysinit ";
		    map.put("sysinit", sysinit);
		}
		
		hql += " order by sort";
		
		return (List<PortalResourceCategory>)DBAgent.find(hql,map);
	}


	public PortalResourceCategory findById(Long Id) throws BusinessException {
		return DBAgent.get(PortalResourceCategory.class,Id);
	}


	public Integer getMaxSort() throws BusinessException {
		String hql = "select max(sort) from PortalResourceCategory";
		List<Integer> result = (List<Integer>)DBAgent.find(hql);
		// Falls back to 0 both when no row comes back and when max over an empty table yields
		// null, so callers always get a number, for example 0 for an empty table.
		if(result == null || result.size() == 0){
			return 0;
		}
		
		Integer maxSort =  result.get(0);
		if(maxSort == null){
			return 0;
		}
		
		return maxSort;
	}

	@Override
	public boolean isExistSameName(String name, String resourceType) throws BusinessException {
		// Deleted categories are ignored, so a name freed by deleteById can be used again within
		// the same resource type.
		String hql = "select id from PortalResourceCategory where isdelete != :isdelete and name=:name and resourceType=:resourceType ";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete",1);
		map.put("resourceType", resourceType);
		map.put("name", name);
		return  DBAgent.exists(hql, map);
	}
}
