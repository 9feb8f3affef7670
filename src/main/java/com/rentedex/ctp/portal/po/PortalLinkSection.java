/*
 * Holds one section definition of a link system: a type code, a name, a creation date, a target
 * URL, a timeout, a height, a sort value, the owning system's id, its security entries and a
 * content string. Each field is a boxed or reference type that starts as null, and no accessor
 * checks, converts or derives anything.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.List;

public class PortalLinkSection extends BasePO {
    private Integer _type;
    private String _sname;
    /**
     * getCreateDate and setCreateDate hand over the same Date object, so changing that object
     * after a set or get also changes this record.
     */
    private Date _createDate;
    private String _targetUrl;
    /**
     * Timeout and height are stored as raw Long numbers; this class gives them no unit or bound.
     */
    private Long _timeout;
    private Long _height;
    private Long _sort;
    private Long _linkSystemId;
    /**
     * Security entries for this section, shared by reference through the getter and setter; each
     * entry points back through its sectionDefinitionId, which this class does not fill in.
     */
    private List<PortalLinkSectionSecurity> linkSectionSecurities;

    /**
     * A nullable content string like the ones on the link system and on menus; the copies are not
     * linked to each other.
     */
    private String _contentForCheck;
    
    public PortalLinkSection() {
        initialize();
    }

    public PortalLinkSection(Long id) {
        this.setId(id);
        initialize();
    }

    protected void initialize() {
    }

    public Integer getType() {
        return this._type;
    }

    public void setType(Integer value) {
        this._type = value;
    }

    public String getSname() {
        return this._sname;
    }

    public void setSname(String value) {
        this._sname = value;
    }

    public Date getCreateDate() {
        return this._createDate;
    }

    public void setCreateDate(Date value) {
        this._createDate = value;
    }

    public String getTargetUrl() {
        return this._targetUrl;
    }

    public void setTargetUrl(String value) {
        this._targetUrl = value;
    }

    public Long getTimeout() {
        return this._timeout;
    }

    public void setTimeout(Long value) {
        this._timeout = value;
    }

    public Long getHeight() {
        return this._height;
    }

    public void setHeight(Long value) {
        this._height = value;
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

    public List<PortalLinkSectionSecurity> getLinkSectionSecurities() {
        return linkSectionSecurities;
    }

    public void setLinkSectionSecurities(List<PortalLinkSectionSecurity> linkSectionSecurities) {
        this.linkSectionSecurities = linkSectionSecurities;
    }

    public String getContentForCheck() {
        return _contentForCheck;
    }

    public void setContentForCheck(String contentForCheck) {
        this._contentForCheck = contentForCheck;
    }

}
