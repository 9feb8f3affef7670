/*
 * Holds one login template record as plain mutable properties on top of BasePO, which supplies the
 * id. Both constructors end by calling the empty initialize hook; the id-taking one calls it after
 * setId, so an override already sees the id. No getter or setter checks or converts its value, and
 * every field starts null.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class PortalLoginTemplate extends BasePO {

    private Integer _cdefault;
    private String _thumbnail;
    private Long _sort;
    private String _name;
    private String _description;
    private String _path;
    private Date _updateTime;
    private Long _updateUser;
    private Integer _preset;

    public PortalLoginTemplate() {
        this.initialize();
    }

    /**
     * Builds a record for a known id. setId comes first so that initialize, which a subclass may
     * override, can read it.
     */
    public PortalLoginTemplate(Long  _id)
     {
        this.setId(_id);
        this.initialize();
    }

    /**
     * Empty hook run by both constructors. Because it runs inside this class's constructor, a
     * subclass override executes before that subclass's own field initializers and must not rely
     * on them.
     */
    protected void initialize() {}



    public Integer getCdefault() {
        return this._cdefault;
    }

    public void setCdefault(Integer _cdefault) {
        this._cdefault = _cdefault;
    }

    public String getThumbnail() {
        return this._thumbnail;
    }

    public void setThumbnail(String _thumbnail) {
        this._thumbnail = _thumbnail;
    }

    public Long getSort() {
        return this._sort;
    }

    public void setSort(Long _sort) {
        this._sort = _sort;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public String getPath() {
        return this._path;
    }

    public void setPath(String _path) {
        this._path = _path;
    }

    public Date getUpdateTime() {
        return this._updateTime;
    }

    public void setUpdateTime(Date _updateTime) {
        this._updateTime = _updateTime;
    }

    public Long getUpdateUser() {
        return this._updateUser;
    }

    public void setUpdateUser(Long _updateUser) {
        this._updateUser = _updateUser;
    }

    public Integer getPreset() {
        return this._preset;
    }

    public void setPreset(Integer _preset) {
        this._preset = _preset;
    }
}
