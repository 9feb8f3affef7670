package com.rentedex.ctp.common.office.trans.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

/**
 * Office Online 在线预览的转发：把浏览器的请求（方法、请求头、查询串与正文）转给 Office Online 服务的地址，
 * 再把应答（状态、应答头与正文）写回浏览器。Spring bean officeOnlineUtil。
 */
public class OfficeOnlineUtil {

	public void sendHttp(String url, HttpServletResponse response, HttpServletRequest request) throws IOException {
		String query = request.getQueryString();
		HttpURLConnection con = (HttpURLConnection) new URL(query == null ? url : url + "?" + query).openConnection();
		con.setInstanceFollowRedirects(false);
		con.setRequestMethod(request.getMethod());
		for (Enumeration<String> names = request.getHeaderNames(); names != null && names.hasMoreElements();) {
			String name = names.nextElement();
			if (!"host".equalsIgnoreCase(name) && !"content-length".equalsIgnoreCase(name)) {
				con.setRequestProperty(name, request.getHeader(name));
			}
		}
		if ("POST".equalsIgnoreCase(request.getMethod()) || "PUT".equalsIgnoreCase(request.getMethod())) {
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				IOUtils.copy(request.getInputStream(), out);
			}
		}
		int status = con.getResponseCode();
		response.setStatus(status);
		for (Map.Entry<String, List<String>> h : con.getHeaderFields().entrySet()) {
			if (h.getKey() == null || "transfer-encoding".equalsIgnoreCase(h.getKey())) {
				continue;
			}
			for (String v : h.getValue()) {
				response.addHeader(h.getKey(), v);
			}
		}
		InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
		if (in != null) {
			try (InputStream body = in) {
				IOUtils.copy(body, response.getOutputStream());
			}
		}
		response.flushBuffer();
	}
}
