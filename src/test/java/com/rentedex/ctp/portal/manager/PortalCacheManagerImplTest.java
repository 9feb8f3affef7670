package com.rentedex.ctp.portal.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.portal.PortalTestDatabase;
import com.rentedex.ctp.portal.po.PortalGlobalConfig;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.util.DBAgent;

import org.junit.Test;

/**
 * The default theme of a portal (PortalGlobalConfig "<portal>_defaultTheme"): the member's own
 * choice before the portal owner's, the mobile one kept apart.
 */
public class PortalCacheManagerImplTest {

	private static void config(long id, String item, String value, long entityId, long accountId) {
		PortalGlobalConfig c = new PortalGlobalConfig();
		c.setId(id);
		c.setItem(item);
		c.setValue(value);
		c.setEntityId(entityId);
		c.setAccountId(accountId);
		DBAgent.save(c);
	}

	@Test
	public void memberThemeBeforePortalTheme() throws Exception {
		PortalTestDatabase.open();
		PortalSet portal = new PortalSet();
		portal.setId(801L);
		portal.setEntityId(80L);
		portal.setAccountId(80L);
		DBAgent.save(portal);
		config(811L, "801_defaultTheme", "2000000013", 80L, 80L);
		config(812L, "801_defaultTheme", "2000000099", 81L, 80L);
		config(813L, "Mobile_801_defaultTheme", "2100000001", 80L, 80L);
		User user = new User();
		user.setId(82L);
		user.setLoginAccount(80L);
		AppContext.updateCurrentUser(user);
		PortalCacheManagerImpl cache = new PortalCacheManagerImpl();

		assertEquals("2000000013", cache.getDefaultThemeByCache("801", false));
		assertEquals("2100000001", cache.getDefaultThemeByCache("801", true));
		user.setId(81L);
		assertEquals("2000000099", cache.getDefaultThemeByCache("801", false));
		assertNull(cache.getDefaultThemeByCache("802", false));
	}
}
