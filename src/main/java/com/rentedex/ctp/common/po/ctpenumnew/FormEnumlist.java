/*
 * Stores one form enum record with its name, type, referenced app ids, display mode, sort number,
 * usage flag, visibility, description, unit id, parent id and a form-enum flag. Every accessor is
 * a plain get or set with no conversion. Unlike CtpEnumPO, nothing here turns ifuse into a numeric
 * flag or copies values between fields.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 表单中的枚举类型表
 */
public class FormEnumlist extends BasePO  implements Serializable {

    /**
     * Deserialization checks this value, so it must stay the same as long as stored instances must
     * load.
     */
    private static final long serialVersionUID = 1L;

    private String enumname;

    /**
     * The Byte fields enumtype, showtype, enumstate and is_formEnum only hold -128 to 127. Any
     * mapping from wider integers must fit that range.
     */
    private Byte enumtype;

    private Long refAppmainId;

    private Long refApptypeid;

    private Byte showtype;//显示方式

    private Integer sortnumber;

    /**
     * Kept as the raw string. Any "Y" handling is left to callers.
     */
    private String ifuse;//是否使用

    private Byte enumstate;//是否用户可见

    private String description;//描述

    private Long org_account_id;//单位id

    private Long parentid;//父级id

    private Byte is_formEnum;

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

    @Override
    public String toString() {
        // Only the id is printed, so logs show a record as its id alone, with the other fields
        // left out.
        return new ToStringBuilder(this)
            .append("id", getId()).toString();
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
