/*
 * Holds a business relation between a source form and a target form, with its name, type, state,
 * application type, a JSON definition of the relation, and creator and timestamp fields. Both
 * constructors end by calling initialize, and the id constructor sets the id first, so an override
 * of initialize can already read getId. Every field starts as null, and the accessors store and
 * return values unchanged, with no checks.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * <p>Title       : CAPFormBusinessRelation</p>
 * <p>Description : 业务应用关联数据库对象</p>
 */

public class CAPFormBusinessRelation extends BasePO { 

    /**
     * 无参数的构造函数
     *
     */
    public CAPFormBusinessRelation() {
        this.initialize();
    }

    /**
     * 有一个参数的构造函数并进行初始化化
     *
     * @param _id
     */
    public CAPFormBusinessRelation(Long _id) {
        
        this.setId(_id);        
        this.initialize();
    }
    
    /**
     * Empty protected hook run from both constructors. Because it runs inside the constructor, an
     * override in a subclass executes before that subclass's own field initializers, so those
     * initializers can overwrite fields it sets.
     */
    protected void initialize() {}
    
    ///////////////////////////
    /**
     * 属性_name: 关联名称 
     */
    private String _name;
    
    /**
     * 属性_type: 关联类型 
     */
    private String _type;
    
    /**
     * 属性_state: 业务应用关联状态<br>  <ul><li>0 草稿中</li><li>1 已发布</li><li>2 已停用</li></ul>
     */
    private Integer _state;
    
    /**
     * 属性_sourceFormId: 源表单 
     */
    private Long _sourceFormId;
    
    /**
     * 属性_targetFormId: 目标表单 
     */
    private Long _targetFormId;
    
    /**
     * 属性_actionInfo: 关联定义JSON字符串，说明：如果将本关联保存成弹出窗配置后，生成一条记录，此字段为弹出窗JSON字符串 
     */
    private String _actionInfo;
    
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
     * 属性_appType: 应用类型：1. 表单应用 2. 协同 3. 项目 4. 文档 5. EIP 
     */
    private String _appType;

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String _type) {
        this._type = _type;
    }

    /**
     * The state codes listed on the field are not checked; any Integer, including null, is
     * returned as it was stored.
     */
    public Integer getState() {
        return _state;
    }

    public void setState(Integer _state) {
        this._state = _state;
    }

    public Long getSourceFormId() {
        return _sourceFormId;
    }

    public void setSourceFormId(Long _sourceFormId) {
        this._sourceFormId = _sourceFormId;
    }

    public Long getTargetFormId() {
        return _targetFormId;
    }

    public void setTargetFormId(Long _targetFormId) {
        this._targetFormId = _targetFormId;
    }

    public String getActionInfo() {
        return _actionInfo;
    }

    public void setActionInfo(String _actionInfo) {
        this._actionInfo = _actionInfo;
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

    public String getAppType() {
        return _appType;
    }

    public void setAppType(String _appType) {
        this._appType = _appType;
    }

	
}
