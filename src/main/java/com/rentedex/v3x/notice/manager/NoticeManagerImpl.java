/*
 * Stores notices through the Hibernate base DAO and keeps two shared caches: a timestamp used as
 * an ETag value, and a map of footer notices keyed by notice id. At startup, initialize runs init,
 * which loads every notice on board -1 into that map. The footer methods read and write through
 * the map and fall back to the database on a miss. saveNotice serves portal board sections. It
 * saves either a copy of the board's existing notice under a fresh id or a brand new notice. For
 * non-admin users it points the section property at the copy, and it can send a system message to
 * the space or project members.
 */
package com.rentedex.v3x.notice.manager;

import com.rentedex.apps.project.api.ProjectApi;
import com.rentedex.apps.project.bo.ProjectBO;
import com.rentedex.apps.project.bo.ProjectMemberInfoBO;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.SystemInitializer;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.cache.CacheObject;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.dao.BaseHibernateDao;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.usermessage.MessageContent;
import com.rentedex.ctp.common.usermessage.MessageReceiver;
import com.rentedex.ctp.common.usermessage.UserMessageManager;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.api.PortalApi;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.section.util.SectionUtils;
import com.rentedex.ctp.portal.space.manager.PortletEntityPropertyManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.After;
import com.rentedex.v3x.notice.domain.Notice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * NoticeManager的默认实现类.
 *
 */

public class NoticeManagerImpl extends BaseHibernateDao<Notice> implements NoticeManager, SystemInitializer {

	private static final Log log = LogFactory.getLog(NoticeManagerImpl.class);
	
	/**
	 * One cache factory scoped to this class creates both caches below, so they share its naming
	 * and lifecycle.
	 */
	private final static CacheAccessable cacheFactory = CacheFactory.getInstance(NoticeManagerImpl.class);
	//缓存最新公告更新日期
	@SuppressWarnings("deprecation")
	private CacheObject<Long> noticeETagDate = cacheFactory.createObject("noticeETagDate");
	
	/**
	 * Holds footer notices (board id -1) by id; filled by init at startup and by each footer read
	 * or write.
	 */
	@SuppressWarnings("deprecation")
	private CacheMap<Long,Notice> noticeCache = cacheFactory.createMap("noticeCache");
	private PortalApi portalApi;

	private OrgManager orgManager;

	private UserMessageManager userMessageManager;

	private ProjectApi projectApi;
	
	private PortletEntityPropertyManager portletEntityPropertyManager;

	public PortletEntityPropertyManager getPortletEntityPropertyManager() {
		return portletEntityPropertyManager;
	}
	public void setPortletEntityPropertyManager(PortletEntityPropertyManager portletEntityPropertyManager) {
		this.portletEntityPropertyManager = portletEntityPropertyManager;
	}
	public void setPortalApi(PortalApi portalApi) {
		this.portalApi = portalApi;
	}
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	public void setUserMessageManager(UserMessageManager userMessageManager) {
		this.userMessageManager = userMessageManager;
	}
	public void setProjectApi(ProjectApi projectApi) {
		this.projectApi = projectApi;
	}

	/**
	 * Seeds the stamp with the current time on the first read, so callers never get null; later
	 * reads return that same value until updateNoticeETagDate replaces it.
	 */
	public Long getNoticeETagDate() {
		Long date = noticeETagDate.get();
		if (date == null) {
			date = System.currentTimeMillis();
			noticeETagDate.set(date);
		}
		return date;
	}
	/**
	 * Board id -1 marks footer notices, matching what saveNotice4Footer assigns; rows come newest
	 * first and each is put under its own id.
	 */
	public void init(){
		String hql=" from Notice where boardId=:borderId  order by createDate desc";
		Map map = new HashMap(1);
		map.put("borderId", -1L);
		List<Notice> list=this.find(hql,-1,-1,map);
		for (Notice notice : list) {
			noticeCache.put(notice.getId(), notice);
		}
	}
	/**
	 * Overwrites the shared stamp with the current time, so the next getNoticeETagDate call
	 * reports a newer value than clients hold.
	 */
	@Transactional(propagation = Propagation.SUPPORTS, rollbackFor = BusinessException.class)
	@After("noticeManager.saveNotice")
	public void updateNoticeETagDate() {
		noticeETagDate.set(System.currentTimeMillis());
	}

	/**
	 * The query has no ordering, so when a board has several notices the one returned as the first
	 * row is not fixed; null when none match.
	 */
	public Notice getByBoardId(Long boardId){
		
		String hql =" from Notice as n where n.boardId=?";
		
		List<Notice> list = this.find(hql,-1,-1,null,new Object[]{boardId});
		if (Strings.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Plain delegation to the base DAO with no cache work; callers that need the footer map
	 * current put the notice themselves.
	 */
	@SuppressWarnings("unchecked")
	public void save(Notice Notice) {
		super.save(Notice);
		
	}

	@SuppressWarnings("unchecked")
	public void update(Notice Notice) {
		super.update(Notice);
		
	}
	@Override
	public Notice getNoticeById4Footer(String id) {
		// Blank or null ids return null before any parsing.
		if (Strings.isEmpty(id)) {
			return null;
		}
		Notice notice = null;
		// The map is read only when it holds entries; on a miss the database row is loaded and
		// cached, while a null result is not cached, so later calls query again.
		if(noticeCache!=null && noticeCache.size()>0){
			// The id must be decimal digits here, since Long.valueOf throws NumberFormatException
			// otherwise.
			notice=noticeCache.get(Long.valueOf(id));
		}
		if(notice==null){
			notice = get(Long.valueOf(id));
			if(notice!=null){
				noticeCache.put(Long.valueOf(id), notice);
			}
		}
		return notice;
	}

	public String saveNotice4Footer(String noticeId,String content){
		Notice notice=null;
		Long id=null;
		// The digit check keeps non-numeric ids away from the parse above; such ids fall through
		// to creating a new notice.
		if(Strings.isNotBlank(noticeId) && Strings.isDigits(noticeId)){
			notice=this.getNoticeById4Footer(noticeId);
		}
		// A new footer notice gets board -1 so init reloads it after a restart, and setIdIfNew
		// gives it an id before save so it can key the map.
		if(notice==null){
			notice = new Notice();
			notice.setParamName("0");
			notice.setParamValue(content);
			notice.setCreateDate(new Date());
			notice.setUpdateDate(new Date());
			notice.setIdIfNew();
			notice.setBoardId(-1L);
			id=notice.getId();
			this.save(notice);
			noticeCache.put(id, notice);
		}else{
			notice.setParamValue(content);
			this.update(notice);
			noticeCache.put(notice.getId(), notice);
		}
		// Returning the id lets the caller pass it back: a first call with "" creates and returns
		// some id X, and a second call with "X" updates that notice.
		return notice.getId().toString();
	}

	/**
	 * The numeric strings go through NumberUtils.toLong, which yields 0 for null or non-numeric
	 * text. The result is the new notice id when a notice was copied, "ok" when one was created,
	 * or "error" when saving failed.
	 */
	public String saveNotice(String sendMessage,String content,String spaceType,String spaceIdS,String fragmentIdS,String ordinal,String boardIdS)throws Exception{
		User user= AppContext.getCurrentUser();
		Long userId=user.getId();
		Long spaceId = NumberUtils.toLong(spaceIdS);
		String spaceName = "";
		Long fragmentId = NumberUtils.toLong(fragmentIdS);
		String fragmentName = "";
		// A failed section name lookup is only logged; fragmentName stays empty and the save goes
		// on.
		try{
			Map<String, String> preference = portalApi.getPropertys(fragmentId, ordinal);
			fragmentName = SectionUtils.getSectionName(ResourceUtil.getString("notice.label"), preference);	
		}catch(Exception e){
			log.error("",e);
		}
		Long boardId = NumberUtils.toLong(boardIdS);
		String result="ok";
		try{
			Date date = new Date();
			Notice notice = getByBoardId(boardId);
			// The existing notice is copied field by field, and one fresh uuid serves as both id
			// and boardId. The copy therefore heads its own board, and the original row is left
			// unchanged.
			if(notice != null){
				Notice newNotice = new Notice();
				
				long uuid = UUIDLong.longUUID();
				BeanUtils.copyProperties(notice, newNotice);
				newNotice.setId(uuid);
				newNotice.setBoardId(uuid);
				newNotice.setUpdateDate(date);
				newNotice.setParamValue(content);
				save(newNotice);
				result = String.valueOf(uuid);
				
				// 非管理员时，将栏目属性中的公告板ID指向新公告
				if(!AppContext.isAdmin()){
					Map<String,String> propertys = portletEntityPropertyManager.getPropertys(fragmentId);
					propertys.put("singleBoardId:" + ordinal, result);
					portletEntityPropertyManager.save(fragmentId, propertys);
				}
			}
			else{
				// With no notice on the board, a new one is created on the requested board id and
				// the result stays "ok".
				notice = new Notice(content, boardId, date, date);
				notice.setIdIfNew();
				notice.setParamName("0");
				save(notice);
			}
		}catch(Exception e){
			log.error("",e);
			return "error";
		}
		// Messages are sent only for the exact string "true".
		if("true".equals(sendMessage)){
			try{
				List<Long> msgReceiverIds = null;
				if(Constants.SpaceType.department.name().equals(spaceType) 
						|| Constants.SpaceType.corporation.name().equals(spaceType) 
						|| Constants.SpaceType.group.name().equals(spaceType)
						|| Constants.SpaceType.custom.name().equals(spaceType)
						|| Constants.SpaceType.public_custom.name().equals(spaceType)
						|| Constants.SpaceType.public_custom_group.name().equals(spaceType)){
					PortalSpaceFix spaceFix = portalApi.getSpaceFix(spaceId);
					spaceName = spaceFix.getSpacename();
					msgReceiverIds = portalApi.getSpaceMemberBySecurity(spaceId,-1);
				}
				else if(Constants.SpaceType.related_project_space.name().equals(spaceType)){
					PortalSpaceFix spaceFix = portalApi.getSpaceFix(spaceId);
					ProjectBO project = projectApi.getProject(spaceFix.getEntityId());
					if(project!=null){
						spaceName = project.getProjectName();
					}
					List<ProjectMemberInfoBO> memberList = projectApi.findProjectMembers(spaceFix.getEntityId());
					if(Strings.isNotEmpty(memberList)){
						msgReceiverIds = new ArrayList<Long>();
						for(ProjectMemberInfoBO projectMemberInfo : memberList){
							V3xOrgEntity entity = orgManager.getEntityOnlyById(projectMemberInfo.getMemberId());
							if(entity!=null && entity.isValid()){
								msgReceiverIds.add(entity.getId());
							}
						}
					}
				}
				// spaceName is treated as a resource key; for other space types it stays "" and
				// the receiver list stays null.
				spaceName = ResourceUtil.getString(spaceName);
				// The receiver is built from the requested boardId, not from the copy's uuid.
				userMessageManager.sendSystemMessage(MessageContent.get("notice.send",spaceName,fragmentName), ApplicationCategoryEnum.notice, userId, MessageReceiver.get(boardId, msgReceiverIds));
			}catch(Exception e){
				log.error("",e);
			}
		}
		return result;
	}
	/**
	 * The startup hook warms the footer cache by running init.
	 */
	@Override
	public void initialize() {
		init();
	}
	@Override
	public void destroy() {
	}
}
