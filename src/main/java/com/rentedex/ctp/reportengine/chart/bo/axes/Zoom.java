package com.rentedex.ctp.reportengine.chart.bo.axes;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * the zoom of the axes
 * 
 *
 */
public class Zoom extends BaseChartBO {
	
	/**
	 * Every field is null until set, including the Boolean flags, so null means not configured
	 * rather than false.
	 */
	private static final long serialVersionUID = 8728710738608202696L;

	/**
	 * Zoom enabled
	 */
	private Boolean enabled; 
	
	/**
	 * Show scroll bar or not
	 */
	private Boolean showScrollBar;
	
	
	/**
	 * the scroll bar placement
	 */
	private RentedexChartEnums.Position scrollBarPosition;
	
	/**
	 * the start of the visible range
	 */
	private String start;
	
	
	/**
	 * 
	 * the end of the visible range
	 */
	private String end;
	
	/**
	 * the visible range
	 */
	private String visibleRange;
	
	
	
	/**
	 * the unit of the visibleRange.
	 */
	private RentedexChartEnums.DateTimeType visibleRangeUnit;
	
	
	/**
	 * could drag the range or not
	 */
	private Boolean allowDrag;

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getShowScrollBar() {
		return showScrollBar;
	}

	public void setShowScrollBar(Boolean showScrollBar) {
		this.showScrollBar = showScrollBar;
	}

	public RentedexChartEnums.Position getScrollBarPosition() {
		return scrollBarPosition;
	}

	public void setScrollBarPosition(RentedexChartEnums.Position scrollBarPosition) {
		this.scrollBarPosition = scrollBarPosition;
	}

	/**
	 * Start and end are independent strings; nothing here checks that start comes before end or
	 * that they agree with visibleRange.
	 */
	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	/**
	 * The range is a raw string read together with visibleRangeUnit; neither is validated here or
	 * kept consistent with the other.
	 */
	public String getVisibleRange() {
		return visibleRange;
	}

	public void setVisibleRange(String visibleRange) {
		this.visibleRange = visibleRange;
	}

	public RentedexChartEnums.DateTimeType getVisibleRangeUnit() {
		return visibleRangeUnit;
	}

	public void setVisibleRangeUnit(RentedexChartEnums.DateTimeType visibleRangeUnit) {
		this.visibleRangeUnit = visibleRangeUnit;
	}

	public Boolean getAllowDrag() {
		return allowDrag;
	}

	public void setAllowDrag(Boolean allowDrag) {
		this.allowDrag = allowDrag;
	}

	
}
