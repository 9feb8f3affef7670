/*
 * Mutable holder for a quota subcategory listing: a display type, a more-URL, second-level entries
 * stored as [id, name] string pairs, and an untyped tree list.
 */
package com.rentedex.ctp.portal.quota;

import java.util.ArrayList;
import java.util.List;

/**
 * 门户指标.
 */
public class QuotaSubCategory {

	/**
	 * Stays 0 unless set; the meaning of each value is decided by the code that reads it.
	 */
	private int displayType = 0;

	// 更多的URL
	private String url;

	// 二级分类列表，格式[[id,name],[id,name],...]
	private List<String[]> subCategorys = new ArrayList<>();

	// 三级模板显示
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

	/**
	 * Recreates the list if setSubCategorys(null) cleared it, then appends a two-element array;
	 * ids are not deduplicated, so adding ("a", "A") twice yields two entries.
	 */
	public void addSubCategorys(String ctgId, String ctgName) {
		if (subCategorys == null) {
			subCategorys = new ArrayList<>();
		}
		subCategorys.add(new String[] { ctgId, ctgName });
	}

	/**
	 * Appends the caller's array as given, without checking its length, so callers must keep to
	 * the [id, name] shape used by the other overload.
	 */
	public void addSubCategorys(String[] subCategorys) {
		if (this.subCategorys == null) {
			this.subCategorys = new ArrayList<>();
		}
		this.subCategorys.add(subCategorys);
	}

	public List getTreeList() {
		return treeList;
	}

	public void setTreeList(List treeList) {
		this.treeList = treeList;
	}

}
