/*
 * Stores and reads section frames, skins whose look is kept as a map of hotspot keys to values.
 * Saving first generates a CSS file from the hotspot map and adds its id under cssPath. It then
 * stores the map through PortalHotSpotManager, refreshes the image whitelist for three
 * background-image keys, and updates the theme hotspot cache. Reading checks preset skins before
 * the DAO. Deletion is refused while the skin is referenced in the database or in the portal
 * cache.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.portal.dao.PortalSectionFrameDao;
import com.rentedex.ctp.portal.dao.PortalSkinDao;
import com.rentedex.ctp.portal.hotspot.manager.PortalHotSpotManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.portal.po.PortalSkin;
import com.rentedex.ctp.portal.util.PortalCommonUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 栏目外框管理类实现
 *
 */
public class PortalSectionFrameManagerImpl implements PortalSectionFrameManager {

	private PortalSectionFrameDao portalSectionFrameDao;
	private PortalHotSpotManager portalHotSpotManager;
	private PortalCacheManager portalCacheManager;
	private PortalImageWhitelistManager portalImageWhitelistManager;
	private PortalCssManager portalCssManager;
	private PortalSkinDao portalSkinDao;
	private VPortalEngineManager vPortalEngineManager;
	private PortalPresetDataManager portalPresetDataManager;

	public void setvPortalEngineManager(VPortalEngineManager vPortalEngineManager) {
		this.vPortalEngineManager = vPortalEngineManager;
	}

	public void setPortalSkinDao(PortalSkinDao portalSkinDao) {
		this.portalSkinDao = portalSkinDao;
	}

	public void setPortalCssManager(PortalCssManager portalCssManager) {
		this.portalCssManager = portalCssManager;
	}

	public void setPortalImageWhitelistManager(PortalImageWhitelistManager portalImageWhitelistManager) {
		this.portalImageWhitelistManager = portalImageWhitelistManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public void setPortalHotSpotManager(PortalHotSpotManager portalHotSpotManager) {
		this.portalHotSpotManager = portalHotSpotManager;
	}

	public void setPortalSectionFrameDao(PortalSectionFrameDao portalSectionFrameDao) {
		this.portalSectionFrameDao = portalSectionFrameDao;
	}

	public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager = portalPresetDataManager;
	}

	@Override
	public void saveSectionFrame(PortalSkin sectionFrame, Map<String, String> hotspot) throws Exception {
		// A null or empty hotspot map saves nothing. Otherwise the entity and account ids are
		// taken from the current user.
		if(hotspot == null || hotspot.size() == 0)return;
		User user = AppContext.getCurrentUser();
		Long entityId = PortalCommonUtil.getEntityId(user);
		Long accountId = PortalCommonUtil.getAccountId(user);
		saveSectionFrame(sectionFrame, hotspot, entityId, accountId);
	}

    /**
     * Pulls the id out of an upload URL. The 7 is the length of "fileId=", and the id ends at the
     * next '&' or at the end of the path. For example, "fileUpload.do?fileId=123&x=1" yields 123. Any other non-blank
     * path yields null.
     */
    private Long getImageId(final String path){
        if(Strings.isBlank(path)){
            return null;
        }
        if(path.indexOf("fileUpload.do")>-1){
            String temp = path.substring(path.indexOf("fileId=")+7);
            int end = temp.indexOf("&");
            return Long.parseLong(end>-1 ? temp.substring(0,end) : temp);
        }
        return null;
    }

	@Override
	public void saveSectionFrame(PortalSkin sectionFrame,Map<String, String> hotspotMap, Long entityId, Long accountId) throws Exception {
		// cssPath is written into the caller's map before saving, so both the stored hotspot value
		// and the caller's map include it.
		String cssFileId = portalCssManager.generateSectionFrameCss(hotspotMap);
		if(Strings.isNotBlank(cssFileId)){
			hotspotMap.put("cssPath", cssFileId);
		}
		// The hotspot is stored with type section, and its id links the whitelist entries below to
		// it.
		PortalHotspot hot = portalHotSpotManager.saveSectionFrameHotspot(sectionFrame.getId(), hotspotMap, "section", entityId, accountId);

        Set<String> hotspots = hotspotMap.keySet();
        for(String key:hotspots){
            // Only these three keys hold background image paths. For each one that points at an
            // upload, the existing pairing of image and hotspot is removed before it is saved
            // again.
            if("sectionPanelBgi".equals(key)|| "sectionHeaderBgi".equals(key) || "sectionBodyBgi".equals(key)){
                Long imageId = this.getImageId(hotspotMap.get(key));
                if(imageId!=null){
                    //先删除后添加
                    portalImageWhitelistManager.deleteWhitelist(imageId,hot.getId());
                    portalImageWhitelistManager.save(this.getImageId(hotspotMap.get(key)),hot.getId());
                }
            }
        }

		// Runs last, after the hotspot and whitelist are stored, so the cache receives the saved
		// hotspot.
		portalCacheManager.updateThemeHotspotCache(hot, true);
	}

	@Override
	public PortalSkin getSectionFrameById(Long id) throws BusinessException {
		// Preset default skins take priority; the DAO is queried only when no preset matches the
		// id.
		PortalSkin skin = portalPresetDataManager.getDefaultPortalSkin(id);
    	if(skin == null) {
    		skin = portalSectionFrameDao.getSectionFrameById(id);
    	}
		return skin;
	}

	@Override
	public Map<String, String> getSectionFrameHotspot(Long frameId)throws BusinessException {
		PortalHotspot hotspot = this.portalHotSpotManager.getHotspot(frameId,
				PortalCommonUtil.getEntityId(null), PortalCommonUtil.getAccountId(null),
				"section");
		// Returns an empty map when no hotspot exists or its stored value is blank. Otherwise the
		// stored JSON is parsed into key-value pairs.
		Map<String, String> map = new HashMap<String, String>();
		if (hotspot != null
		&& Strings.isNotBlank(hotspot.getHotspotvalue())) {
			map = (Map<String, String>) JSONUtil.parseJSONString(hotspot
		    				.getHotspotvalue());
	    }
		return map;
	}

	@Override
	public void deleteSectionFrame(Long ssid) throws BusinessException {
		// Checks the database first and then the cache. A reference in either one throws
		// BusinessException, and nothing is deleted.
		boolean isUsed = this.portalSkinDao.isUsedSectionSkin(ssid);
		if(isUsed){
			throw new BusinessException("该栏目外框已被引用，不可以删除！");
		}
		//查看缓存
		isUsed = portalCacheManager.isUsedSectionSkin(ssid);
		if(isUsed){
			throw new BusinessException("该栏目外框已被引用，不可以删除！");
		}
		this.portalSectionFrameDao.deleteSectionFrame(ssid);
		// After the row is deleted, the skin is also dropped from the engine's cache.
		this.vPortalEngineManager.removePortalSkinFromCache(ssid);
	}

	@Override
	public void update(PortalSkin frame) throws BusinessException {
		// Writes the frame through the DAO only. Unlike saving, it does no hotspot, whitelist or
		// cache update.
		portalSectionFrameDao.update(frame);
	}

}
