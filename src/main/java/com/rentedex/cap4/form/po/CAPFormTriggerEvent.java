/*
 * Holds one form trigger event and serves it through the TaskEvent getters it overrides: module,
 * form and data ids, the operator, condition and source information, an extra attribute, a title,
 * a group id and a state. Equality and hashing use only five fields: module id, form id, master
 * id, user id and extra attribute. So two rows with different ids or states compare equal when
 * those five match. The push time reported through TaskEvent is the creation time, and isInMemory
 * always reports false.
 */
package com.rentedex.cap4.form.po;

import com.rentedex.cap4.task.TaskEvent;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * <p>Title       : CAPFormTriggerEvent</p>
 * <p>Description : 表单事件触发统一数据库对象</p>
 */

public class CAPFormTriggerEvent extends BasePO implements TaskEvent{ 
    private static final long serialVersionUID = -4386482810868756833L;

    /**
     * 无参数的构造函数
     *
     */
    public CAPFormTriggerEvent() {
        this.initialize();
    }

    /**
     * 有一个参数的构造函数并进行初始化化
     *
     * @param _id
     */
    public CAPFormTriggerEvent(Long _id) {
        
        this.setId(_id);        
        this.initialize();
    }
    
    /**
     * Empty hook run by both constructors; a subclass override runs before that subclass's own
     * field initializers.
     */
    protected void initialize() {}
    
    ///////////////////////////
    /**
     * 属性_state: 事件状态-0：表示未执行，2：表示执行中，1：表示执行成功，-1：表示执行失败
     */
    private Integer _state;
    
    /**
     * 属性_moduleType: 模块类型 
     */
    private Integer _moduleType;
    
    /**
     * 属性_moduleId: 模块ID 
     */
    private Long _moduleId;
    
    /**
     * 属性_formId: 表单ID 
     */
    private Long _formId;
    
    /**
     * 属性_formName: 表单名称 
     */
    private String _formName;
    
    /**
     * 属性_masterId: 数据id 
     */
    private Long _masterId;
    
    /**
     * 属性_userId: 操作人 
     */
    private Long _userId;
    
    /**
     * 属性_conditionState: 条件状态-前置条件，当前节点状态,表达式 
     */
    private String _conditionState;
    
    /**
     * 属性_sourceType: 发起源类型 
     */
    private String _sourceType;
    
    /**
     * 属性_extendAttr: 附加属性-表名_字段_流程ID，cap4_bizconfig_field_string9_98678 
     */
    private String _extendAttr;
    
    /**
     * 属性_createTime: 创建时间 
     */
    private Date _createTime;
    
    /**
     * 属性_title: 标题 
     */
    private String _title;
    
    /**
     * 属性_groupId: 触发器执行序列ID 
     */
    private Long _groupId;

    @Override
    public Integer getState() {
        return _state;
    }

    public void setState(Integer _state) {
        this._state = _state;
    }

    @Override
    public Integer getModuleType() {
        return _moduleType;
    }

    public void setModuleType(Integer _moduleType) {
        this._moduleType = _moduleType;
    }

    @Override
    public Long getModuleId() {
        return _moduleId;
    }

    public void setModuleId(Long _moduleId) {
        this._moduleId = _moduleId;
    }

    @Override
    public Long getFormId() {
        return _formId;
    }

    public void setFormId(Long _formId) {
        this._formId = _formId;
    }

    @Override
    public String getFormName() {
        return _formName;
    }

    public void setFormName(String _formName) {
        this._formName = _formName;
    }

    @Override
    public Long getMasterId() {
        return _masterId;
    }

    public void setMasterId(Long _masterId) {
        this._masterId = _masterId;
    }

    @Override
    public Long getUserId() {
        return _userId;
    }

    public void setUserId(Long _userId) {
        this._userId = _userId;
    }

    @Override
    public String getConditionState() {
        return _conditionState;
    }

    public void setConditionState(String _conditionState) {
        this._conditionState = _conditionState;
    }

    @Override
    public String getSourceType() {
        return _sourceType;
    }

    public void setSourceType(String _sourceType) {
        this._sourceType = _sourceType;
    }

    @Override
    public String getExtendAttr() {
        return _extendAttr;
    }

    public void setExtendAttr(String _extendAttr) {
        this._extendAttr = _extendAttr;
    }

    @Override
    public Date getCreateTime() {
        return _createTime;
    }

    public void setCreateTime(Date _createTime) {
        this._createTime = _createTime;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    @Override
    public Long getGroupId() {
        return _groupId;
    }

    public void setGroupId(Long _groupId) {
        this._groupId = _groupId;
    }

	@Override
	public String toString() {
		// Form id and form name are joined with no separator, so form 5 named "Leave" prints as
		// 表单:5Leave, followed by the master id and the inherited id.
		return "表单:" + _formId + _formName + " 数据:" + _masterId + " eventId:" + getId();
	}

	/**
	 * Any subclass instance passes the instanceof test, so it can equal a plain
	 * CAPFormTriggerEvent when the five fields match. Id, state, title and times are ignored, so
	 * two events with ids 1 and 2 but the same module, form, master, user and extra attribute are
	 * equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}
		if (this == object) {
			return true;
		}
		if (object instanceof CAPFormTriggerEvent) {
			CAPFormTriggerEvent event = (CAPFormTriggerEvent) object;
			// A null in any of those five fields matches only a null in the same field of the
			// other event.
			if (Objects.equals(event.getModuleId(), _moduleId) && Objects.equals(event.getFormId(), _formId) && Objects.equals(event.getMasterId(), _masterId) && Objects.equals(event.getUserId(), _userId) && Objects.equals(event.getExtendAttr(), _extendAttr)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes exactly the five fields compared in equals, so equal events land in the same bucket
	 * and a HashSet keeps only one of them.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(_moduleId, _formId, _masterId, _userId, _extendAttr);
	}

	@Override
	public boolean isInMemory(){
	    return false;
    }
	/**
	 * Returns the creation time, so it is null when createTime was never set.
	 */
	@Override
	public Date getPushTime() {
		return this.getCreateTime();
	}

	@Override
	public List<? extends FormTriggerTaskObject> exec() {
		return null;
	}
}
