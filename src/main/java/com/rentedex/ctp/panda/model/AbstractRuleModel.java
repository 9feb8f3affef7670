/*
 * Base for URL rules. It holds the URL type, the HTTP method, a major and a secondary rule string,
 * and an extra attribute map. Subclasses decide how these compare with an AbstractUrlModel in
 * match.
 */
package com.rentedex.ctp.panda.model;

import java.util.Map;

/**
 * 抽象规则模型
 */
public abstract class AbstractRuleModel {
    private URLTypeEnum urlTypeEnum;// 请求类型MVC、ajax或rest
    private String requestMethod;//POST or GET
    // 规则
    private String majorRule;//类请求地址
    private String secondaryRule;//类请求方法
    /**
     * The constructor does not set this, so it stays null unless setExtendAttrRule is called.
     */
    private Map<String,String> extendAttrRule;//拓展规则
    public AbstractRuleModel(URLTypeEnum urlTypeEnum,String requestMethod,String majorRule,String secondaryRule) {
        this.urlTypeEnum = urlTypeEnum;
        this.requestMethod = requestMethod;
        this.majorRule = majorRule;
        this.secondaryRule = secondaryRule;
    }
    /**
     * 匹配校验 子类必须实现此方法
     * @param urlModel
     * @return
     */
    public abstract boolean match(AbstractUrlModel urlModel);
    public URLTypeEnum getUrlTypeEnum() {
        return urlTypeEnum;
    }
    public void setUrlTypeEnum(URLTypeEnum urlTypeEnum) {
        this.urlTypeEnum = urlTypeEnum;
    }
    public String getRequestMethod() {
        return requestMethod;
    }
    public void setRequestMethod(String requestMethod) {
        // Unlike the constructor, this setter trims the method, so a value set here and one passed
        // to the constructor can differ by surrounding spaces.
        this.requestMethod = requestMethod == null ? null : requestMethod.trim();
    }
    public String getMajorRule() {
        return majorRule;
    }
    public void setMajorRule(String majorRule) {
        this.majorRule = majorRule;
    }
    public String getSecondaryRule() {
        return secondaryRule;
    }
    public void setSecondaryRule(String secondaryRule) {
        this.secondaryRule = secondaryRule;
    }
    public Map<String, String> getExtendAttrRule() {
        return extendAttrRule;
    }
    public void setExtendAttrRule(Map<String, String> extendAttrRule) {
        this.extendAttrRule = extendAttrRule;
    }
}
