package com.rentedex.ctp.login;

import com.rentedex.ctp.common.constants.LoginConstants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录名与密码的验证：按组织模型（OrgManager，ORG_PRINCIPAL）核对登录名与密码（密码按保存时的原样比较），
 * 人员须有效（启用、未删除）且可登录。请求中没有登录名时不属于本验证方式，返回null。
 * Spring bean orgLoginAuthentication（spring-core.xml），由 LoginInit 加载。
 */
public class OrgLoginAuthentication implements LoginAuthentication {

    private OrgManager orgManager;

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public String[] authenticate(HttpServletRequest request, HttpServletResponse response)
            throws LoginAuthenticationException {
        String loginName = request.getParameter(LoginConstants.USERNAME);
        if (loginName == null || loginName.trim().isEmpty()) {
            return null;
        }
        String password = request.getParameter(LoginConstants.PASSWORD);
        V3xOrgMember member;
        try {
            member = orgManager.getMemberByLoginName(loginName);
        } catch (BusinessException e) {
            throw new LoginAuthenticationException(LoginResult.ERROR_UNKNOWN_USER);
        }
        if (member == null || password == null || !password.equals(member.getPassword())) {
            throw new LoginAuthenticationException(LoginResult.ERROR_UNKNOWN_USER);
        }
        if (!member.isValid() || !Boolean.TRUE.equals(member.getIsLoginable())) {
            throw new LoginAuthenticationException(LoginResult.ERROR_USER_DISABLED);
        }
        return new String[] { loginName, password };
    }
}
