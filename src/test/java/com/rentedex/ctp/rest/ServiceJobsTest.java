package com.rentedex.ctp.rest;

import static com.rentedex.ctp.rest.RestProgram.call;
import static com.rentedex.ctp.rest.RestProgram.get;
import static com.rentedex.ctp.rest.RestProgram.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.operationlog.manager.OperationlogManager;
import com.rentedex.ctp.common.usermessage.extended.ExtendedMessageSystemManager;
import com.rentedex.ctp.organization.manager.OrgRelationDataManager;
import com.rentedex.ctp.organization.manager.VisitorAppLogManager;
import com.rentedex.ctp.util.FlipInfo;
import com.rentedex.ctp.util.JDBCAgent;
import com.sun.net.httpserver.HttpServer;

/**
 * The common services as the started program joins them: REST answers with their charset and CORS headers, a
 * picture uploaded and shown again (the image handlers), a new HTML body (its body handler), a message handed to
 * the message pipelines (the PC message centre), the enum admin's preset enums, an enum's owner and authorised
 * members, the message rule saved, HTML to PDF.
 */
public class ServiceJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		RestProgram.start();
	}

	private static String group(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(text, m.find());
		return m.group(1);
	}

	@Test
	public void restAnswersCarryTheirCharsetAndCorsHeaders() throws Exception {
		MockHttpServletResponse answer = get("/user/userId");
		assertTrue(answer.getContentType(), answer.getContentType().toLowerCase().contains("charset=utf-8"));
		assertEquals("*", answer.getHeader("Access-Control-Allow-Origin"));
	}

	@Test
	public void anUploadedPictureIsShownAgainAndCut() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		String uploaded = ok(RestProgram.upload("/attachment?firstSave=false", "picture.png", "image/png", png.toByteArray()));
		String fileUrl = group("\"fileUrl\"\\s*:\\s*\"?(-?\\d+)", uploaded);
		MockHttpServletResponse shown = call("GET", "/commonImage/showImage?id=" + fileUrl + "&size=source", RestProgram.token, null, "*/*");
		assertEquals(200, shown.getStatus());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(shown.getContentAsByteArray()));
		assertEquals(8, image.getWidth());
		assertTrue(call("GET", "/commonImage/showImage?id=12345&size=source", RestProgram.token, null, "*/*").getContentAsByteArray().length == 0);

		RunningProgram.asAdmin();
		String cut = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName",
				"imagecutManager", "managerMethod", "imgCuttingAndSave", "arguments", "[{\"originalImgFileId\":\"" + fileUrl
						+ "\",\"originalWidth\":\"8\",\"originalHeight\":\"6\",\"x\":\"0\",\"y\":\"0\",\"w\":\"4\",\"h\":\"3\","
						+ "\"formatName\":\"png\"}]")).getContentAsString();
		String cutId = group("(-?\\d+)", cut);
		// the cut picture is saved without a file name: it is shown by its day
		BufferedImage cutImage = ImageIO.read(new ByteArrayInputStream(call("GET", "/commonImage/showImage?id=" + cutId
				+ "&createDate=" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + "&size=source", RestProgram.token, null, "*/*").getContentAsByteArray()));
		assertTrue(cut, cutImage != null && cutImage.getWidth() == 4);
	}

	@Test
	public void aNewHtmlOfficeOrPdfBodyOpensThroughItsHandler() throws Exception {
		for (String type : new String[] { "10", "41", "45" }) { // HTML, Word, PDF
			String opened = ok(call("POST", "/capForm/showFormData", "{\"isNew\":\"true\",\"moduleId\":\"1\",\"moduleType\":\"1\",\"contentType\":\"" + type + "\"}"));
			assertTrue(opened, opened.replaceAll("\\s", "").contains("\"contentType\":" + type));
		}
	}

	@Test
	public void aMessageSentGoesThroughThePcPipelineToTheMessageCentre() throws Exception {
		assertTrue(ok(call("POST", "/cmplbs/save", "{\"senderIds\":\"" + RestProgram.memberId + "\"}")).contains("\"success\" : true"));
		long rows = 0;
		for (int i = 0; i < 60 && rows == 0; i++) { // an idle pipeline thread looks for messages every 3 s
			Thread.sleep(200);
			JDBCAgent agent = new JDBCAgent();
			try {
				agent.execute("SELECT COUNT(*) FROM ctp_user_message m JOIN ctp_user_history_message h ON h.id = m.user_history_message_id "
						+ "WHERE m.user_id = ?", Long.valueOf(RestProgram.memberId));
				rows = ((Number) agent.resultSetToMap().values().iterator().next()).longValue();
			} finally {
				agent.close();
			}
		}
		assertEquals(1, rows);
	}

	@Test
	public void anAttendanceSentToMembersListedWithASpaceAfterTheCommaIsReportedSaved() throws Exception {
		// the system administrator and the unit administrator admin1 of the start rows
		String saved = ok(call("POST", "/cmplbs/save", "{\"senderIds\":\"-7273032013234748168, 4002346617519522301\"}"));
		assertTrue(saved, saved.contains("\"success\" : true"));
	}

	@Test
	public void thePresetEnumsShowTheirItems() throws Exception {
		RunningProgram.asAdmin();
		String item = "Hobby" + System.nanoTime();
		RunningProgram.call(RunningProgram.request("POST", "/enum.do", "method", "saveOrUpdateEnumItem", "parentType", "1",
				"parentId", "8264671846789452739", "tabType", "1", "_json_params", "{\"showvalue\":\"" + item
						+ "\",\"enumvalue\":\"" + item + "\",\"sortnumber\":\"1\",\"inputSwitch\":\"1\",\"outputSwitch\":\"1\"}"));
		MockHttpServletRequest show = RunningProgram.request("GET", "/enum.do", "method", "showHobby");
		assertEquals("/WEB-INF/jsp/ctp/common/enumnew/showHobby.jsp", RunningProgram.call(show).getForwardedUrl());
		Object saved = null;
		for (Object o : (List<?>) show.getAttribute("hobbyEnumItems")) {
			if (item.equals(new BeanWrapperImpl(o).getPropertyValue("label"))) {
				saved = o;
			}
		}
		assertTrue(String.valueOf(show.getAttribute("hobbyEnumItems")), saved != null);
		String byId = RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction", "managerName",
				"enumManagerNew", "managerMethod", "getItemById", "arguments", "[\"" + new BeanWrapperImpl(saved).getPropertyValue("id")
						+ "\"]")).getContentAsString();
		assertTrue(byId, byId.contains(item));

		String province = "Province" + System.nanoTime();
		RunningProgram.call(RunningProgram.request("POST", "/enum.do", "method", "saveOrUpdateEnumItem", "parentType", "1",
				"parentId", "8264671846789452738", "tabType", "1", "_json_params", "{\"showvalue\":\"" + province
						+ "\",\"enumvalue\":\"" + province + "\",\"sortnumber\":\"1\",\"inputSwitch\":\"1\",\"outputSwitch\":\"1\"}"));
		MockHttpServletRequest division = RunningProgram.request("GET", "/enum.do", "method", "showAdministrativeDivision");
		RunningProgram.call(division);
		StringBuilder provinces = new StringBuilder();
		for (Object o : (List<?>) division.getAttribute("provinceList")) {
			provinces.append(new BeanWrapperImpl(o).getPropertyValue("label")).append(',');
		}
		assertTrue(provinces.toString(), provinces.indexOf(province) >= 0);
	}

	/** an enum action of /enum.do as the system administrator; its answer (view common/json) is jsonStr */
	private static Object enumAction(String... params) throws Exception {
		MockHttpServletRequest request = RunningProgram.request("POST", "/enum.do", params);
		RunningProgram.call(request);
		return request.getAttribute("jsonStr");
	}

	@Test
	public void anEnumIsExportedAndTakesItsOwnerAndAuthorisedMembers() throws Exception {
		RunningProgram.asAdmin();
		String name = "Owned" + System.nanoTime();
		enumAction("method", "saveOrUpdateEnum", "nodeType", "1", "roleType", "0", "tabType", "2", "parentId", "0",
				"_json_params", "{\"name\":\"" + name + "\",\"sortnumber\":\"1\",\"description\":\"\"}");
		String id;
		JDBCAgent agent = new JDBCAgent();
		try {
			agent.execute("SELECT ID FROM CTP_ENUM WHERE ENUMNAME = ?", name);
			id = String.valueOf(agent.resultSetToMap().values().iterator().next());
		} finally {
			agent.close();
		}
		// its item, exported as the enum admin's list (category, enum and item with their sort numbers)
		enumAction("method", "saveOrUpdateEnumItem", "parentType", "1", "parentId", id, "tabType", "2", "_json_params",
				"{\"showvalue\":\"" + name + "-a\",\"enumvalue\":\"7\",\"sortnumber\":\"1\",\"inputSwitch\":\"1\",\"outputSwitch\":\"1\"}");
		MockHttpServletResponse export = RunningProgram.call(RunningProgram.request("GET", "/enum.do", "method",
				"exportEnumItemList", "id", id, "parentType", "1", "enumType", "2"));
		org.apache.poi.ss.usermodel.Row row = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new ByteArrayInputStream(
				export.getContentAsByteArray())).getSheetAt(0).getRow(2);
		assertEquals(name + "|" + name + "-a", row.getCell(2).getStringCellValue() + "|" + row.getCell(4).getStringCellValue());
		String member = "Member|" + RestProgram.memberId;
		assertEquals("success", enumAction("method", "updateBelongMember", "ids", id, "memberId", member));
		assertEquals("success", enumAction("method", "updateAuthorizedMember", "ids", id, "memberIds", member));
		String authorized = String.valueOf(enumAction("method", "loadAuthorizedValue", "id", id));
		assertTrue(authorized, authorized.contains(member) && authorized.contains("Member " + RestProgram.loginName.substring(1)));
		// the owner is now the member: the system administrator, neither the owner nor a unit administrator, may not change it
		assertEquals("enum.error.msg.belongTo.update.self", enumAction("method", "updateBelongMember", "ids", id, "memberId",
				"Member|" + RunningProgram.asAdmin().getId()));
	}

	@Test
	public void anEnumSavedWithItsSortNumberClearedIsSaved() throws Exception {
		RunningProgram.asAdmin();
		String name = "Unsorted" + System.nanoTime();
		try {
			enumAction("method", "saveOrUpdateEnum", "nodeType", "1", "roleType", "0", "tabType", "2", "parentId", "0",
					"_json_params", "{\"name\":\"" + name + "\",\"sortnumber\":\"\",\"description\":\"\"}");
		} catch (Exception notSaved) {
			// the count below shows it
		}
		JDBCAgent agent = new JDBCAgent();
		try {
			agent.execute("SELECT COUNT(*) FROM CTP_ENUM WHERE ENUMNAME = ?", name);
			assertEquals(1L, ((Number) agent.resultSetToMap().values().iterator().next()).longValue());
		} finally {
			agent.close();
		}
	}

	@Test
	public void theServiceManagersWithoutPagesWork() throws Exception {
		RunningProgram.asAdmin();
		OrgRelationDataManager relations = RunningProgram.bean("orgRelationDataManager");
		assertEquals(RestProgram.loginName, relations.getMemberInfoByRelationAttribute(Long.valueOf(RestProgram.memberId), "loginName"));
		VisitorAppLogManager visitors = RunningProgram.bean("visitorAppLogManager");
		assertTrue(visitors.visitorAppLog(new FlipInfo(), new java.util.HashMap<String, Object>()).getData() != null);

		OperationlogManager operations = RunningProgram.bean("operationlogManager");
		long object = System.nanoTime();
		operations.insertOplog(object, ApplicationCategoryEnum.collaboration, "edit", "label", "a", "b");
		assertEquals(1, operations.queryByObjectId(object, false).size());
		assertEquals("edit", operations.queryByObjectId(object, false).get(0).getActionType());

		ExtendedMessageSystemManager extended = RunningProgram.bean("extendedMessageSystemManager");
		assertTrue(extended.getAllExtendedSystem().isEmpty());
		assertTrue(!extended.isExtendedMessageSystem(ApplicationCategoryEnum.collaboration.key()));
	}

	/** a tag of WEB-INF/tld/ctp.tld as a JSP page runs it: its class, the attributes the page sets, the text it writes */
	private static String render(String tagName, Object... attributes) throws Exception {
		org.w3c.dom.Document tld = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new java.io.File("src/main/webapp/WEB-INF/tld/ctp.tld"));
		org.w3c.dom.NodeList tags = tld.getElementsByTagName("tag");
		for (int i = 0; i < tags.getLength(); i++) {
			org.w3c.dom.Element tag = (org.w3c.dom.Element) tags.item(i);
			if (tagName.equals(tag.getElementsByTagName("name").item(0).getTextContent())) {
				javax.servlet.jsp.tagext.Tag handler = (javax.servlet.jsp.tagext.Tag) Class.forName(
						tag.getElementsByTagName("tag-class").item(0).getTextContent().trim()).newInstance();
				org.springframework.mock.web.MockPageContext page = new org.springframework.mock.web.MockPageContext(RunningProgram.servletContext);
				handler.setPageContext(page);
				BeanWrapperImpl bean = new BeanWrapperImpl(handler);
				for (int a = 0; a < attributes.length; a += 2) {
					bean.setPropertyValue((String) attributes[a], attributes[a + 1]);
				}
				handler.doStartTag();
				handler.doEndTag();
				return ((org.springframework.mock.web.MockHttpServletResponse) page.getResponse()).getContentAsString();
			}
		}
		throw new AssertionError("no tag " + tagName);
	}

	@Test
	public void theCtpTagsRenderAsTheTagLibraryDeclares() throws Exception {
		RunningProgram.asAdmin();
		String item = "Tagged" + System.nanoTime();
		RunningProgram.call(RunningProgram.request("POST", "/enum.do", "method", "saveOrUpdateEnumItem", "parentType", "1",
				"parentId", "8264671846789452739", "tabType", "1", "_json_params", "{\"showvalue\":\"" + item
						+ "\",\"enumvalue\":\"" + item + "\",\"sortnumber\":\"1\",\"inputSwitch\":\"1\",\"outputSwitch\":\"1\"}"));
		Object hobby = RunningProgram.<com.rentedex.ctp.common.ctpenumnew.manager.EnumManager>bean("enumManagerNew").getEnumByProCode("hobby");
		assertEquals(item, render("metadataItemLabel", "metadata", hobby, "value", item).trim());
		String picker = render("datePicker", "id", "startDay", "format", "%Y-%m-%d", "value", "2026-12-01");
		assertTrue(picker, picker.contains("name=\"startDay\"") && picker.contains("value=\"2026-12-01\""));
	}

	@Test
	public void aMessageRuleSavedAnswersItsPage() throws Exception {
		RunningProgram.asAdmin();
		MockHttpServletResponse saved = RunningProgram.call(RunningProgram.request("POST", "/messageRule.do", "method", "saveOrUpdate",
				"_json_params", "{\"messageRule\":{\"messageSubject\":\"Rule " + System.nanoTime() + "\",\"messageCondition\":\"\"}}"));
		assertEquals("/WEB-INF/jsp/messageRule.jsp", saved.getForwardedUrl());
	}

	@Test
	public void htmlToPdfRunsItsConverter() throws Exception {
		HttpServer program = programPage("<html><body><p>Converted page 转换页面</p></body></html>");
		RunningProgram.asAdmin();
		MockHttpServletResponse converted;
		try {
			converted = RunningProgram.call(htmlToPdf(program, "formUrl", "http://127.0.0.1:"
					+ program.getAddress().getPort() + "/rentedex/page.html"));
		} finally {
			program.stop(0);
		}
		// the converter (print/tools/linux/wkhtmltopdf, a stand-in) has written the PDF the page shows, its Chinese
		// text drawn in the web app's font
		String shown = converted.getRedirectedUrl();
		assertTrue(shown, shown.contains("/print/printPDF.jsp?pdfName="));
		File pdf = new File("src/main/webapp/print/tmp", shown.substring(shown.indexOf('=') + 1));
		PDDocument document = PDDocument.load(pdf);
		try {
			assertTrue(new PDFTextStripper().getText(document).contains("Converted page 转换页面"));
		} finally {
			document.close();
		}
		pdf.delete();
	}

	@Test
	public void htmlToPdfConvertsNoFileOfTheServer() throws Exception {
		File page = File.createTempFile("page", ".html");
		page.deleteOnExit();
		FileUtils.writeStringToFile(page, "<html><body><p>A file of the server</p></body></html>", "UTF-8");
		RunningProgram.asAdmin();
		MockHttpServletResponse converted = RunningProgram.call(RunningProgram.request("GET", "/htmlToPdf.do", "method",
				"htmlToPdf", "formUrl", page.toURI().toString()));
		assertEquals(null, converted.getRedirectedUrl());
	}

	@Test
	public void htmlToPdfKeepsThePdfInThePrintFolder() throws Exception {
		HttpServer program = programPage("<html><body><p>Kept page</p></body></html>");
		File elsewhere = new File(FileUtils.getTempDirectory(), "pdf-elsewhere-" + System.nanoTime());
		try {
			RunningProgram.asAdmin();
			String shown = RunningProgram.call(htmlToPdf(program, "formUrl", "http://127.0.0.1:"
					+ program.getAddress().getPort() + "/rentedex/page.html", "destPath", elsewhere.getPath() + File.separator))
					.getRedirectedUrl();
			File pdf = new File("src/main/webapp/print/tmp", shown.substring(shown.indexOf('=') + 1));
			assertTrue(pdf.getPath(), pdf.isFile());
			assertTrue(!elsewhere.exists());
			pdf.delete();
		} finally {
			program.stop(0);
			FileUtils.deleteQuietly(elsewhere);
		}
	}

	/** a page at the program's address (the request's host and port), as the converter loads it */
	private static HttpServer programPage(final String html) throws Exception {
		HttpServer program = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		program.createContext("/rentedex/page.html", exchange -> {
			byte[] body = html.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		program.start();
		return program;
	}

	/** the conversion request, made at the address of the program page */
	private static MockHttpServletRequest htmlToPdf(HttpServer program, String... params) {
		MockHttpServletRequest request = RunningProgram.request("GET", "/htmlToPdf.do", "method", "htmlToPdf");
		for (int i = 0; i + 1 < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		request.setServerName("127.0.0.1");
		request.setServerPort(program.getAddress().getPort());
		return request;
	}
}
