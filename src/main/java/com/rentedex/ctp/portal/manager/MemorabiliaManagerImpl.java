/*
 * Keeps memorabilia entries and their categories in two cache maps, which are loaded in full from
 * MemorabiliaDao at startup, and serves listing, saving and deleting from those caches or from the
 * DAO. Each write goes to the DAO first and then to the matching cache entry. It then refreshes a
 * timestamp in eventETagDate, keyed by category id, so callers can tell that a category's content
 * changed. Unfiltered listings filter and sort cached rows in memory and page them with DBAgent,
 * while a non-blank "condition" parameter sends the query to the DAO instead. Saving an entry can
 * also send a system message to the members authorised on a space.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.AbstractSystemInitializer;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.dao.OrgHelper;
import com.rentedex.ctp.portal.dao.MemorabiliaDao;
import com.rentedex.ctp.portal.po.MemorabiliaPO;
import com.rentedex.ctp.portal.po.MemorabiliaTypePO;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.ParamUtil;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * initialize only delegates to init, so both caches stay null until init runs or a setter assigns
 * them.
 */
public class MemorabiliaManagerImpl extends AbstractSystemInitializer implements MemorabiliaManager {
	private static final Log log = CtpLogFactory.getLog(MemorabiliaManagerImpl.class);
	
	/**
	 * One factory for the class creates the three named cache maps: entries, categories and ETag
	 * timestamps.
	 */
	private static final CacheAccessable 	cacheFactory = CacheFactory.getInstance(MemorabiliaManagerImpl.class);
	
	//大事记条目信息
	private CacheMap<Long, MemorabiliaPO> memorabiliaCathe;
	
	//大事记分类信息
	private CacheMap<Long, MemorabiliaTypePO> memorabiliaTypeCathe;
	
	//标识ETag的时间（key：大事记分类ID value：当前时间）
	private CacheMap<Long,Long> eventETagDate = cacheFactory.createMap("eventETagDate");    
	
	
	/**
	 * The cache-loading and CRUD methods read this field directly, so it must be injected before
	 * init runs; only the getter falls back to a bean lookup.
	 */
	private MemorabiliaDao memorabiliaDao;
	private SpaceManager spaceManager;
	private UserMessageManager userMessageManager;
	
	public CacheMap<Long, MemorabiliaPO> getMemorabiliaCathe() {
		return memorabiliaCathe;
	}
	public void setMemorabiliaCathe(CacheMap<Long, MemorabiliaPO> memorabiliaCathe) {
		this.memorabiliaCathe = memorabiliaCathe;
	}
	public CacheMap<Long, MemorabiliaTypePO> getMemorabiliaTypeCathe() {
		return memorabiliaTypeCathe;
	}
	public void setMemorabiliaTypeCathe(
			CacheMap<Long, MemorabiliaTypePO> memorabiliaTypeCathe) {
		this.memorabiliaTypeCathe = memorabiliaTypeCathe;
	}
	public MemorabiliaDao getMemorabiliaDao() {
		// Looks up the "memorabiliaDao" bean lazily when nothing was injected, and keeps it for
		// later calls.
		if(memorabiliaDao == null)
			memorabiliaDao = (MemorabiliaDao)AppContext.getBean("memorabiliaDao");
		return memorabiliaDao;
	}
	public void setMemorabiliaDao(MemorabiliaDao memorabiliaDao) {
		this.memorabiliaDao = memorabiliaDao;
	}
	public SpaceManager getSpaceManager() {
		return spaceManager;
	}
	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}
	public UserMessageManager getUserMessageManager() {
		return userMessageManager;
	}
	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}
	
	@AjaxAccess
	public FlipInfo getEventThingList(FlipInfo flipInfo, Map<String, Object> params) {
		
		List<MemorabiliaPO> pos = new ArrayList<MemorabiliaPO>();
		if(params.get("condition") != null && Strings.isNotBlank(params.get("condition").toString())){
			pos = memorabiliaDao.getEventThingList(flipInfo, params);
		}else{
			
			Long eventTypeId = Long.parseLong(params.get("eventTypeId").toString());
			List<MemorabiliaPO> memorabilias = this.getMemorabiliaListByCache();
			for(MemorabiliaPO m : memorabilias){
				if(m.getEventTypeId().equals(eventTypeId)){
					pos.add(m);
				}
			}
			// Sorts by sortId from high to low, and equal sortIds by newest createTime first. For
			// example, (sortId 5, newer), (5, older) and (3) come out in that order.
			Collections.sort(pos,new Comparator<MemorabiliaPO>(){
				public int compare(MemorabiliaPO o1, MemorabiliaPO o2) {
					if(o2.getSortId()>o1.getSortId()) {
						return 1;
					}
					if(o2.getSortId()<o1.getSortId()) {
						return -1;
					}
					return o2.getCreateTime().compareTo(o1.getCreateTime());
				}
			});
			// Cuts the sorted list down to the page that flipInfo asks for.
			DBAgent.memoryPaging(pos, flipInfo);
		}
		return flipInfo;
	}
	
	@AjaxAccess
	public void saveEvent(Map<String, Object> params) {
		User user = AppContext.getCurrentUser();
		MemorabiliaPO memorabilia = new MemorabiliaPO();
		String sendMessage = params.get("sendMessage").toString();
		String spaceId = params.get("spaceId").toString();
		String title = params.get("title").toString();
		
		//移除集合中存在 的字段
		params.remove("sendMessage");
		// These three keys are taken out before mapping, so only entry fields are copied onto the
		// bean.
		params.remove("spaceId");
		params.remove("title");
		
		ParamUtil.mapToBean(params, memorabilia, false);
		
		// Creation id, time and user are set only for a new entry, while the update time and user
		// are set on every save.
		if(memorabilia.isNew()){
			memorabilia.setIdIfNew();
			memorabilia.setCreateTime(DateUtil.currentTimestamp());
			memorabilia.setCreateUser(user.getId());
		}
		memorabilia.setUpdateTime(DateUtil.currentTimestamp());
		memorabilia.setUpdateUser(user.getId());
		memorabiliaDao.saveEvent(memorabilia); 
		// The cache is written after the DAO save, so it holds the entry with its final id and
		// timestamps.
		memorabiliaCathe.put(memorabilia.getId(), memorabilia);
		
		//更新事项ETag
		this.updateEventETagDate(memorabilia.getEventTypeId());
		//发送消息提示
		if(sendMessage.equals("1") 
				&& Strings.isNotEmpty(spaceId)){
			// A message goes out only when sendMessage is exactly "1" and spaceId is non-empty;
			// the title becomes the fragment name in the message text.
			this.sendMessage(Long.parseLong(spaceId), title, memorabilia.getId());
		}
	}
	@AjaxAccess
	public void delEvent(Map<String, Object> params) {
		memorabiliaDao.delEvent(params);
    	List<String> ids = (List<String>)params.get("ids");
    	List<Long> eventIds = new ArrayList<Long>();
    	for(String id: ids){
    		eventIds.add(Long.parseLong(id));
    	}
    	memorabiliaCathe.removeAll(eventIds);
		String typeId = (String)params.get("eventTypeId");
		//更新事项ETag
		this.updateEventETagDate(Long.parseLong(typeId));
	}
	@AjaxAccess
	public Long getMaxSortId(String eventTypeId) {
		return memorabiliaDao.getMaxSortId(eventTypeId);
	}
	
	/**
	 * Builds a "notice.send" system message from the space name and fragment name and sends it
	 * from the current user, tied to the memorabilia id.
	 */
	private void sendMessage(Long spaceId, String fragmentName, Long memorabiliaId) {

		Long userId = AppContext.getCurrentUser().getId();
		List<Long> msgReceiverIds = null;
		String spaceName = null;
		Map spaceMap = this.spaceManager.selectSpaceById(spaceId);
		// When the space is missing, the method only logs an error and no message is sent.
		if(null == spaceMap){
			log.error("空间不存在,请保存空间后 再发送大事记的消息！");
		}else{
			int spaceType = Integer.parseInt(spaceMap.get("type").toString());
			spaceName = spaceMap.get("spacename").toString();
			try {
				// For the listed space types, the receivers are the space's authorised members and
				// the name comes from the fixed-space record. For any other type, the receiver
				// list stays null and the name comes from the space map.
				if (Constants.SpaceType.department.ordinal() == spaceType || 
					Constants.SpaceType.corporation.ordinal() == spaceType || 
					Constants.SpaceType.group.ordinal() == spaceType ||	
					Constants.SpaceType.custom.ordinal() == spaceType || 
					Constants.SpaceType.public_custom.ordinal() == spaceType ||
					Constants.SpaceType.public_custom_group.ordinal() == spaceType ||
					Constants.SpaceType.m3mobile.ordinal() == spaceType || 					
					Constants.SpaceType.m3mobile_custom.ordinal() == spaceType ||
					Constants.SpaceType.m3mobile_leader.ordinal() == spaceType ||
					Constants.SpaceType.m3mobile_leader_custom.ordinal() == spaceType ||
					Constants.SpaceType.m3mobile_corporation.ordinal() == spaceType) {
					//设置空间名称
					PortalSpaceFix spaceFix = this.spaceManager.getSpaceFix(spaceId);
					spaceName = spaceFix.getSpacename();
					//获取空间所有授权成员
					List<V3xOrgMember> securityMembers = this.spaceManager.getSpaceMemberBySecurity(spaceId,-1);
					msgReceiverIds = OrgHelper.getEntityIds2(securityMembers);
				}
				
				// The space name is resolved through ResourceUtil, so a stored resource key is
				// shown in localised form.
				spaceName = ResourceUtil.getString(spaceName); 
				this.userMessageManager.sendSystemMessage(MessageContent.get("notice.send",new Object[]{spaceName, fragmentName}),
												ApplicationCategoryEnum.memorabilia, userId, MessageReceiver.get(memorabiliaId, msgReceiverIds));
			}
			catch (Exception e) {
				log.error("", e);
			}
		}
	}
	@AjaxAccess
	public boolean saveEventType(Map<String, Object> params) {
		
		MemorabiliaTypePO memorabiliaType = new MemorabiliaTypePO();
		ParamUtil.mapToBean(params, memorabiliaType, false);
		if(memorabiliaType.isNew()){
			memorabiliaType.setIdIfNew();
			memorabiliaType.setCreateTime(DateUtil.currentTimestamp());   
			memorabiliaType.setCreateUser(AppContext.getCurrentUser().getId());
		}
		boolean hasSameName = this.hasSameName(memorabiliaType);
		if(hasSameName){
			return false;
		}
		memorabiliaDao.saveEventType(memorabiliaType);
		memorabiliaTypeCathe.put(memorabiliaType.getId(), memorabiliaType);
		
		//更新分类ETag
		this.updateEventETagDate(memorabiliaType.getId());
		return true;
	}
	@AjaxAccess
	public List<MemorabiliaTypePO> getEventTypes(Map<String, Object> params) {

		// Ignores params and returns every cached category in key-set order, without sorting.
		return getMemorabiliaTypeListByCache();
	}
	public FlipInfo getEventTypes(FlipInfo flipInfo, Map<String, Object> params) {
		
		List<MemorabiliaTypePO> types = new ArrayList<MemorabiliaTypePO>();
		if(params.get("condition") != null && Strings.isNotBlank(params.get("condition").toString())){
			types = memorabiliaDao.getEventTypes(flipInfo,params);
		}else{
			
			types = this.getMemorabiliaTypeListByCache();
			// Sorts categories from oldest createTime to newest. The list is freshly built from
			// the cache, so the sort does not reorder the cache.
			Collections.sort(types,new Comparator<MemorabiliaTypePO>(){
				public int compare(MemorabiliaTypePO o1, MemorabiliaTypePO o2) {
					return o1.getCreateTime().compareTo(o2.getCreateTime());
				}
			});
			DBAgent.memoryPaging(types, flipInfo);
		}
		return flipInfo;
	}
	@AjaxAccess
	public boolean delEventType(Map<String, Object> params) {
		
		// The cache and ETags change only when the DAO reports success; "ids" must then be a list
		// of numeric strings.
		boolean state = memorabiliaDao.delEventType(params);
		if(state){
			//更新分类 ETags
			List<String> ids = (List<String>)params.get("ids");
			for(String id: ids){
				this.updateEventETagDate(Long.parseLong(id));
				memorabiliaTypeCathe.remove(Long.parseLong(id));
			}
		}
		return state;
	}
	
	/**
	 * Returns a category's cached entries by ascending sortId, then oldest first, which is the
	 * reverse of getEventThingList. For example, sortIds 3, 5, 5 come out as 3, then 5 (older),
	 * then 5 (newer).
	 */
	public List<MemorabiliaPO> getEventThingByEventTypeId(Long eventTypeId) {
		List<MemorabiliaPO> pos = this.getMemorabiliaListByCache();
		List<MemorabiliaPO> memorabilias = new ArrayList<MemorabiliaPO>();
		for(MemorabiliaPO p: pos){
			if(p.getEventTypeId().equals(eventTypeId)){
				memorabilias.add(p);
			}
		}
		Collections.sort(memorabilias,new Comparator<MemorabiliaPO>(){
			public int compare(MemorabiliaPO o1, MemorabiliaPO o2) {
				if(o1.getSortId()>o2.getSortId()) {
					return 1;
				}
				if(o1.getSortId()<o2.getSortId()) {
					return -1;
				}
				return o1.getCreateTime().compareTo(o2.getCreateTime());
			}
		});
		return memorabilias;
	}
	
	private boolean hasSameName(MemorabiliaTypePO memorabiliaType) {
		return memorabiliaDao.hasSameName(memorabiliaType);
	}
	/**
	 * On a cache miss this reads from the DAO, but the result is not put into the cache.
	 */
	public MemorabiliaTypePO getMemorabiliaTypeById(Long id) {
		MemorabiliaTypePO memorabiliaType = this.memorabiliaTypeCathe.get(id);
		if(null==memorabiliaType) {
			memorabiliaType = memorabiliaDao.getMemorabiliaTypeById(id);
		}
		return memorabiliaType;
	}
	
	/**
	 * The first request for a category stores the current time, so later calls return that same
	 * value until updateEventETagDate replaces it.
	 */
	public Long getEventETagDate(Long typeId) {
		Long date = eventETagDate.get(typeId);
		if(date == null){
			date = System.currentTimeMillis();
			eventETagDate.put(typeId, date);
		}
		return date; 
	}
    @Transactional(propagation = Propagation.SUPPORTS, rollbackFor = { BusinessException.class })
    public void updateEventETagDate(Long typeId) {
    	
    	User user = AppContext.getCurrentUser();
    	if(user.isAdmin()){
    		//管理员操作时，清除全部缓存
    		eventETagDate.clear();
    	}else{
    		eventETagDate.put(typeId, System.currentTimeMillis());
    	}
    	
    }
    
    public void initialize() {
    	
        init();
    }
    /**
     * Creates both maps before filling them, because the loaders write into these fields.
     */
    public void init() {
    	log.info("大事记缓存开始");
    	memorabiliaCathe = cacheFactory.createMap("memorabiliaCathe");//大事记内容缓存 
    	memorabiliaTypeCathe = cacheFactory.createMap("memorabiliaTypeCathe");//大事记分类缓存
    	this.setMemorabiliaCathe();
    	this.setMemorabiliaTypeCathe();
    	log.info("大事记缓存结束");
    }
    
    private void setMemorabiliaCathe(){
    	// Loads every entry from the DAO and keys it by id; a repeated id keeps the last row.
    	List<MemorabiliaPO> memorabilias = memorabiliaDao.getAllMemorabiliaPO();
    	for(MemorabiliaPO memorabilia : memorabilias) {
    		memorabiliaCathe.put(memorabilia.getId(), memorabilia);
    	}
    }
    
    private void setMemorabiliaTypeCathe(){
    	List<MemorabiliaTypePO> memorabiliaTypes = memorabiliaDao.getAllMemorabiliaTypePO();
    	for(MemorabiliaTypePO memorabiliaType : memorabiliaTypes) {
    		memorabiliaTypeCathe.put(memorabiliaType.getId(), memorabiliaType);
    	}
    }
    
    /**
     * Copies the cached values into a new list on each call, so callers can filter and sort it in
     * place.
     */
    private List<MemorabiliaPO> getMemorabiliaListByCache(){
    	List<MemorabiliaPO> memorabilias = new ArrayList<MemorabiliaPO>();
    	Set<Long> keys = memorabiliaCathe.keySet();
    	for(Long key:keys) {
    		memorabilias.add(memorabiliaCathe.get(key));
    	}
    	return memorabilias;
    }
    
    private List<MemorabiliaTypePO> getMemorabiliaTypeListByCache(){
    	List<MemorabiliaTypePO> memorabiliaTypes = new ArrayList<MemorabiliaTypePO>();
    	Set<Long> keys = memorabiliaTypeCathe.keySet();
    	for(Long key:keys) {
    		memorabiliaTypes.add(memorabiliaTypeCathe.get(key));
    	}
    	return memorabiliaTypes;
    }
    
}
