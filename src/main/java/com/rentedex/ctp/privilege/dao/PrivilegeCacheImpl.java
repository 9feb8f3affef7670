package com.rentedex.ctp.privilege.dao;

import com.rentedex.ctp.privilege.bo.PrivMenuBO;
import com.rentedex.ctp.privilege.po.PrivMenu;
import com.rentedex.ctp.privilege.po.PrivResource;
import com.rentedex.ctp.util.DBAgent;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/** The menus of priv_menu, read as they stand (PrivilegeManagerImpl writes them). */
public class PrivilegeCacheImpl implements PrivilegeCache {

	@Override
	public PrivMenuBO getMenuById(Long menuId) {
		PrivMenu menu = menuId == null ? null : DBAgent.get(PrivMenu.class, menuId);
		return menu == null ? null : bo(menu);
	}

	@Override
	public List<PrivMenuBO> getAllMenu() {
		List<PrivMenuBO> result = new ArrayList<PrivMenuBO>();
		for (Object menu : DBAgent.find("from PrivMenu m order by m.path")) {
			result.add(bo(menu));
		}
		return result;
	}

	@Override
	public List<PrivResource> getAllResource() {
		throw new UnsupportedOperationException("getAllResource");
	}

	private static PrivMenuBO bo(Object menu) {
		PrivMenuBO bo = new PrivMenuBO();
		BeanUtils.copyProperties(menu, bo);
		return bo;
	}
}
