/*
 * Holds one entry in a member's list of frequently used templates: the member id, a module type,
 * the template id, a sort position and a delete flag. It is a plain data object, and every field
 * may be null until its setter is called.
 */
package com.rentedex.ctp.common.po.template;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 
 * <p>Title: 常用应用模板配置对象PO类</p>
 */
public class CtpTemplateConfig extends BasePO{

	//部门成员ID
    private Long _memberId;

    //应用模块类型
    private Integer _type;
    
    //应用模块ID
    private Long _templeteId;
    
    //排序
    private Integer _sort;
    
    /**
     * Boxed Boolean, so isDelete returns null on an object that was never marked; callers that
     * unbox it must guard against this.
     */
    private Boolean _delete;

    public CtpTemplateConfig() {
        initialize();
    }

    public Boolean isDelete() {
        return _delete;
    }

    public void setDelete(Boolean _delete) {
        this._delete = _delete;
    }

    public CtpTemplateConfig(Long _id) {
        this.setId(_id);
        initialize();
    }

    protected void initialize() {
    }

	public Long getMemberId() {
		return _memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}

	public Integer getType() {
		return _type;
	}

	public void setType(Integer _type) {
		this._type = _type;
	}

	public Long getTempleteId() {
		return _templeteId;
	}

	public void setTempleteId(Long _templeteId) {
		this._templeteId = _templeteId;
	}
    
	public Integer getSort() {
		return _sort;
	}

	public void setSort(Integer _sort) {
		this._sort = _sort;
	}
}
