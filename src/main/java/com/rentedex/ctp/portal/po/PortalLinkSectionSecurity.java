/*
 * Holds one security entry for a section definition: the section id, an entity reference with a
 * type string, and a sort value, all nullable.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkSectionSecurity extends BasePO {
    private Long _sectionDefinitionId;
    private Long _entityId;
    /**
     * Stored unchecked next to entityId; this class does not tie the two values together.
     */
    private String _entityType;
    private Long _sort;

    public PortalLinkSectionSecurity() {
        initialize();
    }

    public PortalLinkSectionSecurity(Long id) {
        this.setId(id);
        initialize();
    }

    protected void initialize() {
    }

    public Long getSectionDefinitionId() {
        return this._sectionDefinitionId;
    }

    /**
     * The parameter is named linkSectionId, but it is stored in the section-definition id field,
     * the same value that getSectionDefinitionId returns.
     */
    public void setSectionDefinitionId(Long linkSectionId) {
        this._sectionDefinitionId = linkSectionId;
    }

    public Long getEntityId() {
        return this._entityId;
    }

    public void setEntityId(Long value) {
        this._entityId = value;
    }

    public String getEntityType() {
        return this._entityType;
    }

    public void setEntityType(String value) {
        this._entityType = value;
    }

    public Long getSort() {
        return this._sort;
    }

    public void setSort(Long value) {
        this._sort = value;
    }

}
