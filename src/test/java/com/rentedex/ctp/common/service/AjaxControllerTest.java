package com.rentedex.ctp.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver;

/** /ajax.do: a white-listed manager method is called with the JSON arguments; any other is refused. */
public class AjaxControllerTest {

	private MockHttpServletResponse call(AjaxController controller, String method, String arguments) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ajax.do");
		request.setParameter("managerName", "mapManager");
		request.setParameter("managerMethod", method);
		request.setParameter("arguments", arguments);
		MockHttpServletResponse response = new MockHttpServletResponse();
		controller.handleRequest(request, response);
		return response;
	}

	@Test
	public void callsOnlyTheWhiteListedMethods() throws Exception {
		StaticApplicationContext ctx = new StaticApplicationContext();
		ctx.getBeanFactory().registerSingleton("mapManager", new HashMap<String, Object>());
		AppContext.init(ctx, new File("src/main/webapp/WEB-INF/cfgHome").getCanonicalFile());

		AjaxAccessInterceptor interceptor = new AjaxAccessInterceptor();
		AjaxAccessBean bean = new AjaxAccessBean();
		bean.setServiceName("mapManager");
		for (String name : Arrays.asList("put", "get")) {
			AjaxOperation op = new AjaxOperation();
			op.setName(name);
			bean.addOperation(op);
		}
		interceptor.init(Arrays.asList(bean));
		AjaxController controller = new AjaxController();
		ParameterMethodNameResolver resolver = new ParameterMethodNameResolver(); // as spring-base.xml sets it
		resolver.setParamName("method");
		resolver.setDefaultMethodName("index");
		controller.setMethodNameResolver(resolver);
		controller.setAjaxAccessInterceptor(interceptor);

		call(controller, "put", "[\"k\", 42]");
		assertEquals("42", call(controller, "get", "[\"k\"]").getContentAsString());
		try {
			call(controller, "clear", "[]");
			fail("clear is not on the white list");
		} catch (BusinessException e) {
			assertEquals("invalid_resource_code", e.getCode());
		}
		assertEquals(1, ((HashMap<?, ?>) ctx.getBean("mapManager")).size());
	}
}
