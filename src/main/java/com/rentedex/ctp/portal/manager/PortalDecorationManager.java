/*
 * Declares operations on portal recommended layouts: saving, updating and deleting records, paged
 * and full listings, reading a layout's HTML template, and lookups by id, code string or space.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalDecoration;
import com.rentedex.ctp.util.FlipInfo;

import java.util.List;
import java.util.Map;

/**
 * 门户推荐版式接口类
 */
public interface PortalDecorationManager {

	/**
	 * 门户推荐版式保存
	 */
	public void save(PortalDecoration portalDecoration) throws BusinessException;

	/**
	 * 门户推荐版式删除
	 */
	public void deleteById(Long id) throws BusinessException;

	/**
	 * 门户推荐版式分页查询
	 */
	public FlipInfo getDecorations(FlipInfo fi,Map<String,Object> params) throws BusinessException;
	
	/**
	 * 门户推荐版式查询所有列表
	 */
	public List<PortalDecoration> getAllDecorations(String spaceId,String sectionLayoutId) throws BusinessException;

	/**
	 * 通过ID获取模板
	 */
	public PortalDecoration getDecorationById(Long id) throws BusinessException;
	
	/**
	 * 获取模板对象中的模板文件内容
	 */
	public String getDecorationHtml(PortalDecoration portalDecoration,boolean fromSpace) throws Exception;
	
	/**
	 * Returns the layout's id, code and HTML under the keys id, code and html.
	 */
	public Map<String,String> getDecorationHtml(Long portalDecorationId,boolean fromSpace) throws BusinessException;
	/**
	 * 获取最大的sort值
	 */
	public Integer getMaxSort() throws BusinessException;
	
	/**
	 * Lists layouts as the older space decorations type.
	 */
	public List<com.rentedex.ctp.portal.space.decorations.PortalDecoration> getAllDecoration();

	/**
	 * Looks a layout up by its string key.
	 */
	public PortalDecoration getDecoration(String string);

	/**
	 * Returns each distinct layout type once.
	 */
	public List<String> getAllLayoutType();

	/**
	 * Returns the addcolumn value of the layout with that key.
	 */
	public int getAddColumnByDecoration(String string);
	
	/**
	 * 修改版式内容
	 * @param pd
	 */
	public void update(PortalDecoration pd);

	/**
	 * True when a layout other than id already uses name.
	 */
	public boolean existsName(String id,String name);
	
	/**
	 * Finds a space's custom layout for a user and login account.
	 */
	public PortalDecoration getSpaceCustomDecoration(String spaceIdStr,Long userId,Long loginAccount);
}
