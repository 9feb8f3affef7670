package com.rentedex.ctp.workflow.util.condition;

/**
 * 分支条件校验的结果：是否通过、提示信息和出错位置。
 */
public class ValidateResult {

    private boolean success;
    private String msg;
    private int errorIndex;

    public ValidateResult(boolean success, String msg, int errorIndex) {
        this.success = success;
        this.msg = msg;
        this.errorIndex = errorIndex;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getErrorIndex() {
        return errorIndex;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }
}
