package com.rentedex.ctp.portal.space.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.manager.OrgManager;
import com.rentedex.ctp.organization.memberleave.bo.MemberLeaveDetail;
import com.rentedex.ctp.portal.PortalTestDatabase;
import com.rentedex.ctp.portal.manager.PortalCacheManagerImpl;
import com.rentedex.ctp.portal.po.PortalRelationShip;
import com.rentedex.ctp.portal.po.PortalSet;
import com.rentedex.ctp.portal.po.PortalSpaceFix;
import com.rentedex.ctp.portal.po.PortalSpaceSecurity;
import com.rentedex.ctp.portal.util.Constants;
import com.rentedex.ctp.util.DBAgent;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The member-leave list of managed spaces (MemberLeaveClearItemSpaceImpl) through SpaceManagerImpl
 * and PortalCacheManagerImpl against MariaDB.
 */
public class SpaceManagerImplTest {

	private static final long USER = 71L, DEPT = 72L, ACCOUNT = 73L;

	private static void portal(long id, int type) {
		PortalSet ps = new PortalSet();
		ps.setId(id);
		ps.setPortalType(type);
		DBAgent.save(ps);
	}

	private static void space(long id, Constants.SpaceType type, long portalId, String entityType, long managerId) {
		PortalSpaceFix fix = new PortalSpaceFix();
		fix.setId(id);
		fix.setType(type.ordinal());
		fix.setSpacename("space " + id);
		fix.setAccountId(ACCOUNT);
		fix.setSortId(id);
		DBAgent.save(fix);
		PortalRelationShip rel = new PortalRelationShip();
		rel.setId(id + 1000);
		rel.setSourceId(portalId);
		rel.setObjectiveId(id);
		rel.setReltype("portal_space");
		DBAgent.save(rel);
		PortalSpaceSecurity sec = new PortalSpaceSecurity();
		sec.setId(id + 2000);
		sec.setSpaceId(id);
		sec.setSecurityType(Constants.SecurityType.manager.ordinal());
		sec.setEntityType(entityType);
		sec.setEntityId(managerId);
		DBAgent.save(sec);
	}

	@Test
	public void leavingMemberSeesTheSpacesHeManagesHimself() throws Exception {
		PortalTestDatabase.open();
		portal(501L, 1);
		portal(502L, 4);
		space(1L, Constants.SpaceType.department, 501L, "Member", USER);
		space(2L, Constants.SpaceType.corporation, 502L, "Member", USER);
		space(3L, Constants.SpaceType.personal, 501L, "Member", USER);
		space(4L, Constants.SpaceType.group, 501L, "Department", DEPT);

		final V3xOrgAccount account = new V3xOrgAccount();
		account.setName("Acme");
		OrgManager orgManager = (OrgManager) Proxy.newProxyInstance(OrgManager.class.getClassLoader(), new Class<?>[] { OrgManager.class },
				(proxy, method, args) -> "getAccountById".equals(method.getName()) ? account
						: "getUserDomainIDs".equals(method.getName()) && USER == (Long) args[0] ? Arrays.asList(USER, DEPT, ACCOUNT) : null);
		PortalCacheManagerImpl cache = new PortalCacheManagerImpl();
		SpaceManagerImpl spaceManager = new SpaceManagerImpl();
		spaceManager.setPortalCacheManager(cache);
		spaceManager.setOrgManager(orgManager);
		MemberLeaveClearItemSpaceImpl item = new MemberLeaveClearItemSpaceImpl();
		item.setSpaceManager(spaceManager);
		item.setPortalCacheManager(cache);
		item.setOrgManager(orgManager);

		List<MemberLeaveDetail> details = item.getItems(USER);
		assertEquals(1, details.size());
		assertEquals("1", details.get(0).getId());
		assertEquals("space 1", details.get(0).getTitle());
		assertEquals("Acme", details.get(0).getAccountName());

		assertTrue(spaceManager.isManagerOfThisSpace(USER, 4L));
		assertFalse(spaceManager.isManagerOfThisSpace(USER + 1, 4L));
		assertEquals(Long.valueOf(502L), cache.getSpaceBelongPortalCache(2L));
	}
}
