/*
 * Holds one menu item of a business configuration and mirrors its fields into a PrivMenuBO, whose
 * extension slots carry them: ext12 source type, ext13 sort id, ext14 flow menu type, ext17 source
 * id and ext18 form app main id. setPrivMenuValue reads a PrivMenuBO into the fields.
 * getPrivMenuBO writes the fields back into the held PrivMenuBO, creating one if none is held.
 * Every constructor ends by calling the initialize hook.
 */
package com.rentedex.ctp.form.modules.business;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.CtpBizConfig;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.privilege.bo.PrivMenuBO;

public class CtpBizConfigItem extends BasePO {

    private static final long	serialVersionUID	= 4726810163237624180L;

    public CtpBizConfigItem() {
        initialize();
    }

    /**
     * Reads biz.getId(), so biz must not be null; menuBO is copied into the fields but not kept,
     * so a later getPrivMenuBO builds a fresh PrivMenuBO.
     */
    public CtpBizConfigItem(PrivMenuBO menuBO, CtpBizConfig biz) {
        this.setBizConfigId(biz.getId());
        setPrivMenuValue(menuBO);
        initialize();
    }

    public CtpBizConfigItem(Long _id) {
        this.setId(_id);
        initialize();
    }

    /**
     * Empty here; a subclass can override it, and it runs after the constructor's own assignments.
     */
    protected void initialize() {
    }

    private Long _bizConfigId;
    private Integer _sourceType;
    private Long _sourceId;
    private String _name;
    private Long _menuId;
    private Integer _sortId;
    private Long _formAppmainId;
    private Integer _flowMenuType;
    private PrivMenuBO privMenuBO;
    private String title;
    /**
     * 业务配置 bizConfig得外键
     */
    public Long getBizConfigId() {
        return _bizConfigId;
    }

    public void setBizConfigId(Long _bizConfigId) {
        this._bizConfigId = _bizConfigId;
    }

    /**
     * 来源类型
     */
    public Integer getSourceType() {
        return _sourceType;
    }

    public void setSourceType(Integer _sourceType) {
        this._sourceType = _sourceType;
    }

    /**
     * 来源ID
     */
    public Long getSourceId() {
        return _sourceId;
    }

    public void setSourceId(Long _sourceId) {
        this._sourceId = _sourceId;
    }

    /**
     * privmenu 的name属性
     */
    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    /**
     * privmenu 的id
     */
    public Long getMenuId() {
        return _menuId;
    }

    public void setMenuId(Long _menuId) {
        this._menuId = _menuId;
    }

    /**
     * 排序ID
     */
    public Integer getSortId() {
        return _sortId;
    }

    public void setSortId(Integer _sortId) {
        this._sortId = _sortId;
    }

    /**
     * <formAppmainId>, 如果不是表单 为0
     */
    public Long getFormAppmainId() {
        return _formAppmainId;
    }

    public void setFormAppmainId(Long _formAppmainId) {
        this._formAppmainId = _formAppmainId;
    }

    /**
     * 如果是流程 .使用该属性存储
     */
    public Integer getFlowMenuType() {
        return _flowMenuType;
    }

    public void setFlowMenuType(Integer _flowMenuType) {
        this._flowMenuType = _flowMenuType;
    }

    public PrivMenuBO getPrivMenuBO() {
        // Returns the same PrivMenuBO on every call after the first, with the current fields
        // written into it again each time.
        return toMenuBO();
    }

    /**
     * Keeps the given object and copies its values in; a null argument clears the held object but
     * leaves the fields unchanged.
     */
    public void setPrivMenuBO(PrivMenuBO privMenuBO) {
        this.privMenuBO = privMenuBO;
        setPrivMenuValue(privMenuBO);
    }

    private void setPrivMenuValue(PrivMenuBO privMenuBO) {
        if (null == privMenuBO) {
            return;
        }
        this._flowMenuType = privMenuBO.getExt14();
        this._formAppmainId = privMenuBO.getExt18();
        this._menuId = privMenuBO.getId();
        this._name = privMenuBO.getName();
        this._sortId = privMenuBO.getExt13();
        this._sourceId = privMenuBO.getExt17();
        this.setSourceType(privMenuBO.getExt12());
    }

    /**
     * _sourceType is unboxed, so it must be set before this runs. _flowMenuType must also be set
     * when the source type is one of the four document types tested below.
     */
    private PrivMenuBO toMenuBO() {
        if (null == privMenuBO) {
            privMenuBO = new PrivMenuBO();
        }
        privMenuBO.setExt12(this._sourceType);
        // Target becomes "newWindow" for the info management type, or for any of the four document
        // types when the flow menu type is 1; otherwise whatever target the object already has is
        // left as it is.
        if (Enums.SourceType.SOURCE_TYPE_INFOMANAGE.getKey() == this._sourceType.intValue()) {
            privMenuBO.setTarget("newWindow");
        }
        if ((Enums.SourceType.SOURCE_TYPE_GOVDOCSEND.getKey() == this._sourceType.intValue()
                || Enums.SourceType.SOURCE_TYPE_GOVDOCEXCHANGE.getKey() == this._sourceType.intValue()
                || Enums.SourceType.SOURCE_TYPE_GOVDOCREC.getKey() == this._sourceType.intValue()
                || Enums.SourceType.SOURCE_TYPE_GOVDOCSIGN.getKey() == this._sourceType.intValue())
                && this._flowMenuType.intValue() == 1) {
            privMenuBO.setTarget("newWindow");
        }
        privMenuBO.setId(this._menuId);
        privMenuBO.setName(this._name);
        privMenuBO.setExt14(this._flowMenuType);
        privMenuBO.setExt17(this._sourceId);
        privMenuBO.setExt18(this._formAppmainId);
        privMenuBO.setExt13(this._sortId);
        return privMenuBO;
    }

    /**
     * Looks the numeric source type up in Enums.SourceType and returns that constant's text.
     */
    public String getSourceTypeName() {
        Enums.SourceType type = Enums.SourceType.getEnumByKey(_sourceType);
        return type.getText();
    }

    /**
     * 业务配置的时候，显示表名更新
     * @return java.lang.String
     */
    public String getTitle() {
        // title is not mirrored into the PrivMenuBO.
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
