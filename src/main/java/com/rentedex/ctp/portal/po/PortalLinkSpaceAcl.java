/*
 * Holds one access entry for a space: a user-type string, a user reference and the owning space's
 * id.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalLinkSpaceAcl extends BasePO {
    private String _userType;
    private Long _userId;
    private Long _linkSpaceId;

    public PortalLinkSpaceAcl() {
        initialize();
    }

    public PortalLinkSpaceAcl(Long id) {
        this.setId(id);
        initialize();
    }

    /**
     * Fills the id, user type and user id, then runs initialize; linkSpaceId stays null until
     * setLinkSpaceId is called, so an entry built this way is not yet tied to a space.
     */
    public PortalLinkSpaceAcl(Long id, String userType, Long userId) {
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

    public Long getLinkSpaceId() {
        return this._linkSpaceId;
    }

    public void setLinkSpaceId(Long linkSpaceId) {
        this._linkSpaceId = linkSpaceId;
    }

}
