/*
 * Models an enum definition together with its items, which are kept in a list that getItems sorts
 * in place by each item's sort value before returning it. Lookup by value, removal by id and
 * getMaxItemSort all work on that same list, so the order they see depends on whether getItems has
 * run since items were added. Definitions order among themselves by their own sort through
 * compareTo. They count as equal when label, name, owning unit and category match, whatever their
 * ids.
 */
package com.rentedex.ctp.common.po.ctpenum;

import com.rentedex.ctp.common.po.BasePO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Enum definition holding its items. equals compares label, name, org_account_id and category,
 * and hashCode is computed from the same fields.
 */
public class CtpEnum extends BasePO implements Serializable ,Comparable<CtpEnum>{
	private static final long serialVersionUID = 5811684355697242875L;
	
	/**
	 * Entity and property names exposed as string constants, matching the field names below.
	 */
	public static final String REF = "CtpEnum";
	public static final String PROP_TYPE = "type";
	public static final String PROP_EXTEND = "extend";
	public static final String PROP_SORT = "sort";
	public static final String PROP_DESCRIPTION = "description";
	public static final String PROP_CATEGORY = "category";
	public static final String PROP_LABEL = "label";
	public static final String PROP_NAME = "name";
	public static final String PROP_ID = "id";
	public static final String PROP_canEdit = "canEdit";
	public static final String PROP_resourceBundle = "resourceBundle";
	public static final String PROP_role = "role";
	
	
	// Constructors

	/** default constructor */
	public CtpEnum() {
	}

	/** minimal constructor */
	public CtpEnum(Long id) {
		this.setId(id);
	}

	private java.lang.Integer category;
	private java.lang.String name;
	private java.lang.Integer type;
	private java.lang.String label;
	private java.lang.Boolean extend;
	private java.lang.Integer sort;
	/**
	 * New definitions start editable.
	 */
	private Boolean canEdit = true;
	private String resourceBundle;
	private String ifuse;
	private String rule;
	public Integer getIsI18n() {
		return isI18n;
	}

	public void setIsI18n(Integer isI18n) {
		this.isI18n = isI18n;
	}

	private String description;
	// 是否系统默认
	private Integer isSystem;
	// 是否引用
	private Integer isRef;
	/**
	 * 状态：0表示被删除的枚举，1表示可用枚举
	 */
	private Integer state = 1;
	
	//是否 i18n 资源国际化；
	private Integer isI18n;
	
	private Long parentid;
	
	private Byte is_formEnum;//是否是表单枚举 1：是 0：否

	private Long org_account_id;
	
	private java.lang.Integer maxDepth;
	public Integer getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
	}

	public String getIfuse() {
		return ifuse;
	}

	public void setIfuse(String ifuse) {
		this.ifuse = ifuse;
	}

	/**
	 * Starts empty so addItems and getMaxItemSort can run before setItems is ever called.
	 */
	private List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
	/**
	 * all keeps the list created here even after setItems swaps in another one; removeAllItem
	 * clears the current list.
	 */
	private List<CtpEnumItem> all = items;
	
	public java.lang.Integer getCategory() {
		return category;
	}

	public void setCategory(java.lang.Integer category) {
		this.category = category;
	}

	public java.lang.String getName() {
		return this.name;
	}

	public void setName(java.lang.String name) {
		this.name = name;
	}

	public java.lang.Integer getType() {
		return this.type;
	}

	public void setType(java.lang.Integer type) {
		this.type = type;
	}

	public java.lang.String getLabel() {
		return this.label;
	}

	public void setLabel(java.lang.String label) {
		this.label = label;
	}

	public java.lang.Boolean getExtend() {
		return this.extend;
	}

	public void setExtend(java.lang.Boolean extend) {
		this.extend = extend;
	}

	public java.lang.String getDescription() {
		return this.description;
	}

	public void setDescription(java.lang.String description) {
		this.description = description;
	}

	 

	public List<CtpEnumItem> getItems() {
		if(items!=null) {
		// Sorting mutates the stored list, so any caller holding the list sees it reordered; an
		// item whose sort is null compares as equal to every other item.
		Collections.sort(items, new CtpEnumItemCoparator());
		}
		return items;
	}

	public void setItems(List<CtpEnumItem> items) {
		this.items = items;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public CtpEnumItem getItem(String itemValue) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		
		// Linear scan that returns the first item whose value equals itemValue, or null when none
		// matches.
		for (CtpEnumItem item : items) {
			if (item.getValue().equals(itemValue)) {
				return item;
			}
		}
		
		return null;
	}
	
	public String getItemLabel(String itemValue) {
		CtpEnumItem item = getItem(itemValue);
		if (item != null) {
			return item.getLabel();
		}
		return null;
	}
	
	public int getMaxItemSort() {
		// Relies on getItems sorting ascending so the last element holds the largest sort: items
		// with sorts 5, 1, 3 give 5, and an empty list gives 0.
		if (items.isEmpty()) return 0;
		return getItems().get(getItems().size()-1).getSort();
	}
	

	/**
	 * 增加枚举项
	 * @param items
	 */
	public void addItems(List<CtpEnumItem> items) {
		this.items.addAll(items);
	}
	
	
	/**
	 * 删除枚举项
	 * @param metadataItemId
	 */
	public void removeItem(long metadataItemId){
		// Removes only the first item carrying that id.
		for (CtpEnumItem i : items) {
			if(i.getId().longValue() == metadataItemId){
				items.remove(i);
				// Stopping right after remove keeps the loop from advancing its iterator over the
				// modified list, which can throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	
	/**
	 * 清除所有枚举项
	 */
	public void removeAllItem(){
		// Clears the current list object itself, so a caller still holding the list from getItems
		// sees it empty too.
		items.clear();
	}
	
	

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof CtpEnum))
			return false;
		else {
			if (this == obj)
				return true;
			CtpEnum other = (CtpEnum) obj;
			// These checks reject a null field here against a non-null field there early; the
			// Objects.equals chain below settles the remaining cases, including both being null.
			if (null == this.label && null != other.label)
				return false;
			if (null == this.name && null != other.name)
				return false;
			if (null == this.org_account_id && null != other.org_account_id)
				return false;
			if (null == this.category && null != other.category)
				return false;
			return Objects.equals(this.label, other.label)
					&& Objects.equals(this.name, other.name)
					&& Objects.equals(this.org_account_id, other.org_account_id)
					&& Objects.equals(this.category, other.category);
		}
	}

	@Override
	public int hashCode(){
		// Uses the same fields as equals; null fields are allowed.
		return Objects.hash(this.label, this.name, this.org_account_id, this.category);
	}

	@Override
	public int compareTo(CtpEnum o) {
		// Both sort values are unboxed, so each definition being compared needs a non-null sort;
		// sorts 2 and 5 give -1.
		int thisVal = this.getSort();
	    int anotherVal =o.getSort();
	    return(thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}

	public Boolean getCanEdit() {
		return canEdit;
	}

	public void setCanEdit(Boolean canEdit) {
		this.canEdit = canEdit;
	}
	
	public String getResourceBundle() {
    	// Returns the fixed enum resource bundle name only when isI18n is exactly 1; any other
    	// value, including null, gives null, and the resourceBundle field is not read.
    	if(this.isI18n != null && this.isI18n == 1 ){
    		return "com.rentedex.ctp.common.ctpenum.resources.i18n.EnumResources";
		}
    	return null;
	}

	public String getRule()
	{
		return this.rule;
	}

	public void setRule(String role)
	{
		this.rule = role;
	}
    
	public Integer getIsRef() {
		
		return isRef;
	}

	public void setIsRef(Integer isRef) {
		this.isRef = isRef;
	}
	
	@Deprecated
	public Integer getIsSystem() {
		return isSystem;
	}

	@Deprecated
	public void setIsSystem(Integer isSystem) {
		this.isSystem = isSystem;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}
	
	@Deprecated
	public Byte getIs_formEnum() {
		return is_formEnum;
	}

	@Deprecated
	public void setIs_formEnum(Byte is_formEnum) {
		this.is_formEnum = is_formEnum;
	}

	public Long getParentid() {
		return parentid;
	}

	public void setParentid(Long parentid) {
		this.parentid = parentid;
	}

	public Long getOrg_account_id() {
		return org_account_id;
	}

	public void setOrg_account_id(Long org_account_id) {
		this.org_account_id = org_account_id;
	}

}
