/*
 * Carries the same item columns and front-end fields as CtpEnumItem and copies between them in the
 * same one-way manner in its table-style setters. Its getters return stored text without any
 * ResourceUtil translation, and it has no full-argument constructor. Instances are ordered by the
 * plain sort field in the same way as items.
 */
package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

public class CtpEnumItemPO  extends BasePO implements Comparable<CtpEnumItemPO>{
    private String name;// 名称
    private String label;// 显示的值
    private String value;// 存储的编码
    private Integer sort;// 排序
    /**
     * Set by setIfuse: 0 for y in either case, 1 for anything else, null included.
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

	/**
	 * Returns the raw label; there is no numeric-key lookup here as there is in CtpEnumItem.
	 */
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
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

	public CtpEnumItemPO() {
        this.initialize();
    }

    public CtpEnumItemPO(Long _id) {
        this.setId(_id);
        this.initialize();
    }
    protected void initialize() {
    }
	public Long getRefEnumid() {
		return this._refEnumid;
	}

	/**
	 * Null leaves name and metadataId unchanged; otherwise name is the id's decimal text and
	 * metadataId is the id.
	 */
	public void setRefEnumid(Long _refEnumid) {
		this._refEnumid = _refEnumid;
		if(_refEnumid!=null){
			//注意：这个name值是前端下拉框回显值的判断基础
			this.setName(_refEnumid.toString());
			this.setMetadataId(_refEnumid);
		}
	}

	public String getShowvalue() {
		return this._showvalue;
	}

	/**
	 * label receives the same raw text, so label and showvalue match after this call.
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
	 * Decimal text of up to four characters, such as 9999 or -999, is kept as an int. Longer text,
	 * for example 10000, and null both give 9999, so sort is non-null afterwards.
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

	/**
	 * y in either case gives isRef 0; null or any other text gives 1.
	 */
	public void setIfuse(String _ifuse) {
		this._ifuse = _ifuse;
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
	 * Ascending by sort, and two null sorts compare equal; setSortnumber always leaves sort
	 * non-null.
	 */
	@Override
	public int compareTo(CtpEnumItemPO o) {
		
		
		if (null == this.getSort() && null == o.getSort()) {
			return 0;
		}

		int thisVal = this.getSort();
		int anotherVal = o.getSort();
		return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));

	}

}
