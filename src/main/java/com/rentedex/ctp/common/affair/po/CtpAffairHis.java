/*
 * Holds one flat record of an affair's people, owning app and object ids, state flags, reminder
 * and deadline values, timing figures, and form and template links, and takes its id from BasePO.
 * Every field is a nullable wrapper type. Each field has a plain getter and setter that store or
 * return the value unchanged, with no validation, defaults or derived values. Both constructors
 * finish by calling the protected initialize hook, which does nothing here, so a subclass can add
 * setup that runs on every construction path.
 */
package com.rentedex.ctp.common.affair.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class CtpAffairHis extends BasePO {
	/**
	 * All fields start as null, including the Boolean and numeric ones, so callers must tell "not
	 * set" apart from false or zero; unboxing an unset value into a primitive throws
	 * NullPointerException.
	 */
	private Boolean _coverTime;
	private Long _memberId;
	private Long _senderId;
	private String _subject;
	private Integer _app;
	private Long _objectId;
	private Long _subObjectId;
	private Integer _state;
	private Integer _subState;
	private Integer _hastenTimes;
	/**
	 * Remind and deadline values are held as Long numbers rather than Date objects, unlike the
	 * create, receive and complete times below, and nothing here converts between the two forms.
	 */
	private Long _remindDate;
	private Long _deadlineDate;
	private Boolean _dueRemind;
	private Date _createDate;
	private Date _receiveTime;
	private Date _completeTime;
	private Integer _remindInterval;
	private Boolean _delete;
	private Long _archiveId;
	private Integer _track;
	private String _addition;
	private String _extProps;
	private Date _updateDate;
	private Boolean _finish;
	private String _bodyType;
	private Integer _importantLevel;
	private Integer _resentTime;
	private String _forwardMember;
	private String _identifier;
	private Long _transactorId;
	private String _nodePolicy;
	private Long _activityId;
	private Long _formAppId;
	private Long _formId;
	private Long _formOperationId;
	private Long _templeteId;
	private Long _fromId; // 当前事项来自于哪个AffairID
	private Long _backFromId;
	private Long _overWorktime; // 超期时间，为实际办理完成日期- 预计处理时间
	private Long _runWorktime; // 当前时间超期多长时间了
	/**
	 * Kept apart from _overWorktime although both carry the same note; each has its own accessor
	 * pair, and nothing in this class computes either one from the completion or expected times.
	 */
	private Long _overTime; // 超期时间，为实际办理完成日期- 预计处理时间
	private Long _runTime; // 当前节点已经运行了多长时间？
	private Integer _dealTermType;
	private Long _dealTermUserid;
	private Integer _subApp;
	private Date _expectedProcessTime;// 预估处理时间

	private Long _orgAccountId;
	/**
	 * The process id is a String, unlike the Long ids around it, so it cannot be compared with
	 * them directly.
	 */
	private String _processId;

	private Boolean _processOverTime;

	private String _multiViewStr;  // 记录多视图的一些信息


	public String getMultiViewStr() {
		return _multiViewStr;
	}

	public void setMultiViewStr(String _multiViewStr) {
		this._multiViewStr = _multiViewStr;
	}

	/**
	 * Date values are stored and returned by reference, so changing the Date object after setting
	 * or reading it also changes what this record holds.
	 */
	public Date getExpectedProcessTime() {
		return this._expectedProcessTime;
	}

	public void setExpectedProcessTime(Date _expectedProcessTime) {
		this._expectedProcessTime = _expectedProcessTime;
	}

	/**
	 * Calls initialize so that subclass setup also runs when no id is given.
	 */
	public CtpAffairHis() {
		this.initialize();
	}

	/**
	 * Empty hook. A subclass override runs inside this class's constructor, before the subclass's
	 * own field initializers, so it must not rely on those fields.
	 */
	protected void initialize() {
	}

	/**
	 * Sets the inherited id before running initialize, so an overriding hook can already read the
	 * id; a null id is passed through unchecked.
	 */
	public CtpAffairHis(Long _id) {
		this.setId(_id);
		initialize();
	}



	public Long getOrgAccountId() {
		return _orgAccountId;
	}

	public void setOrgAccountId(Long orgAccountId) {
		this._orgAccountId = orgAccountId;
	}

	public String getProcessId() {
		return _processId;
	}

	public void setProcessId(String processId) {
		this._processId = processId;
	}

    /**
     * Returns the Boolean wrapper, which is null until set; an if test or boolean assignment on it
     * throws when it is unset.
     */
    public Boolean isProcessOverTime() {
        return _processOverTime;
    }

    public void setProcessOverTime(Boolean processOverTime) {
        this._processOverTime = processOverTime;
    }

	public Boolean isCoverTime() {
		return this._coverTime;
	}

	public void setCoverTime(Boolean _coverTime) {
		this._coverTime = _coverTime;
	}

	public Long getMemberId() {
		return this._memberId;
	}

	public void setMemberId(Long _memberId) {
		this._memberId = _memberId;
	}

	public Long getSenderId() {
		return this._senderId;
	}

	public void setSenderId(Long _senderId) {
		this._senderId = _senderId;
	}

	public String getSubject() {
		return this._subject;
	}

	public void setSubject(String _subject) {
		this._subject = _subject;
	}

	public Integer getApp() {
		return this._app;
	}

	public void setApp(Integer _app) {
		this._app = _app;
	}

	public Long getObjectId() {
		return this._objectId;
	}

	public void setObjectId(Long _objectId) {
		this._objectId = _objectId;
	}

	public Long getSubObjectId() {
		return this._subObjectId;
	}

	public void setSubObjectId(Long _subObjectId) {
		this._subObjectId = _subObjectId;
	}

	public Integer getState() {
		return this._state;
	}

	public void setState(Integer _state) {
		this._state = _state;
	}

	public Integer getSubState() {
		return this._subState;
	}

	public void setSubState(Integer _subState) {
		this._subState = _subState;
	}

	/**
	 * Stored as given; nothing here increments it, so any counting happens in callers.
	 */
	public Integer getHastenTimes() {
		return this._hastenTimes;
	}

	public void setHastenTimes(Integer _hastenTimes) {
		this._hastenTimes = _hastenTimes;
	}

	public Long getRemindDate() {
		return this._remindDate;
	}

	public void setRemindDate(Long _remindDate) {
		this._remindDate = _remindDate;
	}

	public Long getDeadlineDate() {
		return this._deadlineDate;
	}

	public void setDeadlineDate(Long _deadlineDate) {
		this._deadlineDate = _deadlineDate;
	}

	public Boolean isDueRemind() {
		return this._dueRemind;
	}

	public void setDueRemind(Boolean _dueRemind) {
		this._dueRemind = _dueRemind;
	}

	public Date getCreateDate() {
		return this._createDate;
	}

	public void setCreateDate(Date _createDate) {
		this._createDate = _createDate;
	}

	public Date getReceiveTime() {
		return this._receiveTime;
	}

	public void setReceiveTime(Date _receiveTime) {
		this._receiveTime = _receiveTime;
	}

	public Date getCompleteTime() {
		return this._completeTime;
	}

	public void setCompleteTime(Date _completeTime) {
		this._completeTime = _completeTime;
	}

	public Integer getRemindInterval() {
		return this._remindInterval;
	}

	public void setRemindInterval(Integer _remindInterval) {
		this._remindInterval = _remindInterval;
	}

	/**
	 * The delete flag is only stored here; setting it removes nothing.
	 */
	public Boolean isDelete() {
		return this._delete;
	}

	public void setDelete(Boolean _delete) {
		this._delete = _delete;
	}

	public Long getArchiveId() {
		return this._archiveId;
	}

	public void setArchiveId(Long _archiveId) {
		this._archiveId = _archiveId;
	}

	public Integer getTrack() {
		return this._track;
	}

	public void setTrack(Integer _track) {
		this._track = _track;
	}

	public String getAddition() {
		return this._addition;
	}

	public void setAddition(String _addition) {
		this._addition = _addition;
	}

	/**
	 * Extension properties and additions are kept as raw strings; any structure inside them is
	 * left to callers to parse and write.
	 */
	public String getExtProps() {
		return this._extProps;
	}

	public void setExtProps(String _extProps) {
		this._extProps = _extProps;
	}

	public Date getUpdateDate() {
		return this._updateDate;
	}

	public void setUpdateDate(Date _updateDate) {
		this._updateDate = _updateDate;
	}

	/**
	 * Finish is independent of state and completeTime; setting one does not update the others.
	 */
	public Boolean isFinish() {
		return this._finish;
	}

	public void setFinish(Boolean _finish) {
		this._finish = _finish;
	}

	public String getBodyType() {
		return this._bodyType;
	}

	public void setBodyType(String _bodyType) {
		this._bodyType = _bodyType;
	}

	public Integer getImportantLevel() {
		return this._importantLevel;
	}

	public void setImportantLevel(Integer _importantLevel) {
		this._importantLevel = _importantLevel;
	}

	public Integer getResentTime() {
		return this._resentTime;
	}

	public void setResentTime(Integer _resentTime) {
		this._resentTime = _resentTime;
	}

	public String getForwardMember() {
		return this._forwardMember;
	}

	public void setForwardMember(String _forwardMember) {
		this._forwardMember = _forwardMember;
	}

	public String getIdentifier() {
		return this._identifier;
	}

	public void setIdentifier(String _identifier) {
		this._identifier = _identifier;
	}

	public Long getTransactorId() {
		return this._transactorId;
	}

	public void setTransactorId(Long _transactorId) {
		this._transactorId = _transactorId;
	}

	public String getNodePolicy() {
		return this._nodePolicy;
	}

	public void setNodePolicy(String _nodePolicy) {
		this._nodePolicy = _nodePolicy;
	}

	public Long getActivityId() {
		return this._activityId;
	}

	public void setActivityId(Long _activityId) {
		this._activityId = _activityId;
	}

	public Long getFormAppId() {
		return this._formAppId;
	}

	public void setFormAppId(Long _formAppId) {
		this._formAppId = _formAppId;
	}

	public Long getFormId() {
		return this._formId;
	}

	public void setFormId(Long _formId) {
		this._formId = _formId;
	}

	public Long getFormOperationId() {
		return this._formOperationId;
	}

	public void setFormOperationId(Long _formOperationId) {
		this._formOperationId = _formOperationId;
	}

	public Long getTempleteId() {
		return this._templeteId;
	}

	public void setTempleteId(Long _templeteId) {
		this._templeteId = _templeteId;
	}

	/**
	 * _fromId and _backFromId are separate values, each set on its own; neither setter touches the
	 * other.
	 */
	public Long getFromId() {
		return this._fromId;
	}

	public void setFromId(Long _fromId) {
		this._fromId = _fromId;
	}

	public Long getOverWorktime() {
		return this._overWorktime;
	}

	public void setOverWorktime(Long _overWorktime) {
		this._overWorktime = _overWorktime;
	}

	public Long getRunWorktime() {
		return this._runWorktime;
	}

	public void setRunWorktime(Long _runWorktime) {
		this._runWorktime = _runWorktime;
	}

	public Long getOverTime() {
		return this._overTime;
	}

	public void setOverTime(Long _overTime) {
		this._overTime = _overTime;
	}

	public Long getRunTime() {
		return this._runTime;
	}

	public void setRunTime(Long _runTime) {
		this._runTime = _runTime;
	}

	/**
	 * _dealTermType and _dealTermUserid are stored side by side, with no check that they agree.
	 */
	public Integer getDealTermType() {
		return this._dealTermType;
	}

	public void setDealTermType(Integer _dealTermType) {
		this._dealTermType = _dealTermType;
	}

	public Long getDealTermUserid() {
		return this._dealTermUserid;
	}

	public void setDealTermUserid(Long _dealTermUserid) {
		this._dealTermUserid = _dealTermUserid;
	}

	public Integer getSubApp() {
		return this._subApp;
	}

	public void setSubApp(Integer _subApp) {
		this._subApp = _subApp;
	}

	/**
	 * Last accessor pair. This class defines no equals, hashCode or toString, so comparison and
	 * printing fall back to BasePO or Object.
	 */
	public Long getBackFromId() {
		return this._backFromId;
	}

	public void setBackFromId(Long _backFromId) {
		this._backFromId = _backFromId;
	}

}
