package com.rentedex.ctp.rest;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.common.init.RunningProgram;
import com.rentedex.ctp.common.web.filter.RestFilter;

/**
 * The REST servlet of web.xml (Jersey, CTPRestApplication) behind its RestFilter, on the program RunningProgram
 * starts, for the resource tests: start() makes, as a client would, a REST user on the REST users' page (ajax of
 * /restUser.do as the system administrator), then with its token a department, post, level and a member of the
 * default unit (the organisation resources), and gets a token acting for that member (TokenResource).
 */
public final class RestProgram {

	public static final String ACCOUNT = "670869647114347";
	private static final String REST_USER = "resttest";
	private static final String REST_PASSWORD = "Rest2026x";
	private static final ObjectMapper JSON = new ObjectMapper();

	private static ServletContainer rest;
	/** the token acting for the member, the member's id, login name, department, post and level ids */
	public static String token, memberId, loginName, departmentId, postId, levelId;

	private RestProgram() {
	}

	public static synchronized void start() throws Exception {
		if (rest != null) {
			return;
		}
		RunningProgram.start();
		MockServletConfig config = new MockServletConfig(RunningProgram.servletContext, "rest");
		config.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
		rest = new ServletContainer();
		rest.init(config);

		RunningProgram.asAdmin();
		RunningProgram.call(RunningProgram.request("POST", "/ajax.do", "method", "ajaxAction",
				"managerName", "restUserManager", "managerMethod", "createUser", "arguments",
				"[{\"userName\":\"" + REST_USER + "\",\"loginName\":\"" + REST_USER + "\",\"passWord\":\"" + REST_PASSWORD
						+ "\",\"enabled\":1,\"validationip\":0}]"));
		String userToken = call("GET", "/token/" + REST_USER + "/" + REST_PASSWORD, null, null, "text/plain")
				.getContentAsString();
		String run = String.valueOf(System.currentTimeMillis() % 100000000L);
		departmentId = created(call("POST", "/orgDepartment", userToken, "{\"orgAccountId\":" + ACCOUNT
				+ ",\"name\":\"Dept " + run + "\",\"code\":\"D" + run + "\",\"superior\":" + ACCOUNT
				+ ",\"superiorName\":\"Default unit\",\"level\":1}", null));
		postId = created(call("POST", "/orgPost", userToken, "{\"orgAccountId\":" + ACCOUNT + ",\"name\":\"Post "
				+ run + "\",\"code\":\"P" + run + "\",\"typeId\":1}", null));
		levelId = created(call("POST", "/orgLevel", userToken, "{\"orgAccountId\":" + ACCOUNT + ",\"name\":\"Level "
				+ run + "\",\"code\":\"L" + run + "\",\"levelId\":1}", null));
		loginName = "m" + run;
		memberId = created(call("PUT", "/orgMembers", userToken, "[{\"orgAccountId\":" + ACCOUNT
				+ ",\"orgDepartmentId\":" + departmentId + ",\"orgPostId\":" + postId + ",\"orgLevelId\":" + levelId
				+ ",\"name\":\"Member " + run + "\",\"code\":\"M" + run + "\",\"loginName\":\"" + loginName
				+ "\",\"password\":\"Member2026x\"}]", null));
		token = token(loginName);
	}

	/** the id of the first entity an organisation write answers with (OrganizationMessage.successMsgs) */
	@SuppressWarnings("unchecked")
	private static String created(MockHttpServletResponse response) throws Exception {
		Map<String, Object> message = JSON.readValue(response.getContentAsString(), Map.class);
		Map<String, Object> ent = (Map<String, Object>) ((Map<String, Object>) ((java.util.List<Object>) message
				.get("successMsgs")).get(0)).get("ent");
		return String.valueOf(ent.get("id"));
	}

	/** the body of a call that must answer 2xx */
	public static String ok(MockHttpServletResponse response) throws Exception {
		String body = response.getContentAsString();
		org.junit.Assert.assertTrue(response.getStatus() + " " + body, response.getStatus() / 100 == 2);
		return body;
	}

	/** a call that the resource refuses (4xx/5xx with its reason) */
	public static String refused(MockHttpServletResponse response) throws Exception {
		String body = response.getContentAsString();
		org.junit.Assert.assertTrue(response.getStatus() + " " + body, response.getStatus() >= 400);
		return body;
	}

	/** a GET of /rest + path with the member's token */
	public static MockHttpServletResponse get(String path) throws Exception {
		return call("GET", path, token, null, null);
	}

	/** a GET of /rest + path without token */
	public static MockHttpServletResponse anonymous(String path) throws Exception {
		return call("GET", path, null, null, null);
	}

	/** a call of /rest + path (with its query) with the member's token */
	public static MockHttpServletResponse call(String method, String path, String body) throws Exception {
		return call(method, path, token, body, null);
	}

	/** a multipart POST of /rest + path (with its query) with the member's token: one file part "file1" */
	public static MockHttpServletResponse upload(String path, String fileName, String type, byte[] content) throws Exception {
		String boundary = "restProgramBoundary";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(request("POST", path, token, "multipart/form-data; boundary=" + boundary, body.toByteArray(), null));
	}

	/** a token of the REST user acting for the member of the login name */
	public static String token(String loginName) throws Exception {
		return call("GET", "/token/" + REST_USER + "/" + REST_PASSWORD + "?loginName=" + loginName, null, null, "text/plain")
				.getContentAsString();
	}

	/** a JSON POST of /rest + path with the token, sending back the session an earlier call answered (a client's
	 *  cookie, held in jar[0]) and keeping the one this call answers */
	public static MockHttpServletResponse post(String path, String token, String body, MockHttpSession[] jar) throws Exception {
		MockHttpServletRequest request = request("POST", path, token, "application/json", body.getBytes("UTF-8"), null);
		request.setSession(jar[0]);
		MockHttpServletResponse response = send(request);
		jar[0] = (MockHttpSession) request.getSession(false);
		return response;
	}

	/** a call of /rest + path; token and body may be null */
	public static MockHttpServletResponse call(String method, String path, String token, String body, String accept)
			throws Exception {
		return send(request(method, path, token, body == null ? null : "application/json", body == null ? null : body.getBytes("UTF-8"),
				accept));
	}

	private static MockHttpServletRequest request(String method, String path, String token, String contentType, byte[] body,
			String accept) throws Exception {
		int q = path.indexOf('?');
		String pathInfo = q < 0 ? path : path.substring(0, q);
		MockHttpServletRequest request = new MockHttpServletRequest(RunningProgram.servletContext, method,
				"/rentedex/rest" + pathInfo) {
			@Override
			public HttpSession getSession(boolean create) {
				if (create && super.getSession(false) == null) { // a new session's id as long as the host's
					setSession(new MockHttpSession(getServletContext(), java.util.UUID.randomUUID().toString()));
				}
				return super.getSession(create);
			}
		};
		request.setContextPath("/rentedex");
		request.setServletPath("/rest");
		request.setPathInfo(pathInfo);
		request.setCharacterEncoding("UTF-8");
		if (q >= 0) {
			request.setQueryString(path.substring(q + 1));
			for (String pair : path.substring(q + 1).split("&")) {
				String[] nv = pair.split("=", 2);
				request.addParameter(nv[0], nv.length > 1 ? java.net.URLDecoder.decode(nv[1], "UTF-8") : "");
			}
		}
		if (token != null) {
			request.addHeader("token", token);
		}
		request.addHeader("Accept", accept != null ? accept : "application/json");
		if (body != null) {
			request.setContentType(contentType);
			request.setContent(body);
		}
		return request;
	}

	private static MockHttpServletResponse send(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		new MockFilterChain(rest, new RestFilter()).doFilter(request, response);
		return response;
	}
}
