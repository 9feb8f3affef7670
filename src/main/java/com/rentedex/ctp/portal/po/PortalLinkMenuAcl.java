/*
 * Holds one access entry for a menu: a user-type string, a user reference and the id of the menu
 * it belongs to.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkMenuAcl extends BasePO {
    private String _userType;
    private Long _userId;
    private Long _linkMenuId;

    public PortalLinkMenuAcl() {
        initialize();
    }

    public PortalLinkMenuAcl(Long id) {
        this.setId(id);
        initialize();
    }

    /**
     * Fills the id, user type and user id, then runs initialize; the menu id stays null and must
     * be set separately with setLinkMenuId.
     */
    public PortalLinkMenuAcl(Long id, String userType, Long userId) {
        this.setId(id);
        this.setUserType(userType);
        this.setUserId(userId);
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

    public Long getLinkMenuId() {
        return this._linkMenuId;
    }

    public void setLinkMenuId(Long linkMenuId) {
        this._linkMenuId = linkMenuId;
    }

}
