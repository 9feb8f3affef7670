package com.rentedex.ctp.portal.section;

import java.io.Serializable;

/**
 * 栏目属性配置项的 Bean，由栏目的 Spring 配置注入。
 */
public class SectionReferenceImpl implements SectionReference, Serializable {

    private static final long serialVersionUID = 2207826312542591875L;

    /** 配置项的取值方式，序号即页面上的 valueType */
    public static enum ValueType {
        text, radio, checkbox, select, hidden, clickText
    }

    /** 插件ID，为空或插件已安装时栏目才带此属性 */
    private String pluginId;

    /** 属性名（偏好的 key） */
    private String name;

    /** 显示名称 */
    private String subject;

    /** 属性值 */
    private String value;

    /** 属性适用的空间类型 */
    private String spaceType;

    /** 默认值（国际化 key） */
    private String defaultValue;

    /** 移动端默认值 */
    private String mDefaultValue;

    /** 校验函数 */
    private String validate;

    /** 校验参数 */
    private String validateValue;

    /** 移动端校验参数 */
    private String mValidateValue;

    /** 值变化时调用的函数 */
    private String onChange;

    /** 值变化时的参数 */
    private String changeValue;

    /** 返回时调用的函数 */
    private String onBack;

    /** 帮助类型 */
    private String helpType;

    /** 帮助内容 */
    private String helpValue;

    private ValueType valueTypeEnum = ValueType.text;

    private boolean readOnly;

    private SectionReferenceValueRange[] valueRanges;

    @Override
    public String getPluginId() {
        return pluginId;
    }

    @Override
    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSubject() {
        return subject;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getSpaceType() {
        return spaceType;
    }

    @Override
    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    @Override
    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getmDefaultValue() {
        return mDefaultValue;
    }

    @Override
    public void setmDefaultValue(String mDefaultValue) {
        this.mDefaultValue = mDefaultValue;
    }

    @Override
    public String getValidate() {
        return validate;
    }

    @Override
    public void setValidate(String validate) {
        this.validate = validate;
    }

    @Override
    public String getValidateValue() {
        return validateValue;
    }

    @Override
    public void setValidateValue(String validateValue) {
        this.validateValue = validateValue;
    }

    @Override
    public String getmValidateValue() {
        return mValidateValue;
    }

    @Override
    public void setmValidateValue(String mValidateValue) {
        this.mValidateValue = mValidateValue;
    }

    @Override
    public String getOnChange() {
        return onChange;
    }

    @Override
    public void setOnChange(String onChange) {
        this.onChange = onChange;
    }

    @Override
    public String getChangeValue() {
        return changeValue;
    }

    @Override
    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    @Override
    public String getOnBack() {
        return onBack;
    }

    @Override
    public void setOnBack(String onBack) {
        this.onBack = onBack;
    }

    @Override
    public String getHelpType() {
        return helpType;
    }

    @Override
    public void setHelpType(String helpType) {
        this.helpType = helpType;
    }

    @Override
    public String getHelpValue() {
        return helpValue;
    }

    @Override
    public void setHelpValue(String helpValue) {
        this.helpValue = helpValue;
    }

    @Override
    public SectionReferenceImpl.ValueType getValueTypeEnum() {
        return valueTypeEnum;
    }

    public void setValueTypeEnum(ValueType valueTypeEnum) {
        this.valueTypeEnum = valueTypeEnum;
    }

    /**
     * 按名字设置取值方式（Spring 配置中写 valueType="select" 等）。
     */
    public void setValueType(String valueType) {
        this.valueTypeEnum = ValueType.valueOf(valueType);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public SectionReferenceValueRange[] getValueRanges() {
        return valueRanges;
    }

    @Override
    public void setValueRanges(SectionReferenceValueRange[] valueRanges) {
        this.valueRanges = valueRanges;
    }
}
