package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.api.FormApi4Cap3;
import com.rentedex.ctp.form.modules.trigger.FormTriggerEventObject;
import com.rentedex.ctp.form.modules.trigger.FormTriggerTaskObject;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 封装表单触发事件，该对象中数据存放在内存中
 */
public class FormTriggerEvent extends BasePO implements FormTriggerEventObject {

	/**
	 * Keep this value fixed; changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -4386482810868756832L;
	
	private  Integer _state;
	private  Integer _moduleType;
	private  Long _moduleId;
	private  Long _formId;
	private  String _formName;
	private  Long _masterId;
	private  Long _userId;
	private  String _conditionState;
	private  Boolean _sourceType;
	private  String _extendAttr;
	private  Date _createTime;
	private  String _title;
	
	/**
	 * The only field with a default. An event built in code still reports true until
	 * setFromDB(false) is called.
	 */
	private boolean fromDB = true;

	
	public FormTriggerEvent() {
		initialize();
	}

	public FormTriggerEvent(final Long id) {
		this.setId(id);
		initialize();
	}

	protected void initialize() {
	}


	/**
	 * @return the state
	 */
	public Integer getState() {
		return _state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(Integer state) {
		this._state = state;
	}

	/**
	 * @return the moduleType
	 */
	public Integer getModuleType() {
		return _moduleType;
	}

	/**
	 * @param moduleType the moduleType to set
	 */
	public void setModuleType(Integer moduleType) {
		this._moduleType = moduleType;
	}

	/**
	 * @return the moduleId
	 */
	public Long getModuleId() {
		return _moduleId;
	}

	/**
	 * @param moduleId the moduleId to set
	 */
	public void setModuleId(Long moduleId) {
		this._moduleId = moduleId;
	}

	/**
	 * @return the formId
	 */
	@Override
	public Long getFormId() {
		return _formId;
	}

	/**
	 * @param formId the formId to set
	 */
	public void setFormId(Long formId) {
		this._formId = formId;
	}

	/**
	 * @return the formName
	 */
	public String getFormName() {
		return _formName;
	}

	/**
	 * @param formName the formName to set
	 */
	public void setFormName(String formName) {
		this._formName = formName;
	}

	/**
	 * @return the masterId
	 */
	public Long getMasterId() {
		return _masterId;
	}

	/**
	 * @param masterId the masterId to set
	 */
	public void setMasterId(Long masterId) {
		this._masterId = masterId;
	}

	/**
	 * @return the userId
	 */
	public Long getUserId() {
		return _userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(Long userId) {
		this._userId = userId;
	}

	/**
	 * @return the conditionState
	 */
	public String getConditionState() {
		return _conditionState;
	}

	/**
	 * @param conditionState the conditionState to set
	 */
	public void setConditionState(String conditionState) {
		this._conditionState = conditionState;
	}

	/**
	 * @return the sourceType
	 */
	public Boolean getSourceType() {
		return _sourceType;
	}

	/**
	 * @param sourceType the sourceType to set
	 */
	public void setSourceType(Boolean sourceType) {
		this._sourceType = sourceType;
	}

	/**
	 * @return the extendAttr
	 */
	public String getExtendAttr() {
		return _extendAttr;
	}

	/**
	 * @param extendAttr the extendAttr to set
	 */
	public void setExtendAttr(String extendAttr) {
		this._extendAttr = extendAttr;
	}

	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return _createTime;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this._createTime = createTime;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return _title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this._title = title;
	}

	@Override
	public String toString() {
		// formId and formName are joined with no separator, so formId 12 and name "A" give
		// "表单:12A". Unset fields print as "null".
		return "表单:" + this._formId + this._formName + " 数据:" + this._masterId + " event: " + this.getId();
	}

	public boolean isFromDB() {
		return fromDB;
	}

	public void setFromDB(boolean fromDB) {
		this.fromDB = fromDB;
	}
	
	/**
	 * Only moduleId, formId, masterId, userId and extendAttr are compared; id, state, title and
	 * createTime are ignored. Fields on either side may be null.
	 */
	@Override
    public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		
		if (this == obj) {
			return true;
		}
		
		if(obj instanceof FormTriggerEvent) {
			FormTriggerEvent dataTrig = (FormTriggerEvent)obj;
			if(Objects.equals(dataTrig.getModuleId(), this._moduleId) &&
					Objects.equals(dataTrig.getFormId(), this._formId) &&
					Objects.equals(dataTrig.getMasterId(), this._masterId) && 
					Objects.equals(dataTrig.getUserId(), this._userId) &&
					Objects.equals(dataTrig.getExtendAttr(), this._extendAttr) ){
				return true;
			}			
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(_moduleId, _formId, _masterId, _userId, _extendAttr);
	}

	/**
	 * Always true, whatever fromDB holds.
	 */
	@Override
	public boolean isInMemory() {
		return true;
	}

	/**
	 * The push time is the create time, so it is null until setCreateTime is called.
	 */
	@Override
	public Date getPushTime() {
		return getCreateTime();
	}

	/**
	 * Looks up the "formApi4Cap3" bean on every call and passes this event to it. The application
	 * context must already be running, and the returned task list is whatever addExecuteAction
	 * gives back.
	 */
	@Override
	public List<? extends FormTriggerTaskObject> exec() {
		FormApi4Cap3 formApi4Cap3 = (FormApi4Cap3) AppContext.getBean("formApi4Cap3");
		return formApi4Cap3.addExecuteAction(this);
	}

}
