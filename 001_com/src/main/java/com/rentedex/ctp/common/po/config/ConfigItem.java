/*
 * Holds one configuration entry: a category and item name with its value, an extended value, a
 * type, a description, timestamps, the owning account and a sort number. Items can be copied
 * through clone and ordered by creation time through compareTo. toString reports only the id.
 */
package com.rentedex.ctp.common.po.config;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.sql.Timestamp;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class ConfigItem  extends BasePO implements Cloneable,Serializable,Comparable<ConfigItem>{
    /**
     * Account id every new item carries until setOrgAccountId replaces it.
     */
    public static final long Default_Account_Id = 1;
    
    private static final long serialVersionUID = 6652827888891218810L;

    /** 配置项分类编码 */
    private String configCategory;
    /** 配置项分类名称 */
    private String configCategoryName;
    /** 配置项描述 */
    private String configDescription;
    /** 配置项名称 */
    private String configItem;
    /** 配置项类型 */
    private String configType;
    /** 配置项值 */
    private String configValue;
    /** 扩展配置项值 */
    private String extConfigValue;
    /** 创建时间 */
    private Timestamp createDate;
    /** 修改时间 */
    private Timestamp modifyDate;
    private Long orgAccountId = Default_Account_Id;
    
    /**
     * Not used by compareTo; ordering there depends on createDate alone.
     */
    private Integer sort;

    public String getExtConfigValue() {
		return extConfigValue;
	}
	public void setExtConfigValue(String extConfigValue) {
		this.extConfigValue = extConfigValue;
	}
	public String getConfigCategory() {
        return configCategory;
    }
    public void setConfigCategory(String configCategory) {
        this.configCategory = configCategory;
    }
    public String getConfigCategoryName() {
        return configCategoryName;
    }
    public void setConfigCategoryName(String configCategoryName) {
        this.configCategoryName = configCategoryName;
    }
    public String getConfigDescription() {
        return configDescription;
    }
    public void setConfigDescription(String configDescription) {
        this.configDescription = configDescription;
    }
    public String getConfigItem() {
        return configItem;
    }
    public void setConfigItem(String configItem) {
        this.configItem = configItem;
    }
    public String getConfigType() {
        return configType;
    }
    public void setConfigType(String configType) {
        this.configType = configType;
    }
    public String getConfigValue() {
        return configValue;
    }
    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
    public Timestamp getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }
    public Timestamp getModifyDate() {
        return modifyDate;
    }
    public void setModifyDate(Timestamp modifyDate) {
        this.modifyDate = modifyDate;
    }
    /**
     * Only the id inherited from BasePO is printed; names and values are left out.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", this.getId())
            .toString();
    }
    /**
     * Public override so callers outside the class hierarchy can copy an item; it adds no copying
     * of its own beyond the superclass clone.
     */
    @Override
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
    public Long getOrgAccountId() {
        return orgAccountId;
    }
    public void setOrgAccountId(Long orgAccountId) {
        this.orgAccountId = orgAccountId;
    }
    /**
     * Orders by createDate ascending. If either item has a null createDate the result is 0, so an
     * undated item compares equal to every other item. A null argument throws
     * NullPointerException.
     */
    @Override
    public int compareTo(ConfigItem o){
        if(o.getCreateDate() != null && this.getCreateDate() != null){
            return this.getCreateDate().compareTo(o.getCreateDate());
        }else{
        	return 0;
        }
    }
	public Integer getSort() {
		return sort;
	}
	public void setSort(Integer sort) {
		this.sort = sort;
	}
    
}
