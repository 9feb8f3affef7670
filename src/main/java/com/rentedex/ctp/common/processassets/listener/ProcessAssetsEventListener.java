/*
 * Keeps members' ProcessAssets role in step with department authorizations stored in
 * ProcessAssetsAcl, reacting to department changes and member additions. Both handlers query
 * ProcessAssetsDao.getProcessAssetsByAuthIds with the member's department id, and a non-empty
 * result means the member should hold the role. Granting goes through addRole and
 * orgManagerDirect, and revoking goes through roleManager, always in the current account from
 * AppContext. The collaborators are injected through the setters and must be set before any event
 * arrives.
 */
package com.rentedex.ctp.common.processassets.listener;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.processassets.dao.ProcessAssetsDao;
import com.rentedex.ctp.common.processassets.vo.ProcessAssetsVO;
import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgRole;
import com.rentedex.ctp.organization.event.AddMemberEvent;
import com.rentedex.ctp.organization.event.MemberUpdateDeptEvent;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.manager.OrgManagerDirect;
import com.rentedex.ctp.organization.manager.RoleManager;
import com.rentedex.ctp.util.Strings;
import com.rentedex.ctp.util.UUIDLong;
import com.rentedex.ctp.util.annotation.ListenEvent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 流程资产事件监听器
 *
 * 
 */
public class ProcessAssetsEventListener {
	
	private static final Log log = LogFactory.getLog(ProcessAssetsEventListener.class);
	
	private OrgManager orgManager;

	private ProcessAssetsDao processAssetsDao;
	
	private RoleManager roleManager;
	
	private OrgManagerDirect orgManagerDirect;
	/**
	 * 成员部门变更事件
	 * @param evt
	 */
	@ListenEvent(event=MemberUpdateDeptEvent.class)
	public void onMemberUpdateDept(MemberUpdateDeptEvent evt) throws Exception {
		// Every failure is logged and swallowed here, so a department change is never blocked by
		// role handling.
		try {
			Long newDepartmentId = evt.getNewDepartmentId();
			V3xOrgMember member = evt.getMember();

			boolean oldHasRole = false;
			boolean newHasRole = false;
			
			// 人员当前是否已有流程资产角色
			if (orgManager.isRole(member.getId(), AppContext.currentAccountId(), OrgConstants.Role_NAME.ProcessAssets.name())) {
				oldHasRole = true;
			}
			
			List<Long> authIds = new ArrayList<Long>();
			authIds.add(newDepartmentId);
			
			List<ProcessAssetsVO> assetsVos = processAssetsDao.getProcessAssetsByAuthIds(authIds);
			if (!Strings.isEmpty(assetsVos)) {
			    newHasRole = true;
			}
			
			// Four cases by (had role, new department authorized): both true means nothing to do;
			// only new means grant; only old means revoke; neither means nothing happens.
			if (oldHasRole && newHasRole) {
				// 原先有角色，变更后有角色，不需要额外处理
				return;
			}
			else if (!oldHasRole && newHasRole) {
				// 原先没有角色，变更后有角色，给新部门中的人员增加角色
				// 判断变更人是否已经是过程资产角色，若不是，则添加
				if (!orgManager.isRole(member.getId(), AppContext.currentAccountId(), OrgConstants.Role_NAME.ProcessAssets.name())) {
				    // The member is fetched as an org entity using the "Member|" + id key so that
				    // the role can be attached to it.
				    V3xOrgEntity entity = orgManager.getEntity("Member|" + member.getId());
	                orgManagerDirect.addRole2Entity(addRole(AppContext.currentAccountId()), AppContext.currentAccountId(), entity);
				}
				
				return;
			}
			else if (oldHasRole) {
				// 原先有角色，判断新部门是否有角色分配，若没有则删除角色
				orgManager.getTeamsByMember(member.getId(), AppContext.currentAccountId());
				
				// The authorization is looked up again for the new department, and the role is
				// removed only if that lookup is empty.
				assetsVos = processAssetsDao.getProcessAssetsByAuthIds(authIds);

				if (!Strings.isNotEmpty(assetsVos)) {
					// 若部门对应的角色分配不存在，就撤销此人员的角色
					roleManager.delRole2Entity(OrgConstants.Role_NAME.ProcessAssets.name(), AppContext.currentAccountId(),
							"Member|"+ member.getId());
				}
			}
		}
		catch (Exception e) {
			log.error("监听部门变动事件处理流程知识中心角色错误：", e);
		}
	}
	
	/**
	 * 新增人员事件
	 * @param evt
	 */
	@ListenEvent(event=AddMemberEvent.class)
	public void onMemberAdd(AddMemberEvent evt) throws Exception {
		V3xOrgMember member = evt.getMember();
		// 判断他的部门，如果是有流程资产授权的部门
		List<Long> authIds = new ArrayList<Long>();
		authIds.add(member.getOrgDepartmentId());
		List<ProcessAssetsVO> assetsVos = processAssetsDao.getProcessAssetsByAuthIds(authIds);
		// Unlike onMemberUpdateDept, there is no try/catch and no check for an existing role, so
		// exceptions reach the event dispatcher.
		if (!Strings.isEmpty(assetsVos)) {
		    // 若部门存在角色分配，就给用户分配角色
		    V3xOrgEntity entity = orgManager.getEntity("Member|" + member.getId());
            orgManagerDirect.addRole2Entity(addRole(AppContext.currentAccountId()), AppContext.currentAccountId(), entity);
		}
	}
	
	private Long addRole(Long accountId) throws BusinessException {
        // Looks up the account's own ProcessAssets role first.
        V3xOrgRole role = orgManager.getRoleByName(OrgConstants.Role_NAME.ProcessAssets.name(), accountId);
        if (role == null) {
            // If the account has none, the role found under a null account is copied into this
            // account with a fresh id, and its code is set to the id's text, then saved; later
            // calls for the same account find it and reuse it.
            role = orgManager.getRoleByName(OrgConstants.Role_NAME.ProcessAssets.name(), null);
            role.setOrgAccountId(accountId);
            role.setId(UUIDLong.longUUID());
            role.setCode(String.valueOf(role.getId()));
            orgManagerDirect.addRole(role);
        }

        return role.getId();
    }
	
	public void setOrgManager(OrgManager orgManager) {
		this.orgManager = orgManager;
	}
	
	public void setProcessAssetsDao(ProcessAssetsDao processAssetsDao) {
		this.processAssetsDao = processAssetsDao;
	}
	
	public void setRoleManager(RoleManager roleManager) {
		this.roleManager = roleManager;
	}
	
	public void setOrgManagerDirect(OrgManagerDirect orgManagerDirect) {
        this.orgManagerDirect = orgManagerDirect;
    }
}
