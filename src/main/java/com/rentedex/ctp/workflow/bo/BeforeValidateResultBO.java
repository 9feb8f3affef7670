/*
 * Carries the outcome of a workflow check: a message, a pass flag and a problem type code.
 */
package com.rentedex.ctp.workflow.bo;

/**
 * 流程校验结果对象
 */
public class BeforeValidateResultBO {

    /**
     * A new object reports a pass with an empty message and problem type "5" until the setters
     * change them.
     */
    private String msg = "";
    private boolean isPass = true;
    private String problemType = "5";

    public String getMsg() {
        return msg;
    }

    public boolean isPass() {
        return isPass;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPass(boolean isPass) {
        this.isPass = isPass;
    }

    public String getProblemType() {
        return problemType;
    }

    public void setProblemType(String problemType) {
        this.problemType = problemType;
    }

}
