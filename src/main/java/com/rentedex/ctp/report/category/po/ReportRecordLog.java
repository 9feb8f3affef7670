package com.rentedex.ctp.report.category.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 报表记录的日志：记录、日志类型、授权与使用标记。
 */
public class ReportRecordLog extends BasePO {

	private static final long serialVersionUID = 1L;

	private Long recordId;
	private Integer logType;
	private String auth;
	private Integer useFlag;
	private Date createDate;

	public Long getRecordId() {
		return recordId;
	}

	public void setRecordId(Long recordId) {
		this.recordId = recordId;
	}

	public Integer getLogType() {
		return logType;
	}

	public void setLogType(Integer logType) {
		this.logType = logType;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public Integer getUseFlag() {
		return useFlag;
	}

	public void setUseFlag(Integer useFlag) {
		this.useFlag = useFlag;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
