/*
 * Keeps one page's settings as a mutable bean over BasePO: creator and updater ids with their
 * times, a path, name, skin, page type and default layout decorator string, a parent id, sort and
 * hidden values, and five can-prefixed Integer flags. Both constructors run setId where given and
 * then the empty initialize hook. Every accessor stores or returns its field unchanged, so nothing
 * here fills timestamps, defaults the flags or checks ranges. Callers set all of them.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 存储页的属性
 */
public class PortalSpacePage extends BasePO {

    private Integer _canshare;
    private Integer _canpersonal;
    private Integer _canpush;
    private Integer _canusemenu;
    /**
     * The creator and updater ids and their two Dates are independent fields, and no setter here
     * updates another. Changing the updater therefore leaves the update time as it was.
     */
    private Long _updator;
    private Date _createTime;
    private Long _creator;
    private String _path;
    private Date _updateTime;
    /**
     * _hidden is a Long, not an Integer like the can flags, so comparisons must use Long values:
     * Integer.valueOf(1).equals(getHidden()) is false even when the stored value is 1.
     */
    private Long _hidden;
    /**
     * _sort is also a Long and may be null, so unboxing it for ordering needs a null check first.
     */
    private Long _sort;
    private String _pageName;
    private Integer _canmanage;
    private Long _parentId;
    private String _skin;
    private Integer _pageType;
    private String _defaultLayoutDecorator;

    public PortalSpacePage() {
        this.initialize();
    }

    /**
     * Sets the id before initialize so an overriding hook can see it.
     */
    public PortalSpacePage(Long _id)
     {
        this.setId(_id);
        this.initialize();
    }

    /**
     * Empty hook; an override runs before a subclass's own field initializers.
     */
    protected void initialize() {}



    public Integer getCanshare() {
        return this._canshare;
    }

    public void setCanshare(Integer _canshare) {
        this._canshare = _canshare;
    }

    public Integer getCanpersonal() {
        return this._canpersonal;
    }

    public void setCanpersonal(Integer _canpersonal) {
        this._canpersonal = _canpersonal;
    }

    public Integer getCanpush() {
        return this._canpush;
    }

    public void setCanpush(Integer _canpush) {
        this._canpush = _canpush;
    }

    public Integer getCanusemenu() {
        return this._canusemenu;
    }

    public void setCanusemenu(Integer _canusemenu) {
        this._canusemenu = _canusemenu;
    }

    public Long getUpdator() {
        return this._updator;
    }

    public void setUpdator(Long _updator) {
        this._updator = _updator;
    }

    public Date getCreateTime() {
        return this._createTime;
    }

    public void setCreateTime(Date _createTime) {
        this._createTime = _createTime;
    }

    public Long getCreator() {
        return this._creator;
    }

    public void setCreator(Long _creator) {
        this._creator = _creator;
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

    public Long getHidden() {
        return this._hidden;
    }

    public void setHidden(Long _hidden) {
        this._hidden = _hidden;
    }

    public Long getSort() {
        return this._sort;
    }

    public void setSort(Long _sort) {
        this._sort = _sort;
    }

    public String getPageName() {
        return this._pageName;
    }

    public void setPageName(String _pageName) {
        this._pageName = _pageName;
    }

    public Integer getCanmanage() {
        return this._canmanage;
    }

    public void setCanmanage(Integer _canmanage) {
        this._canmanage = _canmanage;
    }

    public Long getParentId() {
        return this._parentId;
    }

    public void setParentId(Long _parentId) {
        this._parentId = _parentId;
    }

    public String getSkin() {
        return this._skin;
    }

    public void setSkin(String _skin) {
        this._skin = _skin;
    }

    public Integer getPageType() {
        return this._pageType;
    }

    public void setPageType(Integer _pageType) {
        this._pageType = _pageType;
    }

    public String getDefaultLayoutDecorator() {
        return this._defaultLayoutDecorator;
    }

    public void setDefaultLayoutDecorator(String _defaultLayoutDecorator) {
        this._defaultLayoutDecorator = _defaultLayoutDecorator;
    }
}
