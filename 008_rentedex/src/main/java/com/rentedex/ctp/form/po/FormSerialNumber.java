/*
 * Holds the settings and running state of one serial number sequence: the current value and step,
 * the digit count and fill flag, and the prefix and suffix parts, including the time-based ones.
 * It also holds the minimum, the reset rule with its mark date, and the owning account and form.
 * Each getter returns its field and each setter stores its argument with no check or conversion.
 * The class derives nothing and keeps no rule between fields. Every field stays null until set,
 * including the numeric ones, which are boxed types.
 */
package com.rentedex.ctp.form.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

public class FormSerialNumber extends BasePO {
	//标识
    private String _variableName;
    //流水位数
    private Integer _digit;
    //流水前缀
    private String _prefix;
    //当前流水值
    private Long _value;
    //流水增量
    private Long _numberStep;
    //建立日期
    private Date _createDate;
    //状态
    private Integer _state;
    //单位ID
    private Long _accountId;
    //模板或表单ID
    private Long _formId;
    //流水号后缀计量单位
    private String _textTimeBehind;
    //流水号后缀前缀
    private String _textTimeFront;
    //流水号后缀与计量单位的计量数值
    private Integer _timeDate;
    //流水号后缀
    private String _suffix;
    //流水号最小值
    private Long _minValue;
    //流水号重置规则
    private Integer _ruleReset;
    //流水号重置规则标基准日期
    private Date _currentMarkDate;
    //流水号长度是否自动填充
    private Integer _fixLenShow;

    /**
     * Runs the initialize hook. A subclass override is called before that subclass's own fields
     * are initialized, so it must not depend on them.
     */
    public FormSerialNumber() {
        initialize();
    }
    
    /**
     * Sets the id through BasePO first, so initialize already sees it.
     */
    public FormSerialNumber(Long _id) {
        setId(_id);
        initialize();
    }

    /**
     * Empty here; left for subclasses to override.
     */
    protected void initialize() {}


    public String getVariableName() {
        return _variableName;
    }
    
    public void setVariableName(String _variableName) {
        this._variableName = _variableName;
    }

    public Integer getDigit() {
        return _digit;
    }
    
    public void setDigit(Integer _digit) {
        this._digit = _digit;
    }

    public String getPrefix() {
        return _prefix;
    }
    
    public void setPrefix(String _prefix) {
        this._prefix = _prefix;
    }

    /**
     * A boxed Long. A caller doing arithmetic on the value or the step must handle null, since
     * unboxing null throws NullPointerException.
     */
    public Long getValue() {
        return _value;
    }
    
    public void setValue(Long _value) {
        this._value = _value;
    }

    public Long getNumberStep() {
        return _numberStep;
    }
    
    public void setNumberStep(Long _numberStep) {
        this._numberStep = _numberStep;
    }

    public Date getCreateDate() {
        return _createDate;
    }
    
    public void setCreateDate(Date _createDate) {
        this._createDate = _createDate;
    }

    public Integer getState() {
        return _state;
    }
    
    public void setState(Integer _state) {
        this._state = _state;
    }

    public Long getAccountId() {
        return _accountId;
    }
    
    public void setAccountId(Long _accountId) {
        this._accountId = _accountId;
    }

    public Long getFormId() {
        return _formId;
    }
    
    public void setFormId(Long _formId) {
        this._formId = _formId;
    }
    
    public String getTextTimeBehind() {
    	return _textTimeBehind;
    }
    
    public void setTextTimeBehind(String _textTimeBehind) {
    	this._textTimeBehind = _textTimeBehind;
    }
    
    public String getTextTimeFront() {
    	return _textTimeFront;
    } 
    
    public void setTextTimeFront(String _textTimeFront) {
    	this._textTimeFront = _textTimeFront;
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
     * The reset rule and its mark date are only stored values here. Nothing in this class compares
     * the mark date with the current date or resets the value.
     */
    public Integer getRuleReset() {
    	return _ruleReset;
    }  
    
    public void setRuleReset(Integer _ruleReset) {
    	this._ruleReset = _ruleReset;
    } 
    
    public Date getCurrentMarkDate() {
    	return _currentMarkDate;
    } 
    
    public void setCurrentMarkDate(Date _currentMarkDate) {
    	this._currentMarkDate = _currentMarkDate;
    } 
    
    /**
     * An Integer flag rather than a boolean, so it can hold null or any number; the class does not
     * restrict it.
     */
    public Integer getFixLenShow() {
    	return _fixLenShow;
    }  
    
    public void setFixLenShow(Integer _fixLenShow) {
    	this._fixLenShow = _fixLenShow;
    }

}
