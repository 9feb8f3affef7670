package com.rentedex.cap4.template.util;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 读取业务模板参数（JSON 解析得到的 Map）中的值。
 */
public class CAPParamUtil {

	private CAPParamUtil() {
	}

	/** 参数的文本值，没有时为 null */
	public static String getString(Map<String, Object> params, String key) {
		Object value = params == null ? null : params.get(key);
		return value == null ? null : value.toString();
	}

	/** 参数中的对象列表：值可以是列表或 JSON 数组文本；没有时为空列表 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getParamsListByKey(Map<String, Object> params, String key) {
		Object value = params == null ? null : params.get(key);
		if (value instanceof List) {
			return (List<Map<String, Object>>) value;
		}
		if (value instanceof String && ((String) value).trim().startsWith("[")) {
			return (List<Map<String, Object>>) JSONUtil.parseJSONString((String) value, List.class);
		}
		return new ArrayList<Map<String, Object>>();
	}
}
