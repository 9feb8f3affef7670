package com.rentedex.ctp.util;

import java.io.IOException;
import java.util.Collections;

import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 把对象以 JSON（UTF-8）写到响应。
 */
public final class RespUtil {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private RespUtil() {
	}

	public static void sendJsonResponse(HttpServletResponse response, Object data) throws IOException {
		response.setContentType("application/json;charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(MAPPER.writeValueAsString(data));
		response.getWriter().flush();
	}

	/** 写 {key: value} */
	public static void sendJsonResponse(HttpServletResponse response, String key, Object value) throws IOException {
		sendJsonResponse(response, Collections.singletonMap(key, value));
	}
}
