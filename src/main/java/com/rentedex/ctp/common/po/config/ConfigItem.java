/*
 * Holds one configuration entry as a serializable, cloneable bean. It carries a category with its
 * name and description, the item, type and value strings, and an optional multi-value extension.
 * It also has creation and modification timestamps, a sort value and the owning org account id.
 * Items order themselves by creation timestamp, so a list of them sorts oldest first, with undated
 * items ahead of the rest.
 */
package com.rentedex.ctp.common.po.config;

import com.rentedex.ctp.common.po.BasePO;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ConfigItem extends BasePO implements Cloneable,
        java.io.Serializable, Comparable<ConfigItem> {
    private static final long serialVersionUID = 6652827888891218810L;
    private String configCategory; //通用信息项编码
    private String configCategoryName;//通用信息名称
    private String configDescription;//通用信息描述
    private String configItem;//是否显示、类型、链接地址
    /*
     * configType为String，存放所有能表现该配置的，控制展示页面的tag名称 tag名称里必须包含“select”，否则不显示
     * 若含有数字，则取数字，定义为控件的宽度。
     * select+[数字]+sync：数字表示控件宽度，sync表示是一组连动的三个控件，需要一个控件配置的内容有：Value、Item、LinkItem。
     */
    private String configType; //显示为，下拉框、输入框
    private String configValue;//显示的值
    /**
     * 扩展配置值，可能为下拉列表的各个下拉值，当
     * {@link com.rentedex.ctp.common.po.config.ConfigItem#configType}的值为多值时，该参数才有内容。
     * 比如勾选多选的时候，extConfigValue里的内容为分隔符“;”分割的多条值。
     */
    private String extConfigValue;
    private java.sql.Timestamp createDate;
    private java.sql.Timestamp modifyDate;
    private Integer sort;//用于用户自定义配置时，设置的配置内容的排序值
    //在查询中对此进行区分，如果为0或空，则为单位配置，如果为具体的单位id，则属于某单位
    public final static long Default_Account_Id = 1L;
    /**
     * Starts at Default_Account_Id, so an item built with the no-arg constructor reports 1 until
     * setOrgAccountId is called; passing null to the setter does clear it.
     */
    private Long orgAccountId = Default_Account_Id;

    public ConfigItem() {
    }

    public String getExtConfigValue() {
        return extConfigValue;
    }

    public void setExtConfigValue(String extConfigValue) {
        this.extConfigValue = extConfigValue;
    }

    public String getConfigCategory() {
        return this.configCategory;
    }

    public void setConfigCategory(String configCategory) {
        this.configCategory = configCategory;
    }

    public String getConfigCategoryName() {
        return this.configCategoryName;
    }

    public void setConfigCategoryName(String configCategoryName) {
        this.configCategoryName = configCategoryName;
    }

    public String getConfigDescription() {
        return this.configDescription;
    }

    public void setConfigDescription(String configDescription) {
        this.configDescription = configDescription;
    }

    public String getConfigItem() {
        return this.configItem;
    }

    public void setConfigItem(String configItem) {
        this.configItem = configItem;
    }

    public String getConfigType() {
        return this.configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getConfigValue() {
        return this.configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }

    public java.sql.Timestamp getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(java.sql.Timestamp createDate) {
        this.createDate = createDate;
    }

    public java.sql.Timestamp getModifyDate() {
        return this.modifyDate;
    }

    public void setModifyDate(java.sql.Timestamp modifyDate) {
        this.modifyDate = modifyDate;
    }

    @Override
    public String toString() {
        // Only the id from BasePO goes into the text, so two items with different categories or
        // values print the same when their ids match.
        return new ToStringBuilder(this)
                .append("id", this.getId())
                .toString();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the superclass clone; implementing Cloneable here is what keeps
        // Object.clone from throwing CloneNotSupportedException.
        return super.clone();
    }

    public Long getOrgAccountId() {
        return orgAccountId;
    }

    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(ConfigItem o) {
        // Orders by createDate ascending with undated items first. Two null dates are equal, a
        // null date on this side returns -1, and a null date on the other side returns 1. For
        // example, items whose createDate is null, t2 and t1, with t1 earlier, sort as null, t1,
        // t2. The argument must not be null, since its getter is called before any check.
        if (o.getCreateDate() == null && this.getCreateDate() == null) {
            return 0;
        } else if (this.getCreateDate() == null) {
            return -1;
        } else if (o.getCreateDate() == null) {
            return 1;
        }
        // Timestamp.compareTo also compares nanoseconds, so two items created within the same
        // millisecond can still order apart.
        return this.getCreateDate().compareTo((o.getCreateDate()));
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }
}
