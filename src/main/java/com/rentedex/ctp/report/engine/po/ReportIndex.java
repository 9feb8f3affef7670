/*
 * Data holder for an index entry tied to a report design by reportDesignId, with its title, field
 * info and a conditional style string plus a switch to enable it. The switch starts false, its
 * setter ignores null and its reader treats null as false, so callers always get a plain boolean.
 * lastModifyKey builds a text key from the inherited id and the latest known timestamp, so the key
 * changes whenever updateTime is set or changed.
 */
package com.rentedex.ctp.report.engine.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 视图索引表
 */
public class ReportIndex extends BasePO {
    private static final long serialVersionUID = 131654707896478269L;
    
    //索引名称
    private String title;
    
    //视图id
    private Long reportDesignId;
    
    //设计类型
    private String designType;
    
    //名称
    private String designTitle;
    
    //分类
    private String category;
    
    //分类id
    private String categoryId;
    
    //字段信息
    private String indexFieldInfo;
    
    //创建者
    private Long createMember;
    
    //创建时间
    private Date createTime;
    
    //修改者
    private Long updateMember;
    
    //修改时间
    private Date updateTime;
    
    //所属单位
    private Long accountId;
    
    //条件样式
    private String conStyle;
    
    //是否启用条件样式
    private Boolean enableConStyle = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getReportDesignId() {
        return reportDesignId;
    }

    public void setReportDesignId(Long reportDesignId) {
        this.reportDesignId = reportDesignId;
    }

    public String getDesignType() {
        return designType;
    }

    public void setDesignType(String designType) {
        this.designType = designType;
    }

    public String getDesignTitle() {
        return designTitle;
    }

    public void setDesignTitle(String designTitle) {
        this.designTitle = designTitle;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getIndexFieldInfo() {
        return indexFieldInfo;
    }

    public void setIndexFieldInfo(String indexFieldInfo) {
        this.indexFieldInfo = indexFieldInfo;
    }

    public Long getCreateMember() {
        return createMember;
    }

    public void setCreateMember(Long createMember) {
        this.createMember = createMember;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateMember() {
        return updateMember;
    }

    public void setUpdateMember(Long updateMember) {
        this.updateMember = updateMember;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getConStyle() {
        return conStyle;
    }

    public void setConStyle(String conStyle) {
        this.conStyle = conStyle;
    }

    /**
     * 默认不启用
     */
    public boolean isEnableConStyle() {
        // Null is read as false, so returning the primitive never unboxes null.
        if(enableConStyle == null){
            return false;
        }
        return enableConStyle;
    }

    public void setEnableConStyle(Boolean enableConStyle) {
        // Null keeps the current value instead of resetting it to false.
        if(enableConStyle != null){
            this.enableConStyle = enableConStyle;
        }
    }

    /**
     * Uses updateTime when set, e.g. id 12 with updateTime at 1000 ms gives "reportindex_12_1000";
     * id is the field inherited from BasePO.
     */
    public String lastModifyKey() {
        if (updateTime != null) {
            return "reportindex_" + id + "_" + updateTime.getTime();
        }
        // Falls back to createTime, which must then be non-null or getTime throws
        // NullPointerException.
        return "reportindex_" + id + "_" + createTime.getTime();
    }

    
}
