/*
 * Holds one enumeration definition in two sets of fields. The underscore-prefixed fields follow
 * the enum table's columns. The plain fields (name, label, sort, type, state, rule, canEdit,
 * isRef, isI18n, org_account_id) are the ones the front end reads. Each table-style setter stores
 * its value and copies it, sometimes translated, into the matching plain field, so filling the
 * object through those setters or the full constructor keeps both sets in step. The copy runs one
 * way only: a plain setter leaves its underscore field unchanged. Description, parent id, category
 * and the two member ids have no plain twin.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

/**
 * 枚举
 */
public class CtpEnum extends BasePO {

	private String name;// 编码，其实就是programCode的值EnumCode，因为前端约束为name字段
    private Boolean canEdit;// 是否可编辑
    private String label;// 显示名称Enumname
	private Integer sort;// 排序
	/**
	 * Derived by setIfuse: 0 when the flag reads Y in either case, 1 for any other non-null flag;
	 * a null flag leaves it as it was.
	 */
	private Integer isRef;
	private Integer type;
	private String rule;
	private Integer state;
	/**
	 * Compared with 1 by getResourceBundle; it is filled by setI18n as well as by its own setter.
	 */
	private Integer isI18n;// 是否是可以i18n
	private Long org_account_id;// 枚举所属空间

	private Integer _enumtype;/******** 枚举表 **/
	private Integer _sortnumber;//排序
	private String _ifuse;
	private Integer _enumstate;//状态
	private String _description;//描述
	private Long _orgAccountId;//枚举所属空间
	private Long _parentId;
	private String _programCode;//枚举code
	private Integer _category;//枚举内容类别

	private Boolean _edit;//是否可编辑状态
	private String _ruleCtp;//规则CTP
	private String _enumname;//枚举名称
	private Integer _i18n;//是否国际化
	private Long belongMemberId;//枚举归属人id
	private Long createMemberId;//枚举创建人id
	
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Boolean getCanEdit() {
        return canEdit;
    }
    public void setCanEdit(Boolean canEdit) {
        this.canEdit = canEdit;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public Integer getSort() {
        return sort;
    }
    public void setSort(Integer sort) {
        this.sort = sort;
    }
    public Integer getIsRef() {
        return isRef;
    }
    public void setIsRef(Integer isRef) {
        this.isRef = isRef;
    }
    public Integer getType() {
        return type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public String getRule() {
        return rule;
    }
    public void setRule(String rule) {
        this.rule = rule;
    }
    public Integer getState() {
        return state;
    }
    public void setState(Integer state) {
        this.state = state;
    }
    public Integer getIsI18n() {
        return isI18n;
    }
    public void setIsI18n(Integer isI18n) {
        this.isI18n = isI18n;
    }
    public Long getOrg_account_id() {
        return org_account_id;
    }
    public void setOrg_account_id(Long org_account_id) {
        this.org_account_id = org_account_id;
    }

	/**
	 * Returns the fixed bundle name only when isI18n is exactly 1; null or any other value,
	 * including 0, gives null.
	 */
	public String getResourceBundle() {
		if (isI18n != null && isI18n == 1) {// i18n
			return "com.rentedex.ctp.common.ctpenum.resources.i18n.EnumResources";
		} else {// 否则就是取国际化字段里面的值
			return null;
		}
	}

	/**
	 * initialize is empty here and acts as a hook subclasses can override; both short constructors
	 * call it as their last step.
	 */
	public CtpEnum() {
		this.initialize();
	}

	public CtpEnum(Long _id) {
		this.setId(_id);
		this.initialize();
	}

	protected void initialize() {
	}
	public Integer getEnumtype() {
		return this._enumtype;
	}

	public void setEnumtype(Integer _enumtype) {
		this._enumtype = _enumtype;
		this.setType(_enumtype);
	}

	public Integer getSortnumber() {
		return this._sortnumber;
	}

	public void setSortnumber(Integer _sortnumber) {
		this._sortnumber = _sortnumber;
		this.setSort(_sortnumber);
	}

	public String getIfuse() {
		return this._ifuse;
	}

	/**
	 * Y or y makes isRef 0 and any other text makes it 1, for example N gives 1; null still stores
	 * the raw field but leaves isRef untouched.
	 */
	public void setIfuse(String _ifuse) {
		this._ifuse = _ifuse;
		if(_ifuse!=null){
			if("Y".equals(_ifuse.toUpperCase())){
				this.setIsRef(0);
			}else{
				this.setIsRef(1);
			}
		}
	}

	public Integer getEnumstate() {
		return this._enumstate;
	}

	public void setEnumstate(Integer _enumstate) {
		this._enumstate = _enumstate;
		this.setState(_enumstate);
	}

	public String getDescription() {
		return this._description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public Long getOrgAccountId() {
		return this._orgAccountId;
	}

	public void setOrgAccountId(Long _orgAccountId) {
		this._orgAccountId = _orgAccountId;
		this.setOrg_account_id(_orgAccountId);
	}

	public Long getParentId() {
		return this._parentId;
	}

	public void setParentId(Long _parentId) {
		this._parentId = _parentId;
	}

	public String getProgramCode() {
		return this._programCode;
	}

	public void setProgramCode(String _programCode) {
		this._programCode = _programCode;
		this.setName(_programCode);
	}

	public Integer getCategory() {
		return this._category;
	}

	public void setCategory(Integer _category) {
		this._category = _category;
	}

	public Boolean isEdit() {
		return this._edit;
	}

	public void setEdit(Boolean _edit) {
		this._edit = _edit;
		this.setCanEdit(_edit);
	}

	public String getRuleCtp() {
		return this._ruleCtp;
	}

	public void setRuleCtp(String _ruleCtp) {
		this._ruleCtp = _ruleCtp;
		this.setRule(_ruleCtp);
	}

	/**
	 * Uses the stored name as a ResourceUtil key when Strings.isLong accepts it or _i18n is 1. If
	 * the lookup returns null, or neither condition holds, the stored name is returned as is, so
	 * with _i18n null and a name Strings.isLong rejects no lookup is made.
	 */
	public String getEnumname() {
		if(Strings.isLong(_enumname) || (_i18n != null && _i18n==1)){
			String i18n_name = ResourceUtil.getString(_enumname);
			if(i18n_name != null){
				return i18n_name;
			}
		}
		return _enumname;
	}
	//获得未经国际化的名称
	public String getOriginalEnumname() {
		return _enumname;
	}

	/**
	 * Copies the raw name into label, so label holds the untranslated text, not what getEnumname
	 * returns.
	 */
	public void setEnumname(String _enumname) {
		this._enumname = _enumname;
		this.setLabel(_enumname);
	}

	public Integer getI18n() {
		return this._i18n;
	}

	/**
	 * Also sets isI18n, which drives getResourceBundle; getEnumname reads _i18n itself rather than
	 * isI18n.
	 */
	public void setI18n(Integer _i18n) {
		this._i18n = _i18n;
		this.setIsI18n(_i18n);
	}

	public Long getBelongMemberId() {
		return belongMemberId;
	}

	public void setBelongMemberId(Long belongMemberId) {
		this.belongMemberId = belongMemberId;
	}
	
	public Long getCreateMemberId() {
		return createMemberId;
	}

	public void setCreateMemberId(Long createMemberId) {
		this.createMemberId = createMemberId;
	}


	/**
	 * 全参数构造器
	 */
	public CtpEnum(Long _id, Integer _enumtype, Integer _sortnumber, String _ifuse, Integer _enumstate, String _description, Long _orgAccountId, Long _parentId, String _programCode, Integer _category, Boolean edit, String _ruleCtp, String _enumname, Integer _i18n, Long belongMemberId, Long createMemberId) {
		super();
		// Repeats each table-style setter's copying inline instead of calling the setters, so any
		// change to a setter's copy rule must be made here too. It assigns the id field directly
		// and does not call initialize.
		this.id = _id;
		this._enumtype = _enumtype;
		this.setType(_enumtype);
		this._sortnumber = _sortnumber;
		this.setSort(_sortnumber);
		this._ifuse = _ifuse;
		// Same rule as setIfuse: Y in either case gives isRef 0, other non-null text gives 1, and
		// null leaves isRef null on the new object.
		if(_ifuse!=null){
			if("Y".equals(_ifuse.toUpperCase())){
				this.setIsRef(0);
			}else{
				this.setIsRef(1);
			}
		}
		this._enumstate = _enumstate;
		this.setState(_enumstate);
		this._description = _description;
		this._orgAccountId = _orgAccountId;
		this.setOrg_account_id(_orgAccountId);
		this._parentId = _parentId;
		this._programCode = _programCode;
		this.setName(_programCode);
		this._category = _category;
		this._edit = edit;
		// _edit was just assigned from edit, so canEdit receives the same value.
		this.setCanEdit(_edit);
		this._ruleCtp = _ruleCtp;
		this.setRule(_ruleCtp);
		this._enumname = _enumname;
		this.setLabel(_enumname);
		this._i18n = _i18n;
		this.setIsI18n(_i18n);
		this.belongMemberId = belongMemberId;
		this.createMemberId = createMemberId;
	}
	

}
