package com.rentedex.ctp.organization.po;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of org_visitor.
 */
public class OrgVisitor implements Serializable {
	private Long id;
	private String name;
	private String mobile;
	private Long orgAccountId;
	private String account_name;
	private Integer state;
	private Date create_date;
	private Date update_date;
	private String ext_attr_2;

	private static final long serialVersionUID = 1L;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public String getAccount_name() {
		return account_name;
	}

	public void setAccount_name(String account_name) {
		this.account_name = account_name;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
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
