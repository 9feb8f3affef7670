/*
 * Records one access entry for a space: the space id, an entity id with its type string, an
 * Integer security type and a Long sort value. It is a mutable BasePO bean whose fields start
 * null, and its constructors end in the empty initialize hook.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSpaceSecurity extends BasePO {

    private Long _entityId;
    private Integer _securityType;
    private Long _sort;
    private String _entityType;
    private Long _spaceId;

    public PortalSpaceSecurity() {
        this.initialize();
    }

    /**
     * Sets the id before initialize so an overriding hook can read it.
     */
    public PortalSpaceSecurity(Long _id)
     {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {}



    public Long getEntityId() {
        return this._entityId;
    }

    public void setEntityId(Long _entityId) {
        this._entityId = _entityId;
    }

    public Integer getSecurityType() {
        return this._securityType;
    }

    public void setSecurityType(Integer _securityType) {
        this._securityType = _securityType;
    }

    public Long getSort() {
        return this._sort;
    }

    public void setSort(Long _sort) {
        this._sort = _sort;
    }

    public String getEntityType() {
        return this._entityType;
    }

    public void setEntityType(String _entityType) {
        this._entityType = _entityType;
    }

    public Long getSpaceId() {
        return this._spaceId;
    }

    public void setSpaceId(Long _spaceId) {
        this._spaceId = _spaceId;
    }
}
