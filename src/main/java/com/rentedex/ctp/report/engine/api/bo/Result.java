package com.rentedex.ctp.report.engine.api.bo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 报表接口的返回结果：是否成功、提示信息、数据（按名称放入的数据，或 setData 给出的整个对象）
 * 以及附加信息。
 */
public class Result implements Serializable {

	private static final long serialVersionUID = -1726389452085574915L;

	private boolean success;
	private String msg;
	private Object data;
	private Map<String, Object> extInfo = new LinkedHashMap<String, Object>();

	public static Result ok() {
		return of(true);
	}

	public static Result fail() {
		return of(false);
	}

	public static Result fail(String msg) {
		return of(false, msg);
	}

	public static Result of(boolean success) {
		return of(success, null);
	}

	public static Result of(boolean success, String msg) {
		Result result = new Result();
		result.success = success;
		result.msg = msg;
		return result;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public Object getData() {
		return data;
	}

	public Result setData(Object data) {
		this.data = data;
		return this;
	}

	/** 按名称放入数据；之前用 setData 放入的不是 Map 时被替换 */
	public Result putData(String key, Object value) {
		dataAsMap().put(key, value);
		return this;
	}

	/** 按名称取数据 */
	@SuppressWarnings("unchecked")
	public <T> T getData(String key) {
		return data instanceof Map ? (T) ((Map<String, Object>) data).get(key) : null;
	}

	/** 数据作为名称到值的 Map */
	@SuppressWarnings("unchecked")
	public Map<String, Object> dataAsMap() {
		if (!(data instanceof Map)) {
			data = new LinkedHashMap<String, Object>();
		}
		return (Map<String, Object>) data;
	}

	public Map<String, Object> getExtInfo() {
		return extInfo;
	}

	public Result addExtInfo(String key, Object value) {
		extInfo.put(key, value);
		return this;
	}
}
