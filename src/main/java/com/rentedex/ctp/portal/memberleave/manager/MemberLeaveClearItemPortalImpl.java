/*
 * Acts as the portal clear item used when a member leaves. It lists the portals tied to that
 * member as leave details and, on handover, rewrites each chosen portal's security rows so the old
 * member loses manager rights and a valid new member gains them. getItems puts portal ids into the
 * detail rows, and updateAuthority takes those same ids back as authIds. For each portal,
 * updateAuthority builds share and manage strings and hands them to savePortalSecurity, which
 * deletes the portal's rows and saves replacements. updateAuthority then logs the handover once
 * for all portals.
 */
package com.rentedex.ctp.portal.memberleave.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.memberleave.manager.AbstractMemberLeaveClearItem;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveClearItemInterface;
import com.rentedex.ctp.portal.dao.PortalSetDao;
import com.rentedex.ctp.portal.dao.PortalSetSecurityDao;
import com.rentedex.ctp.portal.manager.PortalManager;
import com.rentedex.ctp.portal.manager.PortalSetSecurityManager;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.event.AddSpaceEvent;
import com.rentedex.ctp.portal.space.manager.SpaceManager;
import com.rentedex.ctp.portal.space.manager.SpaceSecurityManager;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;

public class MemberLeaveClearItemPortalImpl extends AbstractMemberLeaveClearItem {
    
  private static final Log logger = CtpLogFactory.getLog(MemberLeaveClearItemPortalImpl.class);
    
    /**
     * Collaborators are set through the setters below and are never null-checked, so each one a
     * method uses must be injected before that method runs.
     */
    private PortalSetDao portalSetDao;
    private OrgManager   orgManager;
    private PortalManager portalManager;
    private PortalSetSecurityDao portalSetSecurityDao;
    private PortalSetSecurityManager portalSetSecurityManager;
    private SpaceSecurityManager spaceSecurityManager;
    private SpaceManager spaceManager;

    public void setPortalSetDao(PortalSetDao portalSetDao) {
        this.portalSetDao = portalSetDao;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setPortalManager(PortalManager portalManager) {
		this.portalManager = portalManager;
	}
    
    public void setPortalSetSecurityDao(PortalSetSecurityDao portalSetSecurityDao) {
		this.portalSetSecurityDao = portalSetSecurityDao;
	}

	public void setPortalSetSecurityManager(
			PortalSetSecurityManager portalSetSecurityManager) {
		this.portalSetSecurityManager = portalSetSecurityManager;
	}
	
	public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
		this.spaceSecurityManager = spaceSecurityManager;
	}

	public void setSpaceManager(SpaceManager spaceManager) {
		this.spaceManager = spaceManager;
	}

    /**
     * Returns the fixed value 90 as this item's sort position for callers of the interface.
     */
    public Integer getSortId() {
        return 90;
    }

    public MemberLeaveClearItemInterface.Category getCategory() {
        return Category.Manager;
    }

	/**
	 * Builds one detail row per portal the DAO returns for the member, passing null for the DAO's
	 * first two arguments. An empty DAO result gives an empty list, never null.
	 */
	public List<MemberLeaveDetail> getItems(long memberId)throws BusinessException {
		List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();
		List<PortalSet> list = portalSetDao.findPortalByMemberId(null, null, memberId);
		if (!Strings.isEmpty(list)) {
			MemberLeaveDetail memberLeaveDetail = null;
			// Caches account names by account id so each distinct account is looked up once; for
			// example, five portals spread over two accounts cost two getAccountById calls.
			Map<Long, String> map = new HashMap<Long, String>();
			String accountName = "";
			for (PortalSet portal : list) {
				if(map.containsKey(portal.getAccountId())) {
					accountName = map.get(portal.getAccountId());
				}else {
					Long accountId = portal.getAccountId();
	    			V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
	    			accountName = v3xOrgAccount.getName();
	    			map.put(accountId, accountName);
				}
				
				// 按门户类型取显示内容
				String content = ResourceUtil.getString("vportal.manager.label");
				// Types 0 to 5 map to label1 through label6; any other type keeps the generic
				// label set just above.
				int type = portal.getPortalType();
				if (type == 0) {
					content = ResourceUtil.getString("vportal.manager.label1");
				} else if (type == 1) {
					content = ResourceUtil.getString("vportal.manager.label2");
				} else if (type == 2) {
					content = ResourceUtil.getString("vportal.manager.label3");
				} else if (type == 3) {
					content = ResourceUtil.getString("vportal.manager.label4");
				} else if (type == 4) {
					content = ResourceUtil.getString("vportal.manager.label5");
				} else if (type == 5) {
					content = ResourceUtil.getString("vportal.manager.label6");
				}

				memberLeaveDetail = new MemberLeaveDetail();
				// The row id is the portal id as a string, which is the form updateAuthority later
				// parses back with Long.valueOf.
				memberLeaveDetail.setId(portal.getId().toString());
				memberLeaveDetail.setDealInterfaceClassName(this.getClass()
						.getSimpleName());
				memberLeaveDetail.setType(ResourceUtil
						.getString("space.portal.label"));
				memberLeaveDetail.setAccountName(accountName);
				memberLeaveDetail.setContent(content);
				memberLeaveDetail.setTitle(portal.getPortalName());
				result.add(memberLeaveDetail);
			}
		}
		return result;
	}
	
	/**
	 * Hands manager rights on each portal in authIds from oldMemberId to newMemberId. It returns
	 * without changing or logging anything if the old member is not found. The new member is added
	 * only when newMemberId is given, resolves to a member and that member is valid; otherwise the
	 * old member is just removed from the manager list. Each id must parse as a long, or
	 * Long.valueOf throws NumberFormatException.
	 */
	public void updateAuthority(Long oldMemberId, Long newMemberId,List<String> authIds) throws BusinessException {
        V3xOrgMember oldMember = orgManager.getMemberById(oldMemberId);
        if(oldMember == null){
            return;
        }
        // Computed before any portal is rewritten, then passed to saveLog at the end.
        String authNames = getAuthNames(oldMemberId, authIds, new String[]{"title", "content"});

        boolean insert = false;
        V3xOrgMember newMember = null;

        if(newMemberId!=null){
            newMember = orgManager.getMemberById(newMemberId);
            if(newMember!=null && newMember.isValid()){
                insert = true;
            }
        }

		for (String id : authIds) {
			Long portalId = Long.valueOf(id);
	        // The portal is loaded only to be handed to savePortalSecurity, which reads its id and
	        // type.
	        PortalSet portalSet = portalManager.getPortalById(portalId);

            List<PortalSetSecurity> securities = portalSetSecurityDao.getSecurityByPortalId(portalId);
            String canShare = "";
            String canManager = "";
            // Portals with no security rows are skipped entirely, so the new member is not added
            // to them.
            if (Strings.isNotEmpty(securities)) {
                boolean hasContainsNewMember = false;
                StringBuilder canshareParam = new StringBuilder();
                StringBuilder canmanageParam = new StringBuilder();

                // Duplicates are dropped by entity id only, tracked separately for share rows and
                // manager rows.
                Set<Long> shareSet = new HashSet<Long>();
                Set<Long> manageSet = new HashSet<Long>();
                for (PortalSetSecurity sec : securities) {
                    String param = sec.getEntityType() + "|" + sec.getEntityId();
                    if (sec.getSecurityType().intValue() == 0 && !shareSet.contains(sec.getEntityId())) {
                        canshareParam.append(param).append(",");
                        shareSet.add(sec.getEntityId());
                    } else if (sec.getSecurityType().intValue() == 1 && !manageSet.contains(sec.getEntityId()) && !oldMemberId.equals(sec.getEntityId())) {
                        if(insert && newMemberId.equals(sec.getEntityId())){
                            hasContainsNewMember = true;
                        }
                        canmanageParam.append(param).append(",");
                        manageSet.add(sec.getEntityId());
                    }
                }

                // Each append left a trailing comma, which is removed here from the share entries.
                if (canshareParam.length() > 0) {
                    canshareParam = canshareParam.deleteCharAt(canshareParam.length() - 1);
                }
                // The trailing manager comma is kept only when the new member is appended after
                // it. Example: rows share Department|5, manage Member|old and manage Member|9 with
                // new member 7 give Department|5 and Member|9,Member|7; with no valid new member
                // the manage string is just Member|9.
                if (canmanageParam.length() > 0) {
                    if(hasContainsNewMember || !insert){
                        canmanageParam = canmanageParam.deleteCharAt(canmanageParam.length() - 1);
                    }else{
                        canmanageParam.append("Member|" + newMemberId);
                    }
                } else if(insert){
                    canmanageParam.append("Member|" + newMemberId);
                }

                // Both strings pass through Functions.parseElements before saving, and an empty
                // userCustomSpace argument is passed.
                canShare = Functions.parseElements(canshareParam.toString());
                canManager = Functions.parseElements(canmanageParam.toString());
                savePortalSecurity(canShare, canManager, "",portalSet);
            }
		}
		// Logged once after all portals, including those skipped for having no security rows.
		saveLog(oldMemberId, newMemberId, authNames);
	}
	
    /**
     * Replaces every security row of the portal. Existing rows are deleted first. Then the share
     * string yields rows of the used security type and the manage string yields rows of the
     * manager type. Each string is read as comma-separated type|id pairs. A null or blank string
     * adds no rows of that kind, so two blank strings leave the portal with no security rows.
     */
    private void savePortalSecurity(String canshare, String canmanage,String userCustomSpace,PortalSet ps) throws BusinessException {
        Long portalId = ps.getId();
        List<PortalSetSecurity> portalSecuritys = new ArrayList<PortalSetSecurity>();
        portalSetSecurityManager.deleteSecurityByPortalId(portalId);
        if (null != canshare && canshare.trim().length() > 0) {
            String[] shareAuths = canshare.split(",");
            for (int i = 0; i < shareAuths.length; i++) {
                // The pipe is a regex metacharacter, so it is wrapped in a character class. An
                // entry without a pipe makes share[1] throw ArrayIndexOutOfBoundsException, and a
                // non-numeric id makes Long.valueOf throw.
                String[] share = shareAuths[i].split("[|]");
                PortalSetSecurity portalSecurity = new PortalSetSecurity();
                portalSecurity.setNewId();
                portalSecurity.setPortalId(portalId);
                portalSecurity.setSecurityType(Constants.SecurityType.used.ordinal());
                portalSecurity.setEntityType(share[0]);
                portalSecurity.setEntityId(Long.valueOf(share[1]));
                portalSecuritys.add(portalSecurity);
            }
        }
        if (null != canmanage && canmanage.trim().length() > 0) {
            String[] manageAuths = canmanage.split(",");
            for (int i = 0; i < manageAuths.length; i++) {
                // Parsed the same way as share entries, but stored with the manager security type.
                String[] manage = manageAuths[i].split("[|]");
                PortalSetSecurity portalSecurity = new PortalSetSecurity();
                portalSecurity.setNewId();
                portalSecurity.setPortalId(portalId);
                portalSecurity.setSecurityType(Constants.SecurityType.manager.ordinal());
                portalSecurity.setEntityType(manage[0]);
                portalSecurity.setEntityId(Long.valueOf(manage[1]));
                portalSecuritys.add(portalSecurity);
            }
        }
        // All new rows are saved as one batch after both strings have been parsed.
        portalSetSecurityManager.saveSecuritys(portalSecuritys);
        // 空间列表为空，下面的空间权限同步不会执行
        List<Long> spaceIds= new ArrayList<Long>();
        boolean isAddSpace = false;
        PortalSpaceFix addSpace = null;
        
        if (null != spaceIds && !spaceIds.isEmpty()) {
            List<PortalSpaceSecurity> spaceSecuritys = new ArrayList<PortalSpaceSecurity>();
            for (Long spaceId : spaceIds) {
                spaceSecurityManager.deleteSecurityBySpaceId(spaceId);
                long i = 0;
                for (PortalSetSecurity portalSetSecurity : portalSecuritys) {
                    PortalSpaceSecurity portalSpaceSecurity = new PortalSpaceSecurity();
                    portalSpaceSecurity.setIdIfNew();
                    portalSpaceSecurity.setEntityId(portalSetSecurity.getEntityId());
                    portalSpaceSecurity.setEntityType(portalSetSecurity.getEntityType());
                    portalSpaceSecurity.setSecurityType(portalSetSecurity.getSecurityType());
                    portalSpaceSecurity.setSpaceId(spaceId);
                    portalSpaceSecurity.setSort(i++);
                    spaceSecuritys.add(portalSpaceSecurity);
                }
                // 门户类型为1时，更新空间缓存并保存空间
                if (ps.getPortalType().intValue() == 1) {
                    PortalSpaceFix space = spaceManager.getSpaceFix(spaceId);
                    if (null != space) {
                        spaceManager.putPageFixToCache(space);
                        DBAgent.update(space);
                    }
                }
            }
            if (!spaceSecuritys.isEmpty()) {
                DBAgent.saveAll(spaceSecuritys);
                if (isAddSpace && null != addSpace) {
                    PortalSpaceFix fix = null;
                    try {
                        fix = (PortalSpaceFix) addSpace.clone();
                        fix.setId(addSpace.getId());
                        fix.setSpacename(ResourceUtil.getString(fix.getSpacename()));
                        AddSpaceEvent event = new AddSpaceEvent(this);
                        event.setSpaceFix(fix);
                        event.setSpaceSecurities(spaceSecuritys);
                        EventDispatcher.fireEvent(event);
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }

        }
        
    }
}
