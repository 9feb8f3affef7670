package com.rentedex.ctp.rest;

import static com.rentedex.ctp.rest.RestProgram.ACCOUNT;
import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static com.rentedex.ctp.rest.RestProgram.refused;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.rentedex.ctp.common.SystemEnvironment;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.fontimage.FontImageUtil;
import com.rentedex.ctp.util.JDBCAgent;

/**
 * Changes of the organisation through its REST resources, as a REST user acting for a member (RestProgram): the
 * posts a department holds given as a "Post|id" list, a unit made by REST in the address book, and the change rows
 * the organisation change listener keeps for the events the changes raise (ODS_*_CHANGE).
 */
public class OrgChangeJobsTest {

	private static final Pattern ID = Pattern.compile("\"id\" : (-?\\d+)");

	@BeforeClass
	public static void start() throws Exception {
		RestProgram.start();
	}

	private static String firstId(String json) {
		Matcher m = ID.matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	/** the EVENT_NAMEs of the rows of an ODS change table for one entity */
	private static String events(String table, String idColumn, String id) throws Exception {
		JDBCAgent agent = new JDBCAgent();
		try {
			agent.execute("SELECT EVENT_NAME FROM " + table + " WHERE " + idColumn + " = ?", Long.valueOf(id));
			return String.valueOf(agent.resultSetToList());
		} finally {
			agent.close();
		}
	}

	@Test
	public void aDepartmentTakesThePostsOfATypeAndIdListInPlaceOfItsFormerOnes() throws Exception {
		String run = String.valueOf(System.nanoTime() % 100000000L);
		String dept = firstId(ok(call("POST", "/orgDepartment", "{\"orgAccountId\":" + ACCOUNT + ",\"name\":\"PostDept " + run
				+ "\",\"code\":\"PD" + run + "\",\"superior\":" + ACCOUNT + ",\"superiorName\":\"Default unit\",\"level\":1}")));
		String answer = ok(call("PUT", "/orgDepartment/departmentpost", "{\"id\":\"" + dept + "\",\"deptpost\":\"Post|"
				+ RestProgram.postId + "\"}"));
		assertTrue(answer, answer.contains(RestProgram.postId));
		assertTrue(ok(get("/orgDepartment/departmentpost/" + dept)).contains(RestProgram.postId));
		// the list replaces the former one: an empty list leaves the department no post
		ok(call("PUT", "/orgDepartment/departmentpost", "{\"id\":\"" + dept + "\",\"deptpost\":\"\"}"));
		assertTrue(!ok(get("/orgDepartment/departmentpost/" + dept)).contains(RestProgram.postId));
	}

	@Test
	public void aDepartmentRoleTakesTheMembersNamedByTheirCodes() throws Exception {
		String run = RestProgram.loginName.substring(1);
		String role = "R" + System.nanoTime() % 100000000L;
		ok(call("POST", "/role/addDepartMentRole", "{\"name\":\"" + role + "\",\"code\":\"" + role + "\"}"));
		String answer = ok(call("PUT", "/orgDepartment/role", "{\"accountCode\":\"default\",\"departmentCode\":\"D" + run
				+ "\",\"roleMember\":{\"" + role + "\":\"M" + run + "\"}}"));
		assertTrue(answer, answer.replaceAll("\\s", "").contains("\"code\":0"));
		String roles = ok(get("/role/departmentRole/" + RestProgram.departmentId));
		Matcher roleId = Pattern.compile("\"id\" : (-?\\d+),\\s*\"name\" : \"" + role + "\"").matcher(roles);
		assertTrue(roles, roleId.find());
		String members = ok(get("/role/departmentRoleMembers/" + RestProgram.departmentId + "/" + roleId.group(1)));
		assertTrue(members, members.contains(RestProgram.memberId));
	}

	@Test
	public void aUnitMadeByRestOpensInTheAddressBook() throws Exception {
		String run = String.valueOf(System.nanoTime() % 100000000L);
		String unit = firstId(ok(call("POST", "/orgAccount", "{\"name\":\"Unit " + run + "\",\"shortName\":\"U" + run
				+ "\",\"code\":\"U" + run + "\",\"admin\":[{\"name\":\"Admin " + run + "\",\"loginName\":\"a" + run
				+ "\",\"password\":\"Admin2026x\",\"code\":\"A" + run + "\"}]}")));
		String members = ok(get("/addressbook/accountMembers/" + unit + "/0/20/1"));
		assertTrue(members, members.replaceAll("\\s", "").contains("\"total\":"));
		ok(call("PUT", "/orgAccount", "{\"id\":" + unit + ",\"orgAccountId\":" + unit + ",\"sortId\":1,\"superior\":-1,"
				+ "\"enabled\":true,\"description\":\"changed\"}"));
		// its administrator is no member of it: the unit holding no member is deleted
		ok(call("DELETE", "/orgAccount/" + unit, null));
		String events = events("ODS_ORG_CHANGE", "ORG_ID", unit);
		assertTrue(events, events.contains("AddAccountEvent") && events.contains("UpdateAccountEvent") && events.contains("DeleteAccountEvent"));
	}

	@Test
	public void aUnitStillHoldingADepartmentIsNotDisabled() throws Exception {
		String run = String.valueOf(System.nanoTime() % 100000000L);
		String unit = firstId(ok(call("POST", "/orgAccount", "{\"name\":\"Held " + run + "\",\"shortName\":\"H" + run
				+ "\",\"code\":\"H" + run + "\",\"admin\":[{\"name\":\"Admin " + run + "\",\"loginName\":\"h" + run
				+ "\",\"password\":\"Admin2026x\",\"code\":\"HA" + run + "\"}]}")));
		ok(call("POST", "/orgDepartment", "{\"orgAccountId\":" + unit + ",\"name\":\"HeldDept " + run + "\",\"code\":\"HD"
				+ run + "\",\"superior\":" + unit + ",\"superiorName\":\"Held " + run + "\",\"level\":1}"));
		refused(call("PUT", "/orgAccount", "{\"id\":" + unit + ",\"orgAccountId\":" + unit + ",\"sortId\":1,\"superior\":-1,"
				+ "\"enabled\":false}"));
		String account = ok(get("/orgAccount/" + unit)).replaceAll("\\s", "");
		assertTrue(account, account.contains("\"enabled\":true"));
	}

	@Test
	public void postAndLevelChangesAndAMemberMovedToAnotherDepartmentAreKept() throws Exception {
		assertTrue(events("ODS_POST_CHANGE", "POST_ID", RestProgram.postId).contains("AddPostEvent"));
		assertTrue(events("ODS_LEVEL_CHANGE", "ORG_LEVEL_ID", RestProgram.levelId).contains("AddLevelEvent"));
		ok(call("PUT", "/orgPost/" + RestProgram.postId + "/enabled/true", null));
		assertTrue(events("ODS_POST_CHANGE", "POST_ID", RestProgram.postId).contains("UpdatePostEvent"));

		String run = String.valueOf(System.nanoTime() % 100000000L);
		String dept = firstId(ok(call("POST", "/orgDepartment", "{\"orgAccountId\":" + ACCOUNT + ",\"name\":\"MoveDept " + run
				+ "\",\"code\":\"MD" + run + "\",\"superior\":" + ACCOUNT + ",\"superiorName\":\"Default unit\",\"level\":1}")));
		String member = firstId(ok(call("PUT", "/orgMembers", "[{\"orgAccountId\":" + ACCOUNT + ",\"orgDepartmentId\":"
				+ RestProgram.departmentId + ",\"orgPostId\":" + RestProgram.postId + ",\"orgLevelId\":" + RestProgram.levelId
				+ ",\"name\":\"Mover " + run + "\",\"code\":\"MV" + run + "\",\"loginName\":\"mv" + run
				+ "\",\"password\":\"Member2026x\"}]")));
		ok(call("PUT", "/orgMembers", "[{\"id\":\"" + member + "\",\"orgAccountId\":" + ACCOUNT + ",\"orgDepartmentId\":" + dept
				+ ",\"orgPostId\":" + RestProgram.postId + ",\"orgLevelId\":" + RestProgram.levelId + ",\"name\":\"Mover " + run
				+ "\",\"code\":\"MV" + run + "\",\"loginName\":\"mv" + run + "\"}]"));
		assertTrue(events("ODS_MEMBER_CHANGE", "MEMBER_ID", member).contains("MemberUpdateDeptEvent"));
		assertTrue(ok(get("/orgMembers/code/MV" + run)).replaceAll("\\s", "").contains("\"orgDepartmentId\":" + dept));
	}

	@Test
	public void aDepartmentAddedDisabledAndDeletedKeepsItsChangeRows() throws Exception {
		String run = String.valueOf(System.nanoTime() % 100000000L);
		String dept = firstId(ok(call("POST", "/orgDepartment", "{\"orgAccountId\":" + ACCOUNT + ",\"name\":\"GoneDept " + run
				+ "\",\"code\":\"GD" + run + "\",\"superior\":" + ACCOUNT + ",\"superiorName\":\"Default unit\",\"level\":1}")));
		ok(call("PUT", "/orgDepartment/" + dept + "/enabled/false", null));
		ok(call("DELETE", "/orgDepartment/" + dept, null));
		String events = events("ODS_ORG_CHANGE", "ORG_ID", dept);
		assertTrue(events, events.contains("AddDepartmentEvent") && events.contains("UpdateDepartmentEvent")
				&& events.contains("DeleteDepartmentEvent"));
	}

	@Test
	public void theStartDrawsTheFontAvatarOfAMember() throws Exception {
		// the avatar thread of the start draws each member's letters in the font common/simhei.ttf (unpacked by the build):
		// the start rows hold administrators only, so the start runs again for a member named by two letters of this run
		String run = String.valueOf(System.nanoTime() % 100000000L);
		long n = System.nanoTime();
		String name = new String(new char[] { (char) (0x4E00 + n % 20000), (char) (0x4E00 + n / 20000 % 20000) });
		ok(call("PUT", "/orgMembers", "[{\"orgAccountId\":" + ACCOUNT + ",\"orgDepartmentId\":" + RestProgram.departmentId
				+ ",\"orgPostId\":" + RestProgram.postId + ",\"orgLevelId\":" + RestProgram.levelId + ",\"name\":\"" + name
				+ "\",\"code\":\"F" + run + "\",\"loginName\":\"f" + run + "\",\"password\":\"Member2026x\"}]"));
		RunningProgram.<com.rentedex.ctp.common.SystemInitializer>bean("fontImageManager").initialize();
		File png = new File(SystemEnvironment.getApplicationFolder(), "fontimage/person/" + FontImageUtil.getMd5(name + 200) + ".png");
		BufferedImage image = null;
		for (long deadline = System.currentTimeMillis() + 60000; image == null && System.currentTimeMillis() < deadline; Thread.sleep(200)) {
			try {
				image = png.exists() ? ImageIO.read(png) : null;
			} catch (java.io.IOException e) {
				// still being written
			}
		}
		assertTrue(png.getPath(), image != null && image.getWidth() == 200);
		png.delete();
	}
}
