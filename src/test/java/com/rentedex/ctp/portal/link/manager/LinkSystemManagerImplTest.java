package com.rentedex.ctp.portal.link.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.portal.PortalTestDatabase;
import com.rentedex.ctp.portal.po.PortalLinkAcl;
import com.rentedex.ctp.portal.po.PortalLinkSystem;
import com.rentedex.ctp.portal.portlet.ImagePortletLayout;
import com.rentedex.ctp.portal.portlet.InterconnectedSystemsPortlet;
import com.rentedex.ctp.util.DBAgent;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The link-systems tile (InterconnectedSystemsPortlet) through LinkSystemManagerImpl against
 * MariaDB: only the systems granted to one of the user's organisation ids are shown.
 */
public class LinkSystemManagerImplTest {

	private static final long USER = 11L, DEPT = 22L, OTHER = 33L;
	private static LinkSystemManagerImpl manager;

	@BeforeClass
	public static void database() throws Exception {
		PortalTestDatabase.open();
		manager = new LinkSystemManagerImpl();
		manager.setOrgManager((OrgManager) Proxy.newProxyInstance(OrgManager.class.getClassLoader(), new Class<?>[] { OrgManager.class },
				(proxy, method, args) -> "getUserDomainIDs".equals(method.getName()) && USER == (Long) args[0] ? Arrays.asList(USER, DEPT) : null));
		system(1L, "Mail", 2L, true, DEPT);
		system(2L, "Wiki", 1L, false, USER);
		system(3L, "Payroll", 3L, true, OTHER);
	}

	private static void system(Long id, String name, Long order, boolean sys, Long grantedTo) {
		PortalLinkSystem s = new PortalLinkSystem(id);
		s.setLname(name);
		s.setOrderNum(order);
		s.setSystem(sys);
		s.setUrl("http://localhost/" + name);
		DBAgent.save(s);
		PortalLinkAcl acl = new PortalLinkAcl();
		acl.setId(id + 100);
		acl.setLinkSystemId(id);
		acl.setUserId(grantedTo);
		acl.setUserType("Member");
		DBAgent.save(acl);
	}

	@Test
	public void portletShowsTheGrantedSystemsInOrder() {
		User user = new User();
		user.setId(USER);
		AppContext.updateCurrentUser(user);
		InterconnectedSystemsPortlet portlet = new InterconnectedSystemsPortlet();
		portlet.setLinkSystemManager(manager);
		List<ImagePortletLayout> layouts = portlet.getData();
		assertEquals(2, layouts.size());
		assertEquals("2", layouts.get(0).getPortletId());
		assertEquals("1", layouts.get(1).getPortletId());

		assertEquals(1, manager.findSysLinkSystem(USER).size());
		assertEquals(Long.valueOf(3L), manager.selectLinkSystemByUrl("http://localhost/Payroll").getId());
		assertNull(manager.selectLinkSystemByUrl("http://localhost/none"));
	}
}
