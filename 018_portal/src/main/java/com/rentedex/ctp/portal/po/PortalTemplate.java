/*
 * Describes a template as a mutable record: name, description, path, thumbnail, sort key, default
 * and preset flags, last update time and user, and a list of PortalHotspot objects. Setters store
 * values as given and getters return them unchanged, so the list and the Date stay shared with
 * whoever passed them in.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.List;

public class PortalTemplate extends BasePO {

	public PortalTemplate() {
		initialize();
	}

	public PortalTemplate(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Integer _cdefault;

	private String _thumbnail;

	private Long _sort;

	private String _name;

	private String _description;

	private String _path;

	private Date _updateTime;

	private Long _updateUser;

	private Integer _preset;
	
	/**
	 * Starts null rather than empty, so callers must check for null before iterating. The setter
	 * keeps the caller's list itself, so later changes to that list show through the getter.
	 */
	private List<PortalHotspot> portalHotspots = null;

	public Integer getCdefault() {
		return _cdefault;
	}

	public void setCdefault(Integer _cdefault) {
		this._cdefault = _cdefault;
	}

	public String getThumbnail() {
		return _thumbnail;
	}

	public void setThumbnail(String _thumbnail) {
		this._thumbnail = _thumbnail;
	}

	public Long getSort() {
		return _sort;
	}

	public void setSort(Long _sort) {
		this._sort = _sort;
	}

	public String getName() {
		return _name;
	}

	public void setName(String _name) {
		this._name = _name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public String getPath() {
		return _path;
	}

	public void setPath(String _path) {
		this._path = _path;
	}

	public Date getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(Date _updateTime) {
		this._updateTime = _updateTime;
	}

	public Long getUpdateUser() {
		return _updateUser;
	}

	public void setUpdateUser(Long _updateUser) {
		this._updateUser = _updateUser;
	}

	public Integer getPreset() {
		return _preset;
	}

	public void setPreset(Integer _preset) {
		this._preset = _preset;
	}

	public List<PortalHotspot> getPortalHotspots() {
		return portalHotspots;
	}

	public void setPortalHotspots(List<PortalHotspot> portalHotspots) {
		this.portalHotspots = portalHotspots;
	}

}
