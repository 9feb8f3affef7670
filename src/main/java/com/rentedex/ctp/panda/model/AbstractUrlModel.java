package com.rentedex.ctp.panda.model;

/**
 * 抽象URL模型：一个请求的类型（MVC、ajax或rest）、请求方法和地址（类请求地址、类请求方法）。
 * 子类按规则列表校验自己（match）。
 */
public abstract class AbstractUrlModel {
    private URLTypeEnum urlTypeEnum;// 请求类型MVC、ajax或rest
    private String requestMethod;//POST or GET
    private String major;//类请求地址
    private String secondary;//类请求方法

    public AbstractUrlModel(URLTypeEnum urlTypeEnum, String requestMethod, String major, String secondary) {
        this.urlTypeEnum = urlTypeEnum;
        this.requestMethod = requestMethod;
        this.major = major;
        this.secondary = secondary;
    }

    /**
     * 按panda规则校验本请求，匹配到规则时返回true
     */
    public abstract boolean match(PandaRuleModel pandaRuleModel);

    public URLTypeEnum getUrlTypeEnum() {
        return urlTypeEnum;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getMajor() {
        return major;
    }

    public String getSecondary() {
        return secondary;
    }
}
