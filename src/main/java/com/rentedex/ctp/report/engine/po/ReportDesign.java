/*
 * Typed form of a report design that SystemReportDesign converts to and from. Member and account
 * ids, templateCategoryId, reportCategory, tplId, mtplId and systemReportId are Long, the two
 * times are Date, deleteFlag and systemFlag are Integer, and the rest are String. Accessors do no
 * checks. The reflective copies in SystemReportDesign find get/set pairs here by property name and
 * convert only String, Long, Date and Integer. Renaming a property or giving it another type makes
 * those copies skip it.
 */
package com.rentedex.ctp.report.engine.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class ReportDesign extends BasePO {

    private static final long serialVersionUID = 7105347074778169459L;
    
    private String title;
    
    private String designType;
    
    private String category;
    
    private String categoryId;
    
    /**
     * Appears in SystemReportDesign as decimal text, e.g. 1001 as "1001".
     */
    private Long createMember;
    
    /**
     * Crosses to SystemReportDesign as "yyyy-MM-dd HH:mm:ss" text, so milliseconds do not survive
     * a round trip; updateTime behaves the same.
     */
    private Date createTime;
    
    private Long updateMember;
    
    private Date updateTime;
    
    /**
     * Comes back from text through Integer.valueOf, so non-numeric text leaves it null.
     */
    private Integer deleteFlag;
    
    private String reportInfo;
    
    private String remark;
    
    private Long accountId;
    
    /**
     * Stays a String on both sides, so its text passes through unchanged.
     */
    private String formmainIds;
    /**
     * 模板分类
     */
    private Long templateCategoryId;
    /**
     * 报表分类
     */
    private Long reportCategory;
    
    private Long tplId;
    
    private Long mtplId;
    
    
    /**
     * The only Integer that SystemReportDesign carries as an Integer too; toReportDesign copies
     * it, toSystemReportDesign does not.
     */
    private Integer systemFlag;
    
    /**
     * Held as text in SystemReportDesign and parsed with Long.valueOf on the way back.
     */
    private Long systemReportId;
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDesignType() {
        return designType;
    }
    
    public void setDesignType(String designType) {
        this.designType = designType;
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
    
    public Integer getDeleteFlag() {
        return deleteFlag;
    }
    
    public void setDeleteFlag(Integer deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
    
    public String getReportInfo() {
        return reportInfo;
    }
    
    public void setReportInfo(String reportInfo) {
        this.reportInfo = reportInfo;
    }
    
    public String getRemark() {
        return remark;
    }
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    public Long getAccountId() {
        return accountId;
    }
    
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

	public String getFormmainIds() {
		return formmainIds;
	}

	public void setFormmainIds(String formmainIds) {
		this.formmainIds = formmainIds;
	}

	public Long getTemplateCategoryId() {
		return templateCategoryId;
	}

	public void setTemplateCategoryId(Long templateCategoryId) {
		this.templateCategoryId = templateCategoryId;
	}

	public Long getReportCategory() {
		return reportCategory;
	}

	public void setReportCategory(Long reportCategory) {
		this.reportCategory = reportCategory;
	}

	public Long getTplId() {
		return tplId;
	}

	public void setTplId(Long tplId) {
		this.tplId = tplId;
	}

	public Long getMtplId() {
		return mtplId;
	}

	public void setMtplId(Long mtplId) {
		this.mtplId = mtplId;
	}

	public Integer getSystemFlag() {
		return systemFlag;
	}

	public void setSystemFlag(Integer systemFlag) {
		this.systemFlag = systemFlag;
	}
	public void setSystemReportId(Long systemReportId){
		this.systemReportId=systemReportId;
	}

	public Long getSystemReportId() {
		return systemReportId;
	}
    
    
    
    
    
}
