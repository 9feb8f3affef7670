/*
 * Binds a template id and template type to an entity, given by an id and a type string, together
 * with an account id. It is a mutable BasePO bean whose constructors run setId where given and
 * then the empty initialize hook, and all its fields start null.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalTemplateSetting extends BasePO {

    /**
     * Java serialization compares this value with the one in a stream. Changing it makes copies
     * serialized with the old value fail to load.
     */
    private static final long serialVersionUID = -611001684652615879L;

    private Long _templateId;

    private Integer _templateType;

    private String _entityType;

    private Long _entityId;

    private Long  _currentAccountid;

    public PortalTemplateSetting() {
        this.initialize();
    }

    /**
     * Sets the id before initialize so an overriding hook can read it.
     */
    public PortalTemplateSetting(Long  _id)
     {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {}



    public Long getTemplateId() {
        return this._templateId;
    }

    public void setTemplateId(Long _templateId) {
        this._templateId = _templateId;
    }

    public Integer getTemplateType() {
        return this._templateType;
    }

    public void setTemplateType(Integer _templateType) {
        this._templateType = _templateType;
    }

    public String getEntityType() {
        return this._entityType;
    }

    public void setEntityType(String _entityType) {
        this._entityType = _entityType;
    }

    public Long getEntityId() {
        return this._entityId;
    }

    public void setEntityId(Long _entityId) {
        this._entityId = _entityId;
    }

    public Long getCurrentAccountid() {
        return this._currentAccountid;
    }

    public void setCurrentAccountid(Long _currentAccountid) {
        this._currentAccountid = _currentAccountid;
    }

}
