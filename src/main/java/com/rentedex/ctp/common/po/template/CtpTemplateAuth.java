/*
 * Holds one authorization record for an application module: which module (type and id) is granted,
 * to what kind of scope and scope id, under which account, at what level, with a sort order and a
 * creation time. It is a plain data object with getters and setters and no checks, so any field
 * may be null until it is set.
 */
package com.rentedex.ctp.common.po.template;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 
 * <p>Title: 应用模块权限授权对象PO类</p>
 */
public class CtpTemplateAuth extends BasePO {

	// 应用模块类型
    private Integer _moduleType;

    // 应用模块Id
    private Long _moduleId;

    // 授权范围种类
    private String _authType;

    // 授权范围ID
    private Long _authId;

    // 授权时的所属单位id
    private Long _accountId;

    // 权限级别
    private Integer _authLevel;

    // 排序
    private Integer _sort;

    // 创建时间
    private Date _createDate;
	
    public CtpTemplateAuth() {
        initialize();
    }

    /**
     * Sets the id before initialize runs, so an override of initialize can already read it;
     * initialize does nothing here.
     */
    public CtpTemplateAuth(Long _id) {
        setId(_id);
        initialize();
    }

    protected void initialize() {
    }

	public Integer getModuleType() {
		return _moduleType;
	}

	public void setModuleType(Integer _moduleType) {
		this._moduleType = _moduleType;
	}

	public Long getModuleId() {
		return _moduleId;
	}

	public void setModuleId(Long _moduleId) {
		this._moduleId = _moduleId;
	}

	public String getAuthType() {
		return _authType;
	}

	public void setAuthType(String _authType) {
		this._authType = _authType;
	}

	public Long getAuthId() {
		return _authId;
	}

	public void setAuthId(Long _authId) {
		this._authId = _authId;
	}

	public Integer getAuthLevel() {
		return _authLevel;
	}

	public void setAuthLevel(Integer _authLevel) {
		this._authLevel = _authLevel;
	}

	public Integer getSort() {
		return _sort;
	}

	public void setSort(Integer _sort) {
		this._sort = _sort;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Long getAccountId() {
		return _accountId;
	}

	public void setAccountId(Long accountId) {
		this._accountId = accountId;
	}
}
