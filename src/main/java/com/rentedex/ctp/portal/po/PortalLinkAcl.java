/*
 * Holds one access entry that links a user reference, tagged by a user-type string, to a link
 * system and a link category. All four fields are independent, nullable and stored without checks.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkAcl extends BasePO {
    /**
     * The type string is not checked against any set of values, so how userId is read depends on
     * what callers store here.
     */
    private String _userType;
    private Long _userId;
    private Long _linkSystemId;
    private Long _linkCategoryId;

    public PortalLinkAcl() {
        initialize();
    }

    /**
     * Sets the id from BasePO first, then runs the empty initialize hook, leaving the other fields
     * null.
     */
    public PortalLinkAcl(Long id) {
        this.setId(id);
        initialize();
    }

    protected void initialize() {
    }

    public String getUserType() {
        return this._userType;
    }

    public void setUserType(String value) {
        this._userType = value;
    }

    public Long getUserId() {
        return this._userId;
    }

    public void setUserId(Long value) {
        this._userId = value;
    }

    public Long getLinkSystemId() {
        return this._linkSystemId;
    }

    public void setLinkSystemId(Long value) {
        this._linkSystemId = value;
    }

    public Long getLinkCategoryId() {
        return this._linkCategoryId;
    }

    public void setLinkCategoryId(Long value) {
        this._linkCategoryId = value;
    }

}
