/*
 * Holds one hotspot record as a plain mutable bean: a template and sub-template reference, a name,
 * a key/value string pair, several Integer codes, an entity reference and ten spare string
 * columns. Nothing here validates or derives values. Each setter stores its argument as given and
 * each getter returns the stored field, so any field may be null until it is set. The id itself
 * lives in BasePO and is set through its setId.
 */
package com.rentedex.ctp.portal.po;

import com.rentedex.ctp.common.po.BasePO;

public class PortalHotspot extends BasePO {
    /**
     * Boxed Long rather than long, so an unset reference reads as null instead of 0.
     */
    private Long _templateid;
    private Long _subTemplateid;
    private String _name;
    private String _hotspotkey;
    private String _hotspotvalue;
    /**
     * These Integer codes have no range checks here; any value, including null, is accepted and
     * returned unchanged.
     */
    private Integer _type;
    private Integer _module;
    private String _description;
    private Integer _tiling;
    private Long _entityId;
    private String _entityLevel;
    private Integer _display;
    
    /**
     * Ten free-form string slots with identical get/set pairs; this class gives them no meaning,
     * so whatever one caller stores is what another reads back.
     */
    private String _ext1;
    private String _ext2;
    private String _ext3;
    private String _ext4;
    private String _ext5;
    private String _ext6;
    private String _ext7;
    private String _ext8;
    private String _ext9;
    private String _ext10;
    
    /**
     * Leaves every field null, then runs the initialize hook.
     */
    public PortalHotspot() {
        initialize();
    }

    /**
     * Sets the id before initialize runs, so an override of initialize already sees the id while
     * every other field is still null.
     */
    public PortalHotspot(Long id) {
        this.setId(id);
        initialize();
    }

    /**
     * Empty hook that both constructors call last; a subclass override runs during construction,
     * before that subclass's own field initializers have been applied.
     */
    protected void initialize() {
    }
    
    public Long getTemplateid() {
        return this._templateid;
    }

    public void setTemplateid(Long value) {
        this._templateid = value;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String value) {
        this._name = value;
    }

    public String getHotspotkey() {
        return this._hotspotkey;
    }

    public void setHotspotkey(String value) {
        this._hotspotkey = value;
    }

    public String getHotspotvalue() {
        return this._hotspotvalue;
    }

    public void setHotspotvalue(String value) {
        this._hotspotvalue = value;
    }

    public Integer getType() {
        return this._type;
    }

    public void setType(Integer value) {
        this._type = value;
    }

    public Integer getModule() {
        return this._module;
    }

    public void setModule(Integer value) {
        this._module = value;
    }

    public String getDescription() {
        return this._description;
    }

    public void setDescription(String value) {
        this._description = value;
    }

    public Integer getTiling() {
        return this._tiling;
    }

    public void setTiling(Integer value) {
        this._tiling = value;
    }

    public Long getEntityId() {
        return this._entityId;
    }

    public void setEntityId(Long value) {
        this._entityId = value;
    }

    public String getEntityLevel() {
        return this._entityLevel;
    }

    public void setEntityLevel(String value) {
        this._entityLevel = value;
    }
    
    public Integer getDisplay() {
        return this._display;
    }

    public void setDisplay(Integer value) {
        this._display = value;
    }

    public String getExt1() {
        return this._ext1;
    }

    public void setExt1(String value) {
        this._ext1 = value;
    }

    public String getExt2() {
        return this._ext2;
    }

    public void setExt2(String value) {
        this._ext2 = value;
    }

    public String getExt3() {
        return this._ext3;
    }

    public void setExt3(String value) {
        this._ext3 = value;
    }

    public String getExt4() {
        return this._ext4;
    }

    public void setExt4(String value) {
        this._ext4 = value;
    }

    public String getExt5() {
        return this._ext5;
    }

    public void setExt5(String value) {
        this._ext5 = value;
    }

    public String getExt6() {
        return this._ext6;
    }

    public void setExt6(String value) {
        this._ext6 = value;
    }

    public String getExt7() {
        return this._ext7;
    }

    public void setExt7(String value) {
        this._ext7 = value;
    }

    public String getExt8() {
        return this._ext8;
    }

    public void setExt8(String value) {
        this._ext8 = value;
    }

    public String getExt9() {
        return this._ext9;
    }

    public void setExt9(String value) {
        this._ext9 = value;
    }

    public String getExt10() {
        return this._ext10;
    }

    public void setExt10(String value) {
        this._ext10 = value;
    }

    /**
     * Works like the other accessors; the sub-template reference is independent of the template
     * id, and neither setter checks or changes the other.
     */
    public Long getSubTemplateid() {
        return _subTemplateid;
    }

    public void setSubTemplateid(Long subTemplateid) {
        this._subTemplateid = subTemplateid;
    }
}
