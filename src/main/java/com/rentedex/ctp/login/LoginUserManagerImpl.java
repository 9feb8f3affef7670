package com.rentedex.ctp.login;

import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.authenticate.domain.UserHelper;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.MemberRole;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.util.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.util.HashSet;
import java.util.Set;

/**
 * 按登录名构造登录用户：人员、所在单位（登录单位）、部门/职务/职级、管理员身份（OrgManager），
 * 客户端地址、来源、语言与会话。人员不存在时抛 BusinessException（LoginTokenUtil 映射为 1010）。
 * Spring bean loginUserManager（spring-login.xml）。
 */
public class LoginUserManagerImpl implements LoginUserManager {

    private OrgManager orgManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public User create(String loginName, String userAgentFrom, HttpServletRequest request) throws BusinessException {
        V3xOrgMember member = orgManager.getMemberByLoginName(loginName);
        if (member == null) {
            throw new BusinessException("login.label.ErrorCode.1");
        }
        Long accountId = member.getOrgAccountId();
        V3xOrgAccount account = orgManager.getAccountById(accountId);

        User user = new User();
        user.setId(member.getId());
        user.setLoginName(loginName);
        user.setName(member.getName());
        user.setAccountId(accountId);
        user.setLoginAccount(accountId);
        if (account != null) {
            user.setLoginAccountName(account.getName());
        }
        // 管理员等不在部门中的人员直属单位
        user.setDepartmentId(member.getOrgDepartmentId() != null ? member.getOrgDepartmentId() : accountId);
        user.setPostId(member.getOrgPostId());
        user.setLevelId(member.getOrgLevelId());
        user.setInternal(!Boolean.FALSE.equals(member.getIsInternal()));
        user.setExternalType(member.getExternalType());

        user.setSystemAdmin(orgManager.isSystemAdmin(loginName));
        user.setGroupAdmin(orgManager.isGroupAdmin(loginName, account));
        user.setAuditAdmin(orgManager.isAuditAdmin(loginName));
        user.setAdministrator(orgManager.isAdministratorById(member.getId(), accountId));
        // 角色编码（SystemAdmin、AccountAdministrator、FormAdmin……），页面与公式的权限按它判断
        Set<String> roles = new HashSet<String>();
        for (MemberRole memberRole : orgManager.getMemberRoles(member.getId(), accountId)) {
            if (memberRole.getRole() != null) {
                roles.add(memberRole.getRole().getCode());
            }
        }
        user.setProperty(UserHelper.USERROLES, roles);

        user.setUserAgentFrom(userAgentFrom);
        if (request != null) {
            user.setRemoteAddr(Strings.getRemoteAddr(request));
            user.setLocale(request.getLocale());
            HttpSession session = request.getSession(false);
            if (session != null) {
                user.setSessionId(session.getId());
            }
        }
        return user;
    }
}
