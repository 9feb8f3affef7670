package com.rentedex.ctp.rest;

import static com.rentedex.ctp.rest.RestProgram.ACCOUNT;
import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static com.rentedex.ctp.rest.RestProgram.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The organisation pickers of the mobile client (cmp*) and the address book, as a REST user acting for a member
 * calls them (RestProgram): each resource's main call and one call it refuses (a bad id).
 */
public class CmpResourcesTest {

	@BeforeClass
	public static void start() throws Exception {
		RestProgram.start();
	}

	@Test
	public void organization() throws Exception {
		assertTrue(ok(get("/cmporgnization?accountId=" + ACCOUNT + "&outworker=0")).contains("Default unit"));
		assertEquals(404, get("/cmporgnization/firstleveldepts/abc?outworker=0").getStatus());
		// the member search finds the unit's members, not its administrator (admin1, "Unit administrator": no post)
		assertTrue(ok(get("/cmporgnization/searchentities/" + ACCOUNT + "/1/" + RestProgram.loginName.substring(1))).contains(RestProgram.memberId));
		assertTrue(!ok(get("/cmporgnization/searchentities/" + ACCOUNT + "/1/administrator")).contains("4002346617519522301"));
	}

	@Test
	public void organization4M3() throws Exception {
		assertTrue(ok(get("/cmporgnization4M3/currentUser")).contains(RestProgram.memberId));
		assertEquals(404, get("/cmporgnization4M3/getChildAccount/abc").getStatus());
		// members are found by their name among the unit's members (whose pinyin the search reads); searchMember
		// answers the first 16, and each REST test class adds a "Member <run>": the keyword is this run's name
		String name = "Member " + RestProgram.loginName.substring(1);
		assertTrue(ok(call("POST", "/cmporgnization4M3/searchentities", "{\"accountId\":\"" + ACCOUNT
				+ "\",\"keyword\":\"" + name + "\",\"searchType\":\"5\"}")).contains(RestProgram.memberId));
		assertTrue(ok(call("POST", "/cmporgnization4M3/searchMember", "{\"accountId\":\"" + ACCOUNT
				+ "\",\"keyword\":\"" + name + "\"}")).contains(RestProgram.memberId));
	}

	@Test
	public void searchWithoutKeywordListsAll4M3() throws Exception {
		// the search without level scope, posted with no keyword, lists every entity of the type: here the units
		assertTrue(ok(call("POST", "/cmporgnization4M3/searchentitieswithoutlevelscope", "{\"accountId\":\"" + ACCOUNT
				+ "\",\"searchType\":\"1\"}")).contains("Default unit"));
	}

	@Test
	public void businessOrganization4M3() throws Exception {
		assertTrue(ok(get("/cmpbusinessorganization4M3?accountId=" + ACCOUNT)).contains("Default unit"));
		assertEquals(404, call("POST", "/cmpbusinessorganization4M3/firstleveldepts?businessId=abc", "{}").getStatus());
	}

	@Test
	public void subDepartments() throws Exception {
		assertTrue(ok(get("/cmpsubdepartments/subdepartments/" + RestProgram.departmentId + "?outworker=0")).contains("Dept "));
		assertEquals(404, get("/cmpsubdepartments/subdepartments/abc?outworker=0").getStatus());
	}

	@Test
	public void subDepartments4M3() throws Exception {
		assertTrue(ok(call("POST", "/cmpsubdepartments4M3/subdepartments/" + ACCOUNT + "?outworker=0", "{}"))
				.contains("\"children\""));
		// the department's members that the member may see
		assertTrue(ok(call("POST", "/cmpsubdepartments4M3/subentities/" + RestProgram.departmentId, "{}"))
				.contains(RestProgram.memberId));
		assertEquals(404, call("POST", "/cmpsubdepartments4M3/subdepartments/abc", "{}").getStatus());
	}

	@Test
	public void businessSubDepartments4M3() throws Exception {
		assertTrue(ok(call("POST", "/cmpbusinesssubdepartments4M3/subdepartments/" + RestProgram.departmentId, "{}")).contains("Dept "));
		assertEquals(404, call("POST", "/cmpbusinesssubdepartments4M3/subdepartments/abc", "{}").getStatus());
	}

	@Test
	public void members() throws Exception {
		assertTrue(ok(get("/cmpmembers/extmembers/" + ACCOUNT + "?outworker=0")).contains("Default unit"));
		assertEquals(404, get("/cmpmembers/extmembers/abc?outworker=0").getStatus());
	}

	@Test
	public void members4M3() throws Exception {
		assertTrue(ok(get("/cmpmembers4M3/extmembers/" + RestProgram.departmentId)).contains("Dept "));
		assertEquals(404, get("/cmpmembers4M3/extmembers/abc").getStatus());
	}

	@Test
	public void posts() throws Exception {
		assertTrue(ok(get("/cmpposts/postmembers/" + RestProgram.postId)).contains(RestProgram.memberId));
		assertEquals(404, get("/cmpposts/postmembers/abc").getStatus());
	}

	@Test
	public void posts4M3() throws Exception {
		assertTrue(ok(get("/cmpposts4M3?accountId=" + ACCOUNT)).contains(RestProgram.postId));
		assertEquals(404, get("/cmpposts4M3?accountId=abc").getStatus());
	}

	@Test
	public void levels4M3() throws Exception {
		assertTrue(ok(get("/cmplevels4M3?accountId=" + ACCOUNT)).contains(RestProgram.levelId));
		assertEquals(404, get("/cmplevels4M3?accountId=abc").getStatus());
	}

	@Test
	public void teams4M3() throws Exception {
		assertTrue(ok(get("/cmpteams4M3?accountId=" + ACCOUNT)).contains("\"et\" : \"Team\""));
		assertEquals(404, get("/cmpteams4M3/teammembers/abc").getStatus());
	}

	@Test
	public void addressbook() throws Exception {
		assertTrue(ok(get("/addressbook/depPath/" + RestProgram.departmentId)).contains("Dept "));
		refused(get("/addressbook/peopleRelate/abc"));
		// a department without sub-departments: its members
		assertTrue(ok(get("/addressbook/subDeptInfo/" + RestProgram.departmentId)).contains(RestProgram.memberId));
		// the people card: the unit's address book settings hide no phone
		assertTrue(ok(get("/addressbook/peopleCard/" + RestProgram.memberId)).contains("Member "));
		// the member changes the office number of the own card
		ok(call("POST", "/addressbook/peopleCard/update", "{\"officenumber\":\"5550123\"}"));
		assertTrue(ok(get("/addressbook/peopleCard/" + RestProgram.memberId)).contains("5550123"));
	}
}
