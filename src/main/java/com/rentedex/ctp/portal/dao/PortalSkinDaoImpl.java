/*
 * Stores, loads and soft-deletes PortalSkin entities through DBAgent. deleteSkin and deleteSkins
 * set isdelete to 1 rather than removing rows, and only for rows whose sysinit is 0. Rows with any
 * other sysinit are left untouched without an error from this code. isUsedSectionSkin checks
 * whether any PortalSkinSet row refers to a given skin through ssid.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.util.DBAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>Title       : 门户皮肤DAOImpl</p>
 */
public class PortalSkinDaoImpl implements PortalSkinDao {

	/**
	 * 保存
	 * @throws BusinessException
	 */
	@Override
	public void save(PortalSkin skin) throws BusinessException {
		// Unlike update below, this goes through saveOrUpdate.
		DBAgent.saveOrUpdate(skin);
	}
	
	/**
	 * 根据ID查询
	 * @param id
	 * @return
	 * @throws BusinessException
	 */
	@Override
	public PortalSkin getSkinById(Long id) throws BusinessException {
		return DBAgent.get(PortalSkin.class, id);
	}
	
	/**
	 * 根据ID删除
	 * @param id
	 * @throws BusinessException
	 */
	@Override
	public void deleteSkin(Long id) throws BusinessException {
		//修改is_delete字段为1
		String hql = " update PortalSkin set isdelete=:isdelete where id=:id and sysinit=:sysinit";
		
		// Because of the sysinit=0 condition, the statement changes no row when the id belongs to
		// a skin with another sysinit value.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete", 1);
		map.put("sysinit", 0);
		map.put("id", id);
		
		DBAgent.bulkUpdate(hql, map);
	}
	
	/**
	 * 更新
	 * @param skin
	 * @throws BusinessException
	 */
	@Override
	public void update(PortalSkin skin) throws BusinessException {
		DBAgent.update(skin);
	}

	/**
	 * 根据ID集合删除
	 * @param ids
	 * @throws BusinessException
	 */
	@Override
	public void deleteSkins(List<Long> ids) throws BusinessException {
		
		//修改is_delete字段为1
		String hql = " update PortalSkin set isdelete=:isdelete where id in (:ids) and sysinit=:sysinit";
		
		// The same soft-delete rule as deleteSkin, applied to every id in the list in one
		// statement; ids is bound to the in (:ids) list.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("isdelete", 1);
		map.put("sysinit", 0);
		map.put("ids", ids);
		
		DBAgent.bulkUpdate(hql, map);
	}

	/**
	 * 是否被使用过
	 * @param ssid
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean isUsedSectionSkin(Long ssid) throws BusinessException {
		String hql = " from PortalSkinSet where ssid=:ssid";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ssid", ssid);
		// Every matching PortalSkinSet row is loaded only to test whether one exists. A non-empty
		// result gives true; a null or empty result gives false.
		List<PortalSkinSet> list = (List<PortalSkinSet>)DBAgent.find(hql, map);
		if(null != list && !list.isEmpty()){
			return true;
		}else{
			return false;
		}
	}
}
