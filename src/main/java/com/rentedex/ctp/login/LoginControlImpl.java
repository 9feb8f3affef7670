package com.rentedex.ctp.login;

import com.rentedex.ctp.cluster.beans.NotificationOnlineUser;
import com.rentedex.ctp.cluster.notification.NotificationManager;
import com.rentedex.ctp.cluster.notification.NotificationType;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.LockLoginInfoFactory;
import com.rentedex.ctp.common.authenticate.TrustAddressManager;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;
import com.rentedex.ctp.common.constants.LoginConstants;
import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.MclclzUtil;
import com.rentedex.ctp.login.online.OnlineManager;
import com.rentedex.ctp.login.online.OnlineRecorder;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.manager.PortalCacheManager;
import com.rentedex.ctp.portal.po.PortalTemplate;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录控制：来源地址须在信任地址内（TrustAddressManager，否则 ERROR_IPCONTROL），依次用 LoginInit 加载的验证方式（LoginAuthentication）验证请求（失败的登录名记入 LockLoginInfoFactory，成功时清除），按登录名构造用户
 * （loginUserManager），按许可检查在线人数（非管理员；无许可时为0，只有管理员能登录），
 * 用户放入会话（com.rentedex.current_user）与线程，登记在线（OnlineRecorder，登录事件）与登录日志
 * （LoginUtil.add2Online）。注销结束在线记录（注销事件，登录日志写退出时间）与会话。
 * Spring bean loginControl（spring-login.xml）。
 */
public class LoginControlImpl implements LoginControl {

    private static final Class<?> licensePerInfoClass = MclclzUtil.ioiekc("com.rentedex.ctp.permission.bo.LicensePerInfo");

    private static final Object isExceedMaxLoginNumberLock = new Object();

    private LoginInit loginInit;
    private LoginUserManager loginUserManager;
    private OrgManager orgManager;
    private OnlineManager onlineManager;
    private PortalCacheManager portalCacheManager;

    public void setLoginInit(LoginInit loginInit) {
        this.loginInit = loginInit;
    }

    public void setLoginUserManager(LoginUserManager loginUserManager) {
        this.loginUserManager = loginUserManager;
    }

    public void setOrgManager(OrgManager orgManager) {
        this.orgManager = orgManager;
    }

    public void setOnlineManager(OnlineManager onlineManager) {
        this.onlineManager = onlineManager;
    }

    public void setPortalCacheManager(PortalCacheManager portalCacheManager) {
        this.portalCacheManager = portalCacheManager;
    }

    /**
     * 按组织模型重新构造当前登录用户（部门、职务、管理员身份等），保留其会话、登录单位、登录时间与登录日志。
     */
    public void initLoginUser() throws BusinessException {
        User current = AppContext.getCurrentUser();
        if (current == null) {
            return;
        }
        User user = loginUserManager.create(current.getLoginName(), current.getUserAgentFrom(), AppContext.getRawRequest());
        user.setSessionId(current.getSessionId());
        user.setLoginTimestamp(current.getLoginTimestamp().getTime());
        user.setLoginLogId(current.getLoginLogId());
        user.setRemoteAddr(current.getRemoteAddr());
        user.setLoginState(current.getLoginState());
        user.setLoginAccount(current.getLoginAccount());
        user.setLoginAccountName(current.getLoginAccountName());
        user.setAdministrator(orgManager.isAdministratorById(user.getId(), user.getLoginAccount()));
        AppContext.updateCurrentUser(user);
    }

    public LoginResult transDoLogin(HttpServletRequest request, HttpSession session, HttpServletResponse response)
            throws BusinessException {
        // the trusted addresses of <ctp.base.folder>/conf/iptrust, when the file enables them
        if (!TrustAddressManager.getInstance().isTrustPass(request)) {
            return LoginResult.ERROR_IPCONTROL;
        }
        String[] credential = null;
        LoginResult refused = LoginResult.ERROR_UNKNOWN_USER;
        for (LoginAuthentication authentication : getLoginAuthentications().values()) {
            try {
                credential = authentication.authenticate(request, response);
            } catch (LoginAuthenticationException e) {
                refused = e.getLoginResult();
                break;
            }
            if (credential != null) {
                break;
            }
        }
        int loginSign = Constants.login_sign.pc.value();
        if (credential == null) {
            // the failed login of this name is counted (LockLoginInfoFactory)
            LockLoginInfoFactory.getInstance().add(request.getParameter(LoginConstants.USERNAME), loginSign, request.getRemoteAddr());
            return refused;
        }

        User user = loginUserManager.create(credential[0], Constants.login_useragent_from.pc.name(), request);
        user.setSessionId(session.getId());

        LoginResult licence = checkOnlineNumber(user);
        if (!licence.isOK()) {
            return licence;
        }

        session.setAttribute("com.rentedex.current_user", user);
        AppContext.putThreadContext("THREAD_CONTEXT_SESSION_KEY", session);
        user.setLoginState(User.login_state_enum.ok);
        LoginUtil.add2Online(user);
        LockLoginInfoFactory.getInstance().remove(credential[0], loginSign);
        return LoginResult.OK;
    }

    /**
     * 许可的在线人数（同 ServiceManager 的绑定检查）：并发类型下非管理员超出总数或本单位数时拒绝，已在线的不拒绝。
     */
    private LoginResult checkOnlineNumber(User user) {
        if (user.isAdmin()) {
            return LoginResult.OK;
        }
        Object licenseInfo = MclclzUtil.invoke(licensePerInfoClass, "getInstance", new Class[] { String.class }, null, new Object[] { "" });
        int serverType = (Integer) MclclzUtil.invoke(licensePerInfoClass, "getserverType", null, licenseInfo, null);
        if (serverType != 2) {
            return LoginResult.OK;
        }
        String serverPermissionType = (String) MclclzUtil.invoke(licensePerInfoClass, "getServerPermissionType", null, licenseInfo, null);
        boolean isOnline = OnlineRecorder.getOnlineUser(user.getLoginName()) != null;
        synchronized (isExceedMaxLoginNumberLock) {
            if (OnlineRecorder.isExceedMaxLoginNumberServer() && !isOnline) {
                return LoginResult.ERROR_EXCEED_MAXNUMBER;
            }
            if ("2".equals(serverPermissionType) && OnlineRecorder.isExceedMaxLoginNumberServerInAccount(user.getLoginAccount()) && !isOnline) {
                return LoginResult.ERROR_EXCEED_MAXNUMBER_IN_ACCOUNT;
            }
        }
        return LoginResult.OK;
    }

    /**
     * @return 注销后去的地址（登录页）
     */
    public String transDoLogout(HttpServletRequest request, HttpSession session, HttpServletResponse response)
            throws BusinessException {
        if (session != null) {
            User user = (User) session.getAttribute("com.rentedex.current_user");
            if (user != null) {
                // the other nodes of a cluster drop this login from their online lists (UserNotificationHandler.userlogout)
                NotificationManager.getInstance().send(NotificationType.UserLogout, new NotificationOnlineUser(user));
                OnlineRecorder.logoutUser(user, Constants.LoginOfflineOperation.normal);
            }
            session.invalidate();
        }
        AppContext.removeThreadContext("SESSION_CONTEXT_USERINFO_KEY");
        AppContext.removeThreadContext("THREAD_CONTEXT_SESSION_KEY");
        return "/main.do";
    }

    public void transChangeLoginAccount(long newAccount) throws BusinessException {
        User user = AppContext.getCurrentUser();
        Long oldAccount = user.getLoginAccount();
        boolean allowed = user.getAccountId() != null && user.getAccountId().longValue() == newAccount;
        for (V3xOrgAccount account : orgManager.concurrentAccounts4ChangeAccount(user.getId())) {
            allowed |= account.getId().longValue() == newAccount;
        }
        if (!allowed) {
            throw new BusinessException("login.label.ErrorCode.1");
        }
        V3xOrgAccount account = orgManager.getAccountById(newAccount);
        user.setLoginAccount(newAccount);
        user.setLoginAccountName(account == null ? null : account.getName());
        user.setAdministrator(orgManager.isAdministratorById(user.getId(), newAccount));
        onlineManager.swithAccount(oldAccount, user);
        AppContext.updateCurrentUser(user);
    }

    /**
     * 切换门户模板：当前用户的主框架换为该模板的路径；没有该模板时不变。
     */
    public void transChangeTemplate(Long templateId) {
        User user = AppContext.getCurrentUser();
        PortalTemplate template = templateId == null ? null : portalCacheManager.getPortalTemplate(templateId);
        if (user != null && template != null) {
            user.setMainFrame(template.getPath());
            AppContext.updateCurrentUser(user);
        }
    }

    public Map<String, LoginActiveX> getLoginActiveXes() {
        return loginInit.getLoginActiveXes();
    }

    public Map<String, LoginInterceptor> getLoginIntercepters() {
        return loginInit.getLoginIntercepters();
    }

    public Map<String, LoginAuthentication> getLoginAuthentications() {
        return loginInit.getLoginAuthentications();
    }
}
