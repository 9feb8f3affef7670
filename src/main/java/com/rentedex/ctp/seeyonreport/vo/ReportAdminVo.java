package com.rentedex.ctp.seeyonreport.vo;

import com.rentedex.ctp.seeyonreport.po.ReportAdmin;

/**
 * 报表平台管理员的列表项：管理员信息加状态名。
 */
public class ReportAdminVo extends ReportAdmin {

	private static final long serialVersionUID = 1L;

	private String stateName;

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
