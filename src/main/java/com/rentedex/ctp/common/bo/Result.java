/*
 * A chainable response object that carries a success flag, an integer code, a message and a data
 * payload. The fail factories build on each other: fail(code, msg) calls fail(msg), which calls
 * fail(). The error factories forward to fail, and success forwards to ok. Success and code are
 * linked in one direction only: a non-zero code forces success to false, and setting success to
 * false forces the code to -1. The payload can be any object, or it can be grown as a map with
 * putData or as a list with addData.
 */
package com.rentedex.ctp.common.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ajax调用后的返回结果。
 * 
 * <pre>
 * 
 * 特点：
 * 1.支持链式调用
 * 2.json数据结构清晰
 * 
 * {
	success: true/false,  //调用是否成功
	msg    : ""			  //提示信息
	code   : 0            //错误代码 0:正常,-1:未知错误
	data   : object		  //返回的数据对象
 }
 * 
 * 
 * <pre>
 */
public final class Result implements Serializable {

	
	public static final int CODE_OK = 0;
	public static final int CODE_UNKNOWN_ERROR = -1;
	
	private boolean success;
	private int code = CODE_OK;
	private String msg;
	private Object data;
		
	private Result(boolean success) {
		this.success = success;
		if(!this.success) {
			this.code = CODE_UNKNOWN_ERROR;
		}
	}
	
	public int getCode(){
		return code;
	}
	
	/**
	 * 设置错误码
	 * @param code
	 */
	public Result setCode(int code) {
		this.code = code;
		// Setting CODE_OK does not turn success back on. For example, fail().setCode(0) leaves
		// success false with code 0.
		if(this.code != CODE_OK){
			this.success = false;
		}
		return this;
	}
	
	/**
	 * 设置返回的数据
	 * 
	 * @param v 数据
	 */
	public Result setData(Object v) {
		this.data = v;
		return this;
	}
	
	/**
	 * 获取返回的数据
	 */
	public <R> R getData() {
		return (R)data;
	}
	
	public String getMsg() {
		return msg;
	}

	public Result setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public Result setSuccess(boolean success) {
		this.success = success;
		if(!success) {
			// Setting true leaves the code as it is. For example, fail().setSuccess(true) gives
			// success true with code -1.
			this.code = CODE_UNKNOWN_ERROR;
		}
		return this;
	}

	public boolean isSuccess() {
		return success;
	}
	
	@SuppressWarnings("unchecked")
	public <T> Map<String, T> dataAsMap() {
		// Data that is not a Map, such as a list built by addData, yields an empty immutable map
		// instead of an exception.
		if(data == null || !(data instanceof Map)){
			return Collections.emptyMap();
		}
		return (Map<String, T>) data;
	}
	
	/**
	 * 向数据中添加一个Map中的元素
	 * 
	 * @param k
	 * @param v
	 */
	@SuppressWarnings("unchecked")
	public Result putData(String k, Object v) {
		
		// Creates an insertion-ordered map on first use. If data already holds an object that is
		// not a Map, the cast below throws ClassCastException.
		if(data == null) {
			data = new LinkedHashMap<String, Object>();
		}
		((Map<String, Object>) data).put(k, v);
		
		return this;
	}

	@SuppressWarnings("unchecked")
	public <T> T getDataAsMap(String k) {
		if(data == null) {
			return null;
		}
		// Data must be null or a Map; any other object makes this cast throw ClassCastException.
		return (T)(((Map<String, Object>)data).get(k));
	}
		
	@SuppressWarnings("unchecked")
	public <T> List<T> dataAsList(){
		if(data == null || !(data instanceof List)){
			return Collections.emptyList();
		}
		return (List<T>) data;
	}
		
	/**
	 * 向数据中添加一个List中的元素
	 * 
	 * @param v
	 */
	@SuppressWarnings("unchecked")
	public Result addData(Object v) {
		
		// Creates a list on first use. If data already holds an object that is not a List, the
		// cast below throws ClassCastException.
		if(data == null) {
			data = new ArrayList<Object>();
		}
		((List<Object>) data).add(v);
		
		return this;
	}
	
	/**
	 * 成功方法
	 */
	public static Result success(){
		return ok();
	}
	
	/**
	 * 成功方法
	 */
	public static Result ok(){
		return new Result(true);
	}
	
	
	/**
	 * 调用失败
	 * 
	 * @param msg
	 */
	public static Result error(int code, String msg) {
		return Result.fail(code, msg);
	}

	/**
	 * 调用失败
	 * 
	 * @param msg
	 */
	public static Result error(String msg) {
		return Result.fail(msg);
	}

	/**
	 * 调用失败
	 */
	public static Result error() {
		return Result.fail();
	}
	
	/**
	 * 调用失败
	 * 
	 * @param msg
	 */
	public static Result fail(int code, String msg) {
		// fail(msg) sets the code to -1 first, and setCode then replaces it. Passing 0 leaves
		// success false with code 0.
		Result result = Result.fail(msg);
		result.setCode(code);
		return result;
	}

	/**
	 * 调用失败
	 * 
	 * @param msg
	 */
	public static Result fail(String msg) {
		Result result = Result.fail();
		result.setMsg(msg);
		return result;
	}

	/**
	 * 调用失败
	 */
	public static Result fail() {
		return new Result(false);
	}

	private static final long serialVersionUID = 1215459614455798642L;
}
