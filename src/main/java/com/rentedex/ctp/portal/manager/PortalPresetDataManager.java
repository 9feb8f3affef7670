/*
 * Declares access to preset default portal data: templates, themes, skins, skin sets, skin choices
 * and hotspots, with initData declared alongside the getters. Themes can be read all at once,
 * filtered by type and state, or singly by id; hotspots can be read all at once, by one theme id,
 * by a list of theme ids, or singly by theme id and name. The interface also returns module JS or
 * CSS content and tells whether a skin set or skin choice id is a default one. getModuleJsByCode,
 * isDefaultPortalSkinSet and isDefaultPortalSkinChoice declare no checked exception.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.po.PortalSkinChoice;
import com.rentedex.ctp.portal.po.PortalSkinSet;
import com.rentedex.ctp.portal.po.PortalTemplate;
import com.rentedex.ctp.portal.po.PortalTheme;

import java.util.List;

public interface PortalPresetDataManager {
	public void initData() throws BusinessException;

	public List<PortalTemplate> getDefaultPortalTemplateList()
			throws BusinessException;

	/**
	 * Both filters are Integer objects rather than primitives.
	 */
	public List<PortalTheme> getDefaultPortalThemeList(Integer type,
			Integer state) throws BusinessException;

	public List<PortalTheme> getDefaultPortalThemeList()
			throws BusinessException;

	public PortalTheme getDefaultPortalTheme(Long id) throws BusinessException;

	public List<PortalSkin> getDefaultPortalSkinList() throws BusinessException;

	/**
	 * 通过主键获取默认包中的皮肤
	 * @param skinID
	 * @return
	 * @throws BusinessException
	 */
	public PortalSkin getDefaultPortalSkin(Long skinID) throws BusinessException;

	public List<PortalSkinSet> getDefaultPortalSkinSetList()
			throws BusinessException;

	public List<PortalSkinChoice> getDefaultPortalSkinChoiceList()
			throws BusinessException;

	public List<PortalHotspot> getDefaultPortalHotspotList()
			throws BusinessException;

	public List<PortalHotspot> getDefaultPortalHotspotList(Long themeId)
			throws BusinessException;

	public List<PortalHotspot> getDefaultPortalHotspotList(
			List<Long> themeIdList) throws BusinessException;

	public PortalHotspot getDefaultPortalHotspot(Long themeID, String name)
			throws BusinessException;

	
	/**
	 * Has the same signature as getModuleJsContent in PortalManager.
	 */
	public String getModuleJsContent(String[] jsStr,String fileType) throws BusinessException;
	
	/** 在不提供集成方案时，门户界面的默认底部配置信息 */
	public List<String> getModuleJsByCode(String code,String localeKey);
	
	public boolean isDefaultPortalSkinSet(Long skinSetId);
	
	public boolean isDefaultPortalSkinChoice(Long skinChoiceId);
}
