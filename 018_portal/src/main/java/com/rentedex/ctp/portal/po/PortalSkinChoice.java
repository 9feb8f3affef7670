/*
 * Holds one skin choice as a plain mutable record: a template id, an entity type and entity id, an
 * account id and a skin style string. Each value is stored exactly as set, with no checks,
 * alongside the id inherited from BasePO.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSkinChoice extends BasePO {

	/**
	 * Fixed serialization version, so adding or reordering fields does not by itself break reading
	 * older serialized copies.
	 */
	private static final long serialVersionUID = -1296842473151920912L;

	public PortalSkinChoice() {
		initialize();
	}

	public PortalSkinChoice(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Long _templateId;

	private String _entityType;

	private Long _entityId;

	private Long _currentAccountid;

	private String _skinStyle;

	public Long getTemplateId() {
		return _templateId;
	}

	public void setTemplateId(Long _templateId) {
		this._templateId = _templateId;
	}

	public String getEntityType() {
		return _entityType;
	}

	public void setEntityType(String _entityType) {
		this._entityType = _entityType;
	}

	public Long getEntityId() {
		return _entityId;
	}

	public void setEntityId(Long _entityId) {
		this._entityId = _entityId;
	}

	public Long getCurrentAccountid() {
		return _currentAccountid;
	}

	public void setCurrentAccountid(Long _currentAccountid) {
		this._currentAccountid = _currentAccountid;
	}

	public String getSkinStyle() {
		return _skinStyle;
	}

	public void setSkinStyle(String _skinStyle) {
		this._skinStyle = _skinStyle;
	}
}
