package com.rentedex.ctp.privilege.bo;

import com.rentedex.ctp.privilege.po.PrivMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu as the portal and the business configurations work with it: the stored menu and its
 * sub-menus (privMenuBOItems).
 */
public class PrivMenuBO extends PrivMenu implements Serializable {

	private static final long serialVersionUID = -7455104521694004338L;

	private List<PrivMenuBO> privMenuBOItems = new ArrayList<PrivMenuBO>();

	public List<PrivMenuBO> getPrivMenuBOItems() {
		return privMenuBOItems;
	}

	public void setPrivMenuBOItems(List<PrivMenuBO> privMenuBOItems) {
		this.privMenuBOItems = privMenuBOItems;
	}

	/** 菜单的级别（ext2），没有时为 0 */
	public Integer getMenuLevelInteger() {
		return getExt2() == null || getExt2().trim().isEmpty() ? 0 : Integer.valueOf(getExt2().trim());
	}
}
