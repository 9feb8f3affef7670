/*
 * Loads portal layout templates, skins, templates, decorations and skin sets with HQL through
 * DBAgent.find. It also adds missing portal–space relationships and hard-deletes a theme's skins
 * with DBAgent.bulkUpdate. updatePortalSpaceRelationShip reads every PortalRelationShip and
 * PortalSpaceFix row. It then builds a relation to the given default portal for each space that
 * has none, and saves all of them in one saveAll call.
 */
package com.rentedex.ctp.portal.dao;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.portal.po.PortalLaytplTemplate;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VPortalEngineDaoImpl implements VPortalEngineDao {

	/**
	 * 获取所有的门户布局模板样式
	 * @return List<PortalLaytplTemplate>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalLaytplTemplate> getAllPortalLaytplTemplate() {
		// Only layout templates with stype 0 to 3 are returned, oldest updateTime first.
		String sql = " from PortalLaytplTemplate where stype=0 or stype=1  or stype=2  or stype=3  order by updateTime asc ";

		return (List<PortalLaytplTemplate>) DBAgent.find(sql);
	}

	/**
	 * 获取所有的门户皮肤
	 * 
	 * @return List<PortalSkin>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSkin> getAllPortalSkin() {
		// Unlike getPortalSkinByType, this applies no isdelete filter, so soft-deleted skins with
		// these stype values are included.
		String sql = " from PortalSkin where (stype=0 or stype=1 or stype=2 or stype=3 or stype=100 or stype=101 or stype=102) ";
		return (List<PortalSkin>) DBAgent.find(sql);
	}

	/**
	 * 获取所有的模版
	 * 
	 * @return List<PortalTemplate>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalTemplate> getAllPortalTemplate() {
		// Templates with a null layout are left out.
		String sql = " from PortalTemplate where layout is not null";
		return (List<PortalTemplate>) DBAgent.find(sql);
	}

	/**
	 * 获取所有的PortalDecoration
	 * 
	 * @return List<PortalDecoration>
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalDecoration> getAllPortalDecoration() {
		String sql = " from PortalDecoration ";
		return (List<PortalDecoration>) DBAgent.find(sql);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void updatePortalSpaceRelationShip(Long accountId,Long defaultPortalId) {
		String relationShipSql = " from PortalRelationShip";
		// Every relationship counts, whatever its reltype, source or account.
		List<PortalRelationShip> oldPortalRelationShips = (List<PortalRelationShip>)DBAgent.find(relationShipSql);
		// Only key presence is used later. The key and the value are both the objectiveId, so a
		// space id with any existing relation counts as covered.
		Map<Long, Long> portalRelationShipMap = new HashMap<Long, Long>();
		if (null != oldPortalRelationShips) {
			for (PortalRelationShip portalRelationShip : oldPortalRelationShips) {
				portalRelationShipMap.put(portalRelationShip.getObjectiveId(), portalRelationShip.getObjectiveId());
			}
		}
		
		String spaceSql = " from PortalSpaceFix";
		List<PortalSpaceFix> spaceFixList = (List<PortalSpaceFix>)DBAgent.find(spaceSql);
		if(null != spaceFixList && !spaceFixList.isEmpty()){
			List<PortalRelationShip> portalRelationShips = new ArrayList<PortalRelationShip>();
			for(PortalSpaceFix portalSpaceFix : spaceFixList){
				//空间尚无门户关系时新增一条指向默认门户的关系
				if(null == portalRelationShipMap.get(portalSpaceFix.getId())){
					PortalRelationShip portalRelationShip = new PortalRelationShip();
					portalRelationShip.setIdIfNew();
					portalRelationShip.setSourceId(defaultPortalId);
					portalRelationShip.setObjectiveId(portalSpaceFix.getId());
					// New rows get fixed values: entityId 0, accountId 0, reltype "portal_space",
					// and the current time as updateTime.
					portalRelationShip.setEntityId(0L);
					portalRelationShip.setAccountId(0L);
					portalRelationShip.setReltype("portal_space");
					portalRelationShip.setUpdateTime(new Date());
					portalRelationShips.add(portalRelationShip);
				}
			}
			
			// saveAll runs only when at least one space lacked a relation. A second run therefore
			// adds nothing for spaces it already covered.
			if(null != portalRelationShips && !portalRelationShips.isEmpty()){
				DBAgent.saveAll(portalRelationShips);
			}
		}
	}

	/**
	 * 根据type获取皮肤
	 * @param type
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSkin> getPortalSkinByType(List<Integer> type) throws BusinessException {
		// A null or empty type list returns null rather than an empty list, so callers must check
		// for null.
		if(type != null && type.size() >= 1){
			// A null isdelete is treated as not deleted. It is tested explicitly, because "!=
			// :isdelete" alone would exclude nulls in SQL.
			String sql = " from PortalSkin where (isdelete is null or isdelete != :isdelete) ";
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isdelete", 1);
			// Each value gets its own parameter name from its index. For example, type [0, 2]
			// gives "and (stype = :stype0 or stype = :stype1)" with stype0=0 and stype1=2.
			for(int j = 0 ; j < type.size(); j++){
				if(j == 0){
					sql += " and (stype = :stype" + j;
				}else{
					sql += " or stype = :stype" +j;
				}
				
				map.put("stype" + j, type.get(j));
			}
			// This is always true here, because the outer check already requires at least one
			// element. It closes the parenthesis opened when j is 0.
			if(type.size() > 0){
				sql += ")";
			}
			sql += " order by sort";
			return (List<PortalSkin>)DBAgent.find(sql, map);
		}
		return null;
	}

	/**
	 * 获取节皮肤的SkinSet
	 * @return List<PortalSkinSet>
	 * @throws BusinessException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortalSkinSet> getPortalSkinSets() throws BusinessException {
		String sql = " from PortalSkinSet ";
		
		// The map is empty because the query names no parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		
		return (List<PortalSkinSet>)DBAgent.find(sql, map);

	}

	/**
	 * 删除主题msid、csid对应的PortalSkin
	 * @param portalTheme
	 * @throws BusinessException
	 */
	@Override
	public void deletePortalSkin(PortalTheme portalTheme) throws BusinessException {

		Long msid = portalTheme.getMsid();
		Long csid = portalTheme.getCsid();
		
		// Only the non-null ids among msid and csid are collected, so the list holds zero, one or
		// two ids.
		List<Long> ids = new ArrayList<Long>();
		
		if(null != msid){
			ids.add(msid);
		}
		
		if(null != csid){
			ids.add(csid);
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		// This removes the PortalSkin rows outright, unlike PortalSkinDaoImpl's deletes, which
		// only set isdelete.
		DBAgent.bulkUpdate(" delete from PortalSkin where id in(:ids)", params);
	}
}
