package com.rentedex.ctp.common.service;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.util.json.JSONUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * /ajax.do: calls the method managerMethod of the Spring bean managerName with the JSON array in
 * the parameter "arguments" and writes the result as JSON. Only the pairs on the ajax white list
 * (AjaxAccessInterceptor: cfgHome/ajax/*.xml and @AjaxAccess) are called. Also writes the
 * JavaScript stubs of ajaxStub.js.
 */
public class AjaxController extends BaseController {

	private static final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private AjaxAccessInterceptor ajaxAccessInterceptor;

	public void setAjaxAccessInterceptor(AjaxAccessInterceptor ajaxAccessInterceptor) {
		this.ajaxAccessInterceptor = ajaxAccessInterceptor;
	}

	@Override
	public ModelAndView index(HttpServletRequest request, HttpServletResponse response) throws Exception {
		return ajaxAction(request, response);
	}

	public ModelAndView ajaxAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String serviceName = request.getParameter("managerName");
		String methodName = request.getParameter("managerMethod");
		if (serviceName == null || methodName == null || !ajaxAccessInterceptor.accept(serviceName, methodName)) {
			BusinessException be = new BusinessException("Ajax access forbidden: " + serviceName + "." + methodName);
			be.setCode("invalid_resource_code");
			throw be;
		}
		Object bean = AppContext.getBean(serviceName);
		if (bean == null) {
			throw new BusinessException("No such manager: " + serviceName);
		}
		if (!CheckRoleAccessAnnotationAware.accept(AopProxyUtils.ultimateTargetClass(bean), methodName)) {
			BusinessException be = new BusinessException("Ajax access forbidden by role: " + serviceName + "." + methodName);
			be.setCode("invalid_resource_code");
			throw be;
		}
		Object result = invoke(bean, methodName, parseArguments(request.getParameter("arguments")));
		rendText(response, JSONUtil.toJSONString4Ajax(result));
		return null;
	}

	/** The "arguments" parameter: a JSON array of the arguments, or one JSON value. */
	private static List<Object> parseArguments(String arguments) {
		Object parsed = JSONUtil.parseJSONString(arguments);
		if (parsed == null) {
			return Collections.emptyList();
		}
		if (parsed instanceof List) {
			return (List<Object>) parsed;
		}
		return Collections.singletonList(parsed);
	}

	/** Calls the public method of that name and argument count whose parameter types take the arguments. */
	static Object invoke(Object bean, String methodName, List<Object> args) throws Exception {
		for (Method m : bean.getClass().getMethods()) {
			if (!m.getName().equals(methodName) || m.getParameterTypes().length != args.size()) {
				continue;
			}
			Object[] values = new Object[args.size()];
			try {
				for (int i = 0; i < values.length; i++) {
					values[i] = mapper.convertValue(args.get(i),
							mapper.getTypeFactory().constructType(m.getGenericParameterTypes()[i]));
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			try {
				return m.invoke(bean, values);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw cause instanceof Exception ? (Exception) cause : new Exception(cause);
			}
		}
		throw new BusinessException("No such method: " + methodName + " with " + args.size() + " arguments");
	}

	/** The head of ajaxStub.js: the call of url (ajax.do) under the context path. */
	public static String getAjaxStubHeader(String contextPath, String url) {
		StringBuilder sb = new StringBuilder();
		sb.append("var _ajaxUrl = \"").append(contextPath).append(url).append("\";\n");
		sb.append("function callRemoteFunction(managerName, managerMethod, args, callback) {\n");
		sb.append("  var params = \"method=ajaxAction&managerName=\" + encodeURIComponent(managerName)\n");
		sb.append("    + \"&managerMethod=\" + encodeURIComponent(managerMethod)\n");
		sb.append("    + \"&arguments=\" + encodeURIComponent(JSON.stringify(Array.prototype.slice.call(args)));\n");
		sb.append("  var xhr = new XMLHttpRequest();\n");
		sb.append("  xhr.open(\"POST\", _ajaxUrl, callback != null);\n");
		sb.append("  xhr.setRequestHeader(\"Content-Type\", \"application/x-www-form-urlencoded;charset=UTF-8\");\n");
		sb.append("  if (callback != null) {\n");
		sb.append("    xhr.onreadystatechange = function() {\n");
		sb.append("      if (xhr.readyState == 4) { callback(xhr.status == 200 ? JSON.parse(xhr.responseText) : null, xhr); }\n");
		sb.append("    };\n");
		sb.append("  }\n");
		sb.append("  xhr.send(params);\n");
		sb.append("  return callback != null || xhr.status != 200 ? null : JSON.parse(xhr.responseText);\n");
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * The stub of one bean: a constructor named by the bean with one function per public method,
	 * each calling the server synchronously. Empty when the bean does not exist.
	 */
	public static String generateAjaxStub(String beanName) {
		Object bean;
		try {
			bean = AppContext.getBean(beanName);
		} catch (Exception e) {
			bean = null;
		}
		if (bean == null) {
			return "";
		}
		Set<String> names = new TreeSet<String>();
		for (Method m : AopUtils.getTargetClass(bean).getMethods()) {
			if (m.getDeclaringClass() != Object.class && !Modifier.isStatic(m.getModifiers())) {
				names.add(m.getName());
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append("function ").append(beanName).append("() {}\n");
		for (String name : names) {
			sb.append(beanName).append(".prototype.").append(name)
				.append(" = function() { return callRemoteFunction(\"").append(beanName).append("\", \"")
				.append(name).append("\", arguments); };\n");
		}
		return sb.toString();
	}
}
