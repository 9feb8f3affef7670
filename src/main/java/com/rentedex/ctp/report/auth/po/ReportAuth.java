package com.rentedex.ctp.report.auth.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 报表授权（表 REPORT_AUTH）：一个报表的一条授权，授权的范围与对象在 ReportAuthDetail 中
 * （reportAuthDetail 不入库，由明细表按 reportAuthId 取得）。
 */
public class ReportAuth extends BasePO {

	private static final long serialVersionUID = -4475052338402669219L;

	private Long reportId;
	private Integer authType;
	private Long departmentId;
	private Integer departmentAuth;
	private Long createOrg;
	private Long createUser;
	private Date createDate;
	private Long updateUser;
	private Date updateDate;
	private List<ReportAuthDetail> reportAuthDetail = new ArrayList<ReportAuthDetail>();

	@Override
	public Object clone() throws CloneNotSupportedException {
		ReportAuth auth = (ReportAuth) super.clone();
		auth.setReportAuthDetail(new ArrayList<ReportAuthDetail>(this.reportAuthDetail));
		return auth;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public Integer getAuthType() {
		return authType;
	}

	public void setAuthType(Integer authType) {
		this.authType = authType;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public Integer getDepartmentAuth() {
		return departmentAuth;
	}

	public void setDepartmentAuth(Integer departmentAuth) {
		this.departmentAuth = departmentAuth;
	}

	public Long getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(Long createOrg) {
		this.createOrg = createOrg;
	}

	public Long getCreateUser() {
		return createUser;
	}

	public void setCreateUser(Long createUser) {
		this.createUser = createUser;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(Long updateUser) {
		this.updateUser = updateUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public List<ReportAuthDetail> getReportAuthDetail() {
		return reportAuthDetail;
	}

	public void setReportAuthDetail(List<ReportAuthDetail> reportAuthDetail) {
		this.reportAuthDetail = reportAuthDetail;
	}
}
