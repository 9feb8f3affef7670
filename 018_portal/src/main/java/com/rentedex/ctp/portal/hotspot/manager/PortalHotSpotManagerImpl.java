/*
 * Reads and deletes portal hotspot rows for a template page, using PortalHotSpotDao for most
 * lookups and DBAgent for deletes and two direct HQL statements. Lookups walk a chain of owners
 * (the user, then the account, then group-level and zero owners) and keep the first non-empty
 * level, so a user without their own hotspots sees inherited defaults. The fallback readers return
 * per-item copies made with BeanUtils.cloneBean, and one of them also passes each value through
 * Functions.toHTML. Methods without an accountId parameter take it from AppContext, so they depend
 * on a current account being set for the caller. As a FileSynchronizationInput it reports image
 * hotspot files for synchronization.
 */
package com.rentedex.ctp.portal.hotspot.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.FileSynchronizationInput;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.hotspot.dao.PortalHotSpotDao;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.util.DBAgent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class PortalHotSpotManagerImpl implements PortalHotSpotManager, FileSynchronizationInput {

	private static final Log log =  LogFactory.getLog(PortalHotSpotManagerImpl.class);

    /**
     * Backs every read except getHotSpotsBy, which builds its own query through DBAgent.
     */
    private PortalHotSpotDao      portalHotSpotDao;
	

	/**
     * 删除portal连接
     *@param templateId
     */
    @Override
    public void deleteByTemplateId(long templateId){
    	// Single-argument overload: loads every hotspot of the template, whatever the owner or
    	// account, so all of them are deleted.
    	List<PortalHotspot> list = portalHotSpotDao.getHotSpotByTemplateId(templateId);
        DBAgent.deleteAll(list);
    }
    
    /**
     * 更新
     */
    @Override
    public void updateHotSpot(PortalHotspot ph) {      
        portalHotSpotDao.updateHotSpot(ph);
    }
    
    /**
     * True only when rows exist for exactly this user and the current account; unlike the readers
     * there is no fallback, so inherited group defaults do not count as existing.
     */
    @Override
    public boolean checkHotSpotExist(long pageId,int portNumb,long userId){
    	boolean hostSpotExist=true;
        long accountId = AppContext.currentAccountId();
        List<PortalHotspot> hotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, userId, String.valueOf(accountId));
        if (CollectionUtils.isEmpty(hotspots)) {
        	hostSpotExist = false;
        }
    
    	return hostSpotExist;
    }
    
    @Override
    public void deleteByEntityId(long pageId,long userId){
        // The size guard skips the DBAgent call entirely when the user has no rows under the
        // current account.
        long accountId = AppContext.currentAccountId();
        List<PortalHotspot>portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, userId, String.valueOf(accountId));
        if(null!=portalHotspots&&portalHotspots.size()>0){
        	DBAgent.deleteAll(portalHotspots);
        }
    }
    
    
    /**
     * Same as deleteByEntityId, but the account is passed in rather than read from AppContext.
     */
    @Override
    public void deleteBy(long pageId,long userId,long accountId){
    	List<PortalHotspot>portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, userId, String.valueOf(accountId));
        if(null!=portalHotspots&&portalHotspots.size()>0){
        	DBAgent.deleteAll(portalHotspots);
        }
    }
    
    @Override
    public List<PortalHotspot> getHotSpotByTemplateId(long pageId) {
        // Uses the current user and delegates, so the full fallback chain applies.
        long userId = AppContext.currentUserId();
        List<PortalHotspot> hotspots = getHotSpotByTemplateId0(pageId,userId);
        return hotspots;
    }
    
    /**
     * 获得热点信息，若用户没有自主设计的热点信息,则返回集团热点信息
     * @param pageId
     * @param userId
     * @return
     */
    @Override
    public List<PortalHotspot> getHotSpotByTemplateId0(long pageId,long userId) {
        // Each level below is queried only when the previous one returned null or empty; for user
        // 5 in account 9 the order is (5,"9"), (9,"9"), (GROUPID,"GROUPID"),
        // (GROUPID,"ACCOUNTID"), (ACCOUNTID,"ACCOUNTID"), then (0,"0").
        long accountId = AppContext.currentAccountId();
        List<PortalHotspot> portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, userId, String.valueOf(accountId));
        if(null == portalHotspots || portalHotspots.size() ==0){
            //取用户所在单位的默认集团
            portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, accountId, String.valueOf(accountId));
            //取集团管理员设置的默认集团热点信息
            if(null==portalHotspots||portalHotspots.size()==0){
                portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, String.valueOf(OrgConstants.GROUPID));
                if(null==portalHotspots||portalHotspots.size()==0){
                    portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, String.valueOf(OrgConstants.ACCOUNTID));
                    if(null==portalHotspots||portalHotspots.size()==0){
                        portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.ACCOUNTID, String.valueOf(OrgConstants.ACCOUNTID));
                        if(null==portalHotspots||portalHotspots.size()==0){
                        portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, 0L, "0");
                        }
                    }
                }
            }
        }
        // When the final lookup gives an empty list the method returns null, not an empty list, so
        // callers must check for null.
        if(portalHotspots.size()>0){
            List<PortalHotspot> hotspots = new ArrayList<PortalHotspot>();
            for(PortalHotspot portalHost : portalHotspots){
                try{
                    PortalHotspot portalHost_ = (PortalHotspot) BeanUtils.cloneBean(portalHost);
                    // The id is set again from the source row after cloning; the value is read and
                    // written back unchanged here, whereas getHotSpotByTemplateId1 transforms it.
                    portalHost_.setId(portalHost.getId());
                    String h = portalHost_.getHotspotvalue();
                    portalHost_.setHotspotvalue(h);
                    hotspots.add(portalHost_);
                }catch(Exception e){
                    // A row that fails to clone is logged and left out, so the result can be
                    // shorter than the rows loaded.
                    log.error("获取模版热点数据时，克隆portalHost类异常",e);
                }
            }
            return hotspots;
        }else{
            return null;
        }
    }
    
    @Override
    public List<PortalHotspot> getHotSpotByTemplateId1(long pageId,long userId,long accountId) {
        List<PortalHotspot> portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, userId, String.valueOf(accountId));
        if(null == portalHotspots || portalHotspots.size() ==0){
            //取用户所在单位的默认集团
            portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, accountId, String.valueOf(accountId));
            //取集团管理员设置的默认集团热点信息
            if(null==portalHotspots||portalHotspots.size()==0){
                portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, String.valueOf(OrgConstants.GROUPID));
                if(null==portalHotspots||portalHotspots.size()==0){
                    portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, String.valueOf(OrgConstants.ACCOUNTID));
                    if(null==portalHotspots||portalHotspots.size()==0){
                        portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.ACCOUNTID, String.valueOf(OrgConstants.ACCOUNTID));
                        if(null==portalHotspots||portalHotspots.size()==0){
                            portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, 0L, "0");
                        }
                    }
                }
            }
        }
        
        if(portalHotspots.size()>0){
            List<PortalHotspot> hotspots = new ArrayList<PortalHotspot>();
            for(PortalHotspot portalHost : portalHotspots){
                try{
                    PortalHotspot portalHost_ = (PortalHotspot) BeanUtils.cloneBean(portalHost);
                    portalHost_.setId(portalHost.getId());
                    String h = portalHost_.getHotspotvalue();
                    // The only difference in the copying step: each value goes through
                    // Functions.toHTML before being stored on the copy.
                    h = Functions.toHTML(h);
                    portalHost_.setHotspotvalue(h);
                    hotspots.add(portalHost_);
                }catch(Exception e){
                    log.error("获取模版热点数据时，克隆portalHost类异常",e);
                }
            }
            return hotspots;
        }else{
            return null;
        }
    }
    
    /**
     * 获得集团热点(模板为登陆选人/皮肤时，直接获取集团热点)
     */
	@Override
	public List<PortalHotspot> getHotSpotByTemplateId(long pageId,boolean isLoginTemplate) {
        // Login templates skip the user and account levels and try (GROUPID,"GROUPID"),
        // (GROUPID,"ACCOUNTID"), then (0,"0"); skins read only the zero owner. Results are the
        // DAO's own objects, not copies, and may be null or empty.
        List<PortalHotspot> portalHotspots = null;
        if(isLoginTemplate){
        	portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, OrgConstants.GROUPID.toString());
	        if(null==portalHotspots || CollectionUtils.isEmpty(portalHotspots)) {
	        	portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, OrgConstants.GROUPID, OrgConstants.ACCOUNTID.toString());
	        	if(null==portalHotspots || CollectionUtils.isEmpty(portalHotspots)) {
	        		portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, 0L, "0");
	        	}
	        }
        } else {//皮肤
        	portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(pageId, 0L, "0");
        }
		return portalHotspots;
	}

	/**
	 * Blank or null names are skipped and the rest get the "main/frames/" prefix; null is returned
	 * when the DAO yields nothing.
	 */
	public List<String> getSyncFileList() {
		List<String> fileList = this.portalHotSpotDao.getAllImageHotSpot();
		if(!CollectionUtils.isEmpty(fileList)) {
			List<String> files = new ArrayList<String>();
			for(String file : fileList) {
				if(file != null && file.trim().length() != 0) {
					files.add("main/frames/" + file);
				}
			}
			return files;
		}
		return null;
	}

	/**
	 * Fetches all four candidate owner levels in one query and picks the winner in memory, instead
	 * of querying level by level.
	 */
	@Override
	public List<PortalHotspot> getHotSpotsBy(long templateId, String skinStyle, long entityId, long accountId) {
		StringBuilder hql = new StringBuilder("from PortalHotspot where templateid = :templateId");
		// A null skinStyle drops the ext10 filter, so rows of every skin style are returned
		// together.
		if(skinStyle != null) {
			hql.append(" and ext10 = :skinStyle ");
		}
		hql.append(" and (");
		hql.append("(entityId = :entityId and ext4 = :ext4) or ");
		hql.append("(entityId = :accountId and ext4 = :ext4) or ");
		// The group level is written into the HQL as literals, with ext4 compared as a quoted
		// string.
		hql.append("(entityId = ").append(OrgConstants.GROUPID).append(" and ext4 = '").append(OrgConstants.GROUPID).append("') or ");
		hql.append("(entityId = 0 and ext4 = '0')");
		hql.append(")");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", templateId);
		if(skinStyle != null) {
			params.put("skinStyle", skinStyle);
		}
		params.put("entityId", entityId);
		params.put("accountId", accountId);
		// One ext4 parameter, the account id as text, serves both the user clause and the account
		// clause.
		params.put("ext4", String.valueOf(accountId));
		
		List<PortalHotspot> results = DBAgent.find(hql.toString(), params);
		if(results == null || results.size() == 0) {
			return null;
		} else {
			Map<String, List<PortalHotspot>> hotSpotMap = new HashMap<String, List<PortalHotspot>>();
			for(PortalHotspot hotspot : results) {
				// Rows are grouped by owner as "entityId_ext4", which matches the keys probed
				// below.
				String key = hotspot.getEntityId() + "_" + hotspot.getExt4();
				List<PortalHotspot> hotSpotlist = hotSpotMap.get(hotspot.getEntityId() + "_" + hotspot.getExt4());
				if(hotSpotlist == null) {
					hotSpotlist = new ArrayList<PortalHotspot>();
				}
				hotSpotlist.add(hotspot);
				hotSpotMap.put(key, hotSpotlist);
			}
			
			// Precedence: user 5 in account 9 tries "5_9", then "9_9", then the group key, then
			// "0_0"; the first non-empty list wins.
			List<PortalHotspot> targetList = hotSpotMap.get(entityId + "_" + accountId);
			if(targetList == null || targetList.size() == 0) {
				targetList = hotSpotMap.get(accountId + "_" + accountId);
				if(targetList == null || targetList.size() == 0) {
					targetList = hotSpotMap.get(OrgConstants.GROUPID + "_" + OrgConstants.GROUPID);
					if(targetList == null || targetList.size() == 0) {
						targetList = hotSpotMap.get("0_0");
					}
				}
			}
			
			// Sorts the chosen list in place by ext1 ascending; every ext1 must parse as an
			// integer or Integer.valueOf throws NumberFormatException.
			Collections.sort(targetList, new Comparator<PortalHotspot>() {
                @Override
                public int compare(PortalHotspot p1,PortalHotspot p2){
                    return Integer.valueOf(p1.getExt1()) - Integer.valueOf(p2.getExt1());
                }
            });
			return targetList;
		}
	}

	@Override
	public void deleteHotSpotsBy(long templateId, String skinStyle, long entityId, long accountId) {
		// The arguments are logged before the delete, since a bulk delete leaves no entities to
		// inspect afterwards.
		log.info("deleteHotSpotsBy:"+templateId+","+skinStyle+","+entityId+","+accountId);
		// Removes one owner level only, matching template, skin style, entity and account text
		// exactly; no fallback levels are touched.
		StringBuilder  hql = new StringBuilder("delete from PortalHotspot where templateid = :templateId and ext10 = :ext10 and entityId = :entityId and ext4 = :ext4");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("templateId", templateId);
		params.put("ext10", skinStyle);
		params.put("entityId", entityId);
		params.put("ext4", String.valueOf(accountId));
		DBAgent.bulkUpdate(hql.toString(), params);
	}
}
