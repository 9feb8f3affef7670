package com.rentedex.ctp.seeyonreport.vo;

import com.rentedex.ctp.seeyonreport.po.ReportDataSet;

/**
 * 报表平台数据集的列表项：数据集信息加类型名与创建人名。
 */
public class ReportDataSetVo extends ReportDataSet {

	private static final long serialVersionUID = 1L;

	private String typeName;
	private String memberName;

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
}
