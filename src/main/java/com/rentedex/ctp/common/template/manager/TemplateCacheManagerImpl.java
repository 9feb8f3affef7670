/*
 * Keeps an in-memory index of templates, their ACL grants, and each member's personal and recently
 * called template ids, on top of named cache maps from CacheFactory. initialize fills idToTemplate
 * and aclOrgIdTOTemplateIds from the DAO. The add, delete and synchronize methods then keep the
 * grant sets of org ids in step with the authIds held on each template entry as templates and
 * grants change. Per-member lists are loaded lazily on first read and hold only ids, so readers
 * resolve each id through idToTemplate and drop ids whose entry is missing. Visibility comes from
 * the union of the ACL sets of every domain id OrgManager returns for the member.
 */
package com.rentedex.ctp.common.template.manager;

import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.template.CtpTemplate;
import com.rentedex.ctp.common.po.template.CtpTemplateAuth;
import com.rentedex.ctp.common.template.dao.TemplateDao;
import com.rentedex.ctp.common.template.enums.TemplateEnum;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateCacheManagerImpl implements TemplateCacheManager {
	private final static Log log = LogFactory.getLog(TemplateManagerImpl.class);
	private TemplateDao templateDao;
	private OrgManager orgManager; 
	private final static CacheAccessable cacheFactory = CacheFactory
			.getInstance(TemplateManagerImpl.class);
	/**
	 * Maps a member id to the ids of that member's personal templates; initPersonTemplateCache
	 * fills it lazily and addCacheTemplate extends it.
	 */
	private CacheMap<Long, ArrayList<Long>> personTemplates = cacheFactory.createLinkedMap("personTemplates4MemberId");
	/**
	 * Maps a member id to recently called template ids, newest first, kept to 30 by
	 * addCacheRecentTemplate.
	 */
	private CacheMap<Long, ArrayList<Long>> recentCallTemplates = cacheFactory.createLinkedMap("recentCallTemplates");
	/**
	 * Maps a template id to its cached entry, which also carries the org ids that hold an ACL
	 * grant on it (authIds).
	 */
	private CacheMap<Long, CtpTemplateCache> idToTemplate = cacheFactory.createLinkedMap("idToTemplate");
	/**
	 * Maps an org (auth) id to the set of template ids granted to it; only the keys matter, since
	 * every put in this class stores true.
	 */
	private CacheMap<Long, ConcurrentHashMap<Long,Boolean>> aclOrgIdTOTemplateIds = cacheFactory.createLinkedMap("aclOrgIdTOTemplateIds");
	
	
	public TemplateDao getTemplateDao() {
		return templateDao;
	}
	
	public void setTemplateDao(TemplateDao templateDao) {
		this.templateDao = templateDao;
	}
	
	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	@Override
	public void removeAll() throws BusinessException {
		
	}

	/**
	 * A miss logs at info level and returns null; a hit builds a CtpTemplate from the cached entry
	 * with toCtpTemplate.
	 */
	@Override
	public CtpTemplate getCtpTemplate(Long id) {
		CtpTemplateCache cache = idToTemplate.get(id);
		if(cache == null){
			log.info("cache getTemplate is Null,id:"+id);
			return null;
		}
		return cache.toCtpTemplate();
	}

	@Override
	public void initialize() throws BusinessException {
		// Grants are read first so that templateIdToOrgIds is complete before any template entry
		// is created with its authIds.
		List<CtpTemplateAuth> auths = templateDao.findAllTempleteAuths();
		Map<Long,List<Long>> templateIdToOrgIds = new HashMap<Long,List<Long>>();
		if(Strings.isNotEmpty(auths)){
			for(CtpTemplateAuth auth : auths){
				ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(auth.getAuthId());
				if(map == null)
					map = new ConcurrentHashMap<Long,Boolean>();
				// A grant without a module id is skipped before its set is stored, so an org whose
				// only grants lack a module id gets no entry.
				if(auth.getModuleId() == null)
					continue;
				map.put(auth.getModuleId(), true);
				aclOrgIdTOTemplateIds.put(auth.getAuthId(), map);
				
				// Builds the inverse index of the same grants: grants (org 10, template 5) and
				// (org 11, template 5) give 5 -> [10, 11].
				List<Long> list = templateIdToOrgIds.get(auth.getModuleId());
				if(Strings.isEmpty(list))
					list = new ArrayList<Long>();
				list.add(auth.getAuthId());
				templateIdToOrgIds.put(auth.getModuleId(), list);
			}
		}
		List<CtpTemplate> templates = templateDao.findAllTempletes();
		if(Strings.isNotEmpty(templates)){
			for(CtpTemplate t : templates){
				// A template with no grants gets null as its authIds.
				List<Long> orgIds = templateIdToOrgIds.get(t.getId());
				CtpTemplateCache newCache = new CtpTemplateCache(t);
				newCache.setAuthIds(orgIds);
				idToTemplate.put(t.getId(), newCache);
			} 
		}
	}
	

	@Override
	public List<CtpTemplate> cachePersonTemplates(Long memberId) throws BusinessException {
		// A null entry means the list is not loaded yet; a cached empty list means a loaded member
		// with no personal templates, and it is not reloaded.
		ArrayList<Long> templateIds = personTemplates.get(memberId);
		if (templateIds == null) {
			templateIds = initPersonTemplateCache(memberId);
		}
		//处理ACL授权的模版控制权限
		List<CtpTemplate> aclTemplates = cacheSystemTemplatesByAcl(memberId);
		// Holds the ids of normal-state templates the member reaches through any domain's ACL set;
		// used below to admit form-derived templates.
		Map<Long,Boolean> aclMap = new HashMap<Long,Boolean>();
		if(Strings.isNotEmpty(aclTemplates)){
			for(CtpTemplate t : aclTemplates){
				aclMap.put(t.getId(), true);
			}
		}
		List<CtpTemplate> cloneTemplates = new ArrayList<CtpTemplate>();
		if(Strings.isNotEmpty(templateIds)){
			for(Long id : templateIds) {
				CtpTemplateCache cache = idToTemplate.get(id);
				// Entries missing from the cache or in the invalidation state are dropped.
				if(cache==null||Integer.valueOf(TemplateEnum.State.invalidation.ordinal()).equals(cache.getState())) continue;
				CtpTemplate clone = cache.toCtpTemplate();
				CtpTemplateCache parent = null;
				// A template with a form parent is kept only if the parent is cached, is not in
				// the invalidation state, and is itself granted to the member (present in aclMap).
				if(cache.getFormParentId()!=null){
					parent =idToTemplate.get(cache.getFormParentId());
					boolean parentNotExsit = (parent == null);
							
					boolean parentIsInvalid = (parent!=null && Integer.valueOf(TemplateEnum.State.invalidation.ordinal()).equals(parent.getState()));
					if(parentIsInvalid||parentNotExsit){
						continue;
					}
					// parent is non-null here because the missing-parent case already continued.
					if(aclMap.get(parent.getId())==null){
						continue;
					}
				}
				cloneTemplates.add(clone);
			}
		}
		// aclFilter applies a second parent check, against the ACL sets of the member's domains.
		return aclFilter(cloneTemplates,memberId);
	}
	
	/**
	 * Stores the list even when the DAO returns nothing, so an empty result is cached and later
	 * reads skip the database.
	 */
	private ArrayList<Long> initPersonTemplateCache(Long memberId) throws BusinessException{
		ArrayList<Long> templateIds = new ArrayList<Long>();
		List<CtpTemplate> dbTemplates = templateDao.getPersonalTemplete(memberId);
		if(Strings.isNotEmpty(dbTemplates)){
			for(CtpTemplate t : dbTemplates){
				templateIds.add(t.getId());
			}
		}
		personTemplates.put(memberId, templateIds);
		return templateIds;
	}
	
	/**
	 * Queries the DAO only when the cached list is null or empty, asking for at most 30 recent
	 * call templates. A BusinessException is logged, and an empty list is cached instead of the
	 * error propagating.
	 */
	private ArrayList<Long> initRecentCallTemplates(Long memberId){
		ArrayList<Long> list = recentCallTemplates.get(memberId);
		if(Strings.isEmpty(list)){
			list = new ArrayList<Long>();
			Map<String,String> emptyMap = new HashMap<String,String>();
			try {
				List<CtpTemplate> ts = templateDao.getRecentTemplates(memberId, 30, TemplateEnum.RecentUseType.call, emptyMap);
				if(Strings.isNotEmpty(ts)){
					for(CtpTemplate t : ts){
						list.add(t.getId());
					}
				}
			} catch (BusinessException e) {
				log.error("", e);
			}
		}
		// The list is written back whether it was freshly loaded or already present.
		recentCallTemplates.put(memberId, list);
		return list;
	}
	

	@Override
	public List<CtpTemplate> cacheRecentCallTemplates(Long memberId) throws BusinessException {
		// Only a null entry triggers loading; a cached empty list is used as is.
		ArrayList<Long> list = recentCallTemplates.get(memberId);
		if(list == null){
			list = initRecentCallTemplates(memberId);
		}
		// Keeps the order of the recent list and skips ids whose template is no longer cached.
		List<CtpTemplate> retTemplates = new LinkedList<CtpTemplate>();
		if(Strings.isNotEmpty(list)){
			for(Long id : list){
				CtpTemplateCache cache = idToTemplate.get(id);
				if(cache!=null){
					CtpTemplate clone = cache.toCtpTemplate();
					retTemplates.add(clone);
				}
			}
		}
		// aclFilter removes entries from retTemplates in place, so retTemplates is the filtered
		// list even though the return value is not assigned.
		aclFilter(retTemplates,memberId);
		return retTemplates;
	}

	@Override
	public boolean isAclCacheSystemTemplate(Long templateId, Long memberId) throws BusinessException{
		// Returns at the first domain whose ACL set contains templateId: true only if that
		// template is cached and in the normal state. No match in any domain gives false.
		List<Long> domainIds = getDomainIdsByMemberIdAndAccountId(memberId,null);
		if(Strings.isNotEmpty(domainIds)){
			for(Long domainId : domainIds){
				ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(domainId);
				if(map == null) continue;
				Enumeration<Long> en = aclOrgIdTOTemplateIds.get(domainId).keys();
				while(en != null && en.hasMoreElements()){
					Long id = en.nextElement();
					if(id.equals(templateId)){
						CtpTemplateCache cache = idToTemplate.get(id);
						if(cache!=null){
							CtpTemplate t = cache.toCtpTemplate();
							if(Integer.valueOf(TemplateEnum.State.normal.ordinal()).equals(t.getState())){
								return true;
							}else{
								return false;
							}
						}else{
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	
	@Override
	public List<CtpTemplate> cacheSystemTemplatesByAcl(Long memberId) throws BusinessException {
		List<Long> domainIds = getDomainIdsByMemberIdAndAccountId(memberId, null);
		List<CtpTemplate> cacheTemplates = new ArrayList<CtpTemplate>();
		if(Strings.isNotEmpty(domainIds)){//找出缓存里ACLDOmaId对应的所有模版ID
			// A HashSet merges ids granted through several domains, so each template appears once;
			// the result follows set order, not grant order.
			Set<Long> templateIds = new HashSet<Long>();
			for(Long domainId : domainIds){
				ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(domainId);
				List<Long> list = new ArrayList<Long>();
				if(map!=null ){
					Enumeration<Long> en = aclOrgIdTOTemplateIds.get(domainId).keys();
					while(en != null && en.hasMoreElements()){
						list.add(en.nextElement());
					}
				}
				templateIds.addAll(list);
			}
			for(Long id : templateIds){
				CtpTemplateCache t = idToTemplate.get(id);
				if(t!=null){
					CtpTemplate clone = t.toCtpTemplate();
					if(Integer.valueOf(TemplateEnum.State.normal.ordinal()).equals(clone.getState())){
						cacheTemplates.add(clone);
					}
				}
			}
		}
		return cacheTemplates;
	}
	
	/**
	 * Filters the given list in place and returns that same list. Only system templates with a
	 * form parent id are checked. If the parent is cached and its state equals 1, the template is
	 * dropped; otherwise it is dropped unless the parent id is in the union of the member's
	 * domains' ACL sets. Non-system templates and templates whose parent is not cached are kept.
	 */
	private List<CtpTemplate> aclFilter(List<CtpTemplate> ctpTemplateList,Long memberId) throws BusinessException{
		List<CtpTemplate> templates = ctpTemplateList;
		
		List<Long> domainIds = getDomainIdsByMemberIdAndAccountId(memberId, null);
		ConcurrentHashMap<Long,Boolean> aclIdMap = new ConcurrentHashMap<Long,Boolean>();
		if(Strings.isNotEmpty(domainIds)){
			for(Long domainId : domainIds){
				ConcurrentHashMap<Long,Boolean> domainMap = aclOrgIdTOTemplateIds.get(domainId);
				if(domainMap != null)
					aclIdMap.putAll(domainMap);
			}
		}
		
		// Walks backwards so that remove(i) shifts only elements already visited; removing index 3
		// of 5 leaves index 2 in place for the next step.
		for(int i = templates.size() - 1;i > -1;i--) {
			CtpTemplate ctpt = templates.get(i);
			if(null != ctpt && ctpt.isSystem() && null != ctpt.getFormParentid()) {
				CtpTemplateCache template = idToTemplate.get(ctpt.getFormParentid());
				if(null != template) {
					if(template.getState().equals(1)) {
						templates.remove(i);
					} else {
						boolean isAcl = aclIdMap != null && aclIdMap.get(template.getId())!=null;
						if(!isAcl) {
							templates.remove(i);
						}
					}
				}
			}
		}
		return templates;
	}
	
	/**
	 * A null accountId falls back to V3xOrgEntity.VIRTUAL_ACCOUNT_ID, and every caller in this
	 * class passes null. Members not flagged by isV5External get domain ids across nine entity
	 * types.
	 */
	private List<Long> getDomainIdsByMemberIdAndAccountId(Long memberId,Long accountId) throws BusinessException { 
		List<Long> domainIds = null;
		if(accountId == null){
			accountId = V3xOrgEntity.VIRTUAL_ACCOUNT_ID;
		}
		V3xOrgMember member = orgManager.getMemberById(memberId);
		if(!member.isV5External()){
			domainIds =	orgManager.getUserDomainIDs(memberId, accountId, new String[] { 
							OrgConstants.ORGENT_TYPE.Member.name(),
							OrgConstants.ORGENT_TYPE.Department.name(),
							OrgConstants.ORGENT_TYPE.Account.name(),
							OrgConstants.ORGENT_TYPE.Team.name(),
							OrgConstants.ORGENT_TYPE.Post.name(),
							OrgConstants.ORGENT_TYPE.Level.name(),
							OrgConstants.ORGENT_TYPE.BusinessDepartment.name(),
							OrgConstants.ORGENT_TYPE.BusinessAccount.name(),
							OrgConstants.ORGENT_TYPE.BusinessRole.name()
			});
		}else{
			// External members get only Member, Department and Team ids, resolved in their own org
			// account; accountId is not used on this branch.
			domainIds = orgManager.getUserDomainIDs(memberId, member.getOrgAccountId(), new String[] { 
							 OrgConstants.ORGENT_TYPE.Member.name(),
							 OrgConstants.ORGENT_TYPE.Department.name(),
							 OrgConstants.ORGENT_TYPE.Team.name()
			});
		}
		return domainIds;
	}
	
	@Override
	public void addCacheTemplate(CtpTemplate t){
		CtpTemplateCache cache = idToTemplate.get(t.getId());
		// Nothing is written when isDiff reports no difference from the cached entry.
		boolean isDiff = CtpTemplateCache.isDiff(cache,t);
		if(!isDiff){
			return;
		}
		// The rebuilt entry inherits the previous authIds, so the ACL bookkeeping survives a
		// template update.
		CtpTemplateCache newTemp = new CtpTemplateCache(t);
		if(cache!=null){
			newTemp.setAuthIds(cache.getAuthIds());
		}
		idToTemplate.put(t.getId(), newTemp);
		// Only a non-system template seen for the first time joins its owner's personal list;
		// updates and system templates stop here.
		if(t.isSystem() || cache!=null) return;
		ArrayList<Long> list = personTemplates.get(t.getMemberId());
		// An owner list that was never loaded is loaded from the DAO first, and the contains check
		// below prevents a duplicate id. A failed load is logged and replaced by a fresh list.
		if(list == null) {
			try {
				list = initPersonTemplateCache(t.getMemberId());
			} catch (BusinessException e) {
				log.error("", e);
			}
			if(list == null)
				list = new ArrayList<Long>();
		}
		if(!list.contains(t.getId()))
			list.add(t.getId());
		personTemplates.put(t.getMemberId(), list);
	}

	@Override
	public void deleteCacheTempalteAuthsByOrgAccountId(Long orgAccountId){
		if(orgAccountId == null) return;
		List<CtpTemplateCache> caches = (List<CtpTemplateCache>) idToTemplate.values();
		// Ids are collected first and removed after the loop, so the values collection is not
		// changed while it is being iterated. Whole template entries are removed;
		// aclOrgIdTOTemplateIds is left as is.
		List<Long> needDeletes = new ArrayList<Long>();
		Iterator<CtpTemplateCache> it = caches.iterator();
		while(it.hasNext()){
			CtpTemplateCache cache = it.next();
			if(orgAccountId.equals(cache.getOrgAccountId())){
				needDeletes.add(cache.getId());
			}
		}
		for(Long id : needDeletes){
			idToTemplate.remove(id);
		}
	}
	
	@Override
	public void deleteCacheTemplateAuthByTemplateIds(List<Long> templateIds){
		CtpTemplateCache templateCache = null;
		// For each cached template, its id leaves the ACL set of every org in its authIds. Then
		// authIds is cleared and the entry is written back, so the template itself stays cached.
		// Ids with no cached entry are skipped.
		for(Long id : templateIds) {
			templateCache = idToTemplate.get(id);
			if(templateCache!=null){
				List<Long> authIds = templateCache.getAuthIds();
				if(!Strings.isEmpty(authIds)){
					for(Long authId : authIds){
						ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(authId);
						map.remove(id);
						aclOrgIdTOTemplateIds.put(authId, map);
					}
					authIds.clear();
				}
				idToTemplate.put(id, templateCache);
			} 
		}
	}
	
	
	
	@Override
	public void addCacheRecentTemplate(Long tid,Long userId){
		ArrayList<Long> list = recentCallTemplates.get(userId);
		if(list == null) {
			list = initRecentCallTemplates(userId);
		}
		if(list == null) {
			list = new ArrayList<Long>();
		}
		// If the template is already first, there is nothing to do, and the list is not rewritten.
		if(list.size() > 0 && list.get(0).equals(tid)) {
			return;
		}
			
		// tid is a Long, so this calls remove(Object) and deletes by value, not by index. With
		// [5,7,9] and tid 9, the result is [9,5,7].
		list.remove(tid);
		list.add(0, tid);
		// Drops one element, which holds the list at 30 as long as it entered with 30 or fewer,
		// because each call adds at most one.
		if(list.size() > 30) {
			list.remove(list.size()-1);// 默认装载30个模板
		}
		recentCallTemplates.put(userId, list);
	}
	
	@Override
	public void addCacheAclTemplate(CtpTemplateAuth t){
		ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(t.getAuthId());
		if(map == null)
			map = new ConcurrentHashMap<Long,Boolean>();
		// Acts only when the grant is new to this org's set. The template's authIds then gains the
		// org id once; a template not in the cache updates only the ACL set.
		if(map.get(t.getModuleId())==null){
			map.put(t.getModuleId(), true);
			aclOrgIdTOTemplateIds.put(t.getAuthId(), map);
			CtpTemplateCache cache = idToTemplate.get(t.getModuleId());
			if(cache != null){
				List<Long> authIds = cache.getAuthIds();
				if(authIds == null)
					authIds = new ArrayList<Long>();
				if(!authIds.contains(t.getAuthId()))
					authIds.add(t.getAuthId());
				cache.setAuthIds(authIds);
				idToTemplate.put(t.getModuleId(), cache);
			}
		}
	}
	
	@Override
	public void deleteCacheTemplate(CtpTemplate t){
		// Only idToTemplate changes. Readers skip ids left in personal or recent lists because
		// their entry is missing, and the ACL sets keep the id.
		CtpTemplateCache cache = idToTemplate.get(t.getId());
		if(cache != null)
			idToTemplate.remove(t.getId());
	}

	@Override
	public void deleteCacheAclTemplate(CtpTemplateAuth auth){
		ConcurrentHashMap<Long,Boolean> map = aclOrgIdTOTemplateIds.get(auth.getAuthId());
		// Reverses addCacheAclTemplate: the grant leaves the org's set, and the org id leaves the
		// template's authIds.
		if(map.get(auth.getModuleId())!=null){
			map.remove(auth.getModuleId());
			aclOrgIdTOTemplateIds.put(auth.getAuthId(), map);
			CtpTemplateCache t = idToTemplate.get(auth.getModuleId());
			if(t!=null && t.getAuthIds()!=null)
				t.getAuthIds().remove(auth.getAuthId());
			idToTemplate.put(auth.getModuleId(), t);
		}
	}
	
	/**
	 * Returns true when both lists are null and false when only one is. Otherwise the sizes must
	 * match and every ids1 id must be present in ids0, so [1,1,2] and [1,2,2] compare equal.
	 */
	private boolean compare(List<Long> ids0,List<Long> ids1){
		if(ids0 == null && ids1==null){
			return true;
		}else if((ids0!=null && ids1==null) 
				|| ids0==null){
			return false;
		}else if(ids0.size() != ids1.size()){
			return false;
		}else{
			Map<Long,Boolean> map0 = new HashMap<Long,Boolean>();
			for(Long id : ids0){
				map0.put(id, true);
			}
			for(Long id : ids1){
				Boolean exsit = map0.get(id);
				if(exsit == null){
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void synchronizeTemplateAuthCache(CtpTemplate template, List<CtpTemplateAuth> auths){
		// Duplicate auth ids in auths collapse to one.
		List<Long> newAuthIds = new ArrayList<Long>();
		if(auths!=null){
			for(CtpTemplateAuth auth : auths){
				if(!newAuthIds.contains(auth.getAuthId()))
					newAuthIds.add(auth.getAuthId());
			}
		}
		//先同步缓存中模版对应的授权信息
		CtpTemplateCache cache = idToTemplate.get(template.getId());
		// Captures the previous authIds before the entry is given the new list; they drive the
		// diff below.
		List<Long> list = null;
		if(cache!=null)
			list = cache.getAuthIds();
		if(Strings.isEmpty(list))
			list = new ArrayList<Long>();
		// A template not yet cached gets a new entry built from the argument.
		if(cache!=null){
			cache.setAuthIds(newAuthIds);
			idToTemplate.put(template.getId(), cache);
		}else{
			CtpTemplateCache newCache = new CtpTemplateCache(template);
			newCache.setAuthIds(newAuthIds);
			idToTemplate.put(template.getId(), newCache);
		}
		Map<Long,Boolean> exsitMap = new HashMap<Long,Boolean>();
		for(Long id : list){
			exsitMap.put(id, true);
		}
		Map<Long,Boolean> newMap = new HashMap<Long,Boolean>();
		for(Long id : newAuthIds){
			newMap.put(id, true);
		}
		// Diffs old grants against new: with old [A,B] and new [B,C], A goes to needDelete and C
		// to needAdd, while B is untouched.
		List<Long> needDelete = new ArrayList<Long>();
		List<Long> needAdd = new ArrayList<Long>();
		for(Long id : list){
			Boolean exsit = newMap.get(id);
			if(exsit == null){
				needDelete.add(id);
			}
		}
		for(Long id : newAuthIds){
			Boolean exsit = exsitMap.get(id);
			if(exsit == null){
				needAdd.add(id);
			}
		}
		// Dropped orgs lose this template from their ACL sets; added orgs gain it, with a new set
		// created where none exists.
		if(Strings.isNotEmpty(needDelete)){
			for(Long delete : needDelete){
				ConcurrentHashMap<Long,Boolean> map  = aclOrgIdTOTemplateIds.get(delete);
				if(map!=null)
					map.remove(template.getId());
				aclOrgIdTOTemplateIds.put(delete, map);
			}
		}
		if(Strings.isNotEmpty(needAdd)){
			for(Long add : needAdd){
				ConcurrentHashMap<Long,Boolean> map  = aclOrgIdTOTemplateIds.get(add);
				if(map==null){
					map = new ConcurrentHashMap<Long,Boolean>();
				}
				map.put(template.getId(), true);
				aclOrgIdTOTemplateIds.put(add, map);
			}
		}
	}
	
	
}
