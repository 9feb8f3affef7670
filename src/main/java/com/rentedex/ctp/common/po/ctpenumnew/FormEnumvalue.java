/*
 * A serializable persistence object for one enumeration value. It holds the stored value and its
 * display text, references to an app, a type and an enum, a sort order, usage and state flags, and
 * the value's place in a hierarchy (level, parent and root). Its accessors read and write fields
 * directly, with no checks, so null and any number are stored as given. toString prints only the
 * id. equals compares fields only after the superclass check and an exact class match, and
 * hashCode uses the id alone.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Equality compares nearly every field, while the hash depends only on id.
 */
public class FormEnumvalue extends BasePO  implements Serializable {

    /**
     * This fixed number keeps serialized instances readable across compatible field changes;
     * altering it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -7333535410372750220L;

    /**
     * The raw stored text; showValue holds a separate display string, and equals compares the two
     * independently.
     */
    private String enumvalue;

    private Long refAppmainId;

    private Long refApptypeid;

    private Long refEnumid;

    private String showValue;

    private Integer sortnumber;

    /**
     * Kept as a String, so equals compares it character by character: "1" and " 1" count as
     * different.
     */
    private String ifuse;//是否使用

    /**
     * writestate and querystate are boxed Bytes, and equals compares them with Byte.equals, which
     * means by value.
     */
    private Byte writestate;

    private Byte querystate;

    /**
     * Because of the underscore, tools that derive property names from getters see a property
     * named org_account_id.
     */
    private Long org_account_id;//单位id

    private Integer isRef;  // 是否使用

    private Integer state;   // 状态

    private Integer outputSwitch; // 是否可输出

    /**
     * New values start at level 1 with no parent and no root. Set these three together when
     * placing a value inside a hierarchy.
     */
    private Integer levelNum=1; // 层级

    private Long parentId=null; // 父ID

    private Long rootId=null; // 根ID

    /**
     * Like every accessor here, this stores or returns the field with no validation.
     */
    public Integer getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(Integer levelNum) {
		this.levelNum = levelNum;
	}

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
        return enumvalue;
    }

    public void setEnumvalue(String enumvalue) {
        this.enumvalue = enumvalue;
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

    public Long getRefEnumid() {
        return refEnumid;
    }

    public void setRefEnumid(Long refEnumid) {
        this.refEnumid = refEnumid;
    }

    public String getShowValue() {
        return showValue;
    }

    public void setShowValue(String showValue) {
        this.showValue = showValue;
    }

    public Integer getSortnumber() {
        return sortnumber;
    }

    public void setSortnumber(Integer sortnumber) {
        this.sortnumber = sortnumber;
    }

    /**
     * Only the id is printed, so two values with different text but the same id produce identical
     * log output.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
            .append("id", getId()).toString();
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

	@Override
	public boolean equals(Object obj) {
		// Comparing an object with itself returns true at once, before any field is read.
		if (this == obj)
			return true;
		// The superclass check must pass before any field is compared. The getClass test then
		// rules out equality with subclasses.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		// The cast cannot fail because the previous test required the exact same runtime class.
		FormEnumvalue other = (FormEnumvalue) obj;
		// Every field except levelNum is compared, so two values differing only in level are
		// equal.
		if (enumvalue == null) {
			if (other.enumvalue != null)
				return false;
		} else if (!enumvalue.equals(other.enumvalue))
			return false;
		// This reads the inherited id field directly instead of calling getId().
		if (this.id == null) {
			if (other.id != null)
				return false;
		} else if (!this.id.equals(other.id))
			return false;
		if (ifuse == null) {
			if (other.ifuse != null)
				return false;
		} else if (!ifuse.equals(other.ifuse))
			return false;
		// Integer.equals compares numeric values, so two separately boxed 1000s match even though
		// a reference comparison would not.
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
		// The three reference ids are compared one by one, so values that share an enum id but
		// belong to different app types are unequal.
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
		if (writestate == null) {
			if (other.writestate != null)
				return false;
		} else if (!writestate.equals(other.writestate))
			return false;
		// Reaching here means every compared field matched. For example, two instances with id 5
		// and identical fields, but levelNum 1 and 2, are equal and share hash 5.
		return true;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0. intValue keeps only the low 32 bits, so id 4294967297
		// hashes to 1. Equal objects share an id, which keeps the hash consistent with equals.
		return id == null ? 0 : id.intValue();
	}

}
