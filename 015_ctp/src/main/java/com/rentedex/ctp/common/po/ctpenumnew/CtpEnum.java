/*
 * Holds one enumeration definition record as a mutable bean, with its id carried by BasePO. Each
 * constructor sets any given id first and then calls initialize(), so an override of that hook can
 * already read getId(). Every field is a nullable wrapper that starts unset. Paired accessors pass
 * values through unchanged, with no validation, defaulting or conversion.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 枚举信息Model
 */
public class CtpEnum extends BasePO {

    private Integer _enumtype;
    
    private Integer _sortnumber;
    
    /**
     * 是否使用
     */
    private String _ifuse;
    
    /**
     * 是否启用
     */
    private Integer _enumstate;
    
    private String _description;
    
    /**
     * 单位id
     */
    private Long _orgAccountId;
    
    /**
     * 父id
     */
    private Long _parentId;
    
    /**
     * 所属模块编码
     */
    private String _programCode;
    
    private Integer _category;
    
    private Boolean _edit;
    
    private String _ruleCtp;
    
    private String _enumname;
    
    private Integer _i18n;

    public CtpEnum() {
        this.initialize();
    }

    /**
     * The id is assigned before initialize() runs, so both constructors leave the object in the
     * same state apart from the id.
     */
    public CtpEnum(Long _id) {
        setId(_id);
        this.initialize();
    }

    /**
     * Empty hook called from both constructors; an override in a subclass runs before that
     * subclass's own field initializers, so it must not rely on them.
     */
    protected void initialize() {
    }

	public Integer getEnumtype() {
		return _enumtype;
	}

	public void setEnumtype(Integer _enumtype) {
		this._enumtype = _enumtype;
	}

	public Integer getSortnumber() {
		return _sortnumber;
	}

	public void setSortnumber(Integer _sortnumber) {
		this._sortnumber = _sortnumber;
	}

	public String getIfuse() {
		return _ifuse;
	}

	public void setIfuse(String _ifuse) {
		this._ifuse = _ifuse;
	}

	public Integer getEnumstate() {
		return _enumstate;
	}

	public void setEnumstate(Integer _enumstate) {
		this._enumstate = _enumstate;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String _description) {
		this._description = _description;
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

	public String getProgramCode() {
		return _programCode;
	}

	public void setProgramCode(String _programCode) {
		this._programCode = _programCode;
	}

	public Integer getCategory() {
		return _category;
	}

	public void setCategory(Integer _category) {
		this._category = _category;
	}

	/**
	 * Returns the Boolean wrapper as stored, so a caller that unboxes it while it is unset gets a
	 * NullPointerException.
	 */
	public Boolean isEdit() {
		return _edit;
	}

	public void setEdit(Boolean _edit) {
		this._edit = _edit;
	}

	public String getRuleCtp() {
		return _ruleCtp;
	}

	public void setRuleCtp(String _ruleCtp) {
		this._ruleCtp = _ruleCtp;
	}

	public String getEnumname() {
		return _enumname;
	}

	public void setEnumname(String _enumname) {
		this._enumname = _enumname;
	}

	public Integer getI18n() {
		return _i18n;
	}

	public void setI18n(Integer _i18n) {
		this._i18n = _i18n;
	}

	
}
