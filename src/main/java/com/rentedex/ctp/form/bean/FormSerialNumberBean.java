/*
 * Holds the settings and running state of one serial-number variable of a form: digit count,
 * prefix and suffix, step, minimum, current value, reset rule and date placement. It converts
 * field by field to and from the FormSerialNumber persistence object through toFormSerialNumber
 * and the copying constructor. In that mapping createTime becomes createDate and serialNumberStep
 * becomes numberStep. value, accountId and minValue are stored boxed but set through primitive
 * long parameters, and value and accountId are also read back as primitive long, so each such
 * access boxes or unboxes.
 */
package com.rentedex.ctp.form.bean;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.po.BasePO;
import com.rentedex.ctp.form.po.FormSerialNumber;

import java.util.Date;

/**
 * 
 * 流水号变量
 * 
 */
public class FormSerialNumberBean extends BasePO {
    
    private static final long serialVersionUID = 7739268118070792659L;
    private String variableName;
    private Integer digit;
    private String prefix;
    private Long value; //当前递增的值
    private Long serialNumberStep;
    private Date createTime;
    private Long accountId;
    private Integer state;
    private Long formId;
    private String suffix;
    private Integer timeDate;//日期位置
    private String textTimeFront;
    private String textTimeBehind;
    private Long minValue;
    /**
     * Stays 0 for beans built with the no-argument constructor; the copying constructor overwrites
     * it with whatever the source holds, null included.
     */
    private Integer ruleReset = 0;
    private Date currentMarkDate;
	private Integer fixLenShow;
    
    public String getVariableName() {
    		return variableName;
    }
    
    
    /**
     * Relies on super.clone for the fields and sets id again on the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
    		FormSerialNumberBean tempBean = (FormSerialNumberBean) super.clone();
    		tempBean.setId(this.id);
    		return tempBean;
    }
    
    /**
     * @param variableName
     *            the variableName to set
     */
    public void setVariableName(String variableName) {
    	this.variableName = variableName;
    }
    
    /**
     * @return the digit
     */
    public Integer getDigit() {
        return digit;
    }
    
    /**
     * @param digit
     *            the digit to set
     */
    public void setDigit(Integer digit) {
        this.digit = digit;
    }
    
    /**
     * @return the prefix
     */
    public String getPrefix() {
        return prefix;
    }
    
    /**
     * @param prefix
     *            the prefix to set
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    /**
     * @return the value
     */
    public long getValue() {
        return value;
    }
    
    /**
     * @param value
     *            the value to set
     */
    public void setValue(long value) {
        this.value = value;
    }
  
    public Long getSerialNumberStep() {
		return serialNumberStep;
	}

	/**
	 * The parameter is named flowidStep but fills serialNumberStep, which toFormSerialNumber
	 * passes on as numberStep.
	 */
	public void setSerialNumberStep(Long flowidStep) {
		this.serialNumberStep = flowidStep;
	}

	/**
     * @return the createTime
     */
    public Date getCreateTime() {
        return createTime;
    }
    
    /**
     * @param createTime
     *            the createTime to set
     */
    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
  
    
    /**
     * @return the accountId
     */
    public long getAccountId() {
        return accountId;
    }
    
    
    /**
     * @param accountId
     *            the accountId to set
     */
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
    
	/**
	 * Takes primitive long, so once set minValue cannot be null; the copying constructor always
	 * supplies a value by defaulting it to 1.
	 */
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
	 * Copies every bean field across, including id and the current value; getValue and
	 * getAccountId unbox on the way.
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
     * Leaves every field null except ruleReset, which stays 0; no id is assigned.
     */
    public FormSerialNumberBean() {
    }
    
    /**
     * Copies the same fields that toFormSerialNumber writes, in the opposite direction.
     */
    public FormSerialNumberBean(FormSerialNumber tempNum) {
    		this.setAccountId(tempNum.getAccountId());
		this.setCreateTime(tempNum.getCreateDate());
		this.setCurrentMarkDate(tempNum.getCurrentMarkDate());
		this.setDigit(tempNum.getDigit());
		this.setSerialNumberStep(tempNum.getNumberStep());
		this.setFormId(tempNum.getFormId());
		this.setId(tempNum.getId());
		// A missing minimum is written back into the source object as 1 before copying, so the
		// caller's FormSerialNumber changes too: a source whose minValue is null ends with 1 in
		// both the source and this bean.
		if (tempNum.getMinValue() == null) {
			tempNum.setMinValue(1L);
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
