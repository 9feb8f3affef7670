/*
 * Handles the portal-space part of clearing a leaving member. getItems lists the spaces that
 * member can manage as MemberLeaveDetail rows, and updateAuthority rebuilds the security rows of
 * chosen spaces to drop that member and optionally add a successor. Both read spaces through
 * SpaceManager and map a space to its portal through PortalCacheManager. updateAuthority also
 * deletes and re-saves PortalSpaceSecurity rows through SpaceSecurityManager and DBAgent, rebinds
 * the DeptSpace role for department spaces through RoleManager, and fires one UpdateSpaceEvent per
 * space. The detail ids getItems emits are space ids, which updateAuthority parses back with
 * Long.valueOf.
 */
package com.rentedex.ctp.portal.space.manager;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.event.EventDispatcher;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.organization.memberleave.manager.AbstractMemberLeaveClearItem;
import com.rentedex.ctp.organization.memberleave.manager.MemberLeaveClearItemInterface;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.space.bo.PortalSpaceProperties;
import com.rentedex.ctp.portal.space.event.UpdateSpaceEvent;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;

public class MemberLeaveClearItemSpaceImpl extends AbstractMemberLeaveClearItem {
    private static final Log logger = CtpLogFactory.getLog(MemberLeaveClearItemSpaceImpl.class);

    /**
     * Collaborators arrive only through the setters below and nothing here creates them, so they
     * must be set before getItems or updateAuthority runs.
     */
    private SpaceManager spaceManager;
    private OrgManager orgManager;
    private PortalCacheManager portalCacheManager;
    private SpaceSecurityManager spaceSecurityManager;
    private RoleManager roleManager;

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    public void setSpaceSecurityManager(SpaceSecurityManager spaceSecurityManager) {
        this.spaceSecurityManager = spaceSecurityManager;
    }

    public void setRoleManager(RoleManager roleManager) {
        this.roleManager = roleManager;
    }

    /**
     * Builds one detail per manageable space whose type falls in one of the five type groups
     * below. A space of any other type, or one whose portal set has portal type 4, is left out. An
     * empty list is returned when the member manages nothing. The detail id is the space id as a
     * string, and the handler name is this class's simple name.
     */
    @Override
    public List<MemberLeaveDetail> getItems(long memberId) throws BusinessException {
        List<MemberLeaveDetail> result = new ArrayList<MemberLeaveDetail>();
        List<PortalSpaceFix> spaces = spaceManager.getCanManagerSpaceByMemberId(memberId);
        if (!Strings.isEmpty(spaces)) {
            MemberLeaveDetail memberLeaveDetail = null;
            // Caches account names by account id so spaces of the same account cost one org
            // lookup; accountName carries the chosen value into the detail.
            Map<Long, String> map = new HashMap<Long, String>();
            String accountName = "";
            for (PortalSpaceFix portalSpaceFix : spaces) {
                Long portalSetId = portalCacheManager.getSpaceBelongPortalCache(portalSpaceFix.getId());
                PortalSet portalSet = portalCacheManager.getPortalSetFromCache(portalSetId);
                // A space whose portal set is not in the cache is kept; only a found set with
                // portal type 4 is skipped.
                if (portalSet != null) {
                    int portalType = portalSet.getPortalType();
                    if (portalType == 4) {
                        continue;
                    }
                }
                if (map.containsKey(portalSpaceFix.getAccountId())) {
                    accountName = map.get(portalSpaceFix.getAccountId());
                } else {
                    Long accountId = portalSpaceFix.getAccountId();
                    V3xOrgAccount v3xOrgAccount = orgManager.getAccountById(accountId);
                    accountName = v3xOrgAccount.getName();
                    map.put(accountId, accountName);
                }
                String content = "";
                // Picks the resource key for the content text from the space type, with two or
                // three types sharing each key; the else branch skips the space without adding a
                // detail.
                if (portalSpaceFix.getType() == Constants.SpaceType.department.ordinal() || portalSpaceFix.getType() == Constants.SpaceType.custom.ordinal()) {
                    content = ResourceUtil.getString("member.leave.departmentspacemanager.title");
                } else if (portalSpaceFix.getType() == Constants.SpaceType.group.ordinal() || portalSpaceFix.getType() == Constants.SpaceType.public_custom_group.ordinal()) {
                    content = ResourceUtil.getString("member.leave.spacemanager.title");
                } else if (portalSpaceFix.getType() == Constants.SpaceType.big_screen.ordinal() || portalSpaceFix.getType() == Constants.SpaceType.before_login.ordinal()) {
                    content = ResourceUtil.getString("member.leave.portalspacemanager.title");
                } else if (portalSpaceFix.getType() == Constants.SpaceType.corporation.ordinal() || portalSpaceFix.getType() == Constants.SpaceType.public_custom.ordinal()) {
                    content = ResourceUtil.getString("member.leave.accountspacemanager.title");
                } else if (portalSpaceFix.getType() == Constants.SpaceType.m3mobile_custom.ordinal() || portalSpaceFix.getType() == Constants.SpaceType.m3mobile_corporation.ordinal()
                        || portalSpaceFix.getType() == Constants.SpaceType.m3mobile.ordinal()) {
                    content = ResourceUtil.getString("member.leave.mobilespacemanager.title");
                } else {
                    continue;
                }
                memberLeaveDetail = new MemberLeaveDetail();
                memberLeaveDetail.setId(portalSpaceFix.getId().toString());
                memberLeaveDetail.setDealInterfaceClassName(this.getClass().getSimpleName());
                memberLeaveDetail.setType(ResourceUtil.getString("member.leave.space.title"));
                memberLeaveDetail.setAccountName(accountName);
                memberLeaveDetail.setContent(content);
                memberLeaveDetail.setTitle(portalSpaceFix.getSpacename());
                result.add(memberLeaveDetail);
            }
        }
        return result;
    }

    @Override
    public Integer getSortId() {
        return 90;
    }

    @Override
    public MemberLeaveClearItemInterface.Category getCategory() {
        return MemberLeaveClearItemInterface.Category.Manager;
    }

    /**
     * Moves manager rights on each space in authIds away from oldMemberId and, when possible, to
     * newMemberId, keeping the other managers and every share entry. Nothing happens when the old
     * member is not found. A null or invalid new member means the old member is only removed.
     */
    @Override
    public void updateAuthority(Long oldMemberId, Long newMemberId, List<String> authIds) throws BusinessException {
        User user = AppContext.getCurrentUser();
        V3xOrgMember oldMember = orgManager.getMemberById(oldMemberId);
        if (oldMember == null) {
            return;
        }
        // Names are resolved before any row changes, so the log written at the end still describes
        // the grants being moved.
        String authNames = getAuthNames(oldMemberId, authIds, new String[]{"title", "content"});
        boolean insert = false;
        V3xOrgMember newMember = null;
        if (newMemberId != null) {
            newMember = orgManager.getMemberById(newMemberId);
            if (newMember != null && newMember.isValid()) {
                insert = true;
            }
        }
        for (String id : authIds) {
            // Each auth id must be a numeric space id; Long.valueOf throws NumberFormatException
            // otherwise, ending the whole call.
            Long spaceId = Long.valueOf(id);
            PortalSpaceFix space = spaceManager.getSpaceFix(spaceId);
            Long portalId = portalCacheManager.getSpaceBelongPortalCache(spaceId);

            List<PortalSpaceSecurity> spaceSecuritys = new ArrayList<PortalSpaceSecurity>();
            // Properties are read as the current user; a space with no cached portal passes an
            // empty portal id.
            PortalSpaceProperties portalSpaceProperties = spaceManager.getPortalSpaceProperties(user, portalId == null ? "" : portalId.toString(), id, null);
            String canmanage = portalSpaceProperties.getCanManageValue();
            // canmanage is a comma list of Type|id pairs such as Member|1,Department|2, and each
            // kept pair becomes one manager row.
            String[] manageAuths = canmanage.split(",");
            boolean hasContainsNewMember = false;
            int i= 0;
            // i lives outside the loop because its final value, the pair count, becomes the sort
            // of an appended successor row. Trace with Member|1,Department|2, old member 1 and new
            // member 3: Member|1 is skipped, Department|2 gets sort 2, the loop ends with i at 2,
            // and Member|3 gets sort 3. A skipped pair leaves a gap in the sort.
            for (i = 0; i < manageAuths.length; i++) {
                String[] manage = manageAuths[i].split("[|]");
                PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
                String type = manage[0];
                Long entityId = Long.valueOf(manage[1]);
                if("Member".equals(type) && entityId.equals(oldMemberId)){
                    continue;
                }else if("Member".equals(type) && entityId.equals(newMemberId)){
                    hasContainsNewMember = true;
                }
                spaceSecurity.setNewId();
                spaceSecurity.setSpaceId(spaceId);
                spaceSecurity.setSecurityType(Constants.SecurityType.manager.ordinal());
                spaceSecurity.setEntityType(type);
                spaceSecurity.setEntityId(entityId);
                spaceSecurity.setSort(i+1L);
                spaceSecuritys.add(spaceSecurity);
            }
            // The successor is appended only when valid and not already listed, so no second
            // manager row is written for the same member.
            if(insert && !hasContainsNewMember){
                PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
                spaceSecurity.setNewId();
                spaceSecurity.setSpaceId(spaceId);
                spaceSecurity.setSecurityType(Constants.SecurityType.manager.ordinal());
                spaceSecurity.setEntityType("Member");
                spaceSecurity.setEntityId(newMemberId);
                spaceSecurity.setSort(i+1L);
                spaceSecuritys.add(spaceSecurity);
            }

            String canshare = portalSpaceProperties.getCanShareValue();
            // Share pairs are copied unchanged as used rows, with sort restarting at 1; a blank
            // value adds none.
            if (Strings.isNotBlank(canshare)) {
                String[] shareAuths = canshare.split(",");
                for (i = 0; i < shareAuths.length; i++) {
                    String[] share = shareAuths[i].split("[|]");
                    PortalSpaceSecurity spaceSecurity = new PortalSpaceSecurity();
                    spaceSecurity.setNewId();
                    spaceSecurity.setSpaceId(spaceId);
                    spaceSecurity.setSecurityType(Constants.SecurityType.used.ordinal());
                    spaceSecurity.setEntityType(share[0]);
                    spaceSecurity.setEntityId(Long.valueOf(share[1]));
                    spaceSecurity.setSort(i+1L);
                    spaceSecuritys.add(spaceSecurity);
                }
            }
            // Every existing security row of the space is deleted before the rebuilt list is
            // saved, so the list must carry both manager and used rows or the omitted ones are
            // lost.
            spaceSecurityManager.deleteSecurityBySpaceId(spaceId);
            DBAgent.saveAll(spaceSecuritys);

            // For department spaces the DeptSpace role of the department's account is rebound. A
            // normal space passes its rebuilt manager rows before "^" and the department id. Any
            // other state passes only "^" and the id.
            if (Constants.SpaceType.department.ordinal() == space.getType()) {
                Long departmentId = space.getEntityId();
                V3xOrgDepartment dept = orgManager.getDepartmentById(departmentId);
                if (Constants.SpaceState.normal.ordinal() == space.getState()) {
                    // An empty rebuilt list leaves the role untouched. Rows with no manager among
                    // them send an empty prefix, just "^" and the id.
                    if (CollectionUtils.isNotEmpty(spaceSecuritys)) {
                        String securityStr = "";
                        for (PortalSpaceSecurity sec : spaceSecuritys) {
                            if (sec.getSecurityType() != Constants.SecurityType.manager.ordinal()) {
                                continue;
                            }
                            // Each manager row adds Type|id and a comma. Managers Department|2 and
                            // Member|3 on department 55 give Department|2,Member|3,^55.
                            securityStr += sec.getEntityType()+"|"+sec.getEntityId()+",";
                        }
                        // When the department is not found, the role is looked up with a null
                        // account id.
                        roleManager.batchRole2Entity(orgManager.getRoleByName(OrgConstants.Role_NAME.DeptSpace.name(),
                                        (dept != null ? dept.getOrgAccountId() : null)).getId(),
                                securityStr+"^" + departmentId);
                    }
                } else {
                    roleManager.batchRole2Entity(orgManager.getRoleByName(OrgConstants.Role_NAME.DeptSpace.name(),
                                    (dept != null ? dept.getOrgAccountId() : null)).getId(),
                            "^" + departmentId);
                }
            }

            PortalSpaceFix fix = null;
            try {
                // The event gets a clone, so localizing its name leaves the loaded space object's
                // own name field as loaded. A failure here is only logged, and the loop goes on to
                // the next space.
                fix = (PortalSpaceFix)space.clone();
                fix.setId(space.getId());
                // --- 判断是否是国际化的 -------------
                fix.setSpacename(ResourceUtil.getString(fix.getSpacename()));
                UpdateSpaceEvent event = new UpdateSpaceEvent(this);
                event.setSpaceFix(fix);
                event.setSpaceSecurities(spaceSecuritys);
                EventDispatcher.fireEvent(event);
            } catch (Exception e) {
                logger.info(e);
            }
        }
        // One log entry covers all spaces and is written after the loop; an exception thrown
        // earlier in the call skips it.
        saveLog(oldMemberId,newMemberId,authNames);
    }
}
