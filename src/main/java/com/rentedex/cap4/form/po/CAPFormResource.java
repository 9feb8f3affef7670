/*
 * Holds a resource tied to a form: the owning form id, a resource name, JSON content, a property
 * type and a display name. The constructors set the id if one is given and then call the empty
 * initialize hook, and every accessor stores or returns its value unchanged.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.po.BasePO;

/**
 * <p>Title       : CAPFormResource</p>
 * <p>Description : 表单相关的资源文件数据库对象</p>
 */

public class CAPFormResource extends BasePO {
	
	/**
     * 无参数的构造函数
     *
     */
    public CAPFormResource() {
        this.initialize();
    }

    /**
     * 有一个参数的构造函数并进行初始化化
     *
     * @param _id
     */
    public CAPFormResource(Long _id) {
        this.setId(_id);        
        this.initialize();
    }
    
    /**
     * Empty hook run at the end of both constructors; any subclass override runs before that
     * subclass's own field initializers.
     */
    protected void initialize() {}
    
    ///////////////////////////
    /**
     * 表单的ID
     */
    private Long _formId;
    
    /**
     * 资源名称：_10_23232（主表单为_10，明细表为_main_\d）
     */
    private String _resourceName;
    
    /**
     * 具体内容：JSON格式
     */
    private String _content;

    /**
     * 类型：1、前台公式3、后台公式
     */
    private Integer _propertyType;
    
    /**
     * 存储中文名称 
     */
    private String _propertyName;

	public Long getFormId() {
		return _formId;
	}

	public void setFormId(Long _formId) {
		this._formId = _formId;
	}

	public String getResourceName() {
		return _resourceName;
	}

	public void setResourceName(String _resourceName) {
		this._resourceName = _resourceName;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String _content) {
		this._content = _content;
	}

	public Integer getPropertyType() {
		return _propertyType;
	}

	public void setPropertyType(Integer _propertyType) {
		this._propertyType = _propertyType;
	}

	public String getPropertyName() {
		return _propertyName;
	}

	public void setPropertyName(String _propertyName) {
		this._propertyName = _propertyName;
	}

}
