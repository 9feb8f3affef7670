/*
 * Plain data holder associating one report, by reportId, with one organisation entity given by
 * orgentType and orgentId, ordered by sortNum; it adds only accessors to BasePO, with no checks,
 * so every field may be null.
 */
package com.rentedex.ctp.report.engine.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 报表授权信息
 */
public class ReportAuthInfo extends BasePO {
    private static final long serialVersionUID = 8165634256840636622L;
    
    /**
     * 报表项
     */
    private Long reportId;
    /**
     * 组织机构类型
     */
    private Integer orgentType;
    /**
     * 组织机构id
     */
    private Long orgentId;
    /**
     * 排序号
     */
    private Integer sortNum;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public Integer getOrgentType() {
		return orgentType;
	}

	public void setOrgentType(Integer orgentType) {
		this.orgentType = orgentType;
	}

	public Long getOrgentId() {
		return orgentId;
	}

	public void setOrgentId(Long orgentId) {
		this.orgentId = orgentId;
	}

	public Integer getSortNum() {
		return sortNum;
	}

	public void setSortNum(Integer sortNum) {
		this.sortNum = sortNum;
	}

}
