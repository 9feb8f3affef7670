/*
 * Keeps a process-wide index of agent records in three named cache maps: allAgent maps a record id
 * to its AgentModel, and agentData and agentToData each map a member id to a list of record ids.
 * Writers put models into allAgent and ids into member lists; readers resolve id lists back to
 * models through getAgentList. getAgentMemberId searches a member's agentToData records for one
 * active now whose flags grant a category and returns its agentId; getAgentToMemberId walks
 * agentData records likewise and collects agentToIds. Lists changed in place after being read from
 * a cache are followed by notifyUpdate.
 */
package com.rentedex.apps.agent.bo;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.cache.CacheAccessable;
import com.rentedex.ctp.common.cache.CacheFactory;
import com.rentedex.ctp.common.cache.CacheMap;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MemberAgentBean {

	private final static Log log = LogFactory.getLog(MemberAgentBean.class);

	/**
	 * Cache factory scoped to this class; the three maps below are created from it by name in the
	 * constructor.
	 */
	private static final CacheAccessable cacheFactory = CacheFactory.getInstance(MemberAgentBean.class);

	/**
	 * Eager singleton built at class load; with the constructor private, getInstance is the only
	 * way to reach it.
	 */
	private static MemberAgentBean instance = new MemberAgentBean();

	/**
	 * Member id to ids of records held in allAgent; read by getAgentModelList and so by
	 * getAgentToMemberId.
	 */
	private CacheMap<Long, ArrayList<Long>> agentData = null;
	/**
	 * Member id to ids of records held in allAgent; read by getAgentModelToList and so by both
	 * getAgentMemberId variants.
	 */
	private CacheMap<Long, ArrayList<Long>> agentToData = null;
	/**
	 * Record id to model; both index maps hold only ids into this map, so a model removed here
	 * silently drops out of every list that still names it.
	 */
	private CacheMap<Long, AgentModel> allAgent = null;
	private static OrgManager orgManager;

	static public MemberAgentBean getInstance() {
		return instance;
	}
	/**
	 * Looked up from AppContext on first use and kept in the static field afterwards; in this
	 * class only the scope check of the four-argument getAgentMemberId needs it.
	 */
	static public OrgManager getOrgManager() {
	    if (orgManager == null) {
	        orgManager = (OrgManager) AppContext.getBean("orgManager");
	    }
	    return orgManager;
	}

	private MemberAgentBean() {
		this.agentData = cacheFactory.createMap("AgentData");
		this.agentToData = cacheFactory.createMap("AgentToData");
		this.allAgent = cacheFactory.createMap("AllAgent");
	}

	/**
	 * Adds one record to one member's index: pass the model as agentObject to index it under
	 * agentData or as agentToObject for agentToData, never both. A member id of -1 is ignored, two
	 * nulls do nothing, and an id already in the member's list leaves both the list and allAgent
	 * untouched.
	 */
	public void put(long memberId, AgentModel agentObject, AgentModel agentToObject) throws RuntimeException {
		if (memberId == -1L) {
			return;
		}
		if (agentObject != null && agentToObject != null) {
			throw new RuntimeException("agentObject和agentToObject必须有一个是null");
		}

		if (agentObject != null) {
			ArrayList<Long> agentModels = agentData.get(memberId);
			// An existing non-empty list is scanned for the id; e.g. list [4, 8] with id 8 stops
			// with isAdd false, while id 9 is appended.
			if (agentModels != null && !agentModels.isEmpty()) {
				Boolean isAdd = true;
				for (Long agentModelId : agentModels) {
					if (agentModelId.equals(agentObject.getId())) {
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					agentModels.add(agentObject.getId());
					allAgent.put(agentObject.getId(), agentObject);
					// The list came from the cache and was changed in place, so the map is told to
					// publish the update.
					this.notifyUpdateAgentData(memberId);
				}
			} else {
				// A missing or empty list is replaced by a new one stored with put, so no separate
				// notify is needed here.
				agentModels = new ArrayList<>();
				agentModels.add(agentObject.getId());
				allAgent.put(agentObject.getId(), agentObject);
				agentData.put(memberId, agentModels);
			}
		}
		// Same logic as above, against agentToData and notifyUpdateAgentToData.
		if (agentToObject != null) {
			ArrayList<Long> agentModels = agentToData.get(memberId);
			if (agentModels != null && !agentModels.isEmpty()) {
				Boolean isAdd = true;
				for (Long agentModelId : agentModels) {
					if (agentModelId.equals(agentToObject.getId())) {
						isAdd = false;
						break;
					}
				}
				if (isAdd) {
					agentModels.add(agentToObject.getId());
					allAgent.put(agentToObject.getId(), agentToObject);
					this.notifyUpdateAgentToData(memberId);
				}
			} else {
				agentModels = new ArrayList<>();
				agentModels.add(agentToObject.getId());
				allAgent.put(agentToObject.getId(), agentToObject);
				agentToData.put(memberId, agentModels);
			}
		}
	}

	/**
	 * Drops a member's whole index list in each map whose key is non-null; the models stay in
	 * allAgent.
	 */
	public void remove(Long agentId, Long agentToId) {
		if (agentId != null) {
			agentData.remove(agentId);
		}
		if (agentToId != null) {
			agentToData.remove(agentToId);
		}
	}

	/**
	 * With a non-empty removeLink, removes those ids from the member's list in place and notifies;
	 * with null or empty removeLink, removes the member's entry altogether. removeValue also
	 * deletes models from allAgent: the removeLink ids, or every id of the removed list. E.g. list
	 * [5, 7] with removeLink [5] leaves [7] and, with removeValue, drops model 5.
	 */
	public void remove(Long memberId, List<Long> removeLink, boolean isagent, boolean removeValue) {
		List<Long> list = null;
		boolean isNotNull = (removeLink != null && !removeLink.isEmpty());
		if (isagent) {
			if (isNotNull) {
				list = agentData.get(memberId);
			} else {
				list = agentData.remove(memberId);
			}
		} else {
			if (isNotNull) {
				list = agentToData.get(memberId);
			} else {
				list = agentToData.remove(memberId);
			}
		}
		// If the member had no list or an empty one, nothing else happens, so removeValue then
		// leaves allAgent as it was.
		if (list != null && !list.isEmpty()) {
			if (isNotNull) {
				list.removeAll(removeLink);
				if (isagent) {
                    this.notifyUpdateAgentData(memberId);
                } else {
                    this.notifyUpdateAgentToData(memberId);
                }
			}
			if (removeValue) {
				if (isNotNull) {
					allAgent.removeAll(removeLink);
				} else {
					allAgent.removeAll(list);
				}
			}
		}
	}

	/**
	 * Records indexed under agentData for the member, in list order; an unknown member gives an
	 * immutable empty list.
	 */
	public List<AgentModel> getAgentModelList(long memberId) {
		return getAgentList(agentData.get(memberId));
	}

	/**
	 * Replaces the member's whole list with the ids of the given models and caches each model;
	 * list must be non-null, and models no longer listed remain in allAgent.
	 */
	public void setAgentModelList(long memberId, List<AgentModel> list) {
		ArrayList<Long> l = new ArrayList<>(list.size());

		for (AgentModel a : list) {
			l.add(a.getId());
			allAgent.put(a.getId(), a);
		}
		agentData.put(memberId, l);
	}

	/**
	 * Same as getAgentModelList, read from agentToData.
	 */
	public List<AgentModel> getAgentModelToList(long memberId) {
		return getAgentList(agentToData.get(memberId));
	}

	public void setAgentModelToList(long memberId, List<AgentModel> list) {
		ArrayList<Long> l = new ArrayList<>(list.size());

		for (AgentModel a : list) {
			l.add(a.getId());
			allAgent.put(a.getId(), a);
		}
		agentToData.put(memberId, l);
	}

	/**
	 * Always two maps: index 0 built from agentData, index 1 from agentToData.
	 */
	public List<Map<Long, List<AgentModel>>> getAllAgentModels() {
		List<Map<Long, List<AgentModel>>> result = new ArrayList<>();
		result.add(toModelMap(agentData));
		result.add(toModelMap(agentToData));
		return result;
	}

	/**
	 * Passes a null templateId, so a collaboration lookup checks only the COL flag.
	 */
	public Long getAgentMemberId(int category, Long memberId) {
	    return getAgentMemberId(category, memberId, null);
	}

	/**
	 * Returns the agentId of the first record in the member's agentToData list that is active now
	 * and grants the category, else null. Active means strictly after start and strictly before
	 * end; both dates must be non-null, since Date.after and Date.before throw on null. Categories
	 * other than those tested below never match.
	 */
	public Long getAgentMemberId(int category, Long memberId, Long templateId) {
		List<AgentModel> agentToModelList = getAgentModelToList(memberId);
		if (agentToModelList != null && !agentToModelList.isEmpty()) {
			Date now = new Date();
			for (AgentModel agent : agentToModelList) {
				if ((now.after(agent.getStartDate()) && now.before(agent.getEndDate()))) {
					if (category == ApplicationCategoryEnum.collaboration.getKey()) {
					    List<AgentDetailModel> itmes = agent.getAgentDetail();
					    // With a template id only the TEMPLATE flag counts and COL is ignored: an
					    // empty detail list covers every template, otherwise some detail's
					    // entityId must equal templateId. E.g. details [11, 12] with templateId 12
					    // match; templateId 13 moves on to the next record.
					    if (templateId != null) {
					        if (agent.isHasTemplate()) {
					            if (Strings.isEmpty(itmes)) {
					                return agent.getAgentId();
					            } else {
					                for (AgentDetailModel model : itmes) {
					                    if (model.getEntityId().equals(templateId)) {
					                        return agent.getAgentId();
					                    }
					                }
					            }
					        }
				        } else {
				            // Without a template id, collaboration needs the COL flag.
				            if (agent.isHasCol()) {
				                return agent.getAgentId();
				            }
				        }
					} else if (category == ApplicationCategoryEnum.edoc.getKey()) {
						if (agent.isHasEdoc()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.meeting.getKey()) {
						if (agent.isHasMeeting()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.bulletin.getKey()
							|| category == ApplicationCategoryEnum.inquiry.getKey()
							| category == ApplicationCategoryEnum.news.getKey()) {
						// Bulletin, inquiry and news all share the PUBAUDIT flag.
						if (agent.isHasPubAudit()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.office.getKey() && agent.isHasOffice()) {
						return agent.getAgentId();
					}
				}
			}
		}
		return null;
	}
	/**
	 * Same search as the three-argument form, except that a collaboration match also requires user
	 * to fall within the record's scope list; user must be non-null for collaboration lookups, and
	 * other categories ignore scope.
	 */
	public Long getAgentMemberId(int category, Long memberId, Long templateId, V3xOrgMember user) {
		List<AgentModel> agentToModelList = this.getAgentModelToList(memberId);
		if (agentToModelList != null && !agentToModelList.isEmpty()) {
			Date now = new Date();
			for (AgentModel agent : agentToModelList) {
				if ((now.after(agent.getStartDate()) && now.before(agent.getEndDate()))) {
					if (category == ApplicationCategoryEnum.collaboration.getKey()) {
						List<AgentDetailModel> itmes = agent.getAgentDetail();
						List<AgentScopeModel> agentScopeList = agent.getAgentScope();
						user.getOrgDepartmentId();
						Long userId = user.getId();
						boolean scope = false;
						// A null or empty scope list puts everyone in scope; otherwise entries are
						// tried in order until one covers the user: Department entries by
						// membership from OrgManager, Member entries by id equality, and any other
						// entity type never matches.
						if(Strings.isNotEmpty(agentScopeList)){
							for(AgentScopeModel agentScope : agentScopeList){
								String type = agentScope.getEntityType();
								Long id = agentScope.getEntityId();
								if("Department".equals(type)){
									List<V3xOrgMember> members;
									try {
										members = getOrgManager().getMembersByDepartment(id, false);
									} catch (BusinessException e) {
										log.error("代理判断取人员失败！");
										members = new ArrayList<>();
									}
									for(V3xOrgMember member : members){
										if(member.getId().equals(userId)){
											scope = true;
											break;
										}
									}
									if(scope == true){
										break;
									}
								}else if("Member".equals(type)){
									if(userId.equals(id)){
										scope = true;	
										break;
									}
								}
							}
						}else{
							scope = true;
						}
						// Template rules as in the three-argument form, with scope added to each
						// test; out of scope means no return for this record.
						if (templateId != null) {
							if (agent.isHasTemplate()) {
								if (Strings.isEmpty(itmes) && scope) {
									return agent.getAgentId();
								}
								if(Strings.isNotEmpty(itmes)){
									for (AgentDetailModel model : itmes) {
										if (model.getEntityId().equals(templateId) && scope) {
											return agent.getAgentId();
										}
									}
								}
							}
						} else {
							if (agent.isHasCol() && scope) {
								return agent.getAgentId();
							}
						}
					} else if (category == ApplicationCategoryEnum.edoc.getKey()) {
						if (agent.isHasEdoc()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.meeting.getKey()) {
						if (agent.isHasMeeting()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.bulletin.getKey()
							|| category == ApplicationCategoryEnum.inquiry.getKey()
							| category == ApplicationCategoryEnum.news.getKey()) {
						if (agent.isHasPubAudit()) {
							return agent.getAgentId();
						}
					} else if (category == ApplicationCategoryEnum.office.getKey() && agent.isHasOffice()) {
						return agent.getAgentId();
					}
				}
			}
		}
		return null;
	}
	/**
	 * Collects the agentToId of every record in the member's agentData list that is active now and
	 * grants the category. Returns null when the member has no records, and an empty list when
	 * records exist but none match; the same id can appear twice if two records name it.
	 */
	public List<Long> getAgentToMemberId(int category, Long memberId) {
		List<Long> agentToIdList = null;
		List<AgentModel> agentModelList = getAgentModelList(memberId);
		if (agentModelList != null && !agentModelList.isEmpty()) {
			agentToIdList = new ArrayList<Long>();
			Date now = new Date();
			for (AgentModel item : agentModelList) {
				if (now.before(item.getEndDate()) && now.after(item.getStartDate())) {
					if (category == ApplicationCategoryEnum.collaboration.getKey()) {
						// Collaboration accepts either COL or TEMPLATE here, with no template id
						// to check.
						if(item.isHasCol() || item.isHasTemplate()){
							agentToIdList.add(item.getAgentToId());
					        }
					} else if (category == ApplicationCategoryEnum.meeting.getKey()) {
						if (item.isHasMeeting()) {
							agentToIdList.add(item.getAgentToId());
						}
					} else if (category == ApplicationCategoryEnum.edoc.getKey()) {
						if (item.isHasEdoc()) {
							agentToIdList.add(item.getAgentToId());
						}
					} else if (category == ApplicationCategoryEnum.info.getKey()) {
						if (item.isHasInfo()) {
							agentToIdList.add(item.getAgentToId());
						}
					} else if (category == ApplicationCategoryEnum.bulletin.getKey()
							|| category == ApplicationCategoryEnum.inquiry.getKey()
							|| category == ApplicationCategoryEnum.news.getKey()) {
						if (item.isHasPubAudit()) {
							agentToIdList.add(item.getAgentToId());
						}
					}
				}
			}
		}
		return agentToIdList;
	}

	/**
	 * Public so callers that change a cached list in place can publish it; put and remove call
	 * these after their in-place edits.
	 */
	public void notifyUpdateAgentData(long memberId){
		agentData.notifyUpdate(memberId);
	}

	public void notifyUpdateAgentToData(long memberId) {
		agentToData.notifyUpdate(memberId);
	}

	/**
	 * Publishes an in-place change to a cached model; nothing in this class calls it.
	 */
	public void notifyUpdateAgentModel(long agentModelId) {
		allAgent.notifyUpdate(agentModelId);
	}

	/**
	 * Resolves ids to models through allAgent, keeping order; ids with no model are logged and
	 * skipped, e.g. [3, 9] with 9 missing gives [model 3]. A null list yields an immutable empty
	 * list, so callers must not add to it.
	 */
	private List<AgentModel> getAgentList(List<Long> list) {
		if (list == null) {
			return Collections.emptyList();
		}
		List<AgentModel> l = new ArrayList<>(list.size());
		for (Long id : list) {
			AgentModel a = allAgent.get(id);
			if (a == null) {
				log.error("缓存中未找到AgentModel：" + id);
			} else {
				l.add(a);
			}
		}
		return l;
	}

	/**
	 * Copies every member's list into a plain HashMap, resolving ids to models via getAgentList,
	 * so the result no longer tracks the cache.
	 */
	private Map<Long, List<AgentModel>> toModelMap(CacheMap<Long, ArrayList<Long>> m) {
		Map<Long, List<AgentModel>> result = new HashMap<>();
		for (Long memberId : m.keySet()) {
			List<Long> link = m.get(memberId);
			result.put(memberId, getAgentList(link));
		}
		return result;
	}
}
