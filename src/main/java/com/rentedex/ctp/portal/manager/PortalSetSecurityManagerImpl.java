/*
 * Stores and reads portal grants, which link a portal to organisation entities (entity type plus
 * id) with a security type separating share from manage rights. Writes and deletes go straight to
 * the DAO, while reads first check through the portal manager that the portal exists and return
 * empty results otherwise. getSecurityByPortalId turns the grants into display strings via
 * Functions, the update methods build grants from comma-separated type|id text, and
 * getUserAccessPortalIds resolves a member's organisation domains to the ids of portals granted to
 * them.
 */
package com.rentedex.ctp.portal.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.flag.SysFlag;
import com.rentedex.ctp.common.taglibs.functions.Functions;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.dao.PortalSetSecurityDao;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSetSecurity;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class PortalSetSecurityManagerImpl implements PortalSetSecurityManager {

    private static final Log LOGGER = LogFactory.getLog(PortalSetSecurityManagerImpl.class);

    private PortalSetSecurityDao portalSetSecurityDao;

    private OrgManager orgManager;
    /**
     * Used only to confirm that a portal exists before its grants are read.
     */
    private PortalManager portalManager;

    public void setPortalSetSecurityDao(PortalSetSecurityDao portalSetSecurityDao) {
        this.portalSetSecurityDao = portalSetSecurityDao;
    }

    /**
     * 保存 门户空间Id和实体的对应信息
     * 
     * @param portalSetSecuritys 要保存的信息列表
     * @throws BusinessException
     */
    @Override
    public void saveSecuritys(List<PortalSetSecurity> portalSetSecuritys) throws BusinessException {
        portalSetSecurityDao.saveSecuritys(portalSetSecuritys);
    }

    /**
     * 根据portalId删除授权
     * 
     * @param portalId 门户ID
     * @throws BusinessException
     */
    @Override
    public void deleteSecurityByPortalId(Long portalId) throws BusinessException {
        // Called by updatePortalShareAuth when the share text is blank.
        portalSetSecurityDao.deleteSecurityByPortalId(portalId);
    }

    /**
     * 根据portalId获取授权信息
     * 
     * @param portalId 门户ID
     * @return 共享权限值、共享权限名称、管理权限值、管理权限名称
     * @throws BusinessException
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<String> getSecurityByPortalId(String portalId) throws BusinessException {
        // Empty list when the id is blank, the portal is unknown or it has no grants; otherwise
        // exactly four strings.
        List<String> result = new ArrayList<String>();
        if(Strings.isBlank(portalId)){
            return result;
        }
        // A non-numeric id throws NumberFormatException here.
        PortalSet portal = portalManager.getPortalById(Long.parseLong(portalId));
        if(null==portal){
            return result;
        }
        List<PortalSetSecurity> securities = this.portalSetSecurityDao.getSecurityByPortalId(Long.parseLong(portalId));
        if(CollectionUtils.isEmpty(securities)){
            return result;
        }
        String canshareText = "";
        String canshareValue = "";
        String canmanageText = "";
        String canmanageValue = "";
        StringBuilder canshareParam = new StringBuilder();
        StringBuilder canmanageParam = new StringBuilder();
        // Per kind, each entity id is kept once and the first record wins; the check ignores
        // entity type, so two entities of different types sharing an id keep only the first.
        Set<Long> shareSet=new HashSet<Long>();
        Set<Long> manageSet=new HashSet<Long>();
        for(PortalSetSecurity sec : securities){
            String param = sec.getEntityType() + "|" + sec.getEntityId();
            // Records with a security type other than 0 or 1 are left out. Example: grants (0,
            // Member, 5), (0, Member, 5), (1, Department, 7) give share text Member|5 and manage
            // text Department|7.
            if(sec.getSecurityType() == 0 && !shareSet.contains(sec.getEntityId())) {
                canshareParam.append(param).append(",");
                shareSet.add(sec.getEntityId());
            }
            else if(sec.getSecurityType() == 1 && !manageSet.contains(sec.getEntityId())) {
                canmanageParam.append(param).append(",");
                manageSet.add(sec.getEntityId());
            }
        }
        // Drops the trailing comma appended after each entry.
        if(canshareParam.length()>0){
            canshareParam = canshareParam.deleteCharAt(canshareParam.length()-1);
        }
        if(canmanageParam.length()>0){
            canmanageParam = canmanageParam.deleteCharAt(canmanageParam.length()-1);
        }
        // Each kind yields a value form and a display-name form of the same entity list; no page
        // context is passed to the display call.
        canshareValue = Functions.parseElements(canshareParam.toString());
        canshareText = Functions.showOrgEntities(canshareParam.toString(),(PageContext)null);
        canmanageValue = Functions.parseElements(canmanageParam.toString());
        canmanageText = Functions.showOrgEntities(canmanageParam.toString(),(PageContext)null);
        
        // Order is fixed as share value, share text, manage value, manage text.
        result.add(canshareValue);
        result.add(canshareText);
        result.add(canmanageValue);
        result.add(canmanageText);
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getUserAccessPortalIds(Long memberId, Long accountId) {
        List<String> portalIds = new ArrayList<String>();
        try {
            V3xOrgMember member = orgManager.getMemberById(memberId);
            List<Long> domainIds = new ArrayList<Long>();
            // Internal members use all their domains; others use their member, department and team
            // domains within the given account, plus the account itself.
            if (member.getIsInternal()) {
                domainIds = orgManager.getAllUserDomainIDs(memberId);
            } else {
                domainIds = orgManager.getUserDomainIDs(memberId, accountId,
                        new String[] { "Member", "Department", "Team" });
                domainIds.add(accountId);
            }
            // 如果用户不属于任何部门,也没兼职部门(没有用户domainId),return null,表示不进行后续的授权权限控制.
            if (null == domainIds || domainIds.isEmpty()) {
                return null;
            }
            // Outside the group edition, OrgConstants.GROUPID is added to the domains searched, so
            // grants made to that id also count.
            boolean isGroupVer = (Boolean) SysFlag.sys_isGroupVer.getFlag();
            if (!isGroupVer) {
                domainIds.add(OrgConstants.GROUPID);
            }
            // Portal ids are not deduplicated: a portal appears once per returned grant record, so
            // several matching domains can list it more than once.
            List<PortalSetSecurity> portalSetSecuritys = this.portalSetSecurityDao
                    .getPortalSetSecurityListByDomainIds(domainIds);

            // 收集授权记录中的门户ID
            if (null != portalSetSecuritys) {
                // Null records and records without a portal id are skipped.
                for (PortalSetSecurity portalSetSecurity : portalSetSecuritys) {
                    if (null != portalSetSecurity) {
                        if (null != portalSetSecurity.getPortalId()) {
                            portalIds.add(portalSetSecurity.getPortalId().toString());
                        }
                    }
                }
            }

        } catch (Throwable e) {
            // Any failure, including a member that cannot be found, is logged and passed on to
            // the caller, so an error cannot be mistaken for having no grants.
            LOGGER.error("", e);
            throw new IllegalStateException("Could not read portal grants for member " + memberId, e);
        }

        return portalIds;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setPortalManager(PortalManager portalManager) {
        this.portalManager = portalManager;
    }

    @Override
    public List<PortalSetSecurity> getSecurityListByPortalId(Long portalId) throws BusinessException {
        // Same guards as getSecurityByPortalId, but returns the DAO records themselves rather than
        // formatted strings.
        List<PortalSetSecurity> result = new ArrayList<PortalSetSecurity>();
        if(null==portalId){
            return result;
        }
        PortalSet portal = portalManager.getPortalById(portalId);
        if(null==portal){
            return result;
        }
        List<PortalSetSecurity> securities = this.portalSetSecurityDao.getSecurityByPortalId(portalId);
        if(CollectionUtils.isEmpty(securities)){
            return result;
        }
        return securities;
    }

    @Override
    public void updatePortalShareAuth(Long portalId, String canshare) throws BusinessException {
        // Non-blank text is parsed into new used-type grants and saved; blank or null text instead
        // removes the portal's grants through deleteSecurityByPortalId. Existing grants are not
        // deleted first here.
        if (canshare != null && canshare.trim().length() > 0) {
            List<PortalSetSecurity> portalSecuritys = new ArrayList<PortalSetSecurity>();
            // Example: "Member|12,Department|34" gives two grants, each with a fresh id. Every
            // item needs a type|id pair: one without a bar fails with
            // ArrayIndexOutOfBoundsException, and a non-numeric id fails with
            // NumberFormatException.
            String[] shareAuths = canshare.split(",");
            for (int i = 0; i < shareAuths.length; i++) {
                // The bar is bracketed because a bare | in a regex means alternation.
                String[] share = shareAuths[i].split("[|]");
                PortalSetSecurity portalSecurity = new PortalSetSecurity();
                portalSecurity.setNewId();
                portalSecurity.setPortalId(portalId);
                portalSecurity.setSecurityType(Constants.SecurityType.used.ordinal());
                portalSecurity.setEntityType(share[0]);
                portalSecurity.setEntityId(Long.valueOf(share[1]));
                portalSecuritys.add(portalSecurity);
            }
            saveSecuritys(portalSecuritys);
        } else {
            deleteSecurityByPortalId(portalId);
        }
    }

    @Override
    public void updatePortalManageAuth(Long portalId, String canmanage) throws BusinessException {
        // Mirrors updatePortalShareAuth with the manager security type, except that blank or null
        // text leaves the stored grants untouched.
        if (canmanage != null && canmanage.trim().length() > 0) {
            List<PortalSetSecurity> portalSecuritys = new ArrayList<PortalSetSecurity>();
            String[] manageAuths = canmanage.split(",");
            for (int i = 0; i < manageAuths.length; i++) {
                String[] manage = manageAuths[i].split("[|]");
                PortalSetSecurity portalSecurity = new PortalSetSecurity();
                portalSecurity.setNewId();
                portalSecurity.setPortalId(portalId);
                portalSecurity.setSecurityType(Constants.SecurityType.manager.ordinal());
                portalSecurity.setEntityType(manage[0]);
                portalSecurity.setEntityId(Long.valueOf(manage[1]));
                portalSecuritys.add(portalSecurity);
            }
            saveSecuritys(portalSecuritys);
        }
    }
}
