package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * Settings and running value of one form serial number. Every field is boxed and starts as null,
 * so callers must check before unboxing, e.g. in arithmetic on value, numberStep or minValue.
 */
public class FormSerialNumber extends BasePO {

	private   String _variableName;
	private   Integer _digit;
	private   String _prefix;
	/**
	 * Long, not long, so an unset value reads as null rather than 0, and unboxing it throws
	 * NullPointerException.
	 */
	private   Long _value;
	private   Long _numberStep;
	private   Date _createDate;
	private   Integer _state;
	private   Long _accountId;
	private   Long _formId;
	private   String _textTimeBehind;
	private   String _textTimeFront;
	/**
	 * Integer, not a date; unset reads as null.
	 */
	private   Integer _timeDate;
	private   String _suffix;
	private   Long _minValue;
	/**
	 * Boxed like the other settings; null means no reset rule was stored.
	 */
	private   Integer _ruleReset;
	/**
	 * Kept apart from createDate; the two are set independently.
	 */
	private   Date _currentMarkDate;
	private   Integer _fixLenShow ; // 流水号位数
	private   String _version; //数据版本号

	
	/**
	 * Leaves the id unset; call setId before the object is used where an id is needed.
	 */
	public FormSerialNumber() {
		initialize();
	}

	/**
	 * The id is set before initialize(), so an override of that hook can already read it.
	 */
	public FormSerialNumber(final Long id) {
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook called by both constructors; subclasses may override it to add defaults.
	 */
	protected void initialize() {
	}


	/**
	 * @return the variableName
	 */
	public String getVariableName() {
		return _variableName;
	}

	/**
	 * @param variableName the variableName to set
	 */
	public void setVariableName(String variableName) {
		this._variableName = variableName;
	}

	/**
	 * @return the digit
	 */
	public Integer getDigit() {
		return _digit;
	}

	/**
	 * @param digit the digit to set
	 */
	public void setDigit(Integer digit) {
		this._digit = digit;
	}

	/**
	 * @return the prefix
	 */
	public String getPrefix() {
		return _prefix;
	}

	/**
	 * @param prefix the prefix to set
	 */
	public void setPrefix(String prefix) {
		this._prefix = prefix;
	}

	/**
	 * @return the value
	 */
	public Long getValue() {
		return _value;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(Long value) {
		this._value = value;
	}

	/**
	 * @return the numberStep
	 */
	public Long getNumberStep() {
		return _numberStep;
	}

	/**
	 * @param numberStep the numberStep to set
	 */
	public void setNumberStep(Long numberStep) {
		this._numberStep = numberStep;
	}

	/**
	 * @return the createDate
	 */
	public Date getCreateDate() {
		return _createDate;
	}

	/**
	 * @param createDate the createDate to set
	 */
	public void setCreateDate(Date createDate) {
		this._createDate = createDate;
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
	 * @return the accountId
	 */
	public Long getAccountId() {
		return _accountId;
	}

	/**
	 * @param accountId the accountId to set
	 */
	public void setAccountId(Long accountId) {
		this._accountId = accountId;
	}

	/**
	 * @return the formId
	 */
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
	 * @return the textTimeBehind
	 */
	public String getTextTimeBehind() {
		return _textTimeBehind;
	}

	/**
	 * @param textTimeBehind the textTimeBehind to set
	 */
	public void setTextTimeBehind(String textTimeBehind) {
		this._textTimeBehind = textTimeBehind;
	}

	/**
	 * @return the textTimeFront
	 */
	public String getTextTimeFront() {
		return _textTimeFront;
	}

	/**
	 * @param textTimeFront the textTimeFront to set
	 */
	public void setTextTimeFront(String textTimeFront) {
		this._textTimeFront = textTimeFront;
	}

	public Integer getTimeDate() {
		return _timeDate;
	}

	public void setTimeDate(Integer _timeDate) {
		this._timeDate = _timeDate;
	}

	public String getSuffix() {
		return _suffix;
	}

	public void setSuffix(String _suffix) {
		this._suffix = _suffix;
	}

	public Long getMinValue() {
		return _minValue;
	}

	public void setMinValue(Long _minValue) {
		this._minValue = _minValue;
	}

	/**
	 * @return the ruleReset
	 */
	public Integer getRuleReset() {
		return _ruleReset;
	}

	/**
	 * @param ruleReset the ruleReset to set
	 */
	public void setRuleReset(Integer ruleReset) {
		this._ruleReset = ruleReset;
	}

	/**
	 * @return the currentMarkDate
	 */
	public Date getCurrentMarkDate() {
		return _currentMarkDate;
	}

	/**
	 * @param currentMarkDate the currentMarkDate to set
	 */
	public void setCurrentMarkDate(Date currentMarkDate) {
		this._currentMarkDate = currentMarkDate;
	}

	public Integer getFixLenShow() {
		return _fixLenShow;
	}

	public void setFixLenShow(Integer _fixLenShow) {
		this._fixLenShow = _fixLenShow;
	}

	public String getVersion() {
		return _version;
	}

	public void setVersion(String _version) {
		this._version = _version;
	}
	
}
