package com.rentedex.ctp.login;

/**
 * login.xml 中的一个 bean：类名，以及排在哪个已注册扩展之前（before）或之后（after）。
 */
public class LoginExtensionBean {

    private String className;
    private String before;
    private String after;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
