/*
 * Stores one name and value property pair for an entity, with all three held as unchecked strings.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalPortletProperty extends BasePO {

	public PortalPortletProperty() {
		initialize();
	}

	public PortalPortletProperty(Long _id) {
		this.setId(_id);
		initialize();
	}

	protected void initialize() {}

	/**
	 * A String here, unlike the Long entity ids elsewhere, so matching against those needs a
	 * conversion, and text such as "007" will not equal 7.
	 */
	private String _entityId;

	private String _propertyValue;

	private String _propertyName;

	public String getEntityId() {
		return _entityId;
	}

	public void setEntityId(String _entityId) {
		this._entityId = _entityId;
	}

	public String getPropertyValue() {
		return _propertyValue;
	}

	public void setPropertyValue(String _propertyValue) {
		this._propertyValue = _propertyValue;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public void setPropertyName(String _propertyName) {
		this._propertyName = _propertyName;
	}
}
