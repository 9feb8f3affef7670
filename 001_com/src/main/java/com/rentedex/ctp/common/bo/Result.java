/*
 * Result is the common outcome object. It holds a success flag, an int code, a message and an
 * untyped data payload. The ok/success factories build a successful result with code 0. The
 * fail/error factories build a failure with code -1 and may then override the message and code.
 * The payload can be set directly, or grown one entry at a time as an insertion-ordered map
 * through putData or as a list through addData. The dataAsMap and dataAsList readers give back
 * empty collections when the payload is missing or of the other kind.
 */
package com.rentedex.ctp.common.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理结果类
 *
 */
public final class Result implements Serializable {
    private static final long serialVersionUID = 1215459614455798642L;

    /**
     * Zero is the only code treated as success; every other value, including the default failure
     * code -1, marks an error.
     */
    public static final int CODE_OK            = 0;
    public static final int CODE_UNKNOWN_ERROR = -1;

    /**
     * Starts at CODE_OK; the constructor switches it to CODE_UNKNOWN_ERROR for failures, so a bare
     * fail() reports -1.
     */
    private int              code              = CODE_OK;
    private String           msg;
    private boolean          success;
    private Object           data;

    /**
     * Private, so instances come only from the static factories.
     */
    private Result(boolean success) {
        this.success = success;
        if (!success) {
            this.code = CODE_UNKNOWN_ERROR;
        }
    }

    /**
     * 获取结果码
     * 
     * @return
     */
    public int getCode() {
        return code;
    }

    /**
     * 设置结果码，CODE_OK（0）表示成功，其他表示异常码
     * 
     * @return
     */
    public Result setCode(int code) {
        this.code = code;
        // Any non-zero code forces success to false, but setting 0 does not make a failed result
        // succeed: fail().setCode(0) stays unsuccessful with code 0.
        if (code != CODE_OK) {
            this.success = false;
        }
        return this;
    }

    /**
     * 设置数据
     * 
     * @param value
     * @return
     */
    public Result setData(Object value) {
        this.data = value;
        return this;
    }

    /**
     * 获取数据
     * 
     * @return
     */
    public Object getData() {
        return this.data;
    }

    /**
     * 获取消息内容
     * 
     * @return
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 设置消息内容
     * 
     * @return
     */
    public Result setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public Result setSuccess(boolean success) {
        this.success = success;
        // Setting false overwrites any custom code with -1, so a caller setting both must call
        // setCode after this; setting true leaves the code unchanged.
        if (!success) {
            this.code = CODE_UNKNOWN_ERROR;
        }
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    @SuppressWarnings("unchecked")
    public <T> Map<String, T> dataAsMap() {
        // Returns the stored map itself, so changes through it alter this result; a missing or
        // non-Map payload yields an immutable empty map.
        if (data != null && data instanceof Map) {
            return (Map<String, T>) data;
        }
        return Collections.emptyMap();
    }

    public Result putData(String key, Object value) {
        // Lazily creates a LinkedHashMap so keys keep insertion order; if the payload is already a
        // non-Map, such as a list from addData, the cast below throws ClassCastException.
        if (data == null) {
            data = new LinkedHashMap<String, Object>();
        }
        ((Map<String, Object>) data).put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T getDataAsMap(String key) {
        // With no payload this returns null; the value is cast to whatever type the caller assigns
        // it to.
        if (data == null) {
            return null;
        }
        return (T) ((Map<String, Object>) data).get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> dataAsList() {
        if (data != null && data instanceof List) {
            return (List<T>) data;
        }
        return Collections.emptyList();
    }

    public Result addData(Object value) {
        // Lazily creates an ArrayList; mixing this with putData on one result fails with
        // ClassCastException.
        if (data == null) {
            data = new ArrayList<Object>();
        }
        ((List<Object>) data).add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public static Result success() {
        return ok();
    }

    @SuppressWarnings("unchecked")
    public static Result ok() {
        return new Result(true);
    }

    public static Result error(int code, String msg) {
        return fail(code, msg);
    }

    public static Result error(String msg) {
        return fail(msg);
    }

    public static Result error() {
        return fail();
    }

    public static Result fail(int code, String msg) {
        Result result = fail(msg);
        // Order matters here: fail(msg) first sets code -1, then this replaces it, so fail(404,
        // "x") gives code 404, success false, msg "x".
        result.setCode(code);
        return result;
    }

    public static Result fail(String msg) {
        Result result = fail();
        result.setMsg(msg);
        return result;
    }

    public static Result fail() {
        return new Result(false);
    }

}
