/*
 * Holds one space entry of a link system: a space name, a target page URL, an open-type code, a
 * sort value, the owning system's id, a set of access entries and a content string.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Set;

public class PortalLinkSpace extends BasePO {
    private String _spaceName;
    private String _targetPageUrl;
    private Integer _openType;
    /**
     * Sort is a Long here, while PortalLinkMenu uses an Integer, so code that compares sort values
     * across the two must convert.
     */
    private Long _sort;
    private Long _linkSystemId;

    /**
     * Unlike the list-based collections on menus and sections, this holds a Set supplied by the
     * caller; how duplicates are handled depends on that set and on element equality, which
     * PortalLinkSpaceAcl does not itself define.
     */
    private Set<PortalLinkSpaceAcl> linkSpaceAcls;

    private String _contentForCheck;
    
    public PortalLinkSpace() {
        initialize();
    }

    public PortalLinkSpace(Long id) {
        this.setId(id);
        initialize();
    }

    /**
     * Sets the id, open type, sort and system id through the setters before initialize runs; the
     * name, URL, access entries and content stay null.
     */
    public PortalLinkSpace(Long id, Integer openType, Long sort, Long linkSystemId) {
        this.setId(id);
        this.setOpenType(openType);
        this.setSort(sort);
        this.setLinkSystemId(linkSystemId);
        initialize();
    }

    protected void initialize() {
    }

    public String getSpaceName() {
        return this._spaceName;
    }

    public void setSpaceName(String value) {
        this._spaceName = value;
    }

    public String getTargetPageUrl() {
        return this._targetPageUrl;
    }

    public void setTargetPageUrl(String value) {
        this._targetPageUrl = value;
    }

    public Integer getOpenType() {
        return this._openType;
    }

    public void setOpenType(Integer value) {
        this._openType = value;
    }

    public Long getSort() {
        return this._sort;
    }

    public void setSort(Long value) {
        this._sort = value;
    }

    public Long getLinkSystemId() {
        return this._linkSystemId;
    }

    public void setLinkSystemId(Long linkSystemId) {
        this._linkSystemId = linkSystemId;
    }

    public Set<PortalLinkSpaceAcl> getLinkSpaceAcls() {
        return linkSpaceAcls;
    }

    public void setLinkSpaceAcls(Set<PortalLinkSpaceAcl> linkSpaceAcls) {
        this.linkSpaceAcls = linkSpaceAcls;
    }

    public String getContentForCheck() {
        return _contentForCheck;
    }

    public void setContentForCheck(String contentForCheck) {
        this._contentForCheck = contentForCheck;
    }

}
