/*
 * Builds a flat category record (id, parent id, name and an optional unit type) from an
 * organization account, an organization department or a template category. ProcessVO then wraps it
 * as a node of type "category".
 */
package com.rentedex.ctp.common.processassets.vo;

import com.rentedex.ctp.common.po.template.CtpTemplateCategory;
import com.rentedex.ctp.organization.bo.V3xOrgAccount;
import com.rentedex.ctp.organization.bo.V3xOrgDepartment;

import java.util.Map;

public class ProcessCategory {

	/**
	 * id。
	 */
	private String id;

	/**
	 * 父ID。
	 */
	private String parentId;

	/**
	 * 名称。
	 */
	private String name;

	/**
	 * 节点类型。
	 */
	private String unitType;

	public ProcessCategory(V3xOrgAccount unit,Map<String, Long> account_idArr) {
		this.setId(unit.getId().toString());
		this.setName(unit.getName());
		this.setUnitType("account");
		String path=unit.getPath();
		// The parent is found by dropping the last four characters of this unit's path and looking
		// up that shorter path in account_idArr, so a path of 00010002 resolves through the key
		// 0001; the path needs at least four characters.
		Long pId=account_idArr.get(path.substring(0, path.length()-4));
		if(pId==null){
			// An account whose parent path is not in the map gets an empty parent id instead of
			// failing.
			this.setParentId("");
		}else{
			this.setParentId(pId.toString());	
		}
	}
	
	public ProcessCategory(V3xOrgDepartment unit,Map<String, Long> account_idArr) {
		this.setId(unit.getId().toString());
		this.setName(unit.getName());
		this.setUnitType("department");
		String path=unit.getPath();
		// Uses the same four-character parent lookup, but here the parent path must be present in
		// account_idArr because pId is used directly.
		Long pId=account_idArr.get(path.substring(0, path.length()-4));
		this.setParentId(pId.toString());
	}
	
	public ProcessCategory(CtpTemplateCategory category) {
		this.setId(category.getId().toString());
		// Template categories carry their own parent id, so no path lookup is needed, and unitType
		// stays null.
		this.setParentId(String.valueOf(category.getParentId()));
		this.setName(category.getName());
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
}
