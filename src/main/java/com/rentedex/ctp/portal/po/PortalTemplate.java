/*
 * Describes a portal template through display fields, layout and style strings, script and
 * stylesheet paths, and a list of PortalHotspot objects. setPortalHotspots stores the list.
 * getPortalHotspotsMap builds a lookup by hotspot key from that list on each call, kept in a
 * transient map that Java serialization leaves out. The other accessors store and return their
 * fields unchanged.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalTemplate extends BasePO {

    private Integer _cdefault;
    private String _thumbnail;
    private Long _sort;
    private String _name;
    private String _description;
    private String _path;

    private String layout;

    private String layoutName; //布局名

    private String styleCode; //样式编码

    private String jsPath; //脚本路径

    private String cssPath; //样式路径

    private Date _updateTime;
    private Long _updateUser;
    private Integer _preset;

    private Integer _type;

    /**
     * Starts null. getPortalHotspots returns the very list that was set, so changes made to it
     * show up in the next getPortalHotspotsMap call.
     */
    private List<PortalHotspot> portalHotspots = null;

    /**
     * Being transient, this field is not written by Java serialization. If an instance is restored
     * that way, the field comes back null, which the getter below handles by recreating the map.
     */
    private transient Map<String, PortalHotspot> portalHotspotsMap = new HashMap<String, PortalHotspot>();;

    public PortalTemplate() {
        this.initialize();
    }

    public PortalTemplate(Long  _id)
     {
        this.setId(_id);
        this.initialize();
    }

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

    public List<PortalHotspot> getPortalHotspots() {
        return portalHotspots;
    }

    public void setPortalHotspots(List<PortalHotspot> portalHotspots) {
        this.portalHotspots = portalHotspots;
    }

    public Map<String, PortalHotspot> getPortalHotspotsMap() {
        // Recreates the map when it is null, for example after deserialization, so the method
        // never returns null.
        if(null == portalHotspotsMap) {
            portalHotspotsMap = new HashMap<String, PortalHotspot>();
        }
        // Each call puts every hotspot again under its getHotspotkey value, so a later element
        // with the same key replaces an earlier one. Example: hotspots a and b both keyed "x"
        // leave "x" mapped to b. Entries are only added or overwritten here, never removed, so
        // keys from a previously set list remain. A null element throws NullPointerException. The
        // map returned is the field itself, so a caller's own changes persist between calls.
        if(null != portalHotspots) {
            for(PortalHotspot portalHotspot : portalHotspots) {
                portalHotspotsMap.put(portalHotspot.getHotspotkey(), portalHotspot);
            }
        }
        return portalHotspotsMap;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getStyleCode() {
        return styleCode;
    }

    public void setStyleCode(String styleCode) {
        this.styleCode = styleCode;
    }

    public String getJsPath() {
        return jsPath;
    }

    public void setJsPath(String jsPath) {
        this.jsPath = jsPath;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
    }

    public Integer getType() {
		return _type;
	}

	public void setType(Integer type) {
		this._type = type;
	}

}
