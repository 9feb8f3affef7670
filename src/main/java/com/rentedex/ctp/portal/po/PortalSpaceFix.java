/*
 * Holds one space's settings as a mutable BasePO bean: owner entity and account, parent, type,
 * state, sort order, path, name, icon, menu and public-info switches, update time, six ext strings
 * and an ext attribute string. Both constructors run setId where given and then the empty
 * initialize hook. Every getter returns its field unchanged except getSpacePubinfoEnable, which
 * maps null to 0, so the two switches behave differently when unset.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class PortalSpaceFix extends BasePO {

    private Integer _state;
    private Long _accountId;
    private Long _sortId;
    private String _path;
    private Integer _spaceMenuEnable;
    private Integer _spacePubinfoEnable;
    private Date _updateTime;
    private Integer _defaultspace;
    private Long _entityId;
    private String _ext5;
    private String _ext6;
    private String _extAttributes;
    private String _spacename;
    private String _ext1;
    private String _ext2;
    private Long _parentId;
    private String _ext3;
    private Integer _type;
    private String _ext4;
    private String _spaceIcon;

    public PortalSpaceFix() {
        this.initialize();
    }

    /**
     * Sets the id before initialize so an overriding hook can read it.
     */
    public PortalSpaceFix(Long _id)
     {
        this.setId(_id);
        this.initialize();
    }

    /**
     * Empty hook run by both constructors. An override runs before a subclass's own field
     * initializers.
     */
    protected void initialize() {}



    public Integer getState() {
        return this._state;
    }

    public void setState(Integer _state) {
        this._state = _state;
    }

    public Long getAccountId() {
        return this._accountId;
    }

    public void setAccountId(Long _accountId) {
        this._accountId = _accountId;
    }

    public Long getSortId() {
        return this._sortId;
    }

    public void setSortId(Long _sortId) {
        this._sortId = _sortId;
    }

    public String getPath() {
        return this._path;
    }

    public void setPath(String _path) {
        this._path = _path;
    }

    /**
     * Unlike the public-info switch, this returns null when unset, so unboxing it into an int
     * throws NullPointerException.
     */
    public Integer getSpaceMenuEnable() {
        return this._spaceMenuEnable;
    }

    public void setSpaceMenuEnable(Integer _spaceMenuEnable) {
        this._spaceMenuEnable = _spaceMenuEnable;
    }

    public Integer getSpacePubinfoEnable() {
        // Returns 0 when the field is unset, so callers can unbox the result without a null check.
        // The field itself keeps null, and only reads through this getter see the default.
        // Example: a new instance returns 0; after setSpacePubinfoEnable(1) it returns 1, and
        // after setSpacePubinfoEnable(null) it returns 0 again.
        return this._spacePubinfoEnable == null ? 0 : this._spacePubinfoEnable;
    }

    public void setSpacePubinfoEnable(Integer _spacePubinfoEnable) {
        this._spacePubinfoEnable = _spacePubinfoEnable;
    }

    public Date getUpdateTime() {
        return this._updateTime;
    }

    public void setUpdateTime(Date _updateTime) {
        this._updateTime = _updateTime;
    }

    public Integer getDefaultspace() {
        return this._defaultspace;
    }

    public void setDefaultspace(Integer _defaultspace) {
        this._defaultspace = _defaultspace;
    }

    public Long getEntityId() {
        return this._entityId;
    }

    public void setEntityId(Long _entityId) {
        this._entityId = _entityId;
    }

    public String getExt5() {
        return this._ext5;
    }

    public void setExt5(String _ext5) {
        this._ext5 = _ext5;
    }

    public String getExt6() {
        return this._ext6;
    }

    public void setExt6(String _ext6) {
        this._ext6 = _ext6;
    }

    public String getExtAttributes() {
        return this._extAttributes;
    }

    public void setExtAttributes(String _extAttributes) {
        this._extAttributes = _extAttributes;
    }

    public String getSpacename() {
        return this._spacename;
    }

    public void setSpacename(String _spacename) {
        this._spacename = _spacename;
    }

    public String getExt1() {
        return this._ext1;
    }

    public void setExt1(String _ext1) {
        this._ext1 = _ext1;
    }

    public String getExt2() {
        return this._ext2;
    }

    public void setExt2(String _ext2) {
        this._ext2 = _ext2;
    }

    public Long getParentId() {
        return this._parentId;
    }

    public void setParentId(Long _parentId) {
        this._parentId = _parentId;
    }

    public String getExt3() {
        return this._ext3;
    }

    public void setExt3(String _ext3) {
        this._ext3 = _ext3;
    }

    public Integer getType() {
        return this._type;
    }

    public void setType(Integer _type) {
        this._type = _type;
    }

    public String getExt4() {
        return this._ext4;
    }

    public void setExt4(String _ext4) {
        this._ext4 = _ext4;
    }

    public String getSpaceIcon() {
        return this._spaceIcon;
    }

    public void setSpaceIcon(String _spaceIcon) {
        this._spaceIcon = _spaceIcon;
    }
}
