package com.rentedex.ctp.rest;

import static com.rentedex.ctp.rest.RestProgram.anonymous;
import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static com.rentedex.ctp.rest.RestProgram.refused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The application resources (workflow, portal, forms, attachments, templates, ...) as a REST user acting for a
 * member calls them (RestProgram): each resource's main call and one call it refuses (a bad id, missing input or
 * no token). No template, form or affair ships, so the main calls are those that answer from the start rows and
 * what the member made.
 */
public class AppResourcesTest {

	@BeforeClass
	public static void start() throws Exception {
		RestProgram.start();
	}

	@Test
	public void bpm() throws Exception {
		assertTrue(ok(get("/bpm/template/workfolwId?templateCode=none")).contains("\"processId\""));
		// no process id: the code answers code 1 naming the parameter
		assertTrue(ok(call("GET", "/bpm/process/diagramImg", RestProgram.token, null, "*/*")).contains("processId"));
	}

	@Test
	public void mobilePortal() throws Exception {
		assertTrue(ok(get("/mobilePortal/getPortalNav/1")).contains("mBottomNav"));
		// the member manages no space
		String refusal = ok(call("POST", "/mobilePortal/saveBannerImage", "{}"));
		assertTrue(refusal, refusal.contains("500"));
		assertTrue(ok(get("/mobilePortal/getAllCustomSection")).contains("\"sectionName\" : \"pendingSection\""));
		// the section's data through sectionManager
		assertTrue(ok(call("POST", "/mobilePortal/projection", "{\"sectionBeanId\":\"pendingSection\",\"spaceType\":\"personal\",\"entityId\":\"1\"}"))
				.contains("menu.collaboration.listPending"));
	}

	@Test
	public void shortcut() throws Exception {
		assertTrue(ok(get("/shortcut/portlets/1")).contains("\"0\""));
		refused(call("POST", "/shortcut/saveShortCut", "{}"));
	}

	@Test
	public void biz() throws Exception {
		assertEquals("[ ]", ok(get("/biz/list")));
		assertEquals(404, get("/biz/getBusinessMenu/abc/false").getStatus());
	}

	@Test
	public void lbs() throws Exception {
		assertTrue(ok(call("POST", "/cmplbs/save", "{}")).contains("\"success\" : true"));
		refused(get("/cmplbs/abc"));
	}

	@Test
	public void unflowForm() throws Exception {
		assertTrue(ok(call("POST", "/unflowForm/getFormMasterDataListByFormId", "{}")).contains("flipInfo"));
		assertTrue(ok(call("POST", "/unflowForm/doHideRefresh", "{}")).contains("\"success\" : false"));
	}

	@Test
	public void capForm() throws Exception {
		assertTrue(ok(get("/capForm/removeSessionMasterDataBean/1")).contains("\"success\" : true"));
		// a form body saved through its handler (ctpMainbodyManager)
		long moduleId = System.nanoTime();
		String saved = ok(call("POST", "/capForm/saveOrUpdate", "{\"content\":{\"moduleType\":1,\"moduleId\":" + moduleId
				+ ",\"contentType\":20,\"contentDataId\":" + (moduleId + 1) + ",\"title\":\"Body\",\"sort\":0}}"));
		assertTrue(saved, saved.contains("\"success\" : \"true\"") && saved.contains(String.valueOf(moduleId + 1)));
		refused(call("POST", "/capForm/loadTemplate", "{}"));
	}

	@Test
	public void applog() throws Exception {
		ok(call("POST", "/applog", "{\"actionId\":1,\"params\":[\"a\"]}"));
		assertTrue(refused(call("POST", "/applog", "{}")).contains("actionId"));
	}

	@Test
	public void attachment() throws Exception {
		assertEquals("[ ]", ok(get("/attachment/reference/1")));
		refused(get("/attachment/file/1"));
	}

	@Test
	public void anUploadedFileIsDownloadedForTheChatClientWithoutItsNameGiven() throws Exception {
		byte[] content = "a note for the chat client".getBytes("UTF-8");
		String uploaded = ok(RestProgram.upload("/attachment?firstSave=false", "note.txt", "text/plain", content));
		Matcher fileUrl = Pattern.compile("\"fileUrl\"\\s*:\\s*\"?(-?\\d+)").matcher(uploaded);
		assertTrue(uploaded, fileUrl.find());
		MockHttpServletResponse file = call("GET", "/attachment/fileforuc/" + fileUrl.group(1), RestProgram.token, null, "*/*");
		assertTrue(file.getStatus() + " " + file.getContentAsString(), file.getStatus() / 100 == 2);
		assertArrayEquals(content, file.getContentAsByteArray());
	}

	@Test
	public void commonImage() throws Exception {
		// no image named: nothing to show
		assertEquals(204, call("GET", "/commonImage/showImage", RestProgram.token, null, "*/*").getStatus());
		assertEquals(404, get("/commonImage/none").getStatus());
	}

	@Test
	public void jssdk() throws Exception {
		assertTrue(ok(call("GET", "/jssdk", RestProgram.token, null, "*/*")).contains("RentedexApi"));
		assertEquals(404, get("/jssdk/none").getStatus());
	}

	@Test
	public void publicQrCode() throws Exception {
		assertTrue(ok(get("/publicQrCode/h5Url/1")).contains("\"code\""));
		assertEquals(404, get("/publicQrCode/h5Url/abc").getStatus());
	}

	@Test
	public void waterMark() throws Exception {
		// the settings as the administrator saves them (other test classes may have left others in the same database)
		java.util.Map<String, String> setting = new java.util.HashMap<String, String>();
		for (String key : new String[] { "watermark_enable", "watermark_name_enable", "watermark_deptname_enable", "watermark_time_enable" }) {
			setting.put(key, "true");
		}
		setting.put("watermark_switch_info", "{\"m\":{},\"pc\":{\"printPc\":\"true\"}}");
		setting.put("watermark_style_diy", "");
		Object manager = com.rentedex.ctp.common.init.RunningProgram.bean("waterMarkSettingManager");
		manager.getClass().getMethod("saveWaterMarkSetting", java.util.Map.class).invoke(manager, setting);
		assertTrue(ok(get("/waterMark/waterMarkInfo/1/false/1")).contains("\"print\""));
		refused(anonymous("/waterMark/waterMarkInfo/1/false/1"));
	}

	@Test
	public void commonPhrase() throws Exception {
		assertEquals("[ ]", ok(get("/commonPhrase/phrases")));
		assertEquals(404, get("/commonPhrase/none").getStatus());
	}

	@Test
	public void templateApprove() throws Exception {
		refused(call("POST", "/templateApprove/findDealWithInfo", "{}"));
		refused(call("POST", "/templateApprove/dealWithApproveWorkFlowInfo", "{}"));
	}

	@Test
	public void template() throws Exception {
		assertTrue(ok(get("/template/formTemplates")).contains("categorys"));
		refused(get("/template/templateidlist/" + RestProgram.loginName + "/abc"));
	}

	@Test
	public void workflowComponent() throws Exception {
		refused(get("/worklfowcomponent/prediction"));
		assertEquals(404, get("/worklfowcomponent/none").getStatus());
	}

	@Test
	public void report() throws Exception {
		assertTrue(ok(call("POST", "/report/reportShow/1", "{}")).contains("templateReports"));
		assertEquals(404, call("POST", "/report/reportShow/abc", "{}").getStatus());
	}

	@Test
	public void apm() throws Exception {
		assertTrue(ok(get("/apm/healths/1")).contains("\"status\":1"));
		assertEquals(404, get("/apm/healths/abc").getStatus());
	}

	@Test
	public void apmHealthsWithoutATypeAnswersInJson() throws Exception {
		ok(get("/apm/health/start"));
		try {
			assertTrue(ok(get("/apm/healths/1")).contains("\"status\":1"));
		} finally {
			ok(get("/apm/health/stop"));
		}
	}

	@Test
	public void collaboration() throws Exception {
		refused(call("POST", "/collaboration/presubmit", "{}"));
		refused(get("/collaboration/form/canDeal/1/1"));
	}

	@Test
	public void h5() throws Exception {
		assertTrue(ok(get("/h5/loadCommentByPage/1/1")).contains("allCommentList"));
		refused(get("/h5/loadCommentByPage/abc/1"));
	}

	@Test
	public void h5Praise() throws Exception {
		String summary = String.valueOf(System.nanoTime());
		String praise = "/h5/addPraise/" + summary + "/" + RestProgram.memberId + "/subject";
		assertEquals("1", ok(call("POST", praise, "{}")));
		// a second praise of the member is the same one; the opinions show it
		assertEquals("1", ok(call("POST", praise, "{}")));
		assertTrue(ok(get("/h5/loadCommentByPage/1/" + summary)).contains("\"praiseToSummary\":true"));
		assertEquals("0", ok(call("POST", "/h5/cancelPraise/" + summary + "/" + RestProgram.memberId, "{}")));
		refused(call("POST", "/h5/cancelPraise/abc/" + RestProgram.memberId, "{}"));
	}

	@Test
	public void h5PraiseAndLockAreRefusedInTheNameOfAnotherMember() throws Exception {
		String admin = "-7273032013234748168";
		String summary = String.valueOf(System.nanoTime());
		refused(call("POST", "/h5/addPraise/" + summary + "/" + admin + "/subject", "{}"));
		assertTrue(!ok(get("/h5/loadCommentByPage/1/" + summary)).contains("\"praiseToSummary\":true"));
		refused(call("POST", "/h5/cancelPraise/" + summary + "/" + admin, "{}"));
		refused(get("/h5/form/lock/" + admin + "/" + summary));
		assertEquals("ok", ok(get("/h5/form/lock/" + RestProgram.memberId + "/" + summary)).replace("\"", ""));
		refused(get("/h5/form/unlock/" + admin + "/" + summary));
	}
}
