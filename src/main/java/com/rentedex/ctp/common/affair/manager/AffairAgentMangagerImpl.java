/*
 * Keeps the proxyMemberId column on CtpAffair in step with agent (proxy) settings.
 * addAffairByAgent marks the principal's affairs in the agent's date range with the agent's id.
 * Meeting apps, collaboration and the remaining apps each get their own update, and the
 * collaboration update can also filter by sender scope and template.
 * deleteAffairByMemeberIdAndProxyId clears marks for one agent and principal pair.
 * modifyAffairByAgent uses checkAgentEq to skip rewriting when nothing relevant changed, and
 * clears before it rewrites.
 */
package com.rentedex.ctp.common.affair.manager;

import com.rentedex.apps.agent.bo.AgentModel;
import com.rentedex.apps.agent.manager.AgentIntercalateManager;
import com.rentedex.apps.agent.po.Agent;
import com.rentedex.apps.agent.po.AgentDetail;
import com.rentedex.apps.agent.po.AgentScope;
import com.rentedex.ctp.common.affair.dao.AffairDao;
import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AffairAgentMangagerImpl implements AffairAgentMangager {

    private AffairDao                  affairDao;

    /**
     * Compared with AgentScope entity types to sort scopes into individual senders and
     * departments.
     */
    public final static String         PROGRESS_DEPARTMENT = "Department";
    public final static String         PROGRESS_MEMBER     = "Member";

    private AgentIntercalateManager    agentIntercalateManager;
    private OrgManager 				   orgManager;
    
	

	public OrgManager getOrgManager() {
		return orgManager;
	}

	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}

	public void setAgentIntercalateManager(AgentIntercalateManager agentIntercalateManager) {
        this.agentIntercalateManager = agentIntercalateManager;
    }

    public void setAffairDao(AffairDao affairDao) {
        this.affairDao = affairDao;
    }

    /**
     * Rewrites proxy marks only when checkAgentEq finds a difference. Whether the ids match or not,
     * the old marks are cleared first. Otherwise the clear, which matches on memberId and
     * proxyMemberId, would wipe the marks just written for the same pair.
     */
    public void modifyAffairByAgent(Agent agent, Agent ag2) throws BusinessException {
        if (!checkAgentEq(agent, ag2)) {
            if (!agent.getId().toString().equals(ag2.getId().toString())) {
                deleteAffairByMemeberIdAndProxyId(ag2.getAgentId(), ag2.getAgentToId());
                addAffairByAgent(agent);
            } else {
                deleteAffairByMemeberIdAndProxyId(ag2.getAgentId(), ag2.getAgentToId());
                addAffairByAgent(agent);
            }
        }
    }

    /**
     * Returns true only when agent id, option, start and end times, details and scopes all match.
     * As a side effect it replaces a null detail or scope list on either agent with an empty list.
     */
    private boolean checkAgentEq(Agent ag1, Agent ag2) {
        boolean flag = true;
        // String.valueOf turns null into "null", so two null values count as equal and no
        // NullPointerException is thrown here.
        if (!String.valueOf(ag1.getAgentId()).equals(String.valueOf(ag2.getAgentId()))) {
            flag = false;
        }
        if (flag && (!String.valueOf(ag1.getAgentOption()).equals(String.valueOf(ag2.getAgentOption())))) {
            flag = false;
        }
        // Both start and end dates are dereferenced, so neither agent may have a null date once
        // the earlier checks pass.
        if (flag
                && (!String.valueOf(ag1.getStartDate().getTime()).equals(
                        String.valueOf(ag2.getStartDate().getTime())))) {
            flag = false;
        }
        if (flag
                && ((!String.valueOf(ag1.getEndDate().getTime()).equals(String.valueOf(ag2.getEndDate().getTime()))))) {
            flag = false;
        }
        if (flag) {
            if (ag1.getAgentDetails() == null) {
                ag1.setAgentDetails(new ArrayList<AgentDetail>());
            }
            if (ag2.getAgentDetails() == null) {
                ag2.setAgentDetails(new ArrayList<AgentDetail>());
            }
            if (!String.valueOf(ag1.getAgentDetails().size()).equals(String.valueOf(ag2.getAgentDetails().size()))) {
                flag = false;
            } else if (ag1.getAgentDetails().size() != 0) {
                // Details of ag1 are indexed by entity id; if ag1 holds duplicate ids, the later
                // entry replaces the earlier one in the map.
                Map<Long, AgentDetail> map = new HashMap<Long, AgentDetail>(ag1.getAgentDetails().size()
                        + ag1.getAgentDetails().size());
                for (AgentDetail entity : ag1.getAgentDetails()) {
                    map.put(entity.getEntityId(), entity);
                }
                // Each ag2 detail must find an ag1 detail with the same entity id and app;
                // together with the equal-size check above, this means the two sets of ids match
                // unless duplicates are present.
                for (AgentDetail agentScopeModel : ag2.getAgentDetails()) {
                    AgentDetail agentOld = map.get(agentScopeModel.getEntityId());
                    if (agentOld == null) {
                        flag = false;
                        break;
                    }
                    if (!(agentOld.getApp() == agentScopeModel.getApp() && agentOld.getEntityId().equals(
                            agentScopeModel.getEntityId()))) {
                        flag = false;
                        break;
                    }

                }
            }
        }

        if (flag) {
            if (ag1.getAgentScopes() == null) {
                ag1.setAgentScopes(new ArrayList<AgentScope>());
            }
            if (ag2.getAgentScopes() == null) {
                ag2.setAgentScopes(new ArrayList<AgentScope>());
            }
            if (!String.valueOf(ag1.getAgentScopes().size()).equals(String.valueOf(ag2.getAgentScopes().size()))) {
                flag = false;
            } else if (ag1.getAgentScopes().size() != 0) {
                Map<Long, AgentScope> map = new HashMap<Long, AgentScope>(ag1.getAgentScopes().size()
                        + ag1.getAgentScopes().size());
                for (AgentScope entity : ag1.getAgentScopes()) {
                    map.put(entity.getEntityId(), entity);
                }
                // Scopes are matched the same way as details, except that entity type is compared
                // in place of app.
                for (AgentScope agentScopeModel : ag2.getAgentScopes()) {
                    AgentScope agentOld = map.get(agentScopeModel.getEntityId());
                    if (agentOld == null) {
                        flag = false;
                        break;
                    }
                    if (!(agentOld.getEntityType().equals(agentScopeModel.getEntityType()) && agentOld.getEntityId()
                            .equals(agentScopeModel.getEntityId()))) {
                        flag = false;
                        break;
                    }

                }
            }
        }
        return flag;
    }

    /**
     * Reads the first seven characters of the option string, and each '1' turns on a group of
     * application keys. A string shorter than seven characters throws
     * ArrayIndexOutOfBoundsException. For example, "1100000" gives edoc, meeting and meetingroom.
     * Positions 3 and 4 each add the value 1, so setting both puts it in the list twice.
     */
    public static List<Integer> getAppByAgentOption(String agentOptionion) {
        List<Integer> list = new ArrayList<Integer>();
        char[] charArr = agentOptionion.toCharArray();
        if (charArr[0] == '1') {
            list.add(ApplicationCategoryEnum.edoc.key());
        }
        if (charArr[1] == '1') {
            list.add(ApplicationCategoryEnum.meeting.key());
            list.add(ApplicationCategoryEnum.meetingroom.key());
        }
        if (charArr[2] == '1') {
            list.add(ApplicationCategoryEnum.bulletin.key());
            list.add(ApplicationCategoryEnum.news.key());
            list.add(ApplicationCategoryEnum.bbs.key());
            list.add(ApplicationCategoryEnum.inquiry.key());
        }
        if (charArr[3] == '1') {
            list.add(1);
        }
        if (charArr[4] == '1') {
            list.add(1);
        }
        if (charArr[5] == '1') {
            list.add(ApplicationCategoryEnum.info.key());
        }
        if (charArr[6] == '1') {
            list.add(ApplicationCategoryEnum.office.key());
        }
        return list;
    }

    @SuppressWarnings({ "unchecked" })
    public void addAffairByAgent(Agent agent) throws BusinessException {
        StringBuilder hql = new StringBuilder(
                "update CtpAffair as affair set affair.proxyMemberId = :proxyMemberId  "
                        + "where affair.memberId=:memberId and affair.app in(:App) and affair.state in(3,4) "
                        + " and affair.createDate between :startDate and :endDate  ");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("proxyMemberId", agent.getAgentId());
        map.put("memberId", agent.getAgentToId());
        AgentModel agentModel = new AgentModel(agent);
        // The returned list is a fresh ArrayList, so removing entries from it below does not
        // affect later calls.
        List<Integer> ops = this.getAppByAgentOption(agent.getAgentOption());
        
        // Meeting and meetingroom are taken out of ops and updated on their own, matched on
        // receiveTime instead of createDate, and without the template or sender filters added
        // later.
        if(ops!=null&&(ops.contains(ApplicationCategoryEnum.meeting.key())||ops.contains(ApplicationCategoryEnum.meetingroom.key()))) {
        	if(ops.contains(ApplicationCategoryEnum.meeting.key())) {
        		ops.remove(Integer.valueOf(ApplicationCategoryEnum.meeting.key()));
        	}
        	if(ops.contains(ApplicationCategoryEnum.meetingroom.key())) {
        		ops.remove(Integer.valueOf(ApplicationCategoryEnum.meetingroom.key()));
        	}
        	StringBuilder meetHql = new StringBuilder("update CtpAffair as affair set affair.proxyMemberId = :proxyMemberId "
        			+ " where affair.memberId=:memberId and affair.app in("+ApplicationCategoryEnum.meeting.key()+","+ApplicationCategoryEnum.meetingroom.key()+") "
        					+ "and affair.state in(3,4)  and affair.receiveTime between :startDate and :endDate  ");
        	Map<String, Object> meetMap = new HashMap<String, Object>();
            meetMap.put("proxyMemberId", agent.getAgentId());
            meetMap.put("memberId", agent.getAgentToId());
        	meetMap.put("startDate", agent.getStartDate());
    		meetMap.put("endDate", agent.getEndDate());
    		affairDao.update(meetHql.toString(), meetMap);
    		
        }

        // Collaboration set without templates keeps only affairs with no template; templates set
        // without collaboration keeps only templated affairs. The clause is added before either
        // update runs, so it also applies to the collaboration update.
        if (agentModel.isHasCol()) {
            if (!agentModel.isHasTemplate()) {
                hql.append(" and affair.templeteId is null ");
            }
        } else {
            if (agentModel.isHasTemplate()) {
                hql.append(" and affair.templeteId is not null");
            }
        }
        map.put("App", ops);
        map.put("startDate", agent.getStartDate());
		map.put("endDate", agent.getEndDate());
     
        // Collaboration is split off because its update may also need sender and template filters;
        // the iterator loop then removes every collaboration entry from ops.
        List<Integer> collList = new ArrayList<Integer>();
        boolean collFlag = false;
        if (ops.contains(ApplicationCategoryEnum.collaboration.key())) {
            collList.add(ApplicationCategoryEnum.collaboration.key());
            collFlag = true;
        }
        for (Iterator<Integer> iterator = ops.iterator(); iterator.hasNext();) {
            if (ApplicationCategoryEnum.collaboration.key() == iterator.next()) {
                iterator.remove();
            }
        }
        // The general update runs only when some app other than meetings and collaboration is
        // left.
        if (ops != null && ops.size() > 0) {
            affairDao.update(hql.toString(), map);
        }
        if (collFlag) {
            // The same map and HQL are reused with App narrowed to collaboration alone; extra
            // clauses are appended to hql, which is not rebuilt.
            map.put("App", collList);
            List<AgentScope> agentScopeModels = agent.getAgentScopes();
            if (agentScopeModels != null && agentScopeModels.size() > 0) {
                List<Long> senderMembers = new ArrayList<Long>();
                List<Long> senderDepartments = new ArrayList<Long>();
                for (AgentScope agentScopeMode : agentScopeModels) {
                	if(AffairAgentMangagerImpl.PROGRESS_MEMBER.equals(agentScopeMode.getEntityType())){
                		senderMembers.add(agentScopeMode.getEntityId());
                	}
                	if(AffairAgentMangagerImpl.PROGRESS_DEPARTMENT.equals(agentScopeMode.getEntityType())){
                		senderDepartments.add(agentScopeMode.getEntityId());
                	}
				}
                // The sender clause is added when any member or department scope exists; its list
                // is filled out below before binding.
                if(senderMembers.size()>0||senderDepartments.size()>0){
                	hql.append(" and affair.senderId in(:senderIds) ");
                }
                // Each department scope is expanded into the ids of the members OrgManager returns
                // for that department, and these are added to the sender list.
                if(senderDepartments.size()>0){
                	for (Long parentId : senderDepartments) {
                		 List<V3xOrgMember> members = getOrgManager().getMembersByDepartment(parentId, true);
                		 if(members!=null&&members.size()>0){
                			for (V3xOrgMember xOrgMember : members) {
                				senderMembers.add(xOrgMember.getId());
 							}
                		 }
					}
                }
                map.put("senderIds", senderMembers);
            }
            List<Long> templateIds = new ArrayList<Long>();
            List<Long> templateIdsParam = new ArrayList<Long>();
            // Template ids come from the agent details, skipping null details and null entity ids.
            if (Strings.isNotEmpty(agent.getAgentDetails())) {
                
                for (AgentDetail agentDetail : agent.getAgentDetails()) {
                	if(agentDetail!=null){
                		if(agentDetail.getEntityId()!=null){
                			templateIds.add(agentDetail.getEntityId());
                		}
                	}
                }
            }
            if (templateIds != null && templateIds.size() > 0) {
            	hql.append(" and affair.templeteId in(:templateIds) ");
                  // update in batches of 1000 ids, the remainder last
                  int i=0;
                  // Ids go out in chunks of 1000 with the remainder in a final update; for
                  // example, 2500 ids give updates for 0–1000, 1000–2000 and then 2000–2500, while
                  // exactly 1000 ids give a single update.
                  if(templateIds.size()>1000){
                	  for (; i + 1000 < templateIds.size(); i+=1000) {
                		  templateIdsParam=templateIds.subList(i, i+1000);
                		  map.put("templateIds", templateIdsParam);
                		  affairDao.update(hql.toString(), map);
                	  }
                  }
                  templateIdsParam=templateIds.subList(i, templateIds.size());
                  map.put("templateIds", templateIdsParam);
                  affairDao.update(hql.toString(), map);
            }else{
            	// With no template ids, collaboration affairs are updated without any template-id
            	// filter.
            	affairDao.update(hql.toString(), map);
            }
        }

    }

    /**
     * Clears proxyMemberId on affairs owned by agentToId that currently carry agentId as proxy;
     * the parameter mapping is the same as in addAffairByAgent.
     */
    public void deleteAffairByMemeberIdAndProxyId(Long agentId, Long agentToId) throws BusinessException {
        String hql = "update CtpAffair as affair set affair.proxyMemberId = null " + "where  affair.memberId=:memberId and affair.proxyMemberId =:proxyMemberId ";
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("proxyMemberId", agentId);
        map.put("memberId", agentToId);
        affairDao.update(hql, map);
    }

}
