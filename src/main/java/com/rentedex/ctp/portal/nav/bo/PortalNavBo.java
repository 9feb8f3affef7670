/*
 * Serializable navigation entry with an id, name, type, open mode, URL, icon, sort number and
 * layout code. It also holds an optional list of child entries and one attached MenuBO, so entries
 * can nest into a tree. Every accessor only stores or returns its own field. The three boolean
 * flags start false, isDelete starts as "0", and sort starts at 0. Every other field is null
 * unless the nine-argument constructor or a setter fills it.
 */
package com.rentedex.ctp.portal.nav.bo;

import com.rentedex.ctp.login.bo.MenuBO;

import java.io.Serializable;
import java.util.List;

public class PortalNavBo implements Serializable,Cloneable {
	private static final long serialVersionUID = 3356190852797130777L;

	private String id;                        
	private String navName;
	private String navType;
	private String openType;
	private String url;
	/**
	 * 导航图标
	 */
	private String icon;
	/**
	 * 排序号
	 */
	private int sort;
	/**
	 * 布局版本
	 */
	private String decoration;

	private String spaceType;
	/**
	 * Child entries of the same type, null until set; setList stores the given reference, so later
	 * changes the caller makes to that list show here.
	 */
	private List<PortalNavBo> list;
	/**
	 * The field keeps the is prefix, but the accessors are isMasterPortalSpace and
	 * setMasterPortalSpace, so bean introspection names the property masterPortalSpace.
	 */
	private boolean isMasterPortalSpace = false;
	
	/**
	 * A String defaulting to "0" rather than a boolean, so checks against it are textual and a
	 * setter can store null.
	 */
	private String isDelete = "0";
	
	//默认空间
	private boolean defaultSpace;
	
	//指所有父级ID的集合
	private String allIds;
	
	private boolean mobileNavModifyFlag = false;
	public boolean isMobileNavModifyFlag() {
		return mobileNavModifyFlag;
	}

	public void setMobileNavModifyFlag(boolean mobileNavModifyFlag) {
		this.mobileNavModifyFlag = mobileNavModifyFlag;
	}

	private String displayName;
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	//父级id的集合
	public String getAllIds() {
		return allIds;
	}

	public void setAllIds(String allIds) {
		this.allIds = allIds;
	}

	//导航条第三级菜单
	private MenuBO menu;

	/**
	 * Leaves every field at its declared default; Java drops the implicit no-argument constructor
	 * once another one is declared.
	 */
	public PortalNavBo() {
		
	}
	/**
	 * Fills the nine basic attributes; list, menu, displayName, allIds, headerspaceId, isDelete
	 * and the flags keep their defaults until set.
	 */
	public PortalNavBo(String id, String navName, String navType, String openType, String url, String icon, int sort,
			String decoration, String spaceType) {
		this.id = id;
		this.navName = navName;
		this.navType = navType;
		this.openType = openType;
		this.url = url;
		this.icon = icon;
		this.sort = sort;
		this.decoration = decoration;
		this.spaceType = spaceType;
	}
	
	public String getSpaceType() {
		return spaceType;
	}

	public void setSpaceType(String spaceType) {
		this.spaceType = spaceType;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNavName() {
		return navName;
	}

	public void setNavName(String navName) {
		this.navName = navName;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNavType() {
		return navType;
	}

	public void setNavType(String navType) {
		this.navType = navType;
	}

	public MenuBO getMenu() {
		return menu;
	}

	public void setMenu(MenuBO menu) {
		this.menu = menu;
	}

	public List<PortalNavBo> getList() {
		return list;
	}

	public void setList(List<PortalNavBo> list) {
		this.list = list;
	}

	public boolean isMasterPortalSpace() {
		return isMasterPortalSpace;
	}

	public void setMasterPortalSpace(boolean isMasterPortalSpace) {
		this.isMasterPortalSpace = isMasterPortalSpace;
	}
	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
	}
	
	public boolean isDefaultSpace() {
		return defaultSpace;
	}

	public void setDefaultSpace(boolean defaultSpace) {
		this.defaultSpace = defaultSpace;
	}

	private String headerspaceId;

	public String getHeaderspaceId() {
		return headerspaceId;
	}

	public void setHeaderspaceId(String headerspaceId) {
		this.headerspaceId = headerspaceId;
	}

}
