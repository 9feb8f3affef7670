package com.rentedex.ctp.privilege.dao;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.po.PrivResource;

import java.util.List;

/**
 * The menus and resources of the privilege system as held in memory.
 */
public interface PrivilegeCache {

	public PrivMenuBO getMenuById(Long menuId);

	public List<PrivMenuBO> getAllMenu();

	public List<PrivResource> getAllResource();
}
