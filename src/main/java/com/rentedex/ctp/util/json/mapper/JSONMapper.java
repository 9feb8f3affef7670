package com.rentedex.ctp.util.json.mapper;

import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentedex.ctp.util.json.model.JSONValue;

/**
 * Java 对象转为 JSONValue。
 */
public final class JSONMapper {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private JSONMapper() {
	}

	/** 对象（Map、List、bean 等）转为 JSONValue；bean 取各属性（按 getter） */
	public static JSONValue toJSON(Object pojo) throws MapperException {
		try {
			return JSONValue.decorate(pojo == null ? null : MAPPER.convertValue(pojo, Object.class));
		} catch (IllegalArgumentException e) {
			throw new MapperException(e);
		}
	}

	/** 对象的各属性（按 getter），不含 extraAttr 扩展属性 */
	@SuppressWarnings("unchecked")
	public static JSONValue toJSONNOExtraAttr(Object pojo) throws MapperException {
		if (pojo == null) {
			return JSONValue.decorate(null);
		}
		try {
			Object v = MAPPER.convertValue(pojo, Object.class);
			if (v instanceof Map) {
				((Map<String, Object>) v).remove("extraAttr");
			}
			return JSONValue.decorate(v);
		} catch (IllegalArgumentException e) {
			throw new MapperException(e);
		}
	}
}
