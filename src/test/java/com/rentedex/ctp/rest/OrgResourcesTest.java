package com.rentedex.ctp.rest;

import static com.rentedex.ctp.rest.RestProgram.ACCOUNT;
import static com.rentedex.ctp.rest.RestProgram.anonymous;
import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static com.rentedex.ctp.rest.RestProgram.refused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Map;

import javax.servlet.ServletException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.rest.resources.RestExceptionMapper;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * The organisation resources as a REST user acting for a member calls them (RestProgram: the user made on the REST
 * users' page, the member made through orgMembers): each resource's main call, and one call it refuses (a body
 * without the fields it requires, a bad id, no token or a bad password).
 */
public class OrgResourcesTest {

	@BeforeClass
	public static void start() throws Exception {
		RestProgram.start();
	}

	@Test
	public void tokenActsForTheMemberAndRefusesABadPassword() throws Exception {
		assertEquals(RestProgram.loginName, ok(get("/user/loginName")));
		assertEquals(401, call("GET", "/token/resttest/wrong2026x", null, null, "text/plain").getStatus());
	}

	@Test
	public void aRestUserRenamedWithoutItsPasswordKeepsItsLogin() throws Exception {
		String name = "ren" + System.currentTimeMillis() % 100000000L;
		RunningProgram.asAdmin();
		String id = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName",
				"restUserManager", "managerMethod", "createUser", "arguments", "[{\"userName\":\"" + name + "\",\"loginName\":\""
						+ name + "\",\"passWord\":\"Ren2026x\",\"enabled\":1,\"validationip\":0}]")).getContentAsString().replace("\"", "");
		// the page sends the password marker when the password is left as it is: a new login name is refused
		try {
			RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName",
					"restUserManager", "managerMethod", "updateUser", "arguments", "[{\"id\":\"" + id + "\",\"userName\":\"" + name
							+ "\",\"loginName\":\"" + name + "x\",\"passWord\":\"Def_Pwd 1234\",\"enabled\":1,\"validationip\":0}]"));
		} catch (ServletException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof BusinessException);
		}
		ok(call("GET", "/token/" + name + "/Ren2026x", null, null, "text/plain"));
	}

	@Test
	public void aFailedTokenRequestLogsNoPassword() throws Exception {
		StringWriter logged = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		Logger.getLogger(RestExceptionMapper.class).addAppender(appender);
		try {
			assertEquals(500, call("GET", "/token/resttest/Rest2026x?loginName=nosuch-member", null, null, "text/plain").getStatus());
		} finally {
			Logger.getLogger(RestExceptionMapper.class).removeAppender(appender);
		}
		assertTrue(logged.toString(), logged.toString().contains("/token/resttest/"));
		assertTrue(logged.toString(), !logged.toString().contains("Rest2026x"));
	}

	@Test
	public void theTimingLogOfATokenRequestHoldsNoPassword() throws Exception {
		StringWriter logged = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), logged);
		Logger capability = Logger.getLogger("capability");
		Level level = capability.getLevel();
		capability.setLevel(Level.DEBUG);
		capability.addAppender(appender);
		try {
			ok(call("GET", "/token/resttest/Rest2026x", null, null, "text/plain"));
		} finally {
			capability.removeAppender(appender);
			capability.setLevel(level);
		}
		assertTrue(logged.toString(), logged.toString().contains("token/resttest/"));
		assertTrue(logged.toString(), !logged.toString().contains("Rest2026x"));
	}

	@Test
	public void aJsonTokenActsForTheMemberNamedByHisCode() throws Exception {
		String code = "M" + RestProgram.loginName.substring(1); // the member's code RestProgram gave him
		// code, as the text and POST variants name it, and memberCode, which the JSON variant took
		for (String parameter : new String[] { "code", "memberCode" }) {
			String answer = ok(call("GET", "/token/resttest/Rest2026x?" + parameter + "=" + code, null, null, "application/json"));
			String token = String.valueOf(new ObjectMapper().readValue(answer, Map.class).get("id"));
			assertEquals(parameter, RestProgram.loginName, ok(call("GET", "/user/loginName", token, null, null)));
		}
	}

	@Test
	public void userAnswersTheMemberOfTheTokenOnly() throws Exception {
		assertTrue(ok(get("/user/userId")).contains(RestProgram.memberId));
		assertEquals("", ok(anonymous("/user/loginName")));
	}

	@Test
	public void account() throws Exception {
		assertTrue(ok(get("/orgAccount/" + ACCOUNT)).contains("\"name\" : \"Default unit\""));
		assertTrue(refused(call("POST", "/orgAccount", "{}")).contains("name"));
	}

	@Test
	public void accounts() throws Exception {
		assertTrue(ok(get("/orgAccounts/parent/" + ACCOUNT)).contains("\"name\" : \"Group\""));
		assertEquals(404, get("/orgAccounts/parent/abc").getStatus());
	}

	@Test
	public void department() throws Exception {
		assertTrue(ok(get("/orgDepartment/" + RestProgram.departmentId)).contains("\"name\" : \"Dept "));
		assertTrue(refused(call("POST", "/orgDepartment", "{}")).contains("name"));
		// the organisation change listener logged the department's creation (ODS_ORG_CHANGE)
		JDBCAgent agent = new JDBCAgent();
		try {
			agent.execute("SELECT ORG_NAME FROM ODS_ORG_CHANGE WHERE ORG_ID = ? AND EVENT_NAME = 'AddDepartmentEvent'",
					Long.valueOf(RestProgram.departmentId));
			assertTrue(String.valueOf(agent.resultSetToList()).contains("Dept "));
		} finally {
			agent.close();
		}
	}

	@Test
	public void departments() throws Exception {
		assertTrue(ok(get("/orgDepartments/" + ACCOUNT)).contains(RestProgram.departmentId));
		assertEquals(404, get("/orgDepartments/children/abc").getStatus());
	}

	@Test
	public void post() throws Exception {
		assertTrue(ok(get("/orgPost/" + RestProgram.postId)).contains("\"name\" : \"Post "));
		assertTrue(refused(call("POST", "/orgPost", "{}")).contains("name"));
	}

	@Test
	public void posts() throws Exception {
		assertTrue(ok(get("/orgPosts/all/" + ACCOUNT)).contains(RestProgram.postId));
		assertEquals(404, get("/orgPosts/all/abc").getStatus());
	}

	@Test
	public void level() throws Exception {
		assertTrue(ok(get("/orgLevel/" + RestProgram.levelId)).contains("\"name\" : \"Level "));
		assertTrue(refused(call("POST", "/orgLevel", "{}")).contains("name"));
	}

	@Test
	public void levels() throws Exception {
		assertTrue(ok(get("/orgLevels/all/" + ACCOUNT)).contains(RestProgram.levelId));
		assertEquals(404, get("/orgLevels/all/abc").getStatus());
	}

	@Test
	public void members() throws Exception {
		assertTrue(ok(get("/orgMembers/department/" + RestProgram.departmentId)).contains(RestProgram.loginName));
		assertEquals(404, get("/orgMembers/department/abc").getStatus());
	}

	@Test
	public void partTimeJob() throws Exception {
		assertTrue(ok(get("/orgPartTimeJob/partTimeJob/" + RestProgram.memberId)).contains("success"));
		refused(get("/orgPartTimeJob/foreignlist"));
	}

	@Test
	public void visitor() throws Exception {
		assertEquals("[ ]", ok(get("/orgVisitor/code/none")));
		refused(call("POST", "/orgVisitor", "{}"));
	}

	@Test
	public void externalAccounts() throws Exception {
		assertEquals("[ ]", ok(get("/externalAccounts/" + ACCOUNT)));
		assertEquals(404, get("/externalAccounts/abc").getStatus());
	}

	@Test
	public void externalMembers() throws Exception {
		assertTrue(ok(get("/externalMembers/loginName/" + RestProgram.loginName)).contains(RestProgram.memberId));
		assertEquals(404, get("/externalMembers/accountId/abc").getStatus());
	}

	@Test
	public void anExternalMemberTakesNoAdminFlagFromTheBody() throws Exception {
		String run = String.valueOf(System.nanoTime() % 100000000L);
		ok(call("POST", "/externalMembers", "{\"orgAccountId\":\"" + ACCOUNT + "\",\"name\":\"Ext " + run + "\",\"code\":\"E" + run
				+ "\",\"orgDepartmentId\":\"" + RestProgram.departmentId + "\",\"loginName\":\"ext" + run + "\",\"isAdmin\":true}"));
		String member = ok(get("/externalMembers/loginName/ext" + run));
		assertTrue(member, member.contains("Ext " + run) && member.contains("\"isAdmin\" : false"));
	}

	@Test
	public void role() throws Exception {
		refused(get("/role/departmentRole/abc"));
		String run = String.valueOf(System.nanoTime() % 100000000L);
		String created = ok(call("POST", "/role/addDepartMentRole", "{\"name\":\"Role " + run + "\",\"code\":\"R" + run + "\"}"));
		String roleId = created.replaceAll("[^-0-9]*(-?[0-9]+)\"?$", "$1");
		ok(call("POST", "/role/updateDepartmentRoleMember", "{\"deptId\":\"" + RestProgram.departmentId + "\",\"roleId\":\""
				+ roleId + "\",\"memberIds\":\"" + RestProgram.memberId + "\"}"));
		assertTrue(ok(get("/role/departmentRole/" + RestProgram.departmentId)).contains("Role " + run));
		assertTrue(ok(get("/role/departmentRoleMembers/" + RestProgram.departmentId + "/" + roleId)).contains(RestProgram.loginName));
		assertTrue(new String(call("POST", "/role/updateDepartmentRoleMember", "{\"deptId\":\"" + RestProgram.departmentId
				+ "\",\"roleId\":\"1\",\"memberIds\":\"" + RestProgram.memberId + "\"}").getContentAsByteArray(), "UTF-8")
				.contains("角色不存在"));
	}

	@Test
	public void password() throws Exception {
		// the member has no mail address: the code answers so
		assertTrue(ok(get("/password/retrieve/getEmailByLoginName/" + RestProgram.loginName)).contains("1002"));
		refused(anonymous("/password/unbind"));
	}

	@Test
	public void menu() throws Exception {
		assertTrue(ok(get("/menu/getmenumaxpath/1")).contains("\"path\""));
		assertEquals(404, get("/menu/abc/getusermenu/" + RestProgram.loginName).getStatus());
	}
}
