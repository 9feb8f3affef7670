/*
 * Plain record for a form enum list entry. It holds the entry's name, type, display style, sort
 * number, state, owning unit, parent and form-enum marker, plus links to referenced application
 * data and category. The accessors only read and write fields, and toString is the one method with
 * logic.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class FormEnumlist extends BasePO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String enumname; //枚举名称

	private Byte enumtype;//枚举类型

	private Long refAppmainId;//引用的应用数据

	private Long refApptypeid;//引用的应用类别

	private Byte showtype; //显示风格

	private Integer sortnumber;//排序号	

	/**
	 * Starts null, unlike CtpEnumItem, whose ifuse defaults to "1".
	 */
	private String ifuse;

	private Byte enumstate;//状态
	
	private String description;
	
	private Long org_account_id;// 单位Id
	
	/**
	 * Same name and type as the parentid field on CtpEnum.
	 */
	private Long parentid;
	
	private Byte is_formEnum;//是否是表单枚举 1：是 0：否
	

	public String getIfuse() {
		return ifuse;
	}

	public void setIfuse(String ifuse) {
		this.ifuse = ifuse;
	}

	public String getEnumname() {
		return enumname;
	}

	public void setEnumname(String enumname) {
		this.enumname = enumname;
	}

	public Byte getEnumtype() {
		return enumtype;
	}

	public void setEnumtype(Byte enumtype) {
		this.enumtype = enumtype;
	}

	public Long getRefAppmainId() {
		return refAppmainId;
	}

	public void setRefAppmainId(Long refAppmainId) {
		this.refAppmainId = refAppmainId;
	}

	public Long getRefApptypeid() {
		return refApptypeid;
	}

	public void setRefApptypeid(Long refApptypeid) {
		this.refApptypeid = refApptypeid;
	}

	public Byte getShowtype() {
		return showtype;
	}

	public void setShowtype(Byte showtype) {
		this.showtype = showtype;
	}

	public Integer getSortnumber() {
		return sortnumber;
	}

	public void setSortnumber(Integer sortnumber) {
		this.sortnumber = sortnumber;
	}


	/**
	 * Reports only the id through commons-lang ToStringBuilder in its default style of class name,
	 * identity hash and brackets, for example "…FormEnumlist@1b6d3586[id=42]"; the other fields
	 * are left out.
	 */
	public String toString() {
		return new ToStringBuilder(this)
				.append("id", getId())
				.toString();
	}

	public Byte getEnumstate() {
		return enumstate;
	}

	public void setEnumstate(Byte enumstate) {
		this.enumstate = enumstate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public Long getOrg_account_id() {
		return org_account_id;
	}

	public void setOrg_account_id(Long org_account_id) {
		this.org_account_id = org_account_id;
	}
	public Byte getIs_formEnum() {
		return is_formEnum;
	}

	public void setIs_formEnum(Byte is_formEnum) {
		this.is_formEnum = is_formEnum;
	}
    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }
}
