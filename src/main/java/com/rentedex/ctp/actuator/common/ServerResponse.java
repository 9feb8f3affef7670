package com.rentedex.ctp.actuator.common;

/**
 * The answer of the monitoring REST calls, written as JSON: status (0 success, otherwise an error
 * code), a message, the data and the monitor type it concerns.
 */
public class ServerResponse<T> {
    private static final int SUCCESS = 0;
    private static final int ERROR = 1;

    private final int status;
    private final String msg;
    private final T data;
    private final String type;

    private ServerResponse(int status, String msg, T data, String type) {
        this.status = status;
        this.msg = msg;
        this.data = data;
        this.type = type;
    }

    public static <T> ServerResponse<T> createBySuccess(T data) {
        return new ServerResponse<T>(SUCCESS, null, data, null);
    }

    public static <T> ServerResponse<T> createBySuccess(String msg, T data, String type) {
        return new ServerResponse<T>(SUCCESS, msg, data, type);
    }

    public static <T> ServerResponse<T> createBySuccessMessage(String msg, T data) {
        return new ServerResponse<T>(SUCCESS, msg, data, null);
    }

    public static <T> ServerResponse<T> createByErrorMsg(String msg, String type) {
        return new ServerResponse<T>(ERROR, msg, null, type);
    }

    public static <T> ServerResponse<T> createByErrorCodeMessage(int code, String msg) {
        return new ServerResponse<T>(code, msg, null, null);
    }

    public boolean isSuccess() {
        return status == SUCCESS;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
