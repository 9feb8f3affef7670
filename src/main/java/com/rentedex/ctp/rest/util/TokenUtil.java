/*
 * Issues REST access tokens after checking a REST user's stored credentials, password strength and
 * allowed client IPs, and can bind the token to an organization member found by id, login name or
 * code. Each failed check sends HTTP 401 with a message and returns the service manager's null
 * token; unknown users, wrong passwords and rejected IPs are also recorded as abnormal logins. The
 * managers are fetched from the application context on first use and cached in static fields.
 */
package com.rentedex.ctp.rest.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.enums.LoginSignEnum;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.common.safetyprotection.enums.SafetyProtectionHandleResultEnum;
import com.rentedex.ctp.common.safetyprotection.manager.SafetyProtectionLogManager;
import com.rentedex.ctp.common.security.MessageEncoder;
import com.rentedex.ctp.login.UserUtil;
import com.rentedex.ctp.organization.bo.V3xOrgEntity;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.services.ServiceException;
import com.rentedex.ctp.services.UserToken;
import com.rentedex.ctp.services.security.ServiceManager;
import com.rentedex.ctp.usersystem.manager.RestUserManager;
import com.rentedex.ctp.usersystem.po.RestUser;
import com.rentedex.ctp.util.Strings;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.shiro.util.CollectionUtils;

public class TokenUtil {
	
	private static final Log log = CtpLogFactory.getLog(TokenUtil.class);
	private static RestUserManager restUserManager;
	private static SafetyProtectionLogManager safetyProtectionLogManager;
	private static OrgManager orgManager;
	
	public static RestUserManager getRestUserManager() {
		if(restUserManager == null) {
			restUserManager = (RestUserManager) AppContext.getBean("restUserManager");
		}
		return restUserManager;
	}
	
	public static SafetyProtectionLogManager getSafetyProtectionLogManager(){
		if(safetyProtectionLogManager == null) {
			safetyProtectionLogManager = (SafetyProtectionLogManager) AppContext.getBean("safetyProtectionLogManager");
		}
		return safetyProtectionLogManager;
	}
	
	public static OrgManager getOrgManager() {
		if(orgManager == null) {
			orgManager = (OrgManager) AppContext.getBean("orgManager");
		}
		return orgManager;
	}

	/**
	 * Checks run in a fixed order: the user exists, is enabled, the password matches, the password
	 * is strong enough, and the IP is allowed; a token is taken from ServiceManager only when all
	 * pass. Binding uses the first non-null of memberId, loginName and code, and with none of them
	 * the token is returned unbound.
	 */
	public static UserToken _getToken(String userName, String password, Long memberId, String loginName, String code, String userAgentFrom, HttpServletRequest request, HttpServletResponse response)
			throws ServiceException, BusinessException, IOException, NoSuchAlgorithmException {
		RestUser user = getRestUserManager().getUserByLoginName(userName);
		if (user != null) {
			if (user.getEnabled() == 0) {
				response.sendError(401, "REST用户没有启用！");
				log.error("REST用户没有启用！");
				return ServiceManager.getInstance().getNullToken();
			}
			//密码转换
			MessageEncoder encode = new MessageEncoder();
			// The submitted password is encoded together with the user name and compared with the
			// stored value.
			String loginPw = encode.encode(userName,password);
			if(!loginPw.equals(user.getPassWord())){
				saveSafetyProtectionLog(userName);
				response.sendError(401, "REST用户密码错误！");
				log.error("REST用户密码错误！");
				return ServiceManager.getInstance().getNullToken();
			}
			//REST密码强度
			boolean flag = checkPwdStrong(password);
			if (flag) {
				response.sendError(401, "REST密码强度过低！");
				log.error("REST密码强度过低！");
				return ServiceManager.getInstance().getNullToken();
			}
			//验证IP合法性
			int validationIp = user.getValidationip() == null ? 0 : user.getValidationip();
			boolean accessIp = false;
			String ip = Strings.getRemoteAddr(request);
			if (validationIp == 1) {
				String[] ip1 = ip.split("\\.");
				String ipStr = user.getLoginIp();
				if(!Strings.isBlank(ipStr)){
					String[] ips = ipStr.split("\\|");
					for (String loginIp : ips) {
						String[] ip2 = loginIp.split("\\.");
						int count = 0;
						for (int i = 0; i < 4 && i < ip1.length && i < ip2.length; i++) {
							if ("*".equals(ip2[i]) || ip1[i].equals(ip2[i])) {
								count++;
							}
						}
						if (count == 4) {
							accessIp = true;
							break;
						}
					}
				} else {
					accessIp = true;
				}
			} else {
				accessIp = true;
			}
			if (!accessIp) {
				saveSafetyProtectionLog(userName);
				response.sendError(401, "用户验证错误，登录IP异常！");
				log.error("用户验证错误，登录IP异常！");
				return ServiceManager.getInstance().getNullToken();
			}

			ServiceManager serviceManager = ServiceManager.getInstance();
			UserToken token = serviceManager.getToken(userName);

			// Binding exceptions propagate, so the caller gets a BusinessException instead of a
			// token when the member cannot be resolved.
			if(memberId != null) {
				bind(memberId, token.getId(), userAgentFrom, request, response);
			} else if(loginName != null) {
				bind(loginName, token.getId(), userAgentFrom, request, response);
			} else if(code != null){
				bindByCode(code, token.getId(), userAgentFrom, request, response);
			}

			return token;

		} else {
			saveSafetyProtectionLog(userName);
			response.sendError(401, "系统中无此REST用户！");
			log.error("系统中无此REST用户！");
			return ServiceManager.getInstance().getNullToken();
		}
	}
	
	public static User bind(Long memberId, String tokenId, String userAgentFrom, HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// Throws BusinessException when no member has this id or the member is not valid, before
		// any binding happens.
		V3xOrgMember member = getOrgManager().getMemberById(memberId);
        if (member == null || !member.isValid()) {
          throw new BusinessException("User not found:memberId=" + memberId);
        }
		return bind(tokenId, userAgentFrom, member, request, response);
	}
	
	public static User bind(String loginName, String tokenId, String userAgentFrom, HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		V3xOrgMember member = getOrgManager().getMemberByLoginName(loginName);
        if (member == null || !member.isValid()) {
            throw new BusinessException("User not found:loginName=" + loginName);
        }
        return bind(tokenId, userAgentFrom, member, request, response); 
	}
	
	public static User bindByCode(String code, String tokenId, String userAgentFrom, HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// Looks members up by code; both zero and several matches are rejected, so a code must
		// identify exactly one valid member.
		List<V3xOrgEntity> list = getOrgManager().getEntityNoRelation("V3xOrgMember", "code", code, null, false, true, true);
        if (CollectionUtils.isEmpty(list)) {
          throw new BusinessException("User not found:memberCode=" + code);
        } else if(list.size() > 1) {
            throw new BusinessException("Found multiple users:memberCode=" + code);
        }
        V3xOrgMember member = (V3xOrgMember) list.get(0);
        if (member == null || !member.isValid()) {
            throw new BusinessException("User not found:memberCode=" + code);
        }
		return bind(tokenId, userAgentFrom, member, request, response);
	}
	
	public static User bind(String tokenId, String userAgentFrom, V3xOrgMember member, HttpServletRequest request, HttpServletResponse response) throws BusinessException {
		// Every lookup variant ends here: the session user is built from the member, client type
		// and request, then tied to the token id in ServiceManager.
		User user = UserUtil.build(member, userAgentFrom, request);
		ServiceManager.getInstance().bindToken(user, tokenId);
        return user;
	}
	/**
	 * 密码至少6位且同时包含字母和数字时返回false，否则返回true（强度过低）
	 */
	private static boolean checkPwdStrong(String pwd) {
		// The lookaheads require at least six characters, a digit and a letter anywhere; e.g.
		// "abc123" matches and returns false, while "abcdef" or "12345" returns true.
		String regular = "^.*(?=.{6,})(?=.*\\d)(?=.*[A-Za-z])(?=.*[0-9]).*$";
		if (Pattern.compile(regular).matcher(pwd).matches()) {
			return false;
		} else {
			return true;
		}
	}
	//保存异常日志
	private static void saveSafetyProtectionLog(String userName) {
		try {
			// Failures while saving the log are caught and logged, so they never change the 401
			// outcome of the login check.
			getSafetyProtectionLogManager().saveAbnormalLoginLog(userName, SafetyProtectionHandleResultEnum.FAILURE.getKey(), LoginSignEnum.rest.getKey());
		} catch (Exception e) {
			log.error("保存Rest用户访问日志出错：", e);
		}
	}
}
