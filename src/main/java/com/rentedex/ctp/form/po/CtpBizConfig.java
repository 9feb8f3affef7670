/*
 * Persistent business-configuration record holding name, menu, ownership, state, merge and version
 * settings. Some getters substitute defaults for unset values: merge reads as 0 and version as 1.
 * The deprecated type accessors read and write the same field as the sort accessors.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.business.BizEnums;

import java.util.Date;

public class CtpBizConfig extends BasePO {

    private String _name;

    private Long _menuId;

    private Long _createUser;

    private Date _createDate;

    private Date _updateDate;

    private Integer _bizState;

    private Integer _delFlag;

    private Integer _bizCreateType;

    /**
     * Read and written both by getBizSort/setBizSort and by the deprecated getBizType/setBizType.
     */
    private Integer _bizSort; //即原来的 _bizType 属性，保持原始字段名字不变

    /**
     * 修改人记录
     */
    private Long _modifyUser;

    /**
     * 业务描述字段
     */
    private String _bizDescription;

    /**
     * 业务定义图片标识存储字段,这里是一个attachmentId,具体图片从attachment中获取
     */
    private Long _bizImageId;

    /**
     * 单位id
     */
    private Long _orgAccountId;

    /**
     * 是否合并子表标识
     */
    private Integer _bizMerge;

    /**
     * 合并子表的名称
     */
    private String _bizMergeName;
    /**
     * 业务版本，默认为1
     */
    private Integer _bizVersion;
    
    /**
     * 业务来源信息
     */
    private String _bizSourceInfo;
    /**
     * 业务移动化具体的数据信息
     */
    private String _mobileBizConfig;
    
    /**
     * 业务首页id
     */
    private Long _bizDashboardId;
    
    /**
     * Starts at 0 from the initializer, whereas _bizMerge stays null until set and only its getter
     * substitutes 0.
     */
    private Integer bizEdocMerge=0;
    
    private String bizEdocMergeName;

    public Integer getBizEdocMerge() {
		return bizEdocMerge;
	}

	public void setBizEdocMerge(Integer bizEdocMerge) {
		this.bizEdocMerge = bizEdocMerge;
	}

	public String getBizEdocMergeName() {
		return bizEdocMergeName;
	}

	public void setBizEdocMergeName(String bizEdocMergeName) {
		this.bizEdocMergeName = bizEdocMergeName;
	}

	/**
	 * Both constructors end by calling the overridable initialize hook. The second sets the id
	 * first.
	 */
	public CtpBizConfig() {
        initialize();
    }

    public CtpBizConfig(Long _id) {
        this.setId(_id);
        initialize();
    }

    protected void initialize() {
    }

    /**
     * 判断当前的业务定义是否处于已激活的状态，即启用状态
     */
    public boolean isActivatedConfig() {
        // True only when the stored state equals the Activated key of BizEnums.BizState.
        return BizEnums.BizState.Activated.getKey() == this.getBizState();
    }

    public String getName() {
        return this._name;
    }

    /**
     * 角色名称
     */
    public String getRoleName() {
        // Appends the current time in milliseconds, so repeated calls give different names.
        // Example: name "Sales" gives "formBiz_Sales_" followed by the millisecond count. A null
        // name produces "formBiz_null_...".
        return "formBiz_" + this.getName() + "_" + System.currentTimeMillis();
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

    public Long getCreateUser() {
        return this._createUser;
    }

    public void setCreateUser(Long _createUser) {
        this._createUser = _createUser;
    }

    public Date getCreateDate() {
        return this._createDate;
    }

    public void setCreateDate(Date _createDate) {
        this._createDate = _createDate;
    }

    public Date getUpdateDate() {
        return this._updateDate;
    }

    public void setUpdateDate(Date _updateDate) {
        this._updateDate = _updateDate;
    }

    public Integer getBizState() {
        return this._bizState;
    }

    public void setBizState(Integer _bizState) {
        this._bizState = _bizState;
    }

    public Integer getDelFlag() {
        return this._delFlag;
    }

    public void setDelFlag(Integer _delFlag) {
        this._delFlag = _delFlag;
    }

    public Long getModifyUser() {
        return this._modifyUser;
    }

    public void setModifyUser(Long _modifyUser) {
        this._modifyUser = _modifyUser;
    }

    public String getBizDescription() {
        return this._bizDescription;
    }

    public void setBizDescription(String _bizDescription) {
        this._bizDescription = _bizDescription;
    }

    public Long getBizImageId() {
        return this._bizImageId;
    }

    public void setBizImageId(Long _bizImageId) {
        this._bizImageId = _bizImageId;
    }

    public Long getOrgAccountId() {
        return this._orgAccountId;
    }

    public void setOrgAccountId(Long _orgAccountId) {
        this._orgAccountId = _orgAccountId;
    }

    public Integer getBizSort() {
        return this._bizSort;
    }

    public void setBizSort(Integer _bizSort) {
        this._bizSort = _bizSort;
    }

    public Integer getBizCreateType() {
        return _bizCreateType;
    }

    public void setBizCreateType(Integer _bizCreateType) {
        this._bizCreateType = _bizCreateType;
    }

    /**
     * Alias kept for callers of the older name. It returns the same value as getBizSort.
     */
    @Deprecated
    public Integer getBizType() {
        return getBizSort();
    }

    @Deprecated
    public void setBizType(Integer _bizType) {
        setBizSort(_bizType);
    }

    public Integer getBizMerge() {
        // An unset merge flag is reported as 0.
        if (this._bizMerge == null) {
            return 0;
        }
        return _bizMerge;
    }

    public void setBizMerge(Integer _bizMerge) {
        this._bizMerge = _bizMerge;
    }

    public String getBizMergeName() {
        return _bizMergeName;
    }

    public void setBizMergeName(String _bizMergeName) {
        this._bizMergeName = _bizMergeName;
    }

    public Integer getBizVersion() {
    	// An unset version is reported as 1.
    	return this._bizVersion==null?1:this._bizVersion;
    }
    public void setBizVersion(Integer _bizVersion) {
    	this._bizVersion = _bizVersion;
    }

	public String getBizSourceInfo() {
		return _bizSourceInfo;
	}

	public void setBizSourceInfo(String _bizSourceInfo) {
		this._bizSourceInfo = _bizSourceInfo;
	}

	public String getMobileBizConfig() {
		return _mobileBizConfig;
	}

	public void setMobileBizConfig(String _mobileBizConfig) {
		this._mobileBizConfig = _mobileBizConfig;
	}

	public Long getBizDashboardId() {
		return _bizDashboardId;
	}

	public void setBizDashboardId(Long _bizDashboardId) {
		this._bizDashboardId = _bizDashboardId;
	}

}
