package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * A stored security entry that links a portal id to one entity, given by entityType plus entityId,
 * with an integer securityType. It holds state only and has no logic.
 */
public class PortalSetSecurity extends BasePO{
	private static final long serialVersionUID = -9106417241851529763L;

	private Long entityId;
    private Integer securityType;
    private String entityType;
    private Long portalId;
    
    
	public Long getEntityId() {
		return entityId;
	}
	public void setEntityId(Long entityId) {
		this.entityId = entityId;
	}
	public Integer getSecurityType() {
		return securityType;
	}
	public void setSecurityType(Integer securityType) {
		this.securityType = securityType;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	public Long getPortalId() {
		return portalId;
	}
	public void setPortalId(Long portalId) {
		this.portalId = portalId;
	}

}
