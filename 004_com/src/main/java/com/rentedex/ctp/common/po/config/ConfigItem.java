/*
 * Holds one configuration entry: a category and item name with its value, an extra value, a type,
 * a description, creation and modification timestamps and an owning organization account.
 * Instances are plain beans filled through setters. They can be cloned and serialized. Sorting a
 * list of them orders the items by creation time. The account id starts at the class default, so a
 * new item belongs to that account until a different id is set.
 */
package com.rentedex.ctp.common.po.config;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ConfigItem extends BasePO implements Cloneable, Serializable, Comparable<ConfigItem> {
    /**
     * Starting value of orgAccountId for every newly built item. It stays in place until
     * setOrgAccountId replaces it, and null is accepted there.
     */
    public static final long Default_Account_Id = 1L;
    private static final long serialVersionUID = 6652827888891218810L;

    public String getExtConfigValue() {
        return extConfigValue;
    }

    public void setExtConfigValue(String extConfigValue) {
        this.extConfigValue = extConfigValue;
    }

    private String extConfigValue;
    private String configCategory;
    private String configCategoryName;
    private String configDescription;
    private String configItem;
    private String configType;
    private String configValue;
    private java.sql.Timestamp createDate;
    private java.sql.Timestamp modifyDate;

    private Long orgAccountId = Default_Account_Id;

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

    /**
     * Prints only the inherited id. Category, item and value are left out, so two items with the
     * same id look identical in logs.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", this.getId()).toString();
    }

    /**
     * Delegates to the superclass clone, with Cloneable declared on this class.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * @return the orgAccountId
     */
    public Long getOrgAccountId() {
        return orgAccountId;
    }

    /**
     * @param orgAccountId the orgAccountId to set
     */
    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }

    /**
     * Orders items by creation timestamp. An item created earlier than o gives a negative result.
     * If either timestamp is null the result is 0, so an undated item compares equal to any other.
     * The argument o itself must be non-null, or the first getCreateDate call throws
     * NullPointerException.
     */
    @Override
    public int compareTo(ConfigItem o) {
        if (o.getCreateDate() == null || getCreateDate() == null) {
            return 0;
        }
        return this.getCreateDate().compareTo(o.getCreateDate());
    }


}
