package com.rentedex.ctp.portal.section;

/**
 * 栏目属性（SectionProperty）下的一个可配置项：名称、取值方式、可选值、默认值、校验和帮助。
 */
public interface SectionReference {

    /** 插件ID，为空或插件已安装时栏目才带此属性 */
    public String getPluginId();

    public void setPluginId(String pluginId);

    /** 属性名（偏好的 key） */
    public String getName();

    public void setName(String name);

    /** 显示名称 */
    public String getSubject();

    public void setSubject(String subject);

    /** 属性值 */
    public String getValue();

    public void setValue(String value);

    /** 属性适用的空间类型 */
    public String getSpaceType();

    public void setSpaceType(String spaceType);

    /** 默认值（国际化 key） */
    public String getDefaultValue();

    public void setDefaultValue(String defaultValue);

    /** 移动端默认值 */
    public String getmDefaultValue();

    public void setmDefaultValue(String mDefaultValue);

    /** 校验函数 */
    public String getValidate();

    public void setValidate(String validate);

    /** 校验参数 */
    public String getValidateValue();

    public void setValidateValue(String validateValue);

    /** 移动端校验参数 */
    public String getmValidateValue();

    public void setmValidateValue(String mValidateValue);

    /** 值变化时调用的函数 */
    public String getOnChange();

    public void setOnChange(String onChange);

    /** 值变化时的参数 */
    public String getChangeValue();

    public void setChangeValue(String changeValue);

    /** 返回时调用的函数 */
    public String getOnBack();

    public void setOnBack(String onBack);

    /** 帮助类型 */
    public String getHelpType();

    public void setHelpType(String helpType);

    /** 帮助内容 */
    public String getHelpValue();

    public void setHelpValue(String helpValue);

    /** 取值方式 */
    public SectionReferenceImpl.ValueType getValueTypeEnum();

    /** 是否只读 */
    public boolean isReadOnly();

    /** 下拉等可选值 */
    public SectionReferenceValueRange[] getValueRanges();

    public void setValueRanges(SectionReferenceValueRange[] valueRanges);
}
