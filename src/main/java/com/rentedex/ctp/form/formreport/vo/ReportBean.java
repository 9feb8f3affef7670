/*
 * Carries one report definition together with a creator display name, a scope text and a list of
 * report authorizations, so they travel as a single BasePO value. The fields are filled by setters
 * or by the constructors. The no-argument constructor leaves the definition, name, scope and list
 * all null, and the four-argument constructor sets all of them at once.
 */
package com.rentedex.ctp.form.formreport.vo;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.formreport.po.ReportDefinition;
import com.rentedex.ctp.report.auth.po.ReportAuth;

import java.util.List;

public class ReportBean extends BasePO {

    private static final long serialVersionUID = -209184825863347151L;
	private ReportDefinition reportDefinition;
	private String createUserName;
	private String scopeStr;
	/**
	 * Stays null unless the four-argument constructor or setLstReportAuth supplies it.
	 */
	private List<ReportAuth> lstReportAuth;
	
	public ReportBean() {
	}
	public ReportBean(String reportName, String createUserName, String scopeStr) {
		super();
		this.createUserName = createUserName;
		this.scopeStr = scopeStr;
	}
	/**
	 * The list is stored by reference, not copied, so later changes the caller makes to it show
	 * through getLstReportAuth.
	 */
	public ReportBean(String createUserName, String scopeStr,
			 List<ReportAuth> lstReportAuth, ReportDefinition reportDefinition) {
		super();

		this.createUserName = createUserName;
		this.scopeStr = scopeStr;
		this.lstReportAuth = lstReportAuth;
		this.reportDefinition=reportDefinition;
	}
	public ReportDefinition getReportDefinition() {
		return reportDefinition;
	}
	public void setReportDefinition(ReportDefinition reportDefinition) {
		this.reportDefinition = reportDefinition;
	}
	public String getCreateUserName() {
		return createUserName;
	}
	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}
	public String getScopeStr() {
		return scopeStr;
	}
	public void setScopeStr(String scopeStr) {
		this.scopeStr = scopeStr;
	}
	public List<ReportAuth> getLstReportAuth() {
		return lstReportAuth;
	}
	public void setLstReportAuth(List<ReportAuth> lstReportAuth) {
		this.lstReportAuth = lstReportAuth;
	}

	
}
