package com.rentedex.ctp.reportengine.chart.bo.axes;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * the scale of charts
 * 
 *
 */
public class Scale extends BaseChartBO {
	/**
	 * Bounds and bases are kept as raw strings; nothing here parses them or checks that the
	 * minimum is below the maximum.
	 */
	private static final long serialVersionUID = -8980820600359748951L;


	/**
	 * 缩放类型(logarithmic|linear|dateTime)
	 */
	private RentedexChartEnums.ScaleType type;
	
	/**
	 * 最小值
	 */
	private String minimum; 
	
	/**
	 * the maximum value of the scale
	 */
	private String maximum;
	
	/**
	 * 是否反转
	 */
	private Boolean inverted;
	/**
	 * base value of the scale
	 */
	private String baseValue;
	/**
	 * the log base of a logarithmic scale.
	 */
	private String logBase;
	/**
	 * always set the zero point on the axis or not
	 */
	private Boolean alwaysShowZero;
	public RentedexChartEnums.ScaleType getType() {
		return type;
	}
	public void setType(RentedexChartEnums.ScaleType type) {
		this.type = type;
	}
	public String getMinimum() {
		return minimum;
	}
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	public String getMaximum() {
		return maximum;
	}
	public void setMaximum(String maximum) {
		this.maximum = maximum;
	}
	/**
	 * Boolean wrappers here stay null when unset, which is a different state from false.
	 */
	public Boolean getInverted() {
		return inverted;
	}
	public void setInverted(Boolean inverted) {
		this.inverted = inverted;
	}
	public String getBaseValue() {
		return baseValue;
	}
	public void setBaseValue(String baseValue) {
		this.baseValue = baseValue;
	}
	/**
	 * Kept even when type is not logarithmic; nothing here clears it when the type changes.
	 */
	public String getLogBase() {
		return logBase;
	}
	public void setLogBase(String logBase) {
		this.logBase = logBase;
	}
	public Boolean getAlwaysShowZero() {
		return alwaysShowZero;
	}
	public void setAlwaysShowZero(Boolean alwaysShowZero) {
		this.alwaysShowZero = alwaysShowZero;
	}

}
