package com.rentedex.ctp.common.po.ctpenumnew;

import com.rentedex.ctp.common.po.BasePO;

/**
 * 系统枚举值Po
 */
public class CtpEnumItemPO extends BasePO implements java.lang.Comparable<CtpEnumItemPO> {
	/** 
	 * The value for the name property
	 */
	private String name; 
	/** 
	 * The value for the label property 
	 */
	private String label;
	/**
	 * The value for the value property
	 */
	private String value;
	 /** 
	  * The value for the sort property 
	  */ 
	 private Integer sort; 
	 /**
	  * The value for the isRef property
	  */
	private Integer isRef;
	/**
	 * The Metadata primary key
	 */
	private Long metadataId;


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

	// Constructors

	/**
	 * Default constructor. Also calls "initialize()"
	 */
	public CtpEnumItemPO()
	{
		// initialize() runs after super(), so an override sees the base state but none of the
		// values a caller sets afterwards.
		super();
        this.initialize();
	}
	
	/**
	 * Constructor given the default primary key value.
	 * Also calls "initialize()"
	 *
	 * @param _id the default primary key value
	 */
	public CtpEnumItemPO(Long _id)
	{
		super();
        // The id is set before initialize(), so an override can already read it.
        this.setId(_id);
        this.initialize();
	}
	
    /** 
     * This method is called from the constructors. 
     * This is the place to add default behavior for Java constructors. 
     */
    protected void initialize()
    {
    }


	/**
	 * Several setters below also copy their value into the base fields above: refEnumid goes to
	 * name and metadataId, showvalue to label, enumvalue to value, sortnumber to sort and ifuse to
	 * isRef.
	 */
	private Long _refEnumid;//相关id
	private String _showvalue;//显示值
	private String _enumvalue;//枚举值
	private Long _sortnumber;//排序号
	private java.lang.Integer _state;//是否启用
	private java.lang.Integer _outputSwitch;//是否发布
	private Long _orgAccountId;//单位id
	private Long _parentId;//父枚举项的id
	private Long _rootId;//根枚举项的id
	private Integer _levelNum;//多级枚举项的级别
	private String _description;//枚举项说明
	private String _ifuse;//是否引用系统枚举
	private Integer _i18n;//是否国际化
	private Long _imageId;//封面


	public Long getRefEnumid() {
		return this._refEnumid;
	}


	public void setRefEnumid(Long _refEnumid) {
		this._refEnumid = _refEnumid;
		// A null id leaves name and metadataId as they were, while the id field itself is cleared.
		if(_refEnumid != null) {
			setName(_refEnumid.toString());
			setMetadataId(_refEnumid);
		}
	}



	public String getShowvalue() {
		return this._showvalue;
	}


	public void setShowvalue(String _showvalue) {
		this._showvalue = _showvalue;
		// The label is overwritten even with null.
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


	public void setSortnumber(Long _sortnumber) {
		this._sortnumber = _sortnumber;
		// Only values of up to four characters are kept as the sort. For example 1234 stays 1234,
		// -123 stays -123, and 12345, -1234 or null become 9999.
		if(_sortnumber!=null && _sortnumber.toString().length()<=4) {
			this.setSort(_sortnumber.intValue());
		} else {
			this.setSort(9999);
		}
	}



	public java.lang.Integer getState() {
		return this._state;
	}


	public void setState(java.lang.Integer _state) {
		this._state = _state;
	}




	public java.lang.Integer getOutputSwitch() {
		return this._outputSwitch;
	}


	public void setOutputSwitch(java.lang.Integer _outputSwitch) {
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
		// A value of "y" in any case gives isRef 0. Anything else, null included, gives 1.
		if(_ifuse!=null && "y".equals(_ifuse.toLowerCase())) {
			this.setIsRef(0);
		} else {
			this.setIsRef(1);
		}
	}

	private String _enumItemCode;
	public String getEnumItemCode()
	{
		return _enumItemCode;
	}


	public void setEnumItemCode(String enumItemCode)
	{
		_enumItemCode = enumItemCode;

	}


	public Integer getI18n() {
		return _i18n;
	}
	public void setI18n(Integer _i18n) {
		this._i18n = _i18n;
	}
	public Long getImageId() {
		return _imageId;
	}
	public void setImageId(Long _imageId) {
		this._imageId = _imageId;
	}
	
	@Override
	public int compareTo(CtpEnumItemPO o) {
		// Items without a sort are equal to each other and are ordered after items that have one.
		if(null==this.getSort() && null==o.getSort()){
			return 0;
		}
		if(null==this.getSort()){
			return 1;
		}
		if(null==o.getSort()){
			return -1;
		}
		int thisVal = this.getSort();
		int anotherVal = o.getSort();
		return (thisVal<anotherVal ? -1 : (thisVal==anotherVal ? 0 : 1));
	}
	
	
}
