package com.rentedex.ctp.portal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.ctp.portal.PortalTestDatabase;
import com.rentedex.ctp.portal.mobile.controller.MobilePortalController;
import com.rentedex.ctp.portal.nav.bo.PortalNavBo;
import com.rentedex.ctp.portal.po.PortalNav;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Saving a mobile portal's nav (MobilePortalController.saveMobileNav) and reading it back through
 * PortalNavManagerImpl against MariaDB; a second save replaces the first.
 */
public class PortalNavManagerImplTest {

	private static void save(MobilePortalController controller, String navs) throws Exception {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("portalId", "900");
		params.put("mobileNavType", "mBottomNav");
		params.put("navsString", navs);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);
		final PrintWriter out = new PrintWriter(new StringWriter());
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> "getWriter".equals(m.getName()) ? out : null);
		controller.saveMobileNav(request, response);
	}

	@Test
	public void savedMobileNavIsReadBack() throws Exception {
		PortalTestDatabase.open();
		PortalNavManagerImpl manager = new PortalNavManagerImpl();
		MobilePortalController controller = new MobilePortalController();
		controller.setPortalNavManager(manager);
		assertNull(manager.getCurrentUserMobileNav("900", "mBottomNav"));

		save(controller, "[{\"id\":\"1\",\"navName\":\"Home\",\"sort\":\"1\"}]");
		save(controller, "[{\"id\":\"2\",\"navName\":\"Mail\",\"sort\":\"1\"},{\"id\":\"3\",\"navName\":\"Work\",\"sort\":\"2\"}]");

		PortalNav nav = manager.getCurrentUserMobileNav("900", "mBottomNav");
		List<PortalNavBo> items = nav.getPortalNavBoList();
		assertEquals(2, items.size());
		assertEquals("Mail", items.get(0).getNavName());
		assertEquals(2, items.get(1).getSort());
		assertNull(manager.getCurrentUserMobileNav("900", "mTopOrMiddleNav"));
	}
}
