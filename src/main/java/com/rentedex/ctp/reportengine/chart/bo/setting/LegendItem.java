/*
 * Describes one custom legend entry: its shown value, a source enum, the series it belongs to and
 * a threshold. All four start null and are stored without checks; the threshold is a string, so
 * any numeric meaning is applied by whoever reads it.
 */
package com.rentedex.ctp.reportengine.chart.bo.setting;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;

/**
 * 图例子项
 * 
 *
 */
public class LegendItem extends BaseChartBO {
	

	private static final long	serialVersionUID	= 6472219506455670911L;
	/**
	 * 子项值
	 */
	private String value;

	/**
	 * 类别
	 */
	private RentedexChartEnums.LegendItemSource source;
	/**
	 * 组名(线条)
	 */
	private String series;
	/**
	 * 临界值
	 */
	private String threshold;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public RentedexChartEnums.LegendItemSource getSource() {
		return source;
	}

	public void setSource(RentedexChartEnums.LegendItemSource source) {
		this.source = source;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

}
