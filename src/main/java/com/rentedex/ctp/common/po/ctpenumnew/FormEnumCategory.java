/*
 * Stores an enum category record: a name, the owning unit id, a parent id and a sort number. It is
 * plain get and set with no checks or derived values, and it is Serializable on top of BasePO.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

public class FormEnumCategory extends BasePO implements Serializable{
	/**
	 * Serialized instances only deserialize against a class with this same value, so changing it
	 * breaks previously stored forms.
	 */
	private static final long serialVersionUID = 1595462593378391633L;

	private String name;

    private Long org_account_id; // 单位id

    private Long parent_id;

    private Integer sortnumber;

    /**
     * @return name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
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
