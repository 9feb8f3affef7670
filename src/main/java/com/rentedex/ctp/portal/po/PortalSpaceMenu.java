/*
 * Links a space id to a menu id with an Integer sort position and a checked flag, as a mutable
 * BasePO bean whose fields start null. Both constructors end in the empty initialize hook.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalSpaceMenu extends BasePO {

    private Long _spaceId;
    private Long _menuId;
    private Integer _sortId;
    private Integer _menuChecked;

    public PortalSpaceMenu() {
        this.initialize();
    }

    /**
     * Sets the id first so an overriding initialize can read it.
     */
    public PortalSpaceMenu(Long _id)
     {
        this.setId(_id);
        this.initialize();
    }

    protected void initialize() {}



    public Long getSpaceId() {
        return this._spaceId;
    }

    public void setSpaceId(Long _spaceId) {
        this._spaceId = _spaceId;
    }

    public Long getMenuId() {
        return this._menuId;
    }

    public void setMenuId(Long _menuId) {
        this._menuId = _menuId;
    }

    public Integer getSortId() {
        return this._sortId;
    }

    public void setSortId(Integer _sortId) {
        this._sortId = _sortId;
    }

    public Integer getMenuChecked() {
        return this._menuChecked;
    }

    public void setMenuChecked(Integer _menuChecked) {
        this._menuChecked = _menuChecked;
    }
}
