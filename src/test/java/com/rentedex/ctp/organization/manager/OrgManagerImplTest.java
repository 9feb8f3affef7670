package com.rentedex.ctp.organization.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentedex.ctp.organization.OrgConstants;
import com.rentedex.ctp.organization.bo.OrganizationMessage;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;
import com.rentedex.ctp.organization.bo.V3xOrgMember;
import com.rentedex.ctp.organization.bo.V3xOrgPrincipal;
import com.rentedex.ctp.organization.dao.OrgDaoImpl;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.LocalSessionFactoryBean;

/**
 * The organisation model against MariaDB (127.0.0.1:3306, root): a fresh database is made from
 * sql/organization.sql before each test, and the managers are joined as spring-organization.xml
 * joins them.
 */
public class OrgManagerImplTest {

	private static final String SERVER = "jdbc:mariadb://127.0.0.1:3306/";
	private static final String DB = "org_manager_test";
	private static LocalSessionFactoryBean sessionFactoryBean;

	private OrgManagerImpl orgManager;
	private OrgManagerDirectImpl orgManagerDirect;

	@BeforeClass
	public static void sessionFactory() throws Exception {
		DriverManagerDataSource ds = new DriverManagerDataSource(SERVER + DB + "?createDatabaseIfNotExist=true", "root", "");
		ds.setDriverClassName("org.mariadb.jdbc.Driver");
		sessionFactoryBean = new LocalSessionFactoryBean();
		sessionFactoryBean.setDataSource(ds);
		String[] pos = { "OrgUnit", "OrgMember", "OrgPost", "OrgLevel", "OrgRole", "OrgTeam", "OrgPrincipal", "OrgRelationship", "OrgVisitor", "JoinAccount" };
		List<Resource> mappings = new ArrayList<Resource>();
		for (String po : pos) {
			mappings.add(new ClassPathResource("com/rentedex/ctp/organization/po/" + po + ".hbm.xml"));
		}
		sessionFactoryBean.setMappingLocations(mappings.toArray(new Resource[0]));
		Properties p = new Properties();
		p.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
		sessionFactoryBean.setHibernateProperties(p);
		sessionFactoryBean.afterPropertiesSet();
	}

	@AfterClass
	public static void close() {
		sessionFactoryBean.destroy();
	}

	@Before
	public void freshDatabase() throws Exception {
		try (Connection c = DriverManager.getConnection(SERVER, "root", ""); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + DB);
			st.execute("CREATE DATABASE " + DB);
			st.execute("USE " + DB);
			try (InputStream in = getClass().getResourceAsStream("/sql/organization.sql"); Scanner s = new Scanner(in, "UTF-8")) {
				for (String sql : s.useDelimiter("\\A").next().split(";\\s*\n")) {
					if (sql.replaceAll("(?m)^--.*$", "").trim().length() > 0) {
						st.execute(sql);
					}
				}
			}
		}
		OrgDaoImpl dao = new OrgDaoImpl();
		dao.setSessionFactory((SessionFactory) sessionFactoryBean.getObject());
		orgManager = new OrgManagerImpl();
		orgManager.setOrgDao(dao);
		orgManagerDirect = new OrgManagerDirectImpl();
		orgManagerDirect.setOrgDao(dao);
		orgManagerDirect.setOrgManager(orgManager);
	}

	private V3xOrgMember member(String name, String loginName, V3xOrgDepartment dept) {
		V3xOrgMember m = new V3xOrgMember();
		m.setName(name);
		m.setOrgAccountId(dept.getOrgAccountId());
		m.setOrgDepartmentId(dept.getId());
		m.setV3xOrgPrincipal(new V3xOrgPrincipal(null, loginName, "secret"));
		return m;
	}

	private V3xOrgDepartment department(String name, Long accountId, Long superior) throws Exception {
		V3xOrgDepartment d = new V3xOrgDepartment();
		d.setName(name);
		d.setOrgAccountId(accountId);
		d.setSuperior(superior);
		assertTrue(orgManagerDirect.addDepartment(d).isSuccess());
		return d;
	}

	@Test
	public void unitDepartmentAndMembersAreStoredAndReadBack() throws Exception {
		V3xOrgAccount unit = new V3xOrgAccount();
		unit.setName("Test unit");
		unit.setShortName("TU");
		assertTrue(orgManagerDirect.addAccount(unit, null).isSuccess());
		V3xOrgDepartment dept = department("Sales", unit.getId(), null);
		V3xOrgMember alice = member("Alice", "alice", dept);
		V3xOrgMember bob = member("Bob", "bob", dept);
		assertTrue(orgManagerDirect.addMember(alice).isSuccess());
		assertTrue(orgManagerDirect.addMember(bob).isSuccess());

		assertEquals("Test unit", orgManager.getAccountById(unit.getId()).getName());
		assertEquals(OrgConstants.GROUPID, orgManager.getAccountById(unit.getId()).getSuperior());
		V3xOrgDepartment readDept = orgManager.getDepartmentById(dept.getId());
		assertEquals("Sales", readDept.getName());
		assertEquals(unit.getId(), readDept.getOrgAccountId());
		assertEquals(1, orgManager.getAllDepartments(unit.getId()).size());

		List<V3xOrgMember> members = orgManager.getMembersByDepartment(dept.getId(), true);
		assertEquals(2, members.size());
		V3xOrgMember readBob = orgManager.getMemberByLoginName("bob");
		assertEquals("Bob", readBob.getName());
		assertEquals(dept.getId(), readBob.getOrgDepartmentId());
		assertEquals("Alice", orgManager.getMemberById(alice.getId()).getName());
		assertEquals(2, orgManager.getAllMembers(unit.getId()).size());
		assertTrue(orgManager.getUserDomainIDs(alice.getId(), "Department").contains(dept.getId()));
	}

	@Test
	public void loginNamesAreUnique() throws Exception {
		V3xOrgDepartment dept = department("Support", OrgConstants.ACCOUNTID, null);
		assertTrue(orgManagerDirect.addMember(member("Carol", "carol", dept)).isSuccess());
		OrganizationMessage msg = orgManagerDirect.addMember(member("Another Carol", "carol", dept));
		assertFalse(msg.isSuccess());
		assertEquals(OrganizationMessage.MessageStatus.REPEAT_LOGIN_NAME, msg.getErrorMsgs().get(0).getCode());
		assertEquals(1, orgManager.getMembersByDepartment(dept.getId(), true).size());
	}

	@Test
	public void childDepartmentsFirstLayerOrAllLevels() throws Exception {
		V3xOrgDepartment top = department("Top", OrgConstants.ACCOUNTID, null);
		V3xOrgDepartment mid = department("Mid", OrgConstants.ACCOUNTID, top.getId());
		V3xOrgDepartment low = department("Low", OrgConstants.ACCOUNTID, mid.getId());
		assertEquals(1, orgManager.getChildDepartments(top.getId(), true).size());
		assertEquals(2, orgManager.getChildDepartments(top.getId(), false).size());
		assertEquals(mid.getId(), orgManager.getParentDepartment(low.getId()).getId());
		assertEquals(2, orgManager.getAllParentDepartments(low.getId()).size());
		V3xOrgMember dave = member("Dave", "dave", low);
		orgManagerDirect.addMember(dave);
		assertEquals(1, orgManager.getMembersByDepartment(top.getId(), false).size());
		assertEquals(0, orgManager.getMembersByDepartment(top.getId(), true).size());
		assertFalse(orgManagerDirect.deleteDepartment(mid).isSuccess());
	}

	@Test
	public void departmentRoleIsSetAndFoundUpwards() throws Exception {
		V3xOrgDepartment top = department("Board", OrgConstants.ACCOUNTID, null);
		V3xOrgDepartment sub = department("Office", OrgConstants.ACCOUNTID, top.getId());
		V3xOrgMember erin = member("Erin", "erin", top);
		V3xOrgMember frank = member("Frank", "frank", sub);
		orgManagerDirect.addMember(erin);
		orgManagerDirect.addMember(frank);
		RoleManagerImpl roleManager = new RoleManagerImpl();
		roleManager.setOrgManager(orgManager);
		roleManager.setOrgManagerDirect(orgManagerDirect);
		Long depManager = orgManager.getRoleByName(OrgConstants.Role_NAME.DepManager.name(), OrgConstants.ACCOUNTID).getId();
		roleManager.batchRole2Entity(depManager, "Member|" + erin.getId() + "^" + top.getId());

		assertTrue(orgManager.isRole(erin.getId(), top.getId(), OrgConstants.Role_NAME.DepManager.name()));
		assertFalse(orgManager.isRole(frank.getId(), top.getId(), OrgConstants.Role_NAME.DepManager.name()));
		assertEquals(0, orgManager.getMembersByDepartmentRole(sub.getId(), OrgConstants.Role_NAME.DepManager.name()).size());
		assertEquals(erin.getId(), orgManager.getMembersByDepartmentRoleOfUp(sub.getId(), OrgConstants.Role_NAME.DepManager.name()).get(0).getId());
		assertEquals(top.getId(), orgManager.getDeptsByManager(erin.getId(), OrgConstants.ACCOUNTID).get(0).getId());

		roleManager.batchRole2Entity(depManager, "Member|" + frank.getId() + "^" + top.getId());
		assertFalse(orgManager.isRole(erin.getId(), top.getId(), OrgConstants.Role_NAME.DepManager.name()));
	}

	@Test
	public void startDataHasTheAdministrators() throws Exception {
		assertEquals("system-admin", orgManager.getSystemAdmin().getLoginName());
		assertTrue(orgManager.isSystemAdmin("system-admin"));
		V3xOrgMember admin = orgManager.getAdministrator(OrgConstants.ACCOUNTID);
		assertNotNull(admin);
		assertTrue(orgManager.isAdministratorById(admin.getId(), OrgConstants.ACCOUNTID));
		assertTrue(orgManager.isRole(admin.getId(), OrgConstants.ACCOUNTID, OrgConstants.Role_NAME.AccountAdministrator.name()));
		assertFalse(orgManager.isRole(orgManager.getGroupAdmin().getId(), OrgConstants.ACCOUNTID, OrgConstants.Role_NAME.AccountAdministrator.name()));
		assertNull(orgManager.getMemberByLoginName("nobody"));
	}
}
