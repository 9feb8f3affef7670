package com.rentedex.ctp.reportengine.chart.bo.data;

import com.rentedex.ctp.reportengine.chart.bo.BaseChartBO;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的数据：横坐标（分类）与各个系列。
 */
public class DataSet extends BaseChartBO {

	private static final long serialVersionUID = 1L;

	private List<String> category = new ArrayList<String>();
	private List<Series> series = new ArrayList<Series>();

	public List<String> getCategory() {
		return category;
	}

	public void setCategory(List<String> category) {
		this.category = category;
	}

	public List<Series> getSeries() {
		return series;
	}

	public void setSeries(List<Series> series) {
		this.series = series;
	}
}
