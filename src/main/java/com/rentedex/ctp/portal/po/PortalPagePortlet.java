/*
 * Carries one portlet placement as mutable properties over BasePO, which keeps the id: page and
 * parent ids, a layout row and column, and name, skin and type strings. Both constructors call the
 * empty initialize hook last. No accessor validates or converts anything, so all fields start null
 * and stay null until set.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalPagePortlet extends BasePO {

    private Integer _layoutRow;
    private Long _pageId;
    private String _name;
    private Integer _layoutColumn;
    private String _skin;
    private Long _parentId;
    private String _type;

    public PortalPagePortlet() {
        this.initialize();
    }

    /**
     * Sets the id before initialize so an overriding hook can already see it.
     */
    public PortalPagePortlet(Long _id)
     {
        this.setId(_id);
        this.initialize();
    }

    /**
     * Empty hook; an override here runs before the subclass's own field initializers.
     */
    protected void initialize() {}



    public Integer getLayoutRow() {
        return this._layoutRow;
    }

    public void setLayoutRow(Integer _layoutRow) {
        this._layoutRow = _layoutRow;
    }

    public Long getPageId() {
        return this._pageId;
    }

    public void setPageId(Long _pageId) {
        this._pageId = _pageId;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public Integer getLayoutColumn() {
        return this._layoutColumn;
    }

    public void setLayoutColumn(Integer _layoutColumn) {
        this._layoutColumn = _layoutColumn;
    }

    public String getSkin() {
        return this._skin;
    }

    public void setSkin(String _skin) {
        this._skin = _skin;
    }

    public Long getParentId() {
        return this._parentId;
    }

    public void setParentId(Long _parentId) {
        this._parentId = _parentId;
    }

    public String getType() {
        return this._type;
    }

    public void setType(String _type) {
        this._type = _type;
    }
}
