/*
 * Resolves, saves and deletes slide (carousel) settings for portals. Two concurrent in-memory maps
 * sit in front of the DAO: one is keyed by portal id, and the other by theme id or by theme id
 * plus account id. The second map also holds the generated fallback under "default_slide_image".
 * getSlideByPortalId walks a fallback chain and fills the maps on each store hit. saveSlideVPortal
 * and deleteSlide pick the same role-dependent key, call the DAO first, and then bring the
 * matching cache entries into line. The maps belong to this instance and are filled only by
 * lookups and saves.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.dao.SlideVPortalDao;
import com.rentedex.ctp.portal.po.SlideVPortalPO;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SlideVPortalManagerImpl implements SlideVPortalManager {
	
	private static final Log log = LogFactory.getLog(SlideVPortalManagerImpl.class);
	//按主题主键(或主题主键_单位主键)缓存的轮播图设置,默认样式也存放在这里.
	private Map<String, SlideVPortalPO> slideVPortalMap = new ConcurrentHashMap<String,SlideVPortalPO>();
	//按门户主键缓存的轮播图设置,优先于主题缓存.
	private Map<String, SlideVPortalPO> slideVPortalMap2 = new ConcurrentHashMap<String,SlideVPortalPO>();
	private SlideVPortalDao slideVPortalDao;
	private PortalCacheManager portalCacheManager;
	private PortalManager portalManager;
	
	public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}

	public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
		this.portalCacheManager = portalCacheManager;
	}

	public SlideVPortalDao getSlideVPortalDao() {
		return slideVPortalDao;
	}

	public void setSlideVPortalDao(SlideVPortalDao slideVPortalDao) {
		this.slideVPortalDao = slideVPortalDao;
	}
	/**
	 * 查询顺序:门户主键->主题主键与当前单位->(主门户)默认门户->主题主键与集团/系统->默认样式.
	 */
	@Override
	@AjaxAccess
	public SlideVPortalPO getSlideByPortalId(String themeId, String portalId) throws BusinessException {
		boolean canEditTheme = true;
		boolean isMasterPortal = false;
		// The system flag is unboxed directly, so it must always hold a Boolean. When true, only
		// group admins write the bare theme key.
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		//判断门户是否属于主门户
		if(Strings.isNotBlank(portalId)) {
			if(portalManager.isMasterPortal(portalId)) {
				// A missing global setting (null) counts as permission to edit, just like "1".
				String groupEditTheme = portalCacheManager.getPortalGlobalConfigFromCache(AppContext.getCurrentUser(), "1_allowUserEditTheme");
				canEditTheme = "1".equals(groupEditTheme) || groupEditTheme==null;
				isMasterPortal = true;
			}
		}
		
		//主门户不允许用户编辑主题时,使用默认门户的设置
		if(isMasterPortal && !canEditTheme) {
			// Example: on a master portal where "1_allowUserEditTheme" is "0", the id becomes "1",
			// so the portal-level lookup below reads the default portal's record instead of this
			// portal's.
			portalId = "1";
		}

		com.rentedex.ctp.portal.po.SlideVPortalPO slideVPortalPO = null;
		
		// Long.valueOf throws NumberFormatException for a non-numeric portal id, before any cache
		// is consulted.
		Long portalLongId = Strings.isNotBlank(portalId) ? Long.valueOf(portalId) : null;
		
		if(Strings.isNotBlank(portalId)) {
			slideVPortalPO = slideVPortalMap2.get(portalId);
			if(null == slideVPortalPO) {
				slideVPortalPO = slideVPortalDao.getSlideVPortalByPortalId(portalLongId);
				if(null != slideVPortalPO) {
					// Only found records are cached, so a portal without its own record goes to
					// the store again on every call.
					slideVPortalMap2.put(portalId, slideVPortalPO);
				}
			}
		}
		if(null == slideVPortalPO && Strings.isNotBlank(themeId)) {
			// This step reads only the theme_account key, so entries that admins cached under the
			// bare theme key are found later, at the group/system step.
			slideVPortalPO = slideVPortalMap.get(themeId + "_" + AppContext.currentAccountId());
			if(null == slideVPortalPO) {
				slideVPortalPO = slideVPortalDao.getSlideVPortalByTidAndPid(Long.valueOf(themeId),AppContext.currentAccountId());
				if(null != slideVPortalPO) {
					// Group admins, and plain admins outside the group edition, cache the
					// account's record under the bare theme key. Everyone else caches it under the
					// theme_account key.
					if(AppContext.isGroupAdmin() || (!isGroupVer && AppContext.isAdmin()) ){
						slideVPortalMap.put(themeId, slideVPortalPO);
					} else {
						slideVPortalMap.put(themeId + "_" + AppContext.currentAccountId(), slideVPortalPO);
					}
				}
			}
		}
		
		//主门户仍未取到时,取默认门户(1)的设置
		if(isMasterPortal && null == slideVPortalPO) {
			slideVPortalPO = slideVPortalMap2.get("1");
			if(null == slideVPortalPO) {
				slideVPortalPO = slideVPortalDao.getSlideVPortalByPortalId(1L);
				if(null != slideVPortalPO) {
					slideVPortalMap2.put("1", slideVPortalPO);
				}
			}
		}
		
		if(null == slideVPortalPO && Strings.isNotBlank(themeId)) {
			slideVPortalPO = slideVPortalMap.get(themeId);
			if(null == slideVPortalPO) {
				// The group-level record is tried first and the system-level record (account 0)
				// second. Whichever is found is cached under the bare theme key.
				slideVPortalPO = slideVPortalDao.getSlideVPortalByTidAndPid(Long.valueOf(themeId),OrgConstants.GROUPID.longValue());
				if(null != slideVPortalPO) {
					slideVPortalMap.put(themeId, slideVPortalPO);
				} else {
					slideVPortalPO = slideVPortalDao.getSlideVPortalByTidAndPid(Long.valueOf(themeId), 0L);
					if(null != slideVPortalPO) {
						slideVPortalMap.put(themeId, slideVPortalPO);
					}
				}
			}
		}
		
		// When every store lookup fails, a shared in-memory default is used, generated on the
		// first miss and reused after that.
		if(null == slideVPortalPO){
		    themeId = "default_slide_image";
            slideVPortalPO = slideVPortalMap.get(themeId);
            if(null == slideVPortalPO){
                return this.defalutSlide();
            }
        }
		
		return slideVPortalPO;
	}

	/**
	 * 保存轮播图设置,按门户主键或主题主键存储,并更新缓存.
	 * 管理员保存为单位级,其他用户保存为个人级.
	 */
	@Override
	@AjaxAccess
	@CheckRoleAccess(roleTypes={OrgConstants.Role_NAME.AccountAdministrator,OrgConstants.Role_NAME.GroupAdmin,OrgConstants.Role_NAME.BusinessDesigner})
	public SlideVPortalPO saveSlideVPortal(java.util.Map<String, Object> params) {

		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
        // The keys themeId, style, speed and portalId must be present, or toString throws
        // NullPointerException. Only height and value may be absent and then default to "".
        String themeId = params.get("themeId").toString();
        String style = params.get("style").toString();
        String speed = params.get("speed").toString();
        String height = params.get("height") == null ? "" : params.get("height").toString();
        Long portalId = null;
        // A blank portalId leaves the id null, so the save is keyed by theme rather than by
        // portal.
        if(Strings.isNotBlank(params.get("portalId").toString())) {
        	portalId = Long.parseLong(params.get("portalId").toString());
        }
        String value = params.get("value") == null ? "" : params.get("value").toString();
        SlideVPortalPO slideVPortalPO = null;
        // The caches are consulted first, then the stored record. Only when neither has one does
        // a new object with a new id get created.
        if(null != portalId) {
    		// A portal id takes precedence over the theme. The theme key is only used when no
    		// portal id was sent.
    		slideVPortalPO = slideVPortalMap2.get(portalId.toString());
    		if(null == slideVPortalPO) {
    			slideVPortalPO = slideVPortalDao.getSlideVPortalByPortalId(portalId);
    		}
    	} else if(Strings.isNotBlank(themeId)) {
    		if(AppContext.isGroupAdmin() || (!isGroupVer && AppContext.isAdmin()) ){
    			slideVPortalPO = slideVPortalMap.get(themeId);
    		} else {
    			slideVPortalPO = slideVPortalMap.get(themeId + "_" + AppContext.currentAccountId());
    		}
    		if(null == slideVPortalPO) {
    			slideVPortalPO = slideVPortalDao.getSlideVPortalByTidAndPid(Long.valueOf(themeId), AppContext.currentAccountId());
    		}
    	}
        // Only when neither the cache nor the store has a record is a new object created.
        // Long.parseLong then requires a numeric themeId, even on a portal-keyed save.
        if(null == slideVPortalPO){
            slideVPortalPO = new SlideVPortalPO();  
      	    slideVPortalPO.setIdIfNew();
      	    slideVPortalPO.setThemeId(Long.parseLong(themeId));
      	    slideVPortalPO.setPortalId(portalId);
            slideVPortalPO.setAccountId(AppContext.getCurrentUser().getLoginAccount());
            // Admins store the record at account level (entity = login account); other users store
            // it at personal level (entity = user id).
            if(AppContext.isAdmin()) {
				slideVPortalPO.setEntityId(AppContext.getCurrentUser().getLoginAccount());
            }else{
				slideVPortalPO.setEntityId(AppContext.getCurrentUser().getId());
			}
            slideVPortalPO.setSpeed(speed);
            slideVPortalPO.setStyle(style);
            slideVPortalPO.setValue(value);
            // A height that is blank or not all digits is ignored, so an existing record keeps its
            // stored height.
            if(Strings.isNotBlank(height) && Strings.isDigits(height)) {
				slideVPortalPO.setHeight(Integer.valueOf(height));
            }
        }else{
            slideVPortalPO.setSpeed(speed);
            slideVPortalPO.setStyle(style);
            slideVPortalPO.setValue(value);
            if(Strings.isNotBlank(height) && Strings.isDigits(height)) {
				slideVPortalPO.setHeight(Integer.valueOf(height));
            }
            slideVPortalPO.setAccountId(AppContext.getCurrentUser().getLoginAccount());
            if(AppContext.isAdmin()) {//管理员保存为单位级别
				slideVPortalPO.setEntityId(AppContext.getCurrentUser().getLoginAccount());
            }else{ //非管理员保存为个人
				slideVPortalPO.setEntityId(AppContext.getCurrentUser().getId());
			}
        }
		// The record is written to the store before the caches change, so a failing save leaves
		// the caches untouched.
		slideVPortalDao.saveSlideVPortal(slideVPortalPO);
		//存储至缓存
	    if(null != portalId) {
    		slideVPortalMap2.remove(portalId.toString());
    		slideVPortalMap2.put(portalId.toString(), slideVPortalPO);
    	} else if(Strings.isNotBlank(themeId)) {
        	if(AppContext.isGroupAdmin() || (!isGroupVer && AppContext.isAdmin()) ){
        		slideVPortalMap.remove(themeId);
        		slideVPortalMap.put(themeId, slideVPortalPO);
        		// Admins also write the theme_account key, so the first theme step in
        		// getSlideByPortalId finds the record without a store query.
        		slideVPortalMap.put(themeId + "_" + AppContext.currentAccountId(), slideVPortalPO);
        	} else {
        		slideVPortalMap.remove(themeId + "_" + AppContext.currentAccountId());
        		slideVPortalMap.put(themeId + "_" + AppContext.currentAccountId(), slideVPortalPO);
        	}
        }
			
		// Callers always get null here, not the saved record.
		return null;
	}
	
	/**
	 * Builds the fallback in memory only (speed "5000", style "1", empty value, no theme or
	 * portal) and never passes it to the DAO. Caching it under "default_slide_image" makes later
	 * misses return this same object.
	 */
	private SlideVPortalPO defalutSlide(){
		com.rentedex.ctp.portal.po.SlideVPortalPO slideVPortalPO = new com.rentedex.ctp.portal.po.SlideVPortalPO();  
	    slideVPortalPO.setIdIfNew();
        slideVPortalPO.setAccountId(AppContext.getCurrentUser().getAccountId());
        slideVPortalPO.setSpeed("5000");
        slideVPortalPO.setStyle("1");
        slideVPortalPO.setValue("");
        slideVPortalPO.setThemeId(null);
        slideVPortalPO.setPortalId(null);
        slideVPortalPO.setEntityId(AppContext.currentUserId());
        slideVPortalMap.put("default_slide_image", slideVPortalPO);
        return slideVPortalPO;
	}
	
	@AjaxAccess
	public String getImageFilesWidthHeight(String filedIds) {
		String[] ids = filedIds.split(",");
		StringBuilder sb = new StringBuilder();
		for(String id : ids) {
			sb.append(SectionUtils.getImageFileWidthHeight(id)+"|");
		}
		// Cuts off the "|" appended after the last id.
		return sb.substring(0,sb.length()-1);
	}

	@Override
	public void deleteSlide(String themeId, String portalId) {
		boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
		SlideVPortalPO slideVPortalPO = null;
		if(Strings.isNotBlank(portalId)) {
			slideVPortalPO = slideVPortalMap2.get(portalId);
			if(null == slideVPortalPO) {
				// A portal id that is not cached is parsed with Long.valueOf, which throws for
				// non-numeric text.
				slideVPortalPO = slideVPortalDao.getSlideVPortalByPortalId(Long.valueOf(portalId));
			}
			if(null != slideVPortalPO) {
				slideVPortalDao.deleteSlideVportal(slideVPortalPO);
				slideVPortalMap2.remove(portalId);
			}
		} else if(Strings.isNotBlank(themeId)) {
			if(AppContext.isGroupAdmin() || (!isGroupVer && AppContext.isAdmin()) ){
    			slideVPortalPO = slideVPortalMap.get(themeId);
    		} else {
    			slideVPortalPO = slideVPortalMap.get(themeId + "_" + AppContext.currentAccountId());
    		}
			if(null == slideVPortalPO) {
				slideVPortalPO = slideVPortalDao.getSlideVPortalByTidAndPid(Long.valueOf(themeId), AppContext.currentAccountId());
			}
			if(null != slideVPortalPO) {
				slideVPortalDao.deleteSlideVportal(slideVPortalPO);
				// Admins remove both keys because saveSlideVPortal wrote both for them; other
				// users remove only their theme_account key.
				if(AppContext.isGroupAdmin() || (!isGroupVer && AppContext.isAdmin()) ){
					slideVPortalMap.remove(themeId);
					slideVPortalMap.remove(themeId + "_" + AppContext.currentAccountId());
	    		} else {
	    			slideVPortalMap.remove(themeId + "_" + AppContext.currentAccountId());
	    		}
			}
		}
		
	}

	@Override
	public void saveSlideVPortalInner(SlideVPortalPO slideVPortalPO) {
		slideVPortalDao.saveSlideVPortal(slideVPortalPO);
	}
	
}
