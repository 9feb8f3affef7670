package com.rentedex.ctp.privilege.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.portal.PortalTestDatabase;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.rest.resources.BaseResource;
import com.rentedex.ctp.rest.resources.PrivMenuResource;
import com.rentedex.ctp.util.DBAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The REST calls menu/getmenumaxpath and menu/{path}/verifymenupath (PrivMenuResource) through
 * PrivilegeMenuManagerImpl against MariaDB.
 */
public class PrivilegeMenuManagerImplTest {

	private static void menu(long id, String path, int level) {
		PrivMenu m = new PrivMenu();
		m.setId(id);
		m.setName("menu " + path);
		m.setPath(path);
		m.setExt2(String.valueOf(level));
		DBAgent.save(m);
	}

	@Test
	public void nextFreePathOfALevel() throws Exception {
		PortalTestDatabase.open();
		menu(1L, "0001", 1);
		menu(2L, "0009", 1);
		menu(3L, "00010003", 2);
		PrivilegeMenuManagerImpl manager = new PrivilegeMenuManagerImpl();
		AppContext.setBean("privilegeMenuManager", manager);
		PrivMenuResource resource = new PrivMenuResource();
		Field req = BaseResource.class.getDeclaredField("req");
		req.setAccessible(true);
		req.set(resource, Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> null));

		assertTrue(resource.getMenuByLoginName(1).getEntity().toString().contains("0010"));
		assertTrue(resource.verifyMenuPath("0010", 1).getEntity().toString().contains("true"));
		assertTrue(resource.verifyMenuPath("0009", 1).getEntity().toString().contains("false"));
		assertEquals("00010004", manager.getMaxPath("0001", 2));
		assertEquals("00090001", manager.getMaxPath("0009", 2));
		assertFalse(manager.verifyPath("00010003", 2));
	}
}
