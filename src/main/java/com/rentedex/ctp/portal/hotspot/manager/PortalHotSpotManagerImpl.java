/*
 * Manages portal hotspot rows, which are per-template settings owned by an entity id plus an
 * account id stored as a string in ext4. Lookups fall back from member to account to group to
 * default rows (entity 0, ext4 "0"), and writes go through the DAO or DBAgent. File ids found
 * inside hotspot values are passed to fileSecurityManager.addNeedlessLogin, at startup through
 * initialize and later through writeLoginHostSpotToFileSecurity. The three collaborators must be
 * injected through the setters before any method runs.
 */
package com.rentedex.ctp.portal.hotspot.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.FileSynchronizationInput;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.filemanager.manager.FileSecurityManager;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.portal.hotspot.dao.PortalHotSpotDao;
import com.rentedex.ctp.portal.manager.PortalPresetDataManager;
import com.rentedex.ctp.portal.po.PortalHotspot;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.annotation.CheckRoleAccess;
import com.rentedex.ctp.util.json.JSONUtil;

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

public class PortalHotSpotManagerImpl extends AbstractSystemInitializer implements PortalHotSpotManager, FileSynchronizationInput{
	private static final Log log = LogFactory.getLog(PortalHotSpotManagerImpl.class);
	/**
	 * Injected through the setters; these stay null until then, and every method here relies on at
	 * least one of them.
	 */
	private PortalHotSpotDao portalHotSpotDao;
	private FileSecurityManager fileSecurityManager;
	private PortalPresetDataManager portalPresetDataManager;
	

	public void setPortalHotSpotDao(PortalHotSpotDao portalHotSpotDao) {
		this.portalHotSpotDao = portalHotSpotDao;
	}
	
	public void setFileSecurityManager(FileSecurityManager fileSecurityManager) {
		this.fileSecurityManager = fileSecurityManager;
	}
	
	public void setPortalPresetDataManager(PortalPresetDataManager portalPresetDataManager) {
		this.portalPresetDataManager = portalPresetDataManager;
	}
	
	/**
	 * Reads every image hotspot value from the DAO and hands each one to
	 * writeToFileSecruityByHostValue, which ignores null values and values without a file id.
	 */
	public void initialize() {
		log.info("开始加载热点信息添加到白名单");
		List<String> hotValueList = this.portalHotSpotDao.getAllImageHotSpot();
		for(String hotValue:hotValueList){
			this.writeToFileSecruityByHostValue(hotValue);
		}
	}

	@Override
	public void deleteByTemplateId(long templateId) {
		// Deletes every hotspot of the template, whatever entity or account owns it.
		List<PortalHotspot> list = this.portalHotSpotDao.getHotSpotByTemplateId(templateId);
		DBAgent.deleteAll(list);
	}

	@Override
	public void updateHotSpot(PortalHotspot hotspot) {
		portalHotSpotDao.updateHotSpot(hotspot);
	}
	@Override
	public boolean checkHotSpotExist(long templateId, int entityType, long entityId){
		long currentAccountId = AppContext.currentAccountId();
		// The lookup is limited to the current account, because ext4 is matched against the
		// current account id; entityType plays no part in the query.
		List<PortalHotspot> hotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId,entityId,String.valueOf(currentAccountId));
		boolean hostSpotExist=true;
		if(CollectionUtils.isEmpty(hotspots)){
			hostSpotExist=false;
		}
		return hostSpotExist;
	}

	@Override
	public void deleteByEntityId(long templateId, long entityId) {
		long currentAccountId = AppContext.currentAccountId();
		// Only rows owned by this entity inside the current account are removed; a null or empty
		// result deletes nothing.
		List<PortalHotspot> portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId,entityId,String.valueOf(currentAccountId));
		if(portalHotspots != null && portalHotspots.size() > 0){
			DBAgent.deleteAll(portalHotspots);
		}
	}

	@Override
	public void deleteBy(long templateId, long entityId, long currentAccountId) {
		// Same as deleteByEntityId, except the caller supplies the account id instead of it being
		// read from the context.
		List<PortalHotspot> portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId,entityId,String.valueOf(currentAccountId));
		if (portalHotspots != null && portalHotspots.size() > 0){
			DBAgent.deleteAll(portalHotspots);
		}
	}

	@Override
	public List<PortalHotspot> getHotSpotByTemplateId(long templateId) {
		// Uses the current user as the entity, so the lookup starts from that user's own rows.
		long entityId = AppContext.currentUserId();
		return this.getHotSpotByTemplateId0(templateId, entityId);
	}
	
	@CheckRoleAccess(roleTypes = { OrgConstants.Role_NAME.AccountAdministrator, OrgConstants.Role_NAME.GroupAdmin })
	@Override
	public List<PortalHotspot> getHotSpotByTemplateId0(long templateId,long entityId) {
		
		// Each query runs only if every earlier one came back null or empty. The order is (entity,
		// account), (account, account), (GROUPID, GROUPID), (GROUPID, ACCOUNTID), (ACCOUNTID,
		// ACCOUNTID), then the defaults (0, "0").
		long currentAccountId = AppContext.currentAccountId();
		List<PortalHotspot> portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId,entityId,String.valueOf(currentAccountId));
		if(portalHotspots == null || portalHotspots.size() == 0){
			portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, currentAccountId, String.valueOf(currentAccountId));
			if(portalHotspots == null || portalHotspots.size() == 0){
				portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, OrgConstants.GROUPID, String.valueOf(OrgConstants.GROUPID));
				if(portalHotspots == null || portalHotspots.size() == 0){
					portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, OrgConstants.GROUPID, String.valueOf(OrgConstants.ACCOUNTID));
					if(portalHotspots == null || portalHotspots.size() == 0){
						portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, OrgConstants.ACCOUNTID, String.valueOf(OrgConstants.ACCOUNTID));
						if(portalHotspots == null || portalHotspots.size() == 0){
							portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, 0l, "0");
						}
					}
				}
			}
		}
		// Returns bean copies made by BeanUtils.cloneBean, with the id set explicitly, rather than
		// the rows the DAO returned. A row that fails to clone is logged and left out. The method
		// returns null, not an empty list, when nothing matched.
		if(portalHotspots.size() > 0){
			List<PortalHotspot> hotspots = new ArrayList<PortalHotspot>();
			for(PortalHotspot portalHost : portalHotspots){
				try {
					PortalHotspot portalHost_ = (PortalHotspot)BeanUtils.cloneBean(portalHost);
					portalHost_.setId(portalHost.getId());
					String hotValue = portalHost_.getHotspotvalue();
					portalHost_.setHotspotvalue(hotValue);
					hotspots.add(portalHost_);
				} catch (Exception e) {
					log.error("获取模版热点数据时，克隆portalHost类异常", e);
				}
			}
			return hotspots;
		}
		return null;
	}

	@Override
	public List<PortalHotspot> getHotSpotByTemplateId(long templateId, boolean isLoginTemplate) {
		List<PortalHotspot> portalHotspots = null;
		// Login templates try group rows first, then group-entity rows stored under ACCOUNTID,
		// then defaults; other templates read only the default rows.
		if(isLoginTemplate){
			portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, OrgConstants.GROUPID,  OrgConstants.GROUPID.toString());
			if(portalHotspots == null || CollectionUtils.isEmpty(portalHotspots)){
				//从单位
				portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, OrgConstants.GROUPID,  OrgConstants.ACCOUNTID.toString());
				if(portalHotspots == null || CollectionUtils.isEmpty(portalHotspots)){
					portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, 0l, "0");
				}
			}
		}else{
			portalHotspots = this.portalHotSpotDao.getHotSpotByTemplateId(templateId, 0l, "0");
		}
		return portalHotspots;
	}

	/**
	 * Null or blank values are dropped and the rest are prefixed with main/frames/. The method
	 * returns null when the DAO gives back nothing.
	 */
	public List<String> getSyncFileList() {
		List<String> fileList = portalHotSpotDao.getAllImageHotSpot();
		if (!CollectionUtils.isEmpty(fileList)) {
			List<String> files = new ArrayList<String>();
			for (String file : fileList) {
				if (file != null && file.trim().length() != 0) {
					files.add("main/frames/" + file);
				}
			}
			return files;
		}
		return null;
	}


	@Override
	public List<PortalHotspot> getHotSpotsBy(long templateId,String skinStyle, long entityId,long accountId) {
		// Builds one HQL query that fetches all four ownership levels at once, so the fallback is
		// done in memory afterwards. The skin filter on ext10 is added only when skinStyle is
		// non-null.
		StringBuilder hql = new StringBuilder("from PortalHotspot where templateid = :templateId");
		if(skinStyle!=null){
			hql.append(" and ext10 = :skinStyle ");
		}
		hql.append(" and (");
		hql.append("(entityId = :entityId and ext4 = :ext4) or ");
		hql.append("(entityId = :accountId and ext4 = :ext4) or ");
		hql.append("(entityId = :groupId ")
		.append(" and ext4 = :groupIdStr) or ");
		hql.append("(entityId = :zero and ext4 = :zeroStr)");
		hql.append(")");
		final Map<String,Object> params=new HashMap<String,Object>();
		params.put("templateId", templateId);
		params.put("groupId", OrgConstants.GROUPID);
		params.put("groupIdStr", OrgConstants.GROUPID+"");
		params.put("zero", 0l);
		params.put("zeroStr", "0");
		
		if(skinStyle!=null){
			params.put("skinStyle", skinStyle);
		}
		params.put("entityId", entityId);
		params.put("accountId", accountId);
		// The member and account branches both match ext4 against accountId, so member rows from
		// other accounts are excluded.
		params.put("ext4", String.valueOf(accountId));
		@SuppressWarnings("unchecked")
		List<PortalHotspot> results=DBAgent.find(hql.toString(),params);
		if(results==null||results.size()==0){
			return null;
		}else{
			// Groups rows by entityId_ext4. For example, with entity 5 and account 7, member rows
			// fall under "5_7", account rows under "7_7", group rows under GROUPID_GROUPID, and
			// defaults under "0_0".
			Map<String, List<PortalHotspot>> hotSpotMap=new HashMap<String, List<PortalHotspot>>();
			for (PortalHotspot hotspot : results) {
				String key=hotspot.getEntityId()+"_"+hotspot.getExt4();
				List<PortalHotspot> hotSpotlist=hotSpotMap.get(hotspot.getEntityId()+"_"+hotspot.getExt4());
				if(hotSpotlist==null){
					hotSpotlist=new ArrayList<PortalHotspot>();
				}
				hotSpotlist.add(hotspot);
				hotSpotMap.put(key, hotSpotlist);
			}
			// Fall back from member to account to group to default hotspots
			List<PortalHotspot> targetList=hotSpotMap.get(entityId+"_"+accountId);
			if(targetList==null||targetList.size()==0){
				targetList=hotSpotMap.get(accountId+"_"+accountId);
				if(targetList==null||targetList.size()==0){
					targetList=hotSpotMap.get(OrgConstants.GROUPID+"_"+OrgConstants.GROUPID);
					if(targetList==null||targetList.size()==0){
						targetList=hotSpotMap.get("0_0");
					}
				}
			}
			// Sorts the chosen list in place by ext1 parsed as an integer, so "2" comes before
			// "10", where a string sort would put "10" first.
			Collections.sort(targetList, new Comparator<PortalHotspot>() {
				@Override
				public int compare(PortalHotspot p1, PortalHotspot p2) {
					return Integer.valueOf(p1.getExt1())-Integer.valueOf(p2.getExt1());
				}
			});
			return targetList;
		}
	}

	@Override
	public void deleteHotSpotsBy(long templateId, String skinStyle,
			long entityId, long accountId) {
		log.info("deleteHotSpotsBy:"+templateId+","+skinStyle+","+entityId+","+accountId);
		// Removes only rows of this template owned by this entity and account that have a skin
		// style (ext10) set; the skinStyle argument itself appears only in the log line.
		StringBuilder hql = new StringBuilder("delete from PortalHotspot where templateid = :templateId and entityId = :entityId and ext4 = :ext4 and ext10 is not null");
		final Map<String,Object> params=new HashMap<String,Object>();
		params.put("templateId", templateId);
		params.put("entityId", entityId);
		params.put("ext4", String.valueOf(accountId));
		DBAgent.bulkUpdate(hql.toString(), params);
	}

	/**
	 * Splits the value on commas, then splits any segment holding "fileId=" on &, then splits on =
	 * and registers the text after the first =. For example, "a.png?fileId=12&w=3,b.png" registers
	 * 12. A bare "fileId=" splits to a single element and is skipped.
	 */
	public void writeToFileSecruityByHostValue(String hotValue) {
		if(hotValue==null){
			return;
		}
		String matchFileIdStr="fileId=";
		if(hotValue.contains(matchFileIdStr)){
			String fileIdStr=null;
			String[] fileIdStrAllArray=hotValue.split(",");
			for (String fileIdStrAll : fileIdStrAllArray) {
				if(fileIdStrAll.contains(matchFileIdStr)){
					String[] fileIdUrlStrArray=fileIdStrAll.split("&");
					for (String fileIdUrlStr : fileIdUrlStrArray) {
						if(fileIdUrlStr.contains(matchFileIdStr)){
							String[] fileIdStrArray=fileIdUrlStr.split("=");
							if(fileIdStrArray.length>1){
								fileIdStr=fileIdStrArray[1];
								fileSecurityManager.addNeedlessLogin(fileIdStr);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void writeLoginHostSpotToFileSecurity(List<PortalHotspot> hotspots) {
		// Each row's value goes through the same parser; rows with a null value are skipped there.
		for (PortalHotspot ph : hotspots) {
			String hotValue=ph.getHotspotvalue();
			writeToFileSecruityByHostValue(hotValue);
		}
	}

	@Override
	public List<PortalHotspot> getChangebgi() {
		// Matches on the key alone, so rows with the key changebgi are returned from every
		// template, entity and account.
		StringBuilder hql = new StringBuilder("from PortalHotspot where hotspotkey=:hotspotkey");
		Map<String, String> params = new HashMap<String, String>();
		params.put("hotspotkey", "changebgi");
		return DBAgent.find(hql.toString(), params);
	}

	@Override
	public void updateLoginTemplateIcp(PortalHotspot hotspot) {
		 portalHotSpotDao.updateLoginTemplateIcp(hotspot);
	}

	@Override
	public void updateLoginTemplateByKey(PortalHotspot hotspot) {
		portalHotSpotDao.updateLoginTemplateByKey(hotspot);
	}

	@Override
	public List<PortalHotspot> getHotSpotByKey(String key,long accountId) {
		return portalHotSpotDao.getHotSpotByKey( key, accountId);
	}

	@Override
	public PortalHotspot getHotspot(Long tid, Long entityId, Long accountId,
			String hotspotKey) throws BusinessException {
		// Tries the exact entity and account row, then the default row (0, "0"), then the preset
		// default from portalPresetDataManager. accountId must be non-null because toString is
		// called on it.
		PortalHotspot portalHotspot=portalHotSpotDao.getHotspot(tid, entityId, accountId.toString(), hotspotKey);
		if(portalHotspot==null){
			portalHotspot=portalHotSpotDao.getHotspot(tid, Long.valueOf(0), "0", hotspotKey);
		}
		if(portalHotspot==null){
			portalHotspot=this.portalPresetDataManager.getDefaultPortalHotspot(tid,hotspotKey);
		}
		return portalHotspot;
	}

	@Override
	public void saveHotspot(PortalHotspot hotspot) throws BusinessException {
		portalHotSpotDao.saveHotspot(hotspot);
	}

	@Override
	public PortalHotspot saveSectionFrameHotspot(Long templateId,
			Map<String, String> hotspot, String hotspotKey, Long entityId,
			Long accountId) throws BusinessException {
		// A null or empty map returns null and saves nothing.
		if(hotspot == null || hotspot.size() == 0) return null;
		PortalHotspot oldHotspot = this.getHotspot(templateId, entityId, accountId, hotspotKey);
		String hotJson = JSONUtil.toJSONString(hotspot);
		// An existing row is updated only when this entity owns it. If getHotspot fell back to a
		// default or preset row, a new row is created for the entity instead, leaving the shared
		// row unchanged. For example, entity 5 with only a default row (entity 0) gets its own new
		// row with ext4 set to the account id.
		if(oldHotspot != null && entityId.equals(oldHotspot.getEntityId())){
			oldHotspot.setHotspotvalue(hotJson);
			this.updateHotSpot(oldHotspot);
			return oldHotspot;
		}else{
			PortalHotspot newhotspot = new PortalHotspot();
			newhotspot.setNewId();
			newhotspot.setHotspotkey(hotspotKey);
			newhotspot.setName("hotspot.name.style." + hotspotKey);
			newhotspot.setEntityLevel("Group,Account,Member");
			newhotspot.setTemplateid(templateId);
			newhotspot.setHotspotvalue(hotJson);
			newhotspot.setModule(1);
			newhotspot.setEntityId(entityId);
			newhotspot.setExt4(accountId.toString());
			this.saveHotspot(newhotspot);
			return newhotspot;
		}
	}
	
	@Override
	public List<PortalHotspot> getHotspots(Long tid, Long subTid, Long skinSetId,String key,Long entityId, Long accountId) throws BusinessException{
		return portalHotSpotDao.getHotspot(tid,subTid, skinSetId,key,entityId, accountId);
	}

	@Override
	public List<PortalHotspot> getHotspots(List<Long> tids, Long skinSetId,
			Long entityId, Long accountId) throws BusinessException {
		return portalHotSpotDao.getHotspot(tids, skinSetId,entityId, accountId);
	}

	@Override
	public List<PortalHotspot> getHotSpotOnlyByTemplateId(long templateId)
			throws BusinessException {
		// Unlike getHotSpotByTemplateId, this applies no entity or account filter and no fallback;
		// it returns whatever the DAO reads for the template.
		return portalHotSpotDao.getHotSpotByTemplateId(templateId);
	}

	@Override
	public void saveAll(List<PortalHotspot> list) throws BusinessException {
		portalHotSpotDao.saveAll(list);
	}
	@Override
	public void deleteAll(List<PortalHotspot> list) throws BusinessException{
		portalHotSpotDao.deleteAll(list);
	}

	@Override
	public List<PortalHotspot> getHotSpotByKey(String hotspotkey)
			throws BusinessException {
		return portalHotSpotDao.getHotSpotByKey(hotspotkey);
	}
	
	
}
