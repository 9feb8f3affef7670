/*
 * Holds a chart's animation settings: on or off, looping, timing, effect type, interpolation, show
 * mode and opacity animation. Every field starts null, so an option that was never set can be told
 * apart from false or zero. The timing values are kept as strings and are never parsed or checked
 * here, so a non-numeric delay or duration is accepted as is.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * the animation of charts
 * 
 *
 */
public class Animation extends BaseChartBO {
	
	private static final long serialVersionUID = 2247937400040440652L;

	/**
	 * 是否动画
	 */
	private Boolean enabled;
	/**
	 * loop animation or not
	 */
	private Boolean loop; 
	
	
	/**
	 * (milliseconds) the delay of loop animation 
	 */
	private String loopDelay;
	
	/**
	 * (milliseconds)the delay before animation starts.
	 */
	private String startTime;
	
	/**
	 * (milliseconds)the duration of the animation of one step (tick). 
	 */
	private String  duration;
	
	
	
	/**
	 * 动画类型
	 */
	private RentedexChartEnums.Animation type;
	
	
	/**
	 *  the animation interpolation function
	 */
	private RentedexChartEnums.AnimationInterpolation interpolationType;
	
	
	/**
	 * 动画显示模式
	 */
	private RentedexChartEnums.AnimationShowMode showMode;
	
	
	/**
	 *  animate the opacity or not
	 */
	private Boolean animateOpacity;

	/**
	 * Returns null rather than false when enabled was never set, so callers that unbox to boolean
	 * must handle null first or get a NullPointerException.
	 */
	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getLoop() {
		return loop;
	}

	public void setLoop(Boolean loop) {
		this.loop = loop;
	}

	/**
	 * Returns the raw string, or null when unset; turning it into a number of milliseconds is left
	 * to the reader.
	 */
	public String getLoopDelay() {
		return loopDelay;
	}

	public void setLoopDelay(String loopDelay) {
		this.loopDelay = loopDelay;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	/**
	 * Type, interpolation and show mode each hold an enum from RentedexChartEnums, so only
	 * declared constants or null can be stored.
	 */
	public RentedexChartEnums.Animation getType() {
		return type;
	}

	public void setType(RentedexChartEnums.Animation type) {
		this.type = type;
	}

	public RentedexChartEnums.AnimationInterpolation getInterpolationType() {
		return interpolationType;
	}

	public void setInterpolationType(RentedexChartEnums.AnimationInterpolation interpolationType) {
		this.interpolationType = interpolationType;
	}

	public RentedexChartEnums.AnimationShowMode getShowMode() {
		return showMode;
	}

	public void setShowMode(RentedexChartEnums.AnimationShowMode showMode) {
		this.showMode = showMode;
	}

	public Boolean getAnimateOpacity() {
		return animateOpacity;
	}

	public void setAnimateOpacity(Boolean animateOpacity) {
		this.animateOpacity = animateOpacity;
	}

}
