/*
 * Plain record for an enum category: a name, the owning unit id, a parent category id and a sort
 * number, each with a getter and setter and no logic of its own.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

/**
 * 枚举分类
 *
 */
public class FormEnumCategory  extends BasePO implements Serializable {
	
	private static final long serialVersionUID = 1595462593378391633L;

	private String   name;//分类名称
	
	private Long  org_account_id;// 单位Id
	
	private Long  parent_id ;//父类id Long 
	
	/**
	 * Stored as given; nothing here orders categories by it.
	 */
	private Integer sortnumber;//排序

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getOrg_account_id() {
		return org_account_id;
	}

	public void setOrg_account_id(Long org_account_id) {
		this.org_account_id = org_account_id;
	}

	public Long getParent_id() {
		return parent_id;
	}

	public void setParent_id(Long parent_id) {
		this.parent_id = parent_id;
	}

	public Integer getSortnumber() {
		return sortnumber;
	}

	public void setSortnumber(Integer sortnumber) {
		this.sortnumber = sortnumber;
	}

	
	
}
