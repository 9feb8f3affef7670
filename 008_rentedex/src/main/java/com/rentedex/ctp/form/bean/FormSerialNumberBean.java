/*
 * Carries one serial-number rule for a form (prefix, suffix, digit count, step, minimum, date
 * settings and reset rule) together with its current value, and converts it to and from the
 * FormSerialNumber persistence object. toFormSerialNumber and the FormSerialNumber constructor
 * copy the same eighteen fields in opposite directions, mapping createTime to createDate and
 * serialNumberStep to numberStep. getTotalLength asks the serialNumberManager bean from AppContext
 * to render this rule and measures the result.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.modules.serialNumber.SerialNumberManager;
import com.rentedex.ctp.form.po.FormSerialNumber;

import java.util.Date;

public class FormSerialNumberBean extends BasePO {

	private static final long serialVersionUID = 7739268118070792659L;
	// 流水号变量,例如{xx}
	private String variableName;
	// 流水号字段位数
	private Integer digit;
	// 前缀
	private String prefix;
	// 流水号
	private Long value;
	// 步长
	private Long serialNumberStep;
	// 创建日期
	private Date createTime;
	// 单位id
	private Long accountId;
	// 流水号状态，已停用或启用
	private Integer state;
	// 所属表单id
	private Long formId;
	// 后缀
	private String suffix;
	// 时间类型
	private Integer timeDate;
	// 日期格式
	private String textTimeFront;
	// 日期所流水号位置
	private String textTimeBehind;
	// 最小值
	private Long minValue;
	// 规则重置
	private Integer ruleReset = 0;
	// 记录上次重置时间
	private Date currentMarkDate;
	//固定长度
	private Integer fixLenShow;
	
	/**
	 * Copies through super.clone and then sets the id again from this object, so the copy keeps
	 * the same id.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		FormSerialNumberBean tempBean = (FormSerialNumberBean) super.clone();
		tempBean.setId(this.id);
		return tempBean;
	}
	
	/**
	 * 获取流水号的总长度
	 * @throws BusinessException 
	 */
	public int getTotalLength() throws BusinessException{
		// The manager is looked up by bean name on every call, so this needs a running AppContext.
		SerialNumberManager manager =  (SerialNumberManager)AppContext.getBean("serialNumberManager");
		int totalLength = 0;
		String displayValue =  manager.getJustDisPlayValue(this);
		// The total length is the length of the rendered text; for example, a rendered value
		// "NO-0007" gives 7.
		totalLength = displayValue.length();
		return totalLength;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public Integer getDigit() {
		return digit;
	}

	public void setDigit(Integer digit) {
		this.digit = digit;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	/**
	 * Returns a primitive, so the Long field is unboxed here.
	 */
	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public Long getSerialNumberStep() {
		return serialNumberStep;
	}

	public void setSerialNumberStep(Long flowidStep) {
		this.serialNumberStep = flowidStep;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns a primitive, so the Long field is unboxed here as well.
	 */
	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getFormId() {
		return formId;
	}

	public void setFormId(Long formId) {
		this.formId = formId;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public Integer getTimeDate() {
		return timeDate;
	}

	public void setTimeDate(Integer timeDate) {
		this.timeDate = timeDate;
	}

	public String getTextTimeFront() {
		return textTimeFront;
	}

	public void setTextTimeFront(String textTimeFront) {
		this.textTimeFront = textTimeFront;
	}

	public String getTextTimeBehind() {
		return textTimeBehind;
	}

	public void setTextTimeBehind(String textTimeBehind) {
		this.textTimeBehind = textTimeBehind;
	}

	public Long getMinValue() {
		return minValue;
	}

	public void setMinValue(long minValue) {
		this.minValue = minValue;
	}

	public Integer getRuleReset() {
		return ruleReset;
	}

	public void setRuleReset(Integer ruleReset) {
		this.ruleReset = ruleReset;
	}

	public Date getCurrentMarkDate() {
		return currentMarkDate;
	}

	public void setCurrentMarkDate(Date currentMarkDate) {
		this.currentMarkDate = currentMarkDate;
	}
	
	public Integer getFixLenShow() {
		return fixLenShow;
	}

	public void setFixLenShow(Integer fixLenShow) {
		this.fixLenShow = fixLenShow;
	}

	/**
	 * Builds a new FormSerialNumber with every field of this bean copied across, including the id;
	 * value and accountId pass through the primitive getters.
	 */
	public FormSerialNumber toFormSerialNumber() throws BusinessException {
		FormSerialNumber fsn = new FormSerialNumber();
		fsn.setAccountId(this.getAccountId());
		fsn.setCreateDate(this.getCreateTime());
		fsn.setCurrentMarkDate(this.getCurrentMarkDate());
		fsn.setDigit(this.getDigit());
		fsn.setFormId(this.getFormId());
		fsn.setId(this.getId());
		fsn.setMinValue(this.getMinValue());
		fsn.setNumberStep(this.getSerialNumberStep());
		fsn.setPrefix(this.getPrefix());
		fsn.setRuleReset(this.getRuleReset());
		fsn.setState(this.getState());
		fsn.setSuffix(this.getSuffix());
		fsn.setTextTimeBehind(this.getTextTimeBehind());
		fsn.setTextTimeFront(this.getTextTimeFront());
		fsn.setTimeDate(this.getTimeDate());
		fsn.setValue(this.getValue());
		fsn.setVariableName(this.getVariableName());
		fsn.setFixLenShow(this.getFixLenShow());
		return fsn;
	}
	
	/**
	 * Leaves every field of this class null except ruleReset, which starts at 0.
	 */
	public FormSerialNumberBean(){}
	
	/**
	 * Copies a stored FormSerialNumber into a new bean field by field.
	 */
	public FormSerialNumberBean(FormSerialNumber tempNum){
		this.setAccountId(tempNum.getAccountId());
		this.setCreateTime(tempNum.getCreateDate());
		this.setCurrentMarkDate(tempNum.getCurrentMarkDate());
		this.setDigit(tempNum.getDigit());
		this.setSerialNumberStep(tempNum.getNumberStep());
		this.setFormId(tempNum.getFormId());
		this.setId(tempNum.getId());
		// A missing minimum defaults to 1, and the default is written back onto tempNum itself, so
		// the passed object changes too.
		if(tempNum.getMinValue() == null){
			tempNum.setMinValue(1l);
		}
		this.setMinValue(tempNum.getMinValue());
		this.setPrefix(tempNum.getPrefix());
		this.setRuleReset(tempNum.getRuleReset());
		this.setState(tempNum.getState());
		this.setSuffix(tempNum.getSuffix());
		this.setTextTimeBehind(tempNum.getTextTimeBehind());
		this.setTextTimeFront(tempNum.getTextTimeFront());
		this.setTimeDate(tempNum.getTimeDate());
		this.setValue(tempNum.getValue());
		this.setVariableName(tempNum.getVariableName());
		this.setFixLenShow(tempNum.getFixLenShow());
	}
}
