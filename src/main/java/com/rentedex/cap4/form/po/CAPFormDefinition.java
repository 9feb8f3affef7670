/*
 * Holds a form definition: name, type code, category, use, state and delete flags, the field,
 * view, binding and extension JSON strings, creator and timestamps, and a publish flag.
 * Construction sets the id if one is given and then calls the empty initialize hook. All accessors
 * pass values through unchanged except setPublishFlag, which ignores null so the publish flag
 * always keeps a number.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * <p>Title       : CAPFormDefinition</p>
 * <p>Description : 表单主表数据库对象</p>
 */

public class CAPFormDefinition extends BasePO { 

    /**
     * 无参数的构造函数
     *
     */
    public CAPFormDefinition() {
        // This class's field initializers, including the publish flag's 0, have already run when
        // initialize is called here, so an override sees that default.
        this.initialize();
    }

    /**
     * 有一个参数的构造函数并进行初始化化
     *
     * @param _id
     */
    public CAPFormDefinition(Long _id) {
        
        this.setId(_id);        
        this.initialize();
    }
    
    /**
     * Empty protected hook; an override in a subclass runs before the subclass's own field
     * initializers, which may then overwrite what it set.
     */
    protected void initialize() {}
    
    ///////////////////////////
    /**
     * 属性_name: 表单名称 
     */
    private String _name;
    
    /**
     * 属性_formType: CAP3表单类型 0 普通表单 1 测试表单，4 共享业务表单,5 通用表单， 6、插件主表单  7、插件子表单（插件明细单）8、其他（非默认字段）
     */
    private Integer _formType;
    
    /**
     * 属性_categoryId: 表单分类 
     */
    private Long _categoryId;
    
    /**
     * 属性_useFlag: 启用标志:1-启用,0-未启用 
     */
    private Integer _useFlag;
    
    /**
     * 属性_state: 状态 
     */
    private Integer _state;
    
    /**
     * 属性_deleteFlag: 删除标志:1-删除    2-彻底删除 
     */
    private Integer _deleteFlag;
    
    /**
     * 属性_fieldInfo: 字段信息Json串 
     */
    private String _fieldInfo;
    
    /**
     * 属性_viewInfo: 视图信息Json串 
     */
    private String _viewInfo;
    
    /**
     * 属性_appbindInfo: 界面绑定Json串 
     */
    private String _appbindInfo;
    
    /**
     * 属性_extensionsInfo: 扩展信息Json串 
     */
    private String _extensionsInfo;
    
    /**
     * 属性_createId: 创建人 
     */
    private Long _createId;
    
    /**
     * 属性_createTime: 创建时间 
     */
    private Date _createTime;
    
    /**
     * 属性_modifyTime: 修改时间 
     */
    private Date _modifyTime;
    
    /**
     * 属性_publishFlag: 发布标志:1-已发布1次
     */
    private Integer _publishFlag = 0;

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    /**
     * The type codes listed on the field are not validated; any Integer, including null, is stored
     * by the setter and returned here.
     */
    public Integer getFormType() {
        return _formType;
    }

    public void setFormType(Integer _formType) {
        this._formType = _formType;
    }

    public Long getCategoryId() {
        return _categoryId;
    }

    public void setCategoryId(Long _categoryId) {
        this._categoryId = _categoryId;
    }

    public Integer getUseFlag() {
        return _useFlag;
    }

    public void setUseFlag(Integer _useFlag) {
        this._useFlag = _useFlag;
    }

    public Integer getState() {
        return _state;
    }

    public void setState(Integer _state) {
        this._state = _state;
    }

    public Integer getDeleteFlag() {
        return _deleteFlag;
    }

    public void setDeleteFlag(Integer _deleteFlag) {
        this._deleteFlag = _deleteFlag;
    }

    public String getFieldInfo() {
        return _fieldInfo;
    }

    public void setFieldInfo(String _fieldInfo) {
        this._fieldInfo = _fieldInfo;
    }

    public String getViewInfo() {
        return _viewInfo;
    }

    public void setViewInfo(String _viewInfo) {
        this._viewInfo = _viewInfo;
    }

    public String getAppbindInfo() {
        return _appbindInfo;
    }

    public void setAppbindInfo(String _appbindInfo) {
        this._appbindInfo = _appbindInfo;
    }

    public String getExtensionsInfo() {
        return _extensionsInfo;
    }

    public void setExtensionsInfo(String _extensionsInfo) {
        this._extensionsInfo = _extensionsInfo;
    }

    public Long getCreateId() {
        return _createId;
    }

    public void setCreateId(Long _createId) {
        this._createId = _createId;
    }

    public Date getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(Date _createTime) {
        this._createTime = _createTime;
    }

    public Date getModifyTime() {
        return _modifyTime;
    }

    public void setModifyTime(Date _modifyTime) {
        this._modifyTime = _modifyTime;
    }

    /**
     * Never returns null: the field starts at 0 and setPublishFlag only stores non-null values.
     */
    public Integer getPublishFlag() {
        return _publishFlag;
    }

    public void setPublishFlag(Integer _publishFlag) {
    	// A null argument is dropped rather than stored, so setPublishFlag(null) after
    	// setPublishFlag(1) leaves 1 in place; every other setter here accepts null.
    	if(null != _publishFlag) {
    		this._publishFlag = _publishFlag;
    	}
    }
}
