package com.rentedex.ctp.common.web.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 本线程的请求、响应（过滤器放入的；没有时取 Spring 为本次请求绑定的），以及 ETag 缓存校验。
 */
public final class WebUtil {
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

	private WebUtil() {
	}

	public static void setRequest(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void setResponse(HttpServletResponse response) {
		RESPONSE.set(response);
	}

	public static HttpServletRequest getRequest() {
		HttpServletRequest r = REQUEST.get();
		if (r == null) {
			RequestAttributes a = RequestContextHolder.getRequestAttributes();
			if (a instanceof ServletRequestAttributes) {
				r = ((ServletRequestAttributes) a).getRequest();
			}
		}
		return r;
	}

	public static HttpServletResponse getResponse() {
		HttpServletResponse r = RESPONSE.get();
		if (r == null) {
			RequestAttributes a = RequestContextHolder.getRequestAttributes();
			if (a instanceof ServletRequestAttributes) {
				r = ((ServletRequestAttributes) a).getResponse();
			}
		}
		return r;
	}

	/** 请求结束时清除本线程的请求、响应 */
	public static void remove() {
		REQUEST.remove();
		RESPONSE.remove();
	}

	/**
	 * 请求头 If-None-Match 与 etag 相同时回 304 并返回 true（调用者不必再输出内容）
	 */
	public static boolean checkEtag(HttpServletRequest request, HttpServletResponse response, String etag) throws IOException {
		String inm = request.getHeader("If-None-Match");
		if (etag != null && inm != null) {
			for (String t : inm.split(",")) {
				String v = t.trim();
				if (v.equals(etag) || v.equals("\"" + etag + "\"") || "*".equals(v)) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
					response.setHeader("ETag", etag);
					return true;
				}
			}
		}
		return false;
	}

	/** 写 ETag 头，要求浏览器每次校验 */
	public static void writeETag(HttpServletRequest request, HttpServletResponse response, String etag) {
		response.setHeader("ETag", etag);
		response.setHeader("Cache-Control", "no-cache");
	}

	/** 写 ETag 头，maxAge 秒内浏览器可直接用缓存 */
	public static void writeETag(HttpServletRequest request, HttpServletResponse response, String etag, long maxAge) {
		response.setHeader("ETag", etag);
		response.setHeader("Cache-Control", "max-age=" + maxAge);
	}
}
