/*
 * Holds one enum definition as a persistent object. It has primary fields (name, label, sort,
 * type, rule, state, isI18n, org_account_id, canEdit, isRef) and a second set of underscore-backed
 * alias properties. Most alias setters store their own value and also write it through to the
 * matching primary field, but primary setters never write back. So an alias getter returns only
 * what came in through that alias. getResourceBundle derives its result from isI18n, and both
 * constructors run the initialize hook last.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

public class CtpEnumPO extends BasePO {
    private String name; // 唯一标识，系统码
    private Boolean canEdit;
    private String label; // 标签名
    private Integer sort; // 序号
    private Integer isRef; // 是否被使用
    private Integer type; // 枚举类型
    private String rule; // 策略
    private Integer state;// 是否用户可见：null为系统数据、0为用户可见数据、1为用户不可见数据
    private Integer isI18n;// 是否为国际化:0表示不使用，1表示国际化
    private Long org_account_id;//单位id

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
     * @return the resource bundle name when the enum is internationalized, otherwise null
     */
    public String getResourceBundle(){
        String resourceBundle = null;
        // The null check comes before the unboxed comparison so a null isI18n yields null instead
        // of throwing. Any value other than 1, including 0, also yields null.
        if((this.isI18n != null && this.isI18n == 1)){
            resourceBundle = "com.rentedex.ctp.common.ctpenum.resources.i18n.EnumResources";
        }
        return resourceBundle;
    }

    /**
     * Leaves the id unset, so a record built this way has no id until setId is called.
     */
    public CtpEnumPO() {
        initialize();
    }

    /**
     * The id is set before initialize runs, so an overriding initialize already sees it.
     */
    public CtpEnumPO(Long _id) {
        setId(_id);
        initialize();
    }

    /**
     * Empty hook called from both constructors. An override runs before the subclass's own field
     * initializers, so it must not rely on them.
     */
    protected void initialize() {
    }

    private Integer _enumtype;

    public Integer getEnumtype() {
        return _enumtype;
    }

    /**
     * Also sets type. Calling setType afterwards changes getType but not getEnumtype, so the two
     * can differ.
     */
    public void setEnumtype(Integer _enumtype) {
        this._enumtype = _enumtype;
        setType(_enumtype);
    }

    private Integer _sortnumber;

    public Integer getSortnumber() {
        return _sortnumber;
    }

    public void setSortnumber(Integer _sortnumber) {
        this._sortnumber = _sortnumber;
        setSort(_sortnumber);
    }

    private String _ifuse;

    public String getIfuse() {
        return _ifuse;
    }

    // "Y" maps to isRef 0, any other value to 1
    public void setIfuse(String _ifuse) {
        this._ifuse = _ifuse;
        // A null input stores null and leaves isRef as it was. Because of toUpperCase, "y" also
        // maps to 0, while "N" or "" maps to 1.
        if(_ifuse != null){
            if("Y".equals(_ifuse.toUpperCase())){
                setIsRef(0);
            }else{
                setIsRef(1);
            }
        }
    }

    private Integer _enumstate;

    public Integer getEnumstate() {
        return _enumstate;
    }

    public void setEnumstate(Integer _enumstate) {
        this._enumstate = _enumstate;
        setState(_enumstate);
    }

    private String _description;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    /**
     * 单位id
     */
    private Long _orgAccountId;

    public Long getOrgAccountId() {
        return _orgAccountId;
    }

    /**
     * Also fills org_account_id. Setting org_account_id directly does not update this field.
     */
    public void setOrgAccountId(Long _orgAccountId) {
        this._orgAccountId = _orgAccountId;
        setOrg_account_id(_orgAccountId);
    }

    private Long _parentId;

    public Long getParentId() {
        return _parentId;
    }

    /**
     * Like description and category, parentId has no primary counterpart and is stored only here.
     */
    public void setParentId(Long _parentId) {
        this._parentId = _parentId;
    }

    private String _programCode;

    public String getProgramCode() {
        return _programCode;
    }

    /**
     * The program code also becomes name, the system code.
     */
    public void setProgramCode(String _programCode) {
        this._programCode = _programCode;
        setName(_programCode);
    }

    private Integer _category;

    /**
     * 分组类型
     */
    public Integer getCategory() {
        return _category;
    }

    public void setCategory(Integer _category) {
        this._category = _category;
    }

    private Boolean _edit;

    public Boolean isEdit() {
        return _edit;
    }

    /**
     * Writes through to canEdit. A null input makes canEdit null as well.
     */
    public void setEdit(Boolean _edit) {
        this._edit = _edit;
        setCanEdit(_edit);
    }

    private String _ruleCtp;

    public String getRuleCtp() {
        return _ruleCtp;
    }

    public void setRuleCtp(String _ruleCtp) {
        this._ruleCtp = _ruleCtp;
        setRule(_ruleCtp);
    }

    private String _enumname;

    public String getEnumname() {
        return _enumname;
    }

    /**
     * The enum name also becomes label.
     */
    public void setEnumname(String _enumname) {
        this._enumname = _enumname;
        setLabel(_enumname);
    }

    /**
     * 国际化:0表示不使用，1表示国际化
     */
    private Integer _i18n;

    public Integer getI18n() {
        return _i18n;
    }

    /**
     * Writes through to isI18n, so setI18n(1) makes getResourceBundle return the bundle name and
     * setI18n(0) makes it return null.
     */
    public void setI18n(Integer _i18n) {
        this._i18n = _i18n;
        setIsI18n(_i18n);
    }

    /**
     * 数据所属人员id
     */
    private Long belongMemberId;

    public Long getBelongMemberId() {
        return belongMemberId;
    }

    /**
     * belongMemberId and createMemberId are plain fields with no write-through.
     */
    public void setBelongMemberId(Long belongMemberId) {
        this.belongMemberId = belongMemberId;
    }

    private Long createMemberId;

    public Long getCreateMemberId() {
        return createMemberId;
    }

    public void setCreateMemberId(Long createMemberId) {
        this.createMemberId = createMemberId;
    }
}
