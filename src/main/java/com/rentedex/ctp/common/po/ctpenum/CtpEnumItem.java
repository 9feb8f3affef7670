/*
 * Holds one item of an enum: its display label, name, stored value and sort position, and its
 * place in a tree through parentId, rootId and levelNum. Items order by sort. Two items are equal
 * only when id, label, name, owning unit and parent all match, and hashCode is taken from the id.
 * New items default to parent 0, root 0, level 0, unit 0, i18n 0 and ifuse "1", while state starts
 * null.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.Objects;

public class CtpEnumItem extends BasePO implements Serializable,
		Comparable<CtpEnumItem> {
	private static final long serialVersionUID = -6599581786554337431L;
	
	public static final String REF = "CtpEnumItem";
	public static final String PROP_VALUE = "value";
	public static final String PROP_SORT = "sort";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_LABEL = "label";
	public static final String PROP_NAME = "name";
	public static final String PROP_ID = "id";

	// Fields
	private java.lang.String name;
	private java.lang.String label;
	private java.lang.String value;
	private java.lang.Integer sort;
	private java.lang.String description;
	// 是否系统默认
	private java.lang.Integer isSystem;
	// 是否引用
	private java.lang.Integer isRef;

	/**
	 * Defaults to "1" for every new item.
	 */
	private java.lang.String ifuse = "1";
	/**
	 * 状态：0表示被删除的枚举，1表示可用枚举
	 */
	private java.lang.Integer state;

	private java.lang.Integer outputSwitch;

	public java.lang.Integer getI18n() {
		return i18n;
	}

	public void setI18n(java.lang.Integer i18n) {
		this.i18n = i18n;
	}

	/**
	 * 父级枚举项
	 */
	private java.lang.Long parentId = 0L;

	/**
	 * 根枚举Id
	 */
	private java.lang.Long metadataId;

	private java.lang.Long rootId = 0L;

	private java.lang.Integer levelNum = 0;

	private java.lang.Long refEnumId;

	private java.lang.Long orgAccountId = 0L;

	private java.lang.Integer i18n = 0;

	public java.lang.Long getOrgAccountId() {
		return orgAccountId;
	}

	public void setOrgAccountId(java.lang.Long orgAccountId) {
		this.orgAccountId = orgAccountId;
	}

	public java.lang.String getIfuse() {
		return ifuse;
	}

	public void setIfuse(java.lang.String ifuse) {
		this.ifuse = ifuse;
	}

	public java.lang.Long getRefEnumId() {
		return refEnumId;
	}

	public void setRefEnumId(java.lang.Long refEnumId) {
		this.refEnumId = refEnumId;
	}

	public java.lang.Integer getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(java.lang.Integer levelNum) {
		this.levelNum = levelNum;
	}

	public java.lang.Long getRootId() {
		return rootId;
	}

	public void setRootId(java.lang.Long rootId) {
		this.rootId = rootId;
	}

	public java.lang.Long getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(java.lang.Long metadataId) {
		this.metadataId = metadataId;
	}

	public java.lang.Long getParentId() {
		return parentId;
	}

	public void setParentId(java.lang.Long parentId) {
		this.parentId = parentId;
	}

	public java.lang.Integer getIsRef() {
		return isRef;
	}

	public void setIsRef(java.lang.Integer isRef) {
		this.isRef = isRef;
	}

	public java.lang.Integer getIsSystem() {
		return isSystem;
	}

	public void setIsSystem(java.lang.Integer isSystem) {
		this.isSystem = isSystem;
	}

	public java.lang.Integer getState() {
		return state;
	}

	public void setState(java.lang.Integer state) {
		this.state = state;
	}


	public java.lang.String getName() {
		return this.name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public java.lang.String getLabel() {
		return this.label;
	}

	public void setLabel(java.lang.String label) {
		this.label = label;
	}

	public java.lang.String getValue() {
		return this.value;
	}

	public void setValue(java.lang.String value) {
		this.value = value;
	}

	public java.lang.String getDescription() {
		return this.description;
	}

	public void setDescription(java.lang.String description) {
		this.description = description;
	}

	public java.lang.Integer getSort() {
		return this.sort;
	}

	public void setSort(java.lang.Integer sort) {
		this.sort = sort;
	}

	/**
	 * Prints label, name, value, parentId and sort inside braces: an item labelled Red with name
	 * red, value 1, parent 0 and sort 2 prints "{Red,red,1,0,2}", and null fields print as "null".
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("{").append(getLabel()).append(",").append(getName())
				.append(",").append(getValue()).append(",")
				.append(parentId).append(",").append(sort).append("}");
		return buf.toString();
	}

	public int compareTo(CtpEnumItem o) {
		// Only the case where both sorts are null is handled here; past it both values are unboxed
		// and compared ascending, so sorts 2 and 5 give -1.
		if (getSort() == null && o.getSort() == null)
			return 0;
		int thisVal = this.getSort();
		int anotherVal = o.getSort();
		return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (!(other instanceof CtpEnumItem))
			return false;
		else {
			if (this == other)
				return true;
			CtpEnumItem obj = (CtpEnumItem) other;
			// These early exits cover a null field here against a non-null one there; the
			// Objects.equals chain then compares id, label, name, unit and parent in turn.
			if (null == this.label && null != obj.getLabel())
				return false;
			if (null == this.name && null != obj.getName())
				return false;
			if (null == this.orgAccountId && null != obj.getOrgAccountId())
				return false;
			if (null == this.parentId && null != obj.getParentId())
				return false;
			return Objects.equals(this.id, obj.getId()) && Objects.equals(this.label, obj.label)
					&& Objects.equals(this.name, obj.name)
					&& Objects.equals(this.orgAccountId, obj.getOrgAccountId())
					&& Objects.equals(this.parentId, obj.getParentId());
		}
	}

	

	@Override
	public int hashCode() {
		// Items that are equal share the same id and so get the same hash; an id beyond the int
		// range keeps only its low 32 bits through intValue.
		return this.id.intValue();
	}

	public java.lang.Integer getOutputSwitch() {
		return outputSwitch;
	}

	public void setOutputSwitch(java.lang.Integer outputSwitch) {
		this.outputSwitch = outputSwitch;
	}
}
