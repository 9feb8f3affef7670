/*
 * Bundles a display type, a URL, a list of (id, name) sub-category pairs and an untyped tree list
 * for one category view. Both add methods recreate the list if a setter has nulled it, and they
 * append in call order.
 */
package com.rentedex.ctp.portal.portlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubCategory implements Serializable{	

	/**
	 * Starts at 0 until setDisplayType changes it.
	 */
	private int displayType = 0;// categoryDisplayType
	
	private String url;
	
	/**
	 * Each entry is a String array; the two-argument add stores {id, name}, while the array form
	 * stores whatever it is given with no length check.
	 */
	private List<String[]> subCategorys = new ArrayList<String[]>();
	
	private List treeList;
	
	public int getDisplayType() {
		return displayType;
	}
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public List<String[]> getSubCategorys() {
		return subCategorys;
	}
	public void setSubCategorys(List<String[]> subCategorys) {
		this.subCategorys = subCategorys;
	}
	
	public void addSubCategorys(String ctgId,String ctgName) {
		if(subCategorys==null)
			subCategorys = new ArrayList<String[]>();
		subCategorys.add(new String[]{ctgId,ctgName});
	}

	public void addSubCategorys(String[] subCategorys) {
		if(this.subCategorys==null)
			this.subCategorys = new ArrayList<String[]>();
		// The caller's array is stored by reference, so later changes to it show up in this list.
		this.subCategorys.add(subCategorys);
	}
	
	public List getTreeList() {
		return treeList;
	}
	public void setTreeList(List treeList) {
		this.treeList = treeList;
	}
	

}
