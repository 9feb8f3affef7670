/*
 * Describes one enum definition and keeps two views of it in step. Underscore fields hold stored
 * values such as enumtype, sortnumber, programCode and enumname. Their setters, like the full
 * constructor, copy each of these into a display field such as type, sort, name, label, state,
 * rule, canEdit, isRef, isI18n or org_account_id. getName and getEnumname pass the raw text
 * through ResourceUtil when it looks numeric or the i18n flag is 1, and fall back to the raw text
 * when the lookup yields null. getResourceBundle names the enum resource bundle only for
 * internationalised enums.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

/**
 * 枚举定义表
 */
public class CtpEnum extends BasePO {
    //非表内字段 根据  enabled 表示字符 name    与之对应的   isRef 表示字符   是否  可编辑
    private java.lang.String name;
    /**
     * canEdit, label, sort and isRef are filled from edit, enumname, sortnumber and ifuse by the
     * matching setters; setting them directly does not write back to the underscore fields.
     */
    private java.lang.Boolean canEdit;
    private java.lang.String label;
    private java.lang.Integer sort;
    private java.lang.Integer isRef;
    public java.lang.String getName() {
        //这里处理   名称的国际化
        if(Strings.isLong(name)||_i18n!=null&&_i18n==1){//数字或 i18n为1 代表   国际化   
            String i18n_name = ResourceUtil.getString(name);
            if(i18n_name!=null){
                return i18n_name;
            }
        }
        return name;
    }
    public void setName(java.lang.String name) {
        this.name = name;
    }
    public java.lang.Boolean getCanEdit() {
        return canEdit;
    }
    public void setCanEdit(java.lang.Boolean canEdit) {
        this.canEdit = canEdit;
    }
    public java.lang.String getLabel() {
        return label;
    }
    public void setLabel(java.lang.String label) {
        this.label = label;
    }
    public java.lang.Integer getSort() {
        return sort;
    }
    public void setSort(java.lang.Integer sort) {
        this.sort = sort;
    }
    public java.lang.Integer getIsRef() {
        return isRef;
    }
    public void setIsRef(java.lang.Integer isRef) {
        this.isRef = isRef;
    }
    /**
     * 枚举类型
     * Type:Integer
     */
    private java.lang.Integer type;
    public java.lang.Integer getType() {
        return type;
    }
    public void setType(java.lang.Integer type) {
        this.type = type;
    }
    /**
     * 枚举标识规则
     * Type:String
     */
    private java.lang.String rule;
    public java.lang.String getRule() {
        return rule;
    }
    public void setRule(java.lang.String rule) {
        this.rule = rule;
    }
    /**
     * 枚举状态
     * Type:Integer
     */
    private java.lang.Integer state;
    public java.lang.Integer getState() {
        return state;
    }
    public void setState(java.lang.Integer state) {
        this.state = state;
    }
    /**
     * 是否国际化字段
     * Type:Integer
     */
    private java.lang.Integer isI18n;
    public java.lang.Integer getIsI18n() {
        return isI18n;
    }
    public void setIsI18n(java.lang.Integer isI18n) {
        this.isI18n = isI18n;
    }
    /**
     * 所属单位Id
     * Type:Long
     */
    private java.lang.Long org_account_id;
    
    public java.lang.Long getOrg_account_id() {
        return org_account_id;
    }
    public void setOrg_account_id(java.lang.Long org_account_id) {
        this.org_account_id = org_account_id;
    }
    public String getResourceBundle(){
        // Null isI18n is treated like 0: only the value 1 yields the bundle name, and every other
        // case returns null.
        if(this.isI18n!=null&&this.isI18n==1){
            return "com.rentedex.ctp.common.ctpenum.resources.i18n.EnumResources";
        }else{
            return null;
        }
    }
    /**
     * Both the no-arg and id constructors run the protected initialize hook, which is empty here;
     * the full constructor does not call it.
     */
    public CtpEnum() {
        initialize();
    }
    public CtpEnum(java.lang.Long _id) {
        // Goes through setId, whereas the full constructor writes the inherited id field directly.
        this.setId(_id);
        this.initialize();
    }
    protected void initialize() {
    }
    /**
     * These underscore fields hold the values as stored, and several setters below also copy them
     * into the display fields declared above. A change to a setter's mirroring must therefore be
     * repeated in the full constructor.
     */
    private java.lang.Integer _enumtype;
    private java.lang.Integer _sortnumber;
    private java.lang.String _ifuse;
    private java.lang.Integer _enumstate;
    private java.lang.String _description;
    private java.lang.Long _orgAccountId;
    private java.lang.Long _parentId;
    private java.lang.String _programCode;
    private java.lang.Integer _category;
    private java.lang.Boolean _edit;
    private java.lang.String _ruleCtp;
    private java.lang.String _enumname;
    private java.lang.Integer _i18n;
    /**
     * 获取 枚举类型
     * Type:Integer
     */
    public java.lang.Integer getEnumtype() {
        return _enumtype;
    }
    /**
     * 设置 枚举类型
     * Type:Integer
     */
    public void setEnumtype(java.lang.Integer _enumtype) {
        this._enumtype = _enumtype;
        // Mirroring keeps getType and getEnumtype equal until setType is called on its own.
        this.setType(_enumtype);
    }
    /**
     * 获取 显示序号
     * Type:Integer
     */
    public java.lang.Integer getSortnumber() {
        return _sortnumber;
    }
    /**
     * 设置 显示序号
     * Type:Integer
     */
    public void setSortnumber(java.lang.Integer _sortnumber) {
        this._sortnumber = _sortnumber;
        // Keeps getSort equal to getSortnumber; a null sortnumber makes sort null too.
        this.setSort(_sortnumber);
    }
    /**
     * 获取 系统枚举引用
     * Type:String
     */
    public java.lang.String getIfuse() {
        return _ifuse;
    }
    /**
     * 设置 系统枚举引用
     * Type:String
     */
    public void setIfuse(java.lang.String _ifuse) {
        this._ifuse = _ifuse;
        // Any casing of Y maps isRef to 0, and any other non-null text maps it to 1; for example
        // "n" gives 1. A null argument leaves isRef at its previous value, unlike CtpEnumItem,
        // where null yields 1.
        if(_ifuse!=null){
            if("Y".equals(_ifuse.toUpperCase())){
                this.setIsRef(0);
            }else{
                this.setIsRef(1);
            }
        }
    }
    /**
     * 获取 启用标识
     * Type:Integer
     */
    public java.lang.Integer getEnumstate() {
        return _enumstate;
    }
    /**
     * 设置 启用标识
     * Type:Integer
     */
    public void setEnumstate(java.lang.Integer _enumstate) {
        this._enumstate = _enumstate;
        this.setState(_enumstate);
    }
    /**
     * 获取 描述
     * Type:String
     */
    public java.lang.String getDescription() {
        return _description;
    }
    /**
     * 设置 描述
     * Type:String
     */
    public void setDescription(java.lang.String _description) {
        this._description = _description;
    }
    /**
     * 获取 业务系统标识
     * Type:Long
     */
    public java.lang.Long getOrgAccountId() {
        return _orgAccountId;
    }
    /**
     * 设置 业务系统标识
     * Type:Long
     */
    public void setOrgAccountId(java.lang.Long _orgAccountId) {
        this._orgAccountId = _orgAccountId;
        // Copies into org_account_id, which is what getOrg_account_id returns.
        this.setOrg_account_id(_orgAccountId);
    }
    /**
     * 获取 父节点
     * Type:Long
     */
    public java.lang.Long getParentId() {
        return _parentId;
    }
    /**
     * 设置 父节点
     * Type:Long
     */
    public void setParentId(java.lang.Long _parentId) {
        this._parentId = _parentId;
    }
    /**
     * 获取 定义编码
     * Type:String
     */
    public java.lang.String getProgramCode() {
        return _programCode;
    }
    /**
     * 设置 定义编码
     * Type:String
     */
    public void setProgramCode(java.lang.String _programCode) {
        this._programCode = _programCode;
        // The program code becomes name, so getName returns the program code, localised when it
        // looks numeric or _i18n is 1.
        this.setName(_programCode);
    }
    
    /**
     * 获取  父分类
     * Type:Integer
     */
    public java.lang.Integer getCategory() {
        return _category;
    }
    /**
     * 设置 父分类
     * Type:Integer
     */
    public void setCategory(java.lang.Integer _category) {
        this._category = _category;
    }
    /**
     * 获取  是否可编辑
     * Type:Boolean
     */
    public java.lang.Boolean isEdit() {
        return _edit;
    }
    /**
     * 设置 是否可编辑
     * Type:Boolean
     */
    public void setEdit(java.lang.Boolean _edit) {
        this._edit = _edit;
        // canEdit follows _edit, so getCanEdit and isEdit agree unless setCanEdit is called
        // separately.
        this.setCanEdit(_edit);
    }
    /**
     * 获取  自定义规则
     * Type:String
     */
    public java.lang.String getRuleCtp() {
        return _ruleCtp;
    }
    /**
     * 设置 自定义规则
     * Type:String
     */
    public void setRuleCtp(java.lang.String _ruleCtp) {
        this._ruleCtp = _ruleCtp;
        this.setRule(_ruleCtp);
    }
    /**
     * 获取 枚举名称
     * Type:String
     */
    public java.lang.String getEnumname() {
        //这里处理国际化
        if(Strings.isLong(_enumname)||_i18n!=null&&_i18n==1){//数字或 i18n为1 代表   国际化   
            String i18n_name = ResourceUtil.getString(_enumname);
            if(i18n_name!=null){
                return i18n_name;
            }
        }
        return _enumname;
    }
    /**
     * 获取 枚举名称
     * Type:String
     */
    public java.lang.String getOriginalEnumname() {
       // Returns _enumname without any ResourceUtil lookup, for callers that need the stored key
       // rather than display text.
       return _enumname;
    }
    /**
     * 设置 枚举名称
     * Type:String
     */
    public void setEnumname(java.lang.String _enumname) {
        this._enumname = _enumname;
        // label receives the raw enumname and getLabel returns it unchanged, so only getEnumname
        // gives the localised text.
        this.setLabel(_enumname);
    }
    /**
     * 获取 是否国际化字段
     * Type:Integer
     */
    public java.lang.Integer getI18n() {
        return _i18n;
    }
    /**
     * 设置 是否国际化字段
     * Type:Integer
     */
    public void setI18n(java.lang.Integer _i18n) {
        this._i18n = _i18n;
        // Also sets isI18n, which getResourceBundle reads, while _i18n drives getName and
        // getEnumname.
        this.setIsI18n(_i18n);
    }
    /**
     * 属主
     * Type:Long
     */
    private Long belongMemberId;
    /**
     * 创建者
     * Type:Long
     */
    private java.lang.Long createMemberId;
    /**
     * 获取 属主
     * Type:Long
     */
    public Long getBelongMemberId() {
        return belongMemberId;
    }
    /**
     * 设置 属主
     * Type:Long
     */
    public void setBelongMemberId(Long belongMemberId) {
        this.belongMemberId = belongMemberId;
    }
    /**
     * 获取 创建者
     * Type:Long
     */
    public java.lang.Long getCreateMemberId() {
        return createMemberId;
    }
    /**
     * 设置 创建者
     * Type:Long
     */
    public void setCreateMemberId(java.lang.Long createMemberId) {
        this.createMemberId = createMemberId;
    }
    
    /**
     * Sets every field in one pass and repeats the setters' mirroring inline, including the ifuse
     * rule; description, parentId, category and the member ids are stored without a mirror.
     */
    public CtpEnum(java.lang.Long id, java.lang.Integer enumtype, java.lang.Integer sortnumber, java.lang.String ifuse, java.lang.Integer enumstate, java.lang.String description, java.lang.Long orgAccountId, java.lang.Long parentId, java.lang.String programCode, java.lang.Integer category, java.lang.Boolean edit, java.lang.String ruleCtp, java.lang.String enumname, java.lang.Integer i18n, Long belongMemberId, java.lang.Long createMemberId) {
        super();
        this.id = id;
        this._enumtype = enumtype;
        this.setType(enumtype);
        this._sortnumber = sortnumber;
        this.setSort(sortnumber);
        this._ifuse = ifuse;
        // Same Y test as setIfuse, so a null ifuse leaves isRef null on a new object.
        if(_ifuse!=null){
            if("Y".equals(_ifuse.toUpperCase())){
                this.setIsRef(0);
            }else{
                this.setIsRef(1);
            }
        }
        this._enumstate = enumstate;
        this.setState(_enumstate);
        this._description = description;
        this._orgAccountId = orgAccountId;
        this.setOrg_account_id(_orgAccountId);
        this._parentId = parentId;
        this._programCode = programCode;
        this.setName(_programCode);
        this._category = category;
        this._edit = edit;
        this.setCanEdit(_edit);
        this._ruleCtp = ruleCtp;
        this.setRule(_ruleCtp);
        this._enumname = enumname;
        this.setLabel(_enumname);
        this._i18n = i18n;
        this.setIsI18n(_i18n);
        this.belongMemberId = belongMemberId;
        this.createMemberId = createMemberId;
    }
    
   
}
