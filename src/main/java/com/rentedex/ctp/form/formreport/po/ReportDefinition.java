package com.rentedex.ctp.form.formreport.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.Date;

/**
 * 报表定义（表 REPORT_DEFINITION）。reportInfo 保存报表设置的 XML（ReportCfg.toXMLString），
 * cfgToDefinition 写入，definitionToCfgXML 读出。
 */
public class ReportDefinition extends BasePO {

	private static final long serialVersionUID = -2312875046383457316L;

	/** 启用 */
	public static final Integer DELETE_FLAG_ENABLE = 0;
	/** 已删除（逻辑删除） */
	public static final Integer DELETE_FLAG_DELETE = 1;

	private String name;
	private Long formId;
	private String reportInfo;
	private String scheduleInfo;
	private Integer firstCategory;
	private Integer secondCategory;
	private Integer deleteFlag = DELETE_FLAG_ENABLE;
	private Long createUser;
	private Date createDate;
	private Long updateUser;
	private Date updateDate;
	private Long createOrg;
	private Integer ext5;

	public ReportDefinition() {
	}

	/** 列表查询用的精简对象 */
	public ReportDefinition(Long id, String name, Long formId, Date createDate, Date updateDate) {
		this.id = id;
		this.name = name;
		this.formId = formId;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	/** 报表设置写入定义：名称与设置 XML */
	public void cfgToDefinition(ReportCfg reportCfg) {
		this.name = reportCfg.getName();
		this.reportInfo = reportCfg.toXMLString();
	}

	/** 定义中保存的报表设置 XML */
	public String definitionToCfgXML() {
		return this.reportInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getReportInfo() {
		return reportInfo;
	}

	public void setReportInfo(String reportInfo) {
		this.reportInfo = reportInfo;
	}

	public String getScheduleInfo() {
		return scheduleInfo;
	}

	public void setScheduleInfo(String scheduleInfo) {
		this.scheduleInfo = scheduleInfo;
	}

	public Integer getFirstCategory() {
		return firstCategory;
	}

	public void setFirstCategory(Integer firstCategory) {
		this.firstCategory = firstCategory;
	}

	public Integer getSecondCategory() {
		return secondCategory;
	}

	public void setSecondCategory(Integer secondCategory) {
		this.secondCategory = secondCategory;
	}

	public Integer getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(Integer deleteFlag) {
		this.deleteFlag = deleteFlag;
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

	public Long getCreateOrg() {
		return createOrg;
	}

	public void setCreateOrg(Long createOrg) {
		this.createOrg = createOrg;
	}

	public Integer getExt5() {
		return ext5;
	}

	public void setExt5(Integer ext5) {
		this.ext5 = ext5;
	}
}
