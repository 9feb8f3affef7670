/*
 * Holds one enumeration value for a form as a serializable, mutable bean. levelNum starts at 1,
 * while parentId, rootId and every other field start null. equals first requires the base class
 * check and an identical runtime class, then compares every field declared here plus the inherited
 * id. hashCode uses only the id, which equal objects always share, so the two stay consistent.
 * toString prints only the id.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

public class FormEnumvalue extends BasePO implements Serializable {

	private static final long serialVersionUID = -7333535410372750220L;
    
    // fields
    private String enumvalue;

    private Long refAppmainId;

    private Long refApptypeid;

    private Long refEnumid;
    
    private String showValue;

    private Integer sortnumber;
    
    private String ifuse;
    
    /**
     * Byte wrapper, so comparisons in equals go through Byte.equals and a null value differs from
     * any set value.
     */
    private Byte writestate;
    
    private Byte querystate;
    
    /**
     * Its underscored name gives the accessors getOrg_account_id and setOrg_account_id, which
     * callers must use by those exact names.
     */
    private Long org_account_id;
    
    private Integer isRef;
    
    private Integer state;
    
    private Integer outputSwitch;
    
    /**
     * Defaults to 1, unlike the other fields, so a new object reports level 1 until a caller
     * changes it.
     */
    private Integer levelNum = 1;

	public Integer getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(Integer levelNum) {
		this.levelNum = levelNum;
	}
    
    /**
     * Explicit null start, the same as the default for an object reference; the root is likewise
     * unset.
     */
    private Long parentId = null;
    
    private Long rootId = null;
    

	public Long getRootId() {
		return rootId;
	}

	public void setRootId(Long rootId) {
		this.rootId = rootId;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getIsRef() {
		return isRef;
	}

	public void setIsRef(Integer isRef) {
		this.isRef = isRef;
	}

	public Integer getOutputSwitch() {
		return outputSwitch;
	}

	public void setOutputSwitch(Integer outputSwitch) {
		this.outputSwitch = outputSwitch;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getEnumvalue() {
        return this.enumvalue;
    }

    public void setEnumvalue(String value) 
    {
        this.enumvalue = value;
    }

    public Long getRefAppmainId() {
		return refAppmainId;
	}

	public void setRefAppmainId(Long refAppmainId) {
		this.refAppmainId = refAppmainId;
	}

	public Long getRefApptypeid() {
        return this.refApptypeid;
    }

    public void setRefApptypeid(Long value) 
    {
        this.refApptypeid = value;
    }

    public Long getRefEnumid() {
        return this.refEnumid;
    }

    public void setRefEnumid(Long value) 
    {
        this.refEnumid = value;
    }

    public String getShowValue() {
        return this.showValue;
    }

    public void setShowValue(String value) 
    {
        this.showValue = value;
    }

	public Integer getSortnumber() {
		return sortnumber;
	}

	public void setSortnumber(Integer sortnumber) {
		this.sortnumber = sortnumber;
	}

    /**
     * Prints only the id, so two objects that differ in every other field but share an id render
     * identically.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId())
            .toString();
    }

	public String getIfuse() {
		return ifuse;
	}

	public void setIfuse(String ifuse) {
		this.ifuse = ifuse;
	}

	public Long getOrg_account_id() {
		return org_account_id;
	}

	public void setOrg_account_id(Long org_account_id) {
		this.org_account_id = org_account_id;
	}

	public Byte getQuerystate() {
		return querystate;
	}

	public void setQuerystate(Byte querystate) {
		this.querystate = querystate;
	}

	public Byte getWritestate() {
		return writestate;
	}

	public void setWritestate(Byte writestate) {
		this.writestate = writestate;
	}
	
	/**
	 * Field-by-field equality. Every field defined in this class and the inherited id must match,
	 * with two nulls counting as equal, and the first mismatch returns false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The base class comparison runs first, and a false result from it ends the check before
		// any field here is compared.
		if (!super.equals(obj))
			return false;
		// Exact runtime class comparison, so an instance of a subclass never equals an instance of
		// this class even when all fields match.
		if (getClass() != obj.getClass())
			return false;
		FormEnumvalue other = (FormEnumvalue) obj;
		// Each block repeats one rule: a null field matches only a null field, and otherwise
		// String, Long or Integer equals decides.
		if (enumvalue == null) {
			if (other.enumvalue != null)
				return false;
		} else if (!enumvalue.equals(other.enumvalue))
			return false;
		// id is the inherited field read directly rather than through getId().
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (ifuse == null) {
			if (other.ifuse != null)
				return false;
		} else if (!ifuse.equals(other.ifuse))
			return false;
		if (isRef == null) {
			if (other.isRef != null)
				return false;
		} else if (!isRef.equals(other.isRef))
			return false;
		if (org_account_id == null) {
			if (other.org_account_id != null)
				return false;
		} else if (!org_account_id.equals(other.org_account_id))
			return false;
		if (outputSwitch == null) {
			if (other.outputSwitch != null)
				return false;
		} else if (!outputSwitch.equals(other.outputSwitch))
			return false;
		if (parentId == null) {
			if (other.parentId != null)
				return false;
		} else if (!parentId.equals(other.parentId))
			return false;
		if (querystate == null) {
			if (other.querystate != null)
				return false;
		} else if (!querystate.equals(other.querystate))
			return false;
		if (refAppmainId == null) {
			if (other.refAppmainId != null)
				return false;
		} else if (!refAppmainId.equals(other.refAppmainId))
			return false;
		if (refApptypeid == null) {
			if (other.refApptypeid != null)
				return false;
		} else if (!refApptypeid.equals(other.refApptypeid))
			return false;
		if (refEnumid == null) {
			if (other.refEnumid != null)
				return false;
		} else if (!refEnumid.equals(other.refEnumid))
			return false;
		if (rootId == null) {
			if (other.rootId != null)
				return false;
		} else if (!rootId.equals(other.rootId))
			return false;
		if (showValue == null) {
			if (other.showValue != null)
				return false;
		} else if (!showValue.equals(other.showValue))
			return false;
		if (sortnumber == null) {
			if (other.sortnumber != null)
				return false;
		} else if (!sortnumber.equals(other.sortnumber))
			return false;
		if (state == null) {
			if (other.state != null)
				return false;
		} else if (!state.equals(other.state))
			return false;
		// writestate is the last field compared, so reaching the return below means all of them
		// matched.
		if (writestate == null) {
			if (other.writestate != null)
				return false;
		} else if (!writestate.equals(other.writestate))
			return false;
		return true;
	}
	
	/**
	 * Requires a non-null id, since intValue() is called on it directly. intValue() keeps only the
	 * low 32 bits of the long, so ids 5 and 4294967301 both hash to 5.
	 */
	@Override
	public int hashCode() {
		return this.id.intValue();
	}
}
