/*
 * Extends the enum definition with its item list, its authorized members and a few extra
 * attributes, and adds lookup of an item by its stored value. Both lists start empty rather than
 * null, but their setters accept whatever list is passed, including null.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种辅助类，目的是为了方便构建
 */
public class CtpEnumBean extends CtpEnum{
	
	private static final long serialVersionUID = -1656023625062968207L;
	private Integer maxDepth;
	
	/**
	 * 所属某种业务
	 */
	private String belongTo;
	
	private String authorizedPepoles;

	private List<CtpEnumItem> items = new ArrayList<CtpEnumItem>();
	
	private List<CtpEnumMember> authorizedMember = new ArrayList<CtpEnumMember>();

	public List<CtpEnumItem> getItems() {
		return items;
	}

	public void setItems(List<CtpEnumItem> items) {
		this.items = items;
	}

	public Integer getMaxDepth() {
		return maxDepth;
	}

	public void setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
	}

	public String getBelongTo() {
		return belongTo;
	}

	public void setBelongTo(String belongTo) {
		this.belongTo = belongTo;
	}

	public String getAuthorizedPepoles() {
		return authorizedPepoles;
	}

	public void setAuthorizedPepoles(String authorizedPepoles) {
		this.authorizedPepoles = authorizedPepoles;
	}

	public List<CtpEnumMember> getAuthorizedMember() {
		return authorizedMember;
	}

	public void setAuthorizedMember(List<CtpEnumMember> authorizedMember) {
		this.authorizedMember = authorizedMember;
	}
	
	/**
	 * Scans items in list order, comparing each item's getEnumvalue with itemValue, and returns
	 * the first match. A null or empty list, or no match, gives null, and duplicate values resolve
	 * to the earliest item.
	 */
	public CtpEnumItem getItem(String itemValue){
		if(this.items != null && !this.items.isEmpty()){
			for(CtpEnumItem item : this.items){
				if(item.getEnumvalue().equals(itemValue)){
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the found item's getLabel, which turns a numeric label into a ResourceUtil lookup;
	 * null when getItem finds nothing.
	 */
	public String getItemLabel(String itemValue){
		CtpEnumItem item = getItem(itemValue);
		if(item != null){
			return item.getLabel();
		}
		return null;
	}
	
	public CtpEnumBean(Long _id, Integer _enumtype, Integer _sortnumber, String _ifuse, Integer _enumstate, String _description, Long _orgAccountId, Long _parentId, String _programCode, Integer _category, Boolean edit, String _ruleCtp, String _enumname, Integer _i18n, Long belongMemberId, Long createMemberId) {
		super(_id, _enumtype, _sortnumber, _ifuse, _enumstate, _description, _orgAccountId, _parentId, _programCode, _category, edit, _ruleCtp, _enumname, _i18n, belongMemberId, createMemberId);
	}

	/**
	 * Implicitly runs the parent no-argument constructor, so initialize still runs for beans built
	 * this way.
	 */
	public CtpEnumBean() {
	}

	public CtpEnumBean(Long _id) {
		super(_id);
	}
	
}
