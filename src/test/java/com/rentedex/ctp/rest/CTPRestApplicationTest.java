package com.rentedex.ctp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.glassfish.jersey.servlet.ServletContainer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.CTPDispatcherServlet;

/**
 * REST as web.xml joins it: the program starts (dispatcher servlet, Spring files, database ctp),
 * then the Jersey servlet of /rest/* answers an organisation call from the start rows.
 */
public class CTPRestApplicationTest {

	private static CTPDispatcherServlet program;
	private static ServletContainer rest;
	private static MockServletContext servletContext;

	@BeforeClass
	public static void start() throws Exception {
		servletContext = new MockServletContext(new File("src/main/webapp").getCanonicalFile().toURI().toString(),
				new FileSystemResourceLoader());
		servletContext.setContextPath("/rentedex");
		MockServletConfig config = new MockServletConfig(servletContext, "ctp");
		config.addInitParameter("contextConfigLocation", "/WEB-INF/cfgHome/spring/spring-base.xml");
		config.addInitParameter("contextClass", "org.springframework.web.context.support.CTPWebApplicationContext");
		program = new CTPDispatcherServlet();
		program.init(config);
		MockServletConfig restConfig = new MockServletConfig(servletContext, "rest");
		restConfig.addInitParameter("javax.ws.rs.Application", CTPRestApplication.class.getName());
		rest = new ServletContainer();
		rest.init(restConfig);
	}

	@AfterClass
	public static void stop() {
		rest.destroy();
		program.destroy();
	}

	private MockHttpServletResponse get(String path) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/rentedex/rest" + path);
		request.setContextPath("/rentedex");
		request.setServletPath("/rest");
		request.setPathInfo(path);
		MockHttpServletResponse response = new MockHttpServletResponse();
		rest.service(request, response);
		return response;
	}

	@Test
	public void answersTheDefaultUnit() throws Exception {
		MockHttpServletResponse response = get("/orgAccount/670869647114347");
		assertEquals(200, response.getStatus());
		String json = response.getContentAsString();
		assertTrue(json, json.contains("\"name\" : \"Default unit\""));
		assertTrue(json, json.contains("\"superior\" : -1730833917365171641"));
	}

	@Test
	public void listsTheUnitsWithThePerformanceSettings() throws Exception {
		// the list is paged by a FlipInfo, whose page size comes from PerformanceConfig (cfgHome/config/performance_plan.xml)
		MockHttpServletResponse response = get("/orgAccounts");
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		assertTrue(response.getContentAsString().contains("\"name\" : \"Group\""));
	}
}
