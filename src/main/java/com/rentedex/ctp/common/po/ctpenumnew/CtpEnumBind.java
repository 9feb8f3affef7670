/*
 * Holds one binding between a module and enumeration metadata as a mutable bean. _moduleId and
 * _moduleType identify the module, and _enumId names the bound record. _isEnumitem records whether
 * that record is a whole enumeration or a single item. Its constructors follow the same pattern:
 * set any id, then call the empty initialize() hook.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 元数据绑定枚举Model
 */
public class CtpEnumBind extends BasePO {

    /**
     * 模块类型
     */
    private Integer _moduleType;
    
    /**
     * (0:false->Metadata is bind.，1:true->Metadata item is bind)
     */
    private String _isEnumitem;
    
    /**
     * 元数据项ID，类型Long
     */
    private Long _enumId;
    
    /**
     * 模块ID，类型Long
     */
    private Long _moduleId;

    public CtpEnumBind() {
        this.initialize();
    }

    /**
     * The id is set before initialize(), matching the other records in this package.
     */
    public CtpEnumBind(Long _id) {
        setId(_id);
        this.initialize();
    }

    /**
     * Empty hook, called at the end of both constructors.
     */
    protected void initialize() {
    }

	public Integer getModuleType() {
		return _moduleType;
	}

	public void setModuleType(Integer _moduleType) {
		this._moduleType = _moduleType;
	}

	public String getIsEnumitem() {
		return _isEnumitem;
	}

	/**
	 * Stores the flag string as given; nothing here checks it against the values listed in the
	 * field's comment.
	 */
	public void setIsEnumitem(String _isEnumitem) {
		this._isEnumitem = _isEnumitem;
	}

	/**
	 * This id must be read together with getIsEnumitem to know whether it names an enumeration or
	 * one of its items.
	 */
	public Long getEnumId() {
		return _enumId;
	}

	public void setEnumId(Long _enumId) {
		this._enumId = _enumId;
	}

	public Long getModuleId() {
		return _moduleId;
	}

	public void setModuleId(Long _moduleId) {
		this._moduleId = _moduleId;
	}

}
