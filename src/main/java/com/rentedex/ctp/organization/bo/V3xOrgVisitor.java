package com.rentedex.ctp.organization.bo;

import com.rentedex.ctp.organization.po.OrgVisitor;
import java.util.Date;

public class V3xOrgVisitor extends V3xOrgEntity {
	private String mobile;
	private String account_name;
	private Date create_date;
	private Date update_date;
	private String ext_attr_2;

	private static final long serialVersionUID = 1L;

	private Integer state;

	public V3xOrgVisitor() {
	}

	public V3xOrgVisitor(OrgVisitor po) {
		org.springframework.beans.BeanUtils.copyProperties(po, this);
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public Date getCreate_date() {
		return create_date;
	}

	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}

	public Date getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(Date update_date) {
		this.update_date = update_date;
	}

	public String getExt_attr_2() {
		return ext_attr_2;
	}

	public void setExt_attr_2(String ext_attr_2) {
		this.ext_attr_2 = ext_attr_2;
	}
}
