/*
 * Describes one item of an enum, such as its parent enum id, show value, enum value and sort
 * number, kept in underscore fields. Its setters and the two full constructors derive the simpler
 * fields name, metadataId, label, value, sort and isRef from those stored values. Display text
 * goes through ResourceUtil on each read, and the getOriginal accessors return the raw text. Items
 * order by sort, which clamps sort numbers that are null or longer than four characters to 9999.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;

import java.util.Locale;

/**
 * 枚举项定义表
 */
public class CtpEnumItem extends BasePO implements Comparable<CtpEnumItem>{
	
	//关联元数据id
	private Long metadataId;
	
    public Long getMetadataId() {
        return metadataId;
    }
    public void setMetadataId(Long metadataId) {
        this.metadataId = metadataId;
    }

    private String name;
    private String  label;
    private String  value;
    private java.lang.Integer sort;
    private java.lang.Integer isRef;
    /**
     * Holds the text form of the parent enum id after setRefEnumid, unless setName overwrites it
     * later.
     */
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    /**
     * Stores the raw label; setShowvalue and both full constructors call this, so label normally
     * equals the show value.
     */
    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        // Looks the label up through ResourceUtil on every call, so the result depends on the
        // current resources rather than the stored text.
        return ResourceUtil.getString(label);
    }
    /**未国际化前的原始标签*/
    public String getOriginalLabel() {
        // Raw label as set, without the ResourceUtil lookup that getLabel applies.
        return label;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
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
    public CtpEnumItem() {
        initialize();
    }
    public CtpEnumItem(java.lang.Long _id) {
        this.setId(_id);
        this.initialize();
    }
    /**
     * Empty protected hook run only by the no-arg and id constructors; the two full constructors
     * skip it.
     */
    protected void initialize() {
    }
    /**
     * Underscore fields hold the stored values. Changing how a setter derives name, label, value,
     * sort or isRef means changing both full constructors the same way, since they repeat that
     * logic inline.
     */
    private java.lang.Long _refEnumid;
    private java.lang.String _showvalue;
    private java.lang.String _enumvalue;
    private java.lang.Long _sortnumber;
    private java.lang.Integer _state;
    private java.lang.Integer _outputSwitch;
    private java.lang.Long _orgAccountId;
    private java.lang.Long _parentId;
    private java.lang.Long _rootId;
    private java.lang.Integer _levelNum;
    private java.lang.String _description;
    private java.lang.String _ifuse;
    private java.lang.Integer _i18n;
    private java.lang.Long _imageId;
    private String _enumItemCode;

    /**
     * 获取 名称ID
     * Type:Long
     */
    public java.lang.Long getRefEnumid() {
        return _refEnumid;
    }

    /**
     * 设置 名称ID
     * Type:Long
     */
    public void setRefEnumid(java.lang.Long _refEnumid) {
        this._refEnumid = _refEnumid;
        // A null id leaves name and metadataId as they were. Otherwise name becomes the id's
        // decimal text, e.g. 42 gives "42", and metadataId gets the same id.
        if(_refEnumid!=null){
            this.setName(_refEnumid.toString());
            this.setMetadataId(_refEnumid);
        }
    }

    /**
     * 获取 显示值
     * Type:String
     */
    public java.lang.String getShowvalue() {
        // Resolves the stored show value through ResourceUtil on each call; getOriginalShowvalue
        // returns it untouched.
        return ResourceUtil.getString(_showvalue);
    }
    
    public java.lang.String getShowvalue(Locale locale){
    	// Passes the caller's locale to ResourceUtil.getStringByParams, with the raw show value as
    	// the key.
    	return ResourceUtil.getStringByParams(locale, _showvalue);
    }

    /**
     * 获取 未国际化前的原始显示值
     * Type:String
     */
    public java.lang.String getOriginalShowvalue() {
        return _showvalue;
    }
    
    /**
     * 设置 显示值
     * Type:String
     */
    public void setShowvalue(java.lang.String _showvalue) {
        this._showvalue = _showvalue;
        // label is set from the same raw text, so getLabel and getShowvalue resolve the same key.
        this.setLabel(_showvalue);
    }

    /**
     * 获取 枚举值
     * Type:String
     */
    public java.lang.String getEnumvalue() {
        return _enumvalue;
    }

    /**
     * 设置 枚举值
     * Type:String
     */
    public void setEnumvalue(java.lang.String _enumvalue) {
        this._enumvalue = _enumvalue;
        // value mirrors the enum value, so getValue and getEnumvalue agree unless setValue is
        // called alone.
        this.setValue(_enumvalue);
    }

    /**
     * 获取 排序号
     * Type:Long
     */
    public java.lang.Long getSortnumber() {
        return _sortnumber;
    }

    /**
     * 设置 排序号
     * Type:Long
     */
    public void setSortnumber(java.lang.Long _sortnumber) {
        this._sortnumber = _sortnumber;
        // The test counts characters of the decimal text, sign included: 25 gives sort 25, 9999
        // gives 9999 and -999 gives -999, while 12345, -1000 and null all give 9999. intValue
        // cannot overflow here because at most four characters pass.
        if(_sortnumber!=null&&_sortnumber.toString().length()<=4){
            this.setSort(_sortnumber.intValue());
       }else{//为空或超过4位时 调整为 9999
            this.setSort(9999);
       }
    }

    /**
     * 获取 枚举项状态
     * Type:Integer
     */
    public java.lang.Integer getState() {
        return _state;
    }

    /**
     * 设置 枚举项状态
     * Type:Integer
     */
    public void setState(java.lang.Integer _state) {
        this._state = _state;
    }

    /**
     * 获取 是否输出开关
     * Type:Integer
     */
    public java.lang.Integer getOutputSwitch() {
        return _outputSwitch;
    }

    /**
     * 设置 是否输出开关
     * Type:Integer
     */
    public void setOutputSwitch(java.lang.Integer _outputSwitch) {
        this._outputSwitch = _outputSwitch;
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
    }

    /**
     * 获取 父项
     * Type:Long
     */
    public java.lang.Long getParentId() {
        return _parentId;
    }

    /**
     * 设置 父项
     * Type:Long
     */
    public void setParentId(java.lang.Long _parentId) {
        this._parentId = _parentId;
    }

    /**
     * 获取 顶级父项
     * Type:Long
     */
    public java.lang.Long getRootId() {
        return _rootId;
    }

    /**
     * 设置 顶级父项
     * Type:Long
     */
    public void setRootId(java.lang.Long _rootId) {
        this._rootId = _rootId;
    }

    /**
     * 获取 递归深度
     * Type:Integer
     */
    public java.lang.Integer getLevelNum() {
        return _levelNum;
    }

    /**
     * 设置 递归深度
     * Type:Integer
     */
    public void setLevelNum(java.lang.Integer _levelNum) {
        this._levelNum = _levelNum;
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
        // Only y in either case gives isRef 0; null and any other text give 1, so this setter
        // never leaves isRef unset.
        if(_ifuse!=null&&"y".equals(_ifuse.toLowerCase())){
            this.setIsRef(0);
        }else{
            this.setIsRef(1);
        }
    }

    /**
     * 获取 是否国际化描述字段
     * Type:Integer
     */
    public java.lang.Integer getI18n() {
        // Stored only; nothing in this class reads _i18n when localising, since getLabel and
        // getShowvalue always go through ResourceUtil.
        return _i18n;
    }

    /**
     * 设置 是否国际化描述字段
     * Type:Integer
     */
    public void setI18n(java.lang.Integer _i18n) {
        this._i18n = _i18n;
    }

    /**
     * 获取 枚举项ICON
     * Type:Long
     */
    public java.lang.Long getImageId() {
        return _imageId;
    }

    /**
     * 设置 枚举项ICON
     * Type:Long
     */
    public void setImageId(java.lang.Long _imageId) {
        this._imageId = _imageId;
    }

    public String getEnumItemCode() {
        return _enumItemCode;
    }

    public void setEnumItemCode(String enumItemCode) {
        this._enumItemCode = enumItemCode;
    }

    /**
     * Assigns the inherited id field directly and applies the same derivations as the setters;
     * this form leaves _enumItemCode null.
     */
    public CtpEnumItem(java.lang.Long id, java.lang.Long refEnumid, java.lang.String showvalue, java.lang.String enumvalue, java.lang.Long sortnumber, java.lang.Integer state, java.lang.Integer outputSwitch, java.lang.Long orgAccountId, java.lang.Long parentId, java.lang.Long rootId, java.lang.Integer levelNum, java.lang.String description, java.lang.String ifuse, java.lang.Integer i18n, java.lang.Long imageId) {
        super();
        this.id = id;
        this._refEnumid = refEnumid;
        if(_refEnumid!=null){
            this.setName(_refEnumid.toString());
            this.setMetadataId(_refEnumid);
       }
        this._showvalue = showvalue;
        this.setLabel(_showvalue);
        this._enumvalue = enumvalue;
        this.setValue(_enumvalue);
        this._sortnumber = sortnumber;
        // Same four-character clamp as setSortnumber, so sort is never null on items built here.
        if(_sortnumber!=null&&_sortnumber.toString().length()<=4){
            this.setSort(_sortnumber.intValue());
       }else{//为空或超过4位时 调整为 9999
            this.setSort(9999);
       }
        this._state = state;
        this._outputSwitch = outputSwitch;
        this._orgAccountId = orgAccountId;
        this._parentId = parentId;
        this._rootId = rootId;
        this._levelNum = levelNum;
        this._description = description;
        this._ifuse = ifuse;
        // As in setIfuse, a null ifuse gives isRef 1.
        if(_ifuse!=null&&"y".equals(_ifuse.toLowerCase())){
            this.setIsRef(0);
       }else{
            this.setIsRef(1);
       }
        this._i18n = i18n;
        this._imageId = imageId;
    }

    /**
     * Same as the constructor above, with enumItemCode stored as well.
     */
    public CtpEnumItem(Long id, Long refEnumid, String showvalue, String enumvalue, Long sortnumber, Integer state, Integer outputSwitch, Long orgAccountId, Long parentId, Long rootId, Integer levelNum, String description, String ifuse, Integer i18n, Long imageId, String enumItemCode) {
        super();
        this.id = id;
        this._refEnumid = refEnumid;
        if(_refEnumid!=null){
            this.setName(_refEnumid.toString());
            this.setMetadataId(_refEnumid);
        }
        this._showvalue = showvalue;
        this.setLabel(_showvalue);
        this._enumvalue = enumvalue;
        this.setValue(_enumvalue);
        this._sortnumber = sortnumber;
        if(_sortnumber!=null&&_sortnumber.toString().length()<=4){
            this.setSort(_sortnumber.intValue());
        }else{//为空或超过4位时 调整为 9999
            this.setSort(9999);
        }
        this._state = state;
        this._outputSwitch = outputSwitch;
        this._orgAccountId = orgAccountId;
        this._parentId = parentId;
        this._rootId = rootId;
        this._levelNum = levelNum;
        this._description = description;
        this._enumItemCode = enumItemCode;
        this._ifuse = ifuse;
        if(_ifuse!=null&&"y".equals(_ifuse.toLowerCase())){
            this.setIsRef(0);
        }else{
            this.setIsRef(1);
        }
        this._i18n = i18n;
        this._imageId = imageId;
    }

	/**
     * 按排序号比较枚举项
     */
	@Override
    public int compareTo(CtpEnumItem o) {
		 // Orders items ascending by sort, the value derived from sortnumber. Two items whose sort
		 // is null compare equal, and an item whose sort is null comes after one that has a sort.
		 if (null == this.getSort() && null == o.getSort()) {
	            return 0;
	     }
	     if (null == this.getSort()) {
	            return 1;
	     }
	     if (null == o.getSort()) {
	            return -1;
	     }
	     int thisVal = this.getSort();
	     int anotherVal = o.getSort();
	     // Explicit comparisons yield only -1, 0 or 1; e.g. sorts 3 and 9999 give -1, so an item
	     // whose sort number was clamped lands after one with sort 3.
	     return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
   }   
}
