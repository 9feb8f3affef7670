package com.rentedex.ctp.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.constants.LoginResult;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.manager.OrgManager;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;

/**
 * The login check: login name and password against the member's principal in the organisation model.
 */
public class OrgLoginAuthenticationTest {

	private final V3xOrgMember admin = new V3xOrgMember();
	private final OrgLoginAuthentication auth = new OrgLoginAuthentication();

	@Before
	public void orgModel() {
		admin.setId(4002346617519522301L);
		admin.setEnabled(true);
		admin.setIsDeleted(false);
		admin.setIsLoginable(true);
		admin.setV3xOrgPrincipal(new V3xOrgPrincipal(admin.getId(), "admin1", "123456"));
		auth.setOrgManager((OrgManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { OrgManager.class },
				(p, m, a) -> "getMemberByLoginName".equals(m.getName()) && "admin1".equals(a[0]) ? admin : null));
	}

	private static HttpServletRequest login(String name, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_username", name);
		params.put("login_password", password);
		return (HttpServletRequest) Proxy.newProxyInstance(OrgLoginAuthenticationTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
	}

	private LoginResult refused(String name, String password) {
		try {
			auth.authenticate(login(name, password), null);
		} catch (LoginAuthenticationException e) {
			return e.getLoginResult();
		}
		fail("login of " + name + " passed");
		return null;
	}

	@Test
	public void theStoredPasswordLogsIn() throws Exception {
		assertArrayEquals(new String[] { "admin1", "123456" }, auth.authenticate(login("admin1", "123456"), null));
	}

	@Test
	public void aWrongPasswordOrUnknownNameIsRefused() {
		assertEquals(LoginResult.ERROR_UNKNOWN_USER, refused("admin1", "12345"));
		assertEquals(LoginResult.ERROR_UNKNOWN_USER, refused("nobody", "123456"));
	}

	@Test
	public void aMemberWhoMayNotLogInIsRefused() {
		admin.setIsLoginable(false);
		assertEquals(LoginResult.ERROR_USER_DISABLED, refused("admin1", "123456"));
	}

	@Test
	public void aRequestWithoutLoginNameIsLeftToOtherAuthentications() throws Exception {
		assertNull(auth.authenticate(login(null, null), null));
	}
}
