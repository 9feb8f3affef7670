/*
 * Associates a template id with an entity identified by a type string plus an id, stored as
 * nullable fields. The same type-and-id pair appears in PortalSkinChoice and
 * PortalTemplateChoiceControl.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalTemplateAcl extends BasePO {

	public PortalTemplateAcl() {
		initialize();
	}

	public PortalTemplateAcl(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	private Long _entityId;

	private Long _templateId;

	private String _entityType;

	public Long getEntityId() {
		return _entityId;
	}

	public void setEntityId(Long _entityId) {
		this._entityId = _entityId;
	}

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
}
