/*
 * Keeps an Integer allow-choose setting for an entity given by a type string and an id. Unlike the
 * other records, it declares no constructors or initialize() hook, so it is built only through the
 * implicit no-argument constructor.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalTemplateChoiceControl extends BasePO {

	private static final long serialVersionUID = -9067888048723656925L;

	private String _entityType;

	private Long _entityId;

	private Integer _allowChoose;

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

	public Integer getAllowChoose() {
		return _allowChoose;
	}

	public void setAllowChoose(Integer _allowChoose) {
		this._allowChoose = _allowChoose;
	}
}
