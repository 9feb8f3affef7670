/*
 * Holds a chart definition read from XML: loadXML reads the identify, name and chartType
 * attributes, builds the category column from the first ChartPoints.Point node and one
 * ChartColumnTag per ChartSeries.Series node, and getChartSeriesMap then indexes the series by
 * source key.
 */
package com.rentedex.ctp.reportengine.design.bo;

import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;
import com.rentedex.ctp.reportengine.design.bo.chart.ChartColumnTag;
import com.rentedex.ctp.reportengine.utils.XMLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.dom4j.Element;

/**
 * 图表标签
 * 
 */
public class ChartTag extends BaseXMLBO {

	private static final long serialVersionUID = 1582426724664680862L;
	/**
	 * 图表标识符
	 */
	protected String identify = "";

	/**
	 * 图表名称
	 */
	protected String name = "";

	/**
	 * 图表类型
	 */
	protected String chartType = String.valueOf(RentedexChartEnums.ChartTypeEnum.COLUMN.key());

	/**
	 * 图表类目
	 */
	protected ChartColumnTag point;

	/**
	 * 图表系列值
	 */
	protected List<ChartColumnTag> chartSeries;

	/**
	 * Creating an empty category column and series list here lets loadXML load into point and
	 * append to chartSeries without null checks.
	 */
	public ChartTag() {
		point = new ChartColumnTag();
		chartSeries = new ArrayList<ChartColumnTag>();
	}

	/**
	 * 获取图表所有系列值，通过系列值的KEY当做键
	 */
	public Map<String, ChartColumnTag> getChartSeriesMap() {
		// Keys are each series' sourceKey; when two series share a key, the later one in the list
		// replaces the earlier, and an empty or null list gives an empty map.
		Map<String, ChartColumnTag> seriesMap = new HashMap<String, ChartColumnTag>();
		if (CollectionUtils.isNotEmpty(chartSeries)) {
			for (ChartColumnTag columnTag : chartSeries) {
				seriesMap.put(columnTag.getSourceKey(), columnTag);
			}
		} else {
			return seriesMap;
		}
		return seriesMap;
	}

	@Override
	public void loadXML(Element element) {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void loadXML(HierarchicalConfiguration config) {
		setIdentify(XMLUtil.getAttrValue(config, "identify", ""));
		setName(XMLUtil.getAttrValue(config, "name", ""));
		// A missing chartType falls back to the same COLUMN key the field starts with.
		setChartType(XMLUtil.getAttrValue(config, "chartType",String.valueOf(RentedexChartEnums.ChartTypeEnum.COLUMN.key())));
		List<HierarchicalConfiguration> points = config.configurationsAt("ChartPoints.Point");
		// Only the first Point is used, and at least one must exist, since get(0) on an empty list
		// throws IndexOutOfBoundsException.
		point.loadXML(points.get(0));
		List<HierarchicalConfiguration> series = config.configurationsAt("ChartSeries.Series");
		// Series are appended to whatever chartSeries already holds, so a second call adds them
		// again after the first set.
		for (HierarchicalConfiguration seriesConfig : series) {
			ChartColumnTag serie = new ChartColumnTag();
			serie.loadXML(seriesConfig);
			chartSeries.add(serie);
		}

	}

	@Override
	public void loadXML(String xml) {

	}

	@Override
	protected String toXML() throws Exception {
		return null;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public ChartColumnTag getPoint() {
		return point;
	}

	public void setPoint(ChartColumnTag point) {
		this.point = point;
	}

	public List<ChartColumnTag> getChartSeries() {
		return chartSeries;
	}

	public void setChartSeries(List<ChartColumnTag> chartSeries) {
		this.chartSeries = chartSeries;
	}

}
