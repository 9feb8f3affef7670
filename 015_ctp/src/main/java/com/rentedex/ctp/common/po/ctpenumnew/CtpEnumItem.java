/*
 * Holds one item of an enumeration as a mutable bean. _refEnumid ties the item to its definition,
 * and _parentId, _rootId and _levelNum place it in a tree of items. Its constructors follow the
 * same pattern as CtpEnum: set any id, then call the empty initialize() hook. Accessors store and
 * return values unchanged. _sortnumber is a Long here, while the definition's is an Integer, so
 * copying between them needs a conversion.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 元数据项枚举Model
 */
public class CtpEnumItem extends BasePO {

    /**
     * 元数据枚举ID，类型Long
     */
    private Long _refEnumid;
    
    /**
     * 展示的值
     */
    private String _showvalue;
    
    /**
     * 枚举值
     */
    private String _enumvalue;
    
    /**
     * 排序字段
     */
    private Long _sortnumber;
    
    /**
     * 是否使用
     */
    private Integer _state;
    
    /**
     * 是否输出
     */
    private Integer _outputSwitch;
    
    /**
     * 组织ID，类型Long
     */
    private Long _orgAccountId;
    
    /**
     * 父ID，类型Long
     */
    private Long _parentId;
    
    /**
     * 根节点，类型Long
     */
    private Long _rootId;
    
    /**
     * 层级，类型Integer
     */
    private Integer _levelNum;
    
    /**
     * Free-text description, stored as given and possibly null.
     */
    private String _description;
    
    /**
     * 是否可以使用枚举项
     */
    private String _ifuse;
    
    /**
     * Integer flag kept as is; nothing in this class reads or interprets it.
     */
    private Integer _i18n;
    
    /**
     * 图标id
     */
    private Long _imageId;

    public CtpEnumItem() {
        this.initialize();
    }

    /**
     * The id is set before initialize() so an override of the hook sees it.
     */
    public CtpEnumItem(Long _id) {
        setId(_id);
        this.initialize();
    }

    /**
     * Empty hook for subclasses, called at the end of both constructors.
     */
    protected void initialize() {
    }

	/**
	 * Returns the owning enumeration's id, or null when the item is not yet linked.
	 */
	public Long getRefEnumid() {
		return _refEnumid;
	}

	public void setRefEnumid(Long _refEnumid) {
		this._refEnumid = _refEnumid;
	}

	public String getShowvalue() {
		return _showvalue;
	}

	public void setShowvalue(String _showvalue) {
		this._showvalue = _showvalue;
	}

	/**
	 * This value is the match key used by CtpEnumBean.getItem, so it should be set on every item
	 * held in such a list.
	 */
	public String getEnumvalue() {
		return _enumvalue;
	}

	public void setEnumvalue(String _enumvalue) {
		this._enumvalue = _enumvalue;
	}

	public Long getSortnumber() {
		return _sortnumber;
	}

	public void setSortnumber(Long _sortnumber) {
		this._sortnumber = _sortnumber;
	}

	public Integer getState() {
		return _state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Integer getOutputSwitch() {
		return _outputSwitch;
	}

	public void setOutputSwitch(Integer _outputSwitch) {
		this._outputSwitch = _outputSwitch;
	}

	public Long getOrgAccountId() {
		return _orgAccountId;
	}

	public void setOrgAccountId(Long _orgAccountId) {
		this._orgAccountId = _orgAccountId;
	}

	public Long getParentId() {
		return _parentId;
	}

	public void setParentId(Long _parentId) {
		this._parentId = _parentId;
	}

	/**
	 * Returns the id of the tree's root item as stored; nothing here keeps it consistent with
	 * _parentId or _levelNum.
	 */
	public Long getRootId() {
		return _rootId;
	}

	public void setRootId(Long _rootId) {
		this._rootId = _rootId;
	}

	public Integer getLevelNum() {
		return _levelNum;
	}

	public void setLevelNum(Integer _levelNum) {
		this._levelNum = _levelNum;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public String getIfuse() {
		return _ifuse;
	}

	public void setIfuse(String _ifuse) {
		this._ifuse = _ifuse;
	}

	public Integer getI18n() {
		return _i18n;
	}

	public void setI18n(Integer _i18n) {
		this._i18n = _i18n;
	}

	public Long getImageId() {
		return _imageId;
	}

	public void setImageId(Long _imageId) {
		this._imageId = _imageId;
	}
}
