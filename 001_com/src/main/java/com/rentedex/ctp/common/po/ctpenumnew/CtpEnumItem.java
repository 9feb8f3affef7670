/*
 * Holds one enumeration item, with underscore fields for the item table's columns and plain fields
 * (name, label, value, sort, isRef, metadataId) for the front end. The table-style setters and the
 * full constructor copy into the plain fields, turning the sort number into a bounded int and the
 * disabled flag into isRef. The label and show-value getters return a ResourceUtil translation
 * when the stored text looks numeric, while the getOriginal methods return the raw text. Items are
 * ordered by the plain sort field.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.util.Strings;

import java.util.Locale;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 枚举项
 * 
 * 注意：如果需要在界面上使用Long类型id，建议使用metadataId，因为foreach换一次类型，就丢失一次精度
 */
public class CtpEnumItem extends BasePO implements Comparable<CtpEnumItem> {
    private String name;// 名称
    private String label;// 显示的值
    private String value;// 存储的编码
    private Integer sort;// 排序
    /**
     * Derived from _ifuse: 0 when it reads y in either case, 1 otherwise, null included.
     */
    private Integer isRef;// 当前项是否被引用
    private Long metadataId;

	private Long _refEnumid;/******** 枚举项表 **/
	private String _showvalue;
	private String _enumvalue;
	private Long _sortnumber;
	private Integer _state;
	private Integer _outputSwitch;
	private Long _orgAccountId;
	private Long _parentId;
	private Long _rootId;
	private Integer _levelNum;
	private String _description;
	private String _ifuse;//是否禁用
	private Integer _i18n;//是否国际化
	private Long _imageId;//枚举图标
	
	public Long getMetadataId() {
		return metadataId;
	}

	public void setMetadataId(Long metadataId) {
		this.metadataId = metadataId;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * NumberUtils.isNumber accepts numeric strings such as 12 or 1.5. Such a label is used as a
	 * resource key and the ResourceUtil result is returned with no fallback to the raw label. Any
	 * other label, null included, is returned unchanged.
	 */
	public String getLabel() {
		if(NumberUtils.isNumber(label)){
			return ResourceUtil.getString(label);
		}
		return label;
	}
	
	public String getOriginalLabel(){
		return this.label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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

	public CtpEnumItem() {
        this.initialize();
    }

    public CtpEnumItem(Long _id) {
        this.setId(_id);
        this.initialize();
    }
    protected void initialize() {
    }
	public Long getRefEnumid() {
		return this._refEnumid;
	}

	/**
	 * A null id leaves name and metadataId as they were; otherwise name becomes the id's decimal
	 * text (42 gives "42") and metadataId keeps the Long itself.
	 */
	public void setRefEnumid(Long _refEnumid) {
		this._refEnumid = _refEnumid;
		if(_refEnumid!=null){
			//注意：这个name值是前端下拉框回显值的判断基础
			this.setName(_refEnumid.toString());
			this.setMetadataId(_refEnumid);
		}
	}

	/**
	 * Uses Strings.isLong, not NumberUtils.isNumber as getLabel does, to decide whether the stored
	 * text is a ResourceUtil key; when it is rejected the raw text is returned.
	 */
	public String getShowvalue() {
		if(Strings.isLong(_showvalue)){
			return ResourceUtil.getString(_showvalue);
		}
		return _showvalue;
	}
	
	/**
	 * Same test as the no-argument form, but the key is resolved for the given locale through
	 * getStringByParams.
	 */
	public String getShowvalue(Locale locale) {
		if(Strings.isLong(_showvalue)){
			return ResourceUtil.getStringByParams(locale,_showvalue);
		}
		return _showvalue;
	}
	public String getOriginalShowvalue() {
		return this._showvalue;
	}

	/**
	 * label gets the same raw text, so getLabel later applies its own numeric check to it.
	 */
	public void setShowvalue(String _showvalue) {
		this._showvalue = _showvalue;
		this.setLabel(_showvalue);
	}

	public String getEnumvalue() {
		return this._enumvalue;
	}

	public void setEnumvalue(String _enumvalue) {
		this._enumvalue = _enumvalue;
		this.setValue(_enumvalue);
	}

	public Long getSortnumber() {
		return this._sortnumber;
	}

	/**
	 * Keeps sort an int the front end can parse. A number whose decimal text is at most four
	 * characters is kept, for example 1234 or -123, while 12345, -1234 or null become 9999, so
	 * sort is never null after this call.
	 */
	public void setSortnumber(Long _sortnumber) {
		this._sortnumber = _sortnumber;
		//前端：sort字段必须是数值类型，否则会导致转换异常，后端需保证sort是int类型
		if(_sortnumber != null && _sortnumber.toString().length()<=4){
			this.setSort(_sortnumber.intValue());
		}else{
			this.setSort(9999);
		}
	}

	public Integer getState() {
		return this._state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Integer getOutputSwitch() {
		return this._outputSwitch;
	}

	public void setOutputSwitch(Integer _outputSwitch) {
		this._outputSwitch = _outputSwitch;
	}

	public Long getOrgAccountId() {
		return this._orgAccountId;
	}

	public void setOrgAccountId(Long _orgAccountId) {
		this._orgAccountId = _orgAccountId;
	}

	public Long getParentId() {
		return this._parentId;
	}

	public void setParentId(Long _parentId) {
		this._parentId = _parentId;
	}

	public Long getRootId() {
		return this._rootId;
	}

	public void setRootId(Long _rootId) {
		this._rootId = _rootId;
	}

	public Integer getLevelNum() {
		return this._levelNum;
	}

	public void setLevelNum(Integer _levelNum) {
		this._levelNum = _levelNum;
	}

	public String getDescription() {
		return this._description;
	}

	public void setDescription(String _description) {
		this._description = _description;
	}

	public String getIfuse() {
		return this._ifuse;
	}

	public void setIfuse(String _ifuse) {
		this._ifuse = _ifuse;
		// Unlike the enum's setIfuse, null is handled here and gives isRef 1.
		if(_ifuse!=null && "y".equals(_ifuse.toLowerCase())){
			this.setIsRef(0);
		}else{
			this.setIsRef(1);
		}
	}

	public Integer getI18n() {
		return this._i18n;
	}

	public void setI18n(Integer _i18n) {
		this._i18n = _i18n;
	}

	public Long getImageId() {
		return this._imageId;
	}

	public void setImageId(Long _imageId) {
		this._imageId = _imageId;
	}

	/**
	 * Orders by sort ascending, for example 3 before 9999, and two null sorts count as equal.
	 * setSortnumber and the full constructor always leave sort non-null.
	 */
	@Override
	public int compareTo(CtpEnumItem o) {
		if (null == this.getSort() && null == o.getSort()) {
			return 0;
		}
		int thisVal = this.getSort();
		int anotherVal = o.getSort();
		return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));

	}
	public CtpEnumItem(Long _id, Long _refEnumid, String _showvalue, String _enumvalue, Long _sortnumber, Integer _state, Integer _outputSwitch, Long _orgAccountId, Long _parentId, Long _rootId, Integer _levelNum, String _description, String _ifuse, Integer _i18n, Long _imageId) {
		// Applies the conversions of setRefEnumid, setShowvalue, setEnumvalue, setSortnumber and
		// setIfuse written out inline, so a change to those setters must be repeated here. It
		// assigns id directly and does not call initialize.
		this.id = _id;
		this._refEnumid = _refEnumid;
		if(_refEnumid!=null){
			//注意：这个name值是前端下拉框回显值的判断基础
			this.setName(_refEnumid.toString());
			this.setMetadataId(_refEnumid);
		}
		this._showvalue = _showvalue;
		this.setLabel(_showvalue);
		this._enumvalue = _enumvalue;
		this.setValue(_enumvalue);
		this._sortnumber = _sortnumber;
		//前端：sort字段必须是数值类型，否则会导致转换异常，后端需保证sort是int类型
		if(_sortnumber != null&& _sortnumber.toString().length()<=4){
			this.setSort(_sortnumber.intValue());
		}else{
			this.setSort(9999);
		}
		this._state = _state;
		this._outputSwitch = _outputSwitch;
		this._orgAccountId = _orgAccountId;
		this._parentId = _parentId;
		this._rootId = _rootId;
		this._levelNum = _levelNum;
		this._description = _description;
		this._ifuse = _ifuse;
		if(_ifuse!=null && "y".equals(_ifuse.toLowerCase())){
			this.setIsRef(0);
		}else{
			this.setIsRef(1);
		}
		this._i18n = _i18n;
		this._imageId = _imageId;
	}

}
