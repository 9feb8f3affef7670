/*
 * Holds one menu entry of a business configuration and mirrors it onto a PrivMenuBO. The item's
 * fields map to the menu's id and name and to its ext12, ext13, ext14, ext17 and ext18 slots.
 * setPrivMenuValue copies from a menu into the fields, and toMenuBO copies the fields back into
 * one held menu object. Values changed through the setters therefore reach that object only when
 * getPrivMenuBO is called. Every constructor calls the empty initialize hook last.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

/**
 *  业务系统配置菜单表类
 *
 *  注入菜单信息
 */
public class CtpBizConfigItem extends BasePO {
    private static final long serialVersionUID = 4726810163237624180L;
    private Long _bizConfigId;
    private Integer _sourceType;
    private Long _sourceId;
    private String _name;
    private Long _menuId;
    private Integer _sortId;
    private Long _formAppmainId;
    private Integer _flowMenuType;
    /**
     * Null until setPrivMenuBO or the first getPrivMenuBO call; the two-argument constructor
     * copies from its menu but does not store it here.
     */
    private PrivMenuBO privMenuBO;

    public CtpBizConfigItem() {
        initialize();
    }

    /**
     * 根据菜单信息注入bizConfigItem的值
     * @param menuBO PrivMenuBO
     * @param biz CtpBizConfig
     */
    public CtpBizConfigItem(PrivMenuBO menuBO, CtpBizConfig biz){
        // biz must be non-null or this throws NullPointerException. A null menuBO is allowed and
        // simply leaves the menu-derived fields null.
        this.setBizConfigId(biz.getId());
        this.setPrivMenuValue(menuBO);
        // Runs after the copy, so an overriding initialize already sees the copied values.
        initialize();
    }

    public CtpBizConfigItem(Long _id) {
        this.setId(_id);
        initialize();
    }

    protected void initialize() {}

    public Long getBizConfigId() {
        return this._bizConfigId;
    }

    public void setBizConfigId(Long _bizConfigId) {
        this._bizConfigId = _bizConfigId;
    }

    public Integer getSourceType() {
        return this._sourceType;
    }

    public void setSourceType(Integer _sourceType) {
        this._sourceType = _sourceType;
    }

    public Long getSourceId() {
        return this._sourceId;
    }

    public void setSourceId(Long _sourceId) {
        this._sourceId = _sourceId;
    }

    public String getName() {
        return this._name;
    }

    public void setName(String _name) {
        this._name = _name;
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

    public Long getFormAppmainId() {
        return this._formAppmainId;
    }

    public void setFormAppmainId(Long _formAppmainId) {
        this._formAppmainId = _formAppmainId;
    }

    public Integer getFlowMenuType() {
        return this._flowMenuType;
    }

    public void setFlowMenuType(Integer _flowMenuType) {
        this._flowMenuType = _flowMenuType;
    }
    /**
     * Not a plain getter: each call overwrites the held menu's fields with this item's current
     * values before returning it.
     */
    public PrivMenuBO getPrivMenuBO(){
        return this.toMenuBO();
    }

    public void setPrivMenuBO(PrivMenuBO privMenuBO){
        // With null, the held reference is cleared but the fields keep their old values, because
        // setPrivMenuValue returns early.
        this.privMenuBO = privMenuBO;
        this.setPrivMenuValue(privMenuBO);

    }

    private void setPrivMenuValue(PrivMenuBO privMenuBO){
        if(privMenuBO == null){
            return;
        }
        this._flowMenuType = privMenuBO.getExt14();
        this._formAppmainId = privMenuBO.getExt18();
        this._menuId = privMenuBO.getId();
        this._name = privMenuBO.getName();
        this._sortId = privMenuBO.getExt13();
        this._sourceId = privMenuBO.getExt17();
        // Source type alone goes through its setter, so an override of setSourceType takes part in
        // the copy.
        this.setSourceType(privMenuBO.getExt12());
    }

    private PrivMenuBO toMenuBO() {
        // Created once and then reused; a menu returned earlier is the same object and is changed
        // by later calls.
        if(this.privMenuBO == null){
            this.privMenuBO = new PrivMenuBO();
        }
        this.privMenuBO.setExt12(this._sourceType);
        this.privMenuBO.setId(this._menuId);
        this.privMenuBO.setName(this._name);
        this.privMenuBO.setExt14(this._flowMenuType);
        this.privMenuBO.setExt17(this._sourceId);
        this.privMenuBO.setExt18(this._formAppmainId);
        this.privMenuBO.setExt13(this._sortId);
        return this.privMenuBO;
    }

    /**
     * 取SourceType类型名称
     * @return
     */
    public String getSourceTypeName() {

        // A null source type skips the lookup, and a null lookup result turns into an empty
        // string, so this never returns null.
        Enums.SourceType type = this._sourceType == null ? null : Enums.SourceType.getEnumByKey(this._sourceType);
        return type == null ? "" : type.getText();
    }


}
