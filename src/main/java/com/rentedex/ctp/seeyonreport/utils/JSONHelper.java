package com.rentedex.ctp.seeyonreport.utils;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;
import java.util.Map;

/**
 * 报表平台接口的 JSON 转换。
 */
public class JSONHelper {

	private JSONHelper() {
	}

	/** JSON 数组文本解析为对象列表 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> jsonObjList(String json) {
		return (List<Map<String, Object>>) JSONUtil.parseJSONString(json, List.class);
	}

	/** 文本列表写为 JSON 数组 */
	public static String list2json(List<String> list) {
		return JSONUtil.toJSONString(list);
	}
}
