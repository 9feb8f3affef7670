/*
 * Turns a report chart definition and its data set into chart objects that can be drawn, either
 * AnyChart beans serialized to AnyChart XML or ECharts ChartBO models rendered to JSON. The outer
 * class routes buildConcreteChart and toJson to the ECharts adapter. That adapter calls the
 * AnyChart adapter itself when the configuration carries a chart id, then attaches a bar ChartBO
 * to the first result. Display settings come from string properties on ChartCfg, parsed with
 * defaults each time they are read. The XML methods work on AnyChart beans that are already built
 * and fill in their chartXML in place, while the ChartRender set on this object turns ChartBO
 * models into ChartVo values.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.report.chart.ReportChartUtils;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.enums.ChartCatgoryEnum;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.enums.Scalemode;
import com.rentedex.ctp.report.chart.po.AnyChartNode;
import com.rentedex.ctp.report.chart.po.ChartNode;
import com.rentedex.ctp.report.chart.po.ChartsNode;
import com.rentedex.ctp.report.chart.po.GaugesNode;
import com.rentedex.ctp.report.chart.po.SettingsNode;
import com.rentedex.ctp.report.chart.po.chartNode.ChartSettingsNode;
import com.rentedex.ctp.report.chart.po.chartNode.DataNode;
import com.rentedex.ctp.report.chart.po.chartNode.DataPlotSettingsNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ExtraYaxisNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LabelsNode;
import com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.LineNode;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.SeriesNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.CircularNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.AxisNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.ColorRangeNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.PointerNode;
import com.rentedex.ctp.report.chart.po.gaugeNode.circularNode.ScaleNode;
import com.rentedex.ctp.report.chart2.bo.Axis;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.bo.Legend;
import com.rentedex.ctp.report.chart2.bo.Tooltip;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLabel;
import com.rentedex.ctp.report.chart2.bo.legend.LegendItem;
import com.rentedex.ctp.report.chart2.bo.markline.MarkLineItem;
import com.rentedex.ctp.report.chart2.bo.serie.BarSerie;
import com.rentedex.ctp.report.chart2.bo.serie.GaugeSerie;
import com.rentedex.ctp.report.chart2.bo.serie.LineSerie;
import com.rentedex.ctp.report.chart2.bo.serie.MarkLine;
import com.rentedex.ctp.report.chart2.bo.serie.PieSerie;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;
import com.rentedex.ctp.report.chart2.bo.serie.SerieItem;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Emphasis;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Label;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Normal;
import com.rentedex.ctp.report.chart2.core.ChartRender;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataPenetrate;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ExtraYaxisCfg;
import com.rentedex.ctp.report.design.po.LineCfg;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Both adapters are inner classes, so they can use this instance's chartRender and its color and
 * label helpers; the public methods either delegate to the ECharts adapter or build AnyChart XML
 * directly.
 */
public class AnyChartManagerImpl implements AnyChartManager {
	private static final Log log = LogFactory.getLog(AnyChartManagerImpl.class);
	
	/**
	 * Default builder: every public buildConcreteChart and toJson call of this class is handed to
	 * this adapter.
	 */
	private final ChartManager chartManager = new EchartManagerAdapter();
	/**
	 * Used from the ECharts adapter's chart-id branch, which needs the AnyChart beans before it
	 * adds a ChartBO to them.
	 */
	private final ChartManager anyChartManager = new AnyChartManagerAdapter();
	
	public ChartRender getChartRender() {
		return chartRender;
	}

	public void setChartRender(ChartRender chartRender) {
		this.chartRender = chartRender;
	}

	/**
	 * The ECharts adapter reads this at call time for ChartBO rendering and for toJson, so it must
	 * be set before those calls; the adapters are created with the instance and see whatever value
	 * is set later.
	 */
	private ChartRender chartRender;
	
	/**
	 * Delegates to the ECharts adapter, where an empty data list yields an empty result for every
	 * chart type.
	 */
	@Override
	public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg, DataSet dataSet)
			throws BusinessException {
		return chartManager.buildConcreteChart(chart, chartCfg, dataSet);
	}
	
	/**
	 * The ECharts adapter ignores reportId and builds exactly as the three-argument form does.
	 */
	@Override
	public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg, String reportId, DataSet dataSet)
					throws BusinessException {
		return chartManager.buildConcreteChart(chart, chartCfg, reportId, dataSet);
	}
	
	/**
	 * 设置自定义的图例名称
	 * @param chart
	 * @param label
	 */
	private void setSeriesLabelList(AnyChart chart, String label) {
		// A null or empty label string leaves the chart's label list untouched rather than
		// clearing it.
		if (!StringUtil.checkNull(label)) {
			// Semicolons separate one label per series, e.g. "Sales;Cost" gives [Sales, Cost];
			// String.split drops trailing empty pieces, so "Sales;" gives [Sales] and ";" gives an
			// empty array, which sets nothing.
			String[] seriesLabels = label.split(";");
			if (ArrayUtils.isNotEmpty(seriesLabels)) {
				List<String> seriesLabelList = new ArrayList<String>();
				for (String string : seriesLabels) {
					seriesLabelList.add(string);
				}
				chart.setSeriesLabelList(seriesLabelList);
			}
		}
	}

	/**
	 * 设置用户配置的柱形图，及其上面的小块累计柱形图颜色配置
	 * @param chart
	 * @param color
	 */
	private void setColorWithConfig(AnyChart chart, String color) {
		// Null or empty input is skipped, leaving any earlier color list on the chart as it is.
		if (!StringUtil.checkNull(color)) {
			// Series colors are separated by ";" and the point colors within one series by ".",
			// e.g. "#f00.#0f0;#00f" becomes [[#f00, #0f0], [#00f]].
			String[] seriesColors = color.split(";");
			if (ArrayUtils.isNotEmpty(seriesColors)) {
				List<List<String>> dataColorList = new ArrayList<List<String>>();
				String[] pointColors = null;
				for (String seriesColor : seriesColors) {
					// The dot is escaped because String.split takes a regular expression, where a
					// bare "." matches every character and leaves only empty pieces, which split
					// then drops.
					pointColors = seriesColor.split("\\.");
					if (ArrayUtils.isNotEmpty(pointColors)) {
						List<String> pointColorList = new ArrayList<String>();
						for (String pointColor : pointColors) {
							pointColorList.add(pointColor);
						}
						dataColorList.add(pointColorList);
					}
				}
				chart.setDataColorList(dataColorList);
			}
		}
	}

	
	
	/**
	 * Builds AnyChart beans for the XML renderer: gauge configurations give one AnyChart per data
	 * row, other types give one AnyChart carrying axis, line and extra-axis settings, and
	 * configurations of another renderer type pass the input chart through unchanged.
	 */
	public class AnyChartManagerAdapter implements ChartManager {

		@Override
		public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg,
				DataSet dataSet) throws BusinessException {
			List<Chart> chartList = new ArrayList<Chart>();
			// Only a blank type or "anyChart" in any letter case is handled here; any other type
			// returns a one-element list holding the unchanged input chart.
			if(StringUtil.checkNull(chartCfg.getType()) || "anyChart".equalsIgnoreCase(chartCfg.getType())){
				// Falls back to the column chart key when the chartType property is absent; a
				// value that is not an integer makes Integer.valueOf throw NumberFormatException.
				int chartType = Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey())));
				
				/**
				 * AnyChart 仪表盘专用的代码
				 */
				if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size()>0){
					
					//需要钻取的数据列索引
					int penetrateColumnIndex = 0;
					
					//获取需要钻取数据的索引
					for(DataObject dataObject : dataSet.getDataObjectList().get(0)){
						// Counts the leading cells of the first data row that have no drill-down
						// URL, so the index stops at the first cell that has one, or equals the
						// row length if none has. E.g. URLs ["", "", "u"] give 2. Each cell must
						// carry a non-null DataPenetrate.
						if(StringUtil.checkNull(dataObject.getDataPenetrate().getUrlWithConditionsStr())){
							penetrateColumnIndex ++;
						}else{
							break;
						}
					}
					
					// i walks the chart rows in step with seriesNames, dataIdList and, when a data
					// id is blank, the data set's object rows, so each of those needs at least as
					// many entries as chart.getDataList().
					int i = 0;
					for(List<String> chartDatas : chart.getDataList()){
					
						AnyChart anyChart = new AnyChart();
						anyChart.setId(chart.getId());
						anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
						// Only for the fixed project-progress title is the series name shortened
						// through ReportChartUtils.cutText4ProjectManager; every other title uses
						// the name as is.
						if ("项目进度统计".equals(chartCfg.getTitle())){
							anyChart.setTitle(ReportChartUtils.cutText4ProjectManager(chart.getSeriesNames().get(i)));
						} else {
							anyChart.setTitle(chart.getSeriesNames().get(i));
						}
						anyChart.setChartType(chartType);
						
						CircularNode circularNode = new CircularNode();
						
						PointerNode pointerNode = new PointerNode();
						pointerNode.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation","true")));
						
						// Only the first cell of the row drives the pointer, with percent signs
						// stripped, e.g. "85%" becomes "85".
						pointerNode.setValue(chartDatas.get(0).replace("%", ""));
						// The row's first data id names the pointer; when it is blank the
						// drill-down URL of that row at penetrateColumnIndex is used instead, and
						// either value is XML-escaped because it is written into AnyChart XML.
						String dataId = chart.getDataIdList().get(i).get(0);
						if(StringUtil.checkNull(dataId)){
							pointerNode.setName(StringEscapeUtils.escapeXml(dataSet.getDataObjectList().get(i).get(penetrateColumnIndex).getDataPenetrate().getUrlWithConditionsStr()));
						}else{
							pointerNode.setName(StringEscapeUtils.escapeXml(dataId));
						}
						circularNode.getPointers().add(pointerNode);
						
						AxisNode axisNode = new AxisNode();
						// The gauge label format comes from yLabels and is empty when that
						// property is unset.
						axisNode.setyLabels(chartCfg.getProperties().getProperty("yLabels",""));
						
						ScaleNode scaleNode = new ScaleNode();
						// The scale runs from 0 to 100 unless minimum or maximum are configured;
						// the values stay strings and are written out as given.
						scaleNode.setMinimum(chartCfg.getProperties().getProperty("minimum","0"));
						scaleNode.setMaximum(chartCfg.getProperties().getProperty("maximum","100"));
						
						axisNode.setScale(scaleNode);
						
						
						// colorRanges is a JSON array of objects with start, end and color; a
						// value that is not a list, and list entries that are not maps, are
						// ignored. Each value is cast to String, so all three must be JSON
						// strings.
						String colorRanges = chartCfg.getProperties().getProperty("colorRanges","");
						if(!StringUtil.checkNull(colorRanges)){
							Object obj = JSONUtil.parseJSONString(colorRanges);
							if(obj instanceof List){
								for(Object objIn : (List)obj){
									if(objIn instanceof Map){
										ColorRangeNode colorRangeNode = new ColorRangeNode();
										colorRangeNode.setStart((String)((Map)objIn).get("start"));
										colorRangeNode.setEnd((String)((Map)objIn).get("end"));
										colorRangeNode.setColor((String)((Map)objIn).get("color"));
										axisNode.getColorRanges().add(colorRangeNode);
									}
								}
							}
						}
						circularNode.setAxis(axisNode);	
						// Each gauge AnyChart holds exactly one circular with exactly one pointer.
						anyChart.getCirculars().add(circularNode);
						
						chartList.add(anyChart);
						
						i ++;
					}
					
				}else if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size()==0){
					// A gauge configuration whose data set has no object rows produces no charts
					// at all.
					return chartList;
					
				}else{
					// Built from the source chart and the revert flag, which defaults to true; the
					// setters below then apply the configuration's display properties on top.
					AnyChart anyChart = new AnyChart(chart, Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true")));
					anyChart.setId(chart.getId());
					anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
					anyChart.setToolTip(chartCfg.getProperties().getProperty("tooltip", null));
					anyChart.setInsideLabel(chartCfg.getProperties().getProperty("insideLabel", null));
					anyChart.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
					anyChart.setChartType(Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey()))));
					anyChart.setLegend(chartCfg.getProperties().getProperty("legend", null));
					anyChart.setIs3d(Boolean.valueOf(chartCfg.getProperties().getProperty("is3d", "false")));
					// Colors and series labels are parsed by the outer helpers; null properties
					// leave these lists unset.
					AnyChartManagerImpl.this.setColorWithConfig(anyChart, chartCfg.getProperties().getProperty("dataColorList", null));
					AnyChartManagerImpl.this.setSeriesLabelList(anyChart, chartCfg.getProperties().getProperty("seriesLabelList", null));
					
					// stacked=true sets the y scale mode to Stacked, which getXML later turns into
					// the data plot's isStacked property.
					if(Boolean.valueOf(chartCfg.getProperties().getProperty("stacked", "false"))){
						com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode yScale = new com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode();
						yScale.setMode(Scalemode.Stacked.getName());
						anyChart.setyScale(yScale);
					}
					// A yLabels property, even an empty one, creates a label node with that
					// format; an absent one leaves the y labels unset.
					if (chartCfg.getProperties().getProperty("yLabels") != null){
						LabelsNode yLabels = new LabelsNode();
						yLabels.setFormat(chartCfg.getProperties().getProperty("yLabels"));
						anyChart.setyLabels(yLabels);
					}
					
					// Collects per-column chartType overrides in column order; columns without one
					// are skipped, so the list holds only the columns that set a type. getXML uses
					// a single entry as the data node's chart type.
					List<Integer> chartTypeList = new ArrayList<Integer>();
					for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
						if (chartColumn.getProperties().getProperty("chartType") != null) 
							chartTypeList.add(Integer.valueOf(chartColumn.getProperties().getProperty("chartType")));
					}
					if (!chartTypeList.isEmpty()) anyChart.setSeriesTypes(chartTypeList);
					
					// Each LineCfg becomes a LineNode; a start value written as "$Title$" is
					// looked up in the first raw data row, e.g. "$Total$" takes
					// rawDataList[0].get("Total").toString(), so that key must exist in the first
					// row.
					List<LineNode> lineList = new ArrayList<LineNode>();
					for (LineCfg lineCfg : chartCfg.getLineCfgList()) {
						LineNode lineAvg = new LineNode();
						lineAvg.setColor(lineCfg.getColor());
						if(lineCfg.getStartValue().startsWith("$")&&lineCfg.getStartValue().endsWith("$")){
							String valueTitle = lineCfg.getStartValue().substring(1,lineCfg.getStartValue().length()-1);
							lineAvg.setStartValue(dataSet.getRawDataList().get(0).get(valueTitle).toString());
						}
						else lineAvg.setStartValue(lineCfg.getStartValue());
						lineAvg.setEndValue(lineCfg.getEndValue());
						lineAvg.setDashed(lineCfg.isDashed());
						lineAvg.setDisplayUnderData(lineCfg.isDisplayUnderData());
						// Remaining line properties are written into LineNode fields by name
						// through reflection; an unknown field name or an access failure is
						// rethrown as BusinessException and ends the whole build.
						for (Map.Entry<Object, Object> entry : lineCfg.getProperties().entrySet()) {
							try {
								com.rentedex.ctp.util.BeanUtils.setPrivateProperty(lineAvg, (String)entry.getKey(), entry.getValue());
							} catch (IllegalAccessException e) {
								throw new BusinessException(e);
							} catch (NoSuchFieldException e) {
								throw new BusinessException(e);
							}
						}
						lineList.add(lineAvg);
					}
					if (!lineList.isEmpty()) anyChart.setLines(lineList);
					
					// Extra y axes give one ExtraYaxisNode per configuration plus tooltip and
					// axis-name lists built per index name, so the list entries follow the order
					// of the index names.
					if(chartCfg.getExtraYaxisCfgList().size() > 0) {
						List<ExtraYaxisNode> extraYaxisNodeList = new ArrayList<ExtraYaxisNode>();
						List<String> extraSeriesTooltipList = new ArrayList<String>(); 
						List<String> extraYaxisNameList = new ArrayList<String>(); 
						for(ExtraYaxisCfg extraYaxisCfg: chartCfg.getExtraYaxisCfgList()) {
							ExtraYaxisNode extra = new ExtraYaxisNode();
							extra.setName(extraYaxisCfg.getProperties().getProperty("name", ""));
							LabelsNode label = new LabelsNode();
							label.setFormat(extraYaxisCfg.getProperties().getProperty("label.format", ""));
							extra.setyLabels(label);
							extraYaxisNodeList.add(extra);
						}
						// For each index name, every extra-axis configuration whose columns
						// include that name after HTML unescaping adds a tooltip format and its
						// axis name; a name matching nothing adds empty strings to both, and a
						// name matching two columns adds two entries.
						for(String indexName: chart.getIndexNames()) {
							boolean hasExtraYaxis = false;
							for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
								// A configuration with no column list but a reportColumn property
								// gets a column with that title; the list is changed in the
								// configuration itself, so this happens on the first index name
								// only.
								if(CollectionUtils.isEmpty(extraYaxisCfg.getReportColumnList())) {
									String columnTitle = extraYaxisCfg.getProperties().getProperty("reportColumn", "");
									if(!StringUtil.checkNull(columnTitle)) {
										ColumnCfg columnCfg = new ColumnCfg();
										columnCfg.setTitle(columnTitle);
										extraYaxisCfg.getReportColumnList().add(columnCfg);
									}
								}
								for(ColumnCfg columnCfg: extraYaxisCfg.getReportColumnList()) {
									if(StringEscapeUtils.unescapeHtml(indexName).equals(columnCfg.getTitle())) {
										// With series names the tooltip shows name and series name
										// before the axis label format, otherwise only the name;
										// e.g. label.format "{%Value}%" gives
										// "{%Name}-{%SeriesName}-{%Value}%".
										if(CollectionUtils.isNotEmpty(anyChart.getSeriesNames()) && anyChart.getSeriesNames().size()>0) {
											extraSeriesTooltipList.add("{%Name}-{%SeriesName}-"+extraYaxisCfg.getProperties().getProperty("label.format", ""));
										}else {
											extraSeriesTooltipList.add("{%Name}-"+extraYaxisCfg.getProperties().getProperty("label.format", ""));
										}
										extraYaxisNameList.add(extraYaxisCfg.getName());
										hasExtraYaxis = true;
									}
								}
							}
							if(!hasExtraYaxis){
								extraYaxisNameList.add("");
								extraSeriesTooltipList.add("");
							}	
						}
						anyChart.setExtraYaxisNodeList(extraYaxisNodeList);
						anyChart.setExtraYaxisNameList(extraYaxisNameList);
						anyChart.setExtraSeriesTooltip(extraSeriesTooltipList);
					}
				
					chartList.add(anyChart);
				}
				
			}
			else{
				chartList.add(chart);
			}
			
			return chartList;
		}
		
		/**
		 * Same steps as the three-argument build, except that no ids are copied onto the results
		 * and reportId is passed to the AnyChart constructor for charts that are not gauges.
		 */
		@Override
		public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg, String reportId, DataSet dataSet)
				throws BusinessException {
			List<Chart> chartList = new ArrayList<Chart>();
			if(StringUtil.checkNull(chartCfg.getType()) || "anyChart".equalsIgnoreCase(chartCfg.getType())){
				int chartType = Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey())));
				
				/**
				 * AnyChart 仪表盘专用的代码
				 */
				if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size()>0){
					
					//需要钻取的数据列索引
					int penetrateColumnIndex = 0;
					
					//获取需要钻取数据的索引
					for(DataObject dataObject : dataSet.getDataObjectList().get(0)){
						if(StringUtil.checkNull(dataObject.getDataPenetrate().getUrlWithConditionsStr())){
							penetrateColumnIndex ++;
						}else{
							break;
						}
					}
					
					int i = 0;
					for(List<String> chartDatas : chart.getDataList()){
					
						AnyChart anyChart = new AnyChart();
						anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
						if ("项目进度统计".equals(chartCfg.getTitle())){
							anyChart.setTitle(ReportChartUtils.cutText4ProjectManager(chart.getSeriesNames().get(i)));
						} else {
							anyChart.setTitle(chart.getSeriesNames().get(i));
						}
						anyChart.setChartType(chartType);
						
						CircularNode circularNode = new CircularNode();
						
						PointerNode pointerNode = new PointerNode();
						pointerNode.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation","true")));
						
						pointerNode.setValue(chartDatas.get(0).replace("%", ""));
						String dataId = chart.getDataIdList().get(i).get(0);
						if(StringUtil.checkNull(dataId)){
							pointerNode.setName(StringEscapeUtils.escapeXml(dataSet.getDataObjectList().get(i).get(penetrateColumnIndex).getDataPenetrate().getUrlWithConditionsStr()));
						}else{
							pointerNode.setName(StringEscapeUtils.escapeXml(dataId));
						}
						circularNode.getPointers().add(pointerNode);
						
						AxisNode axisNode = new AxisNode();
						axisNode.setyLabels(chartCfg.getProperties().getProperty("yLabels",""));
						
						ScaleNode scaleNode = new ScaleNode();
						scaleNode.setMinimum(chartCfg.getProperties().getProperty("minimum","0"));
						scaleNode.setMaximum(chartCfg.getProperties().getProperty("maximum","100"));
						
						axisNode.setScale(scaleNode);
						
						
						String colorRanges = chartCfg.getProperties().getProperty("colorRanges","");
						if(!StringUtil.checkNull(colorRanges)){
							Object obj = JSONUtil.parseJSONString(colorRanges);
							if(obj instanceof List){
								for(Object objIn : (List)obj){
									if(objIn instanceof Map){
										ColorRangeNode colorRangeNode = new ColorRangeNode();
										colorRangeNode.setStart((String)((Map)objIn).get("start"));
										colorRangeNode.setEnd((String)((Map)objIn).get("end"));
										colorRangeNode.setColor((String)((Map)objIn).get("color"));
										axisNode.getColorRanges().add(colorRangeNode);
									}
								}
							}
						}
						circularNode.setAxis(axisNode);	
						anyChart.getCirculars().add(circularNode);
						
						chartList.add(anyChart);
						
						i ++;
					}
					
				}else if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size()==0){
					return chartList;
					
				}else{
					// reportId goes to the AnyChart constructor together with the chart and the
					// revert flag.
					AnyChart anyChart = new AnyChart(chart, reportId, Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true")));
					anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
					anyChart.setToolTip(chartCfg.getProperties().getProperty("tooltip", null));
					anyChart.setInsideLabel(chartCfg.getProperties().getProperty("insideLabel", null));
					anyChart.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
					anyChart.setChartType(Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey()))));
					anyChart.setLegend(chartCfg.getProperties().getProperty("legend", null));
					anyChart.setIs3d(Boolean.valueOf(chartCfg.getProperties().getProperty("is3d", "false")));
					AnyChartManagerImpl.this.setColorWithConfig(anyChart, chartCfg.getProperties().getProperty("dataColorList", null));
					AnyChartManagerImpl.this.setSeriesLabelList(anyChart, chartCfg.getProperties().getProperty("seriesLabelList", null));
					

					if(Boolean.valueOf(chartCfg.getProperties().getProperty("stacked", "false"))){
						com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode yScale = new com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode();
						yScale.setMode(Scalemode.Stacked.getName());
						anyChart.setyScale(yScale);
					}
					if (chartCfg.getProperties().getProperty("yLabels") != null){
						LabelsNode yLabels = new LabelsNode();
						yLabels.setFormat(chartCfg.getProperties().getProperty("yLabels"));
						anyChart.setyLabels(yLabels);
					}
					
					List<Integer> chartTypeList = new ArrayList<Integer>();
					for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
						if (chartColumn.getProperties().getProperty("chartType") != null) 
							chartTypeList.add(Integer.valueOf(chartColumn.getProperties().getProperty("chartType")));
					}
					if (!chartTypeList.isEmpty()) anyChart.setSeriesTypes(chartTypeList);
					
					List<LineNode> lineList = new ArrayList<LineNode>();
					for (LineCfg lineCfg : chartCfg.getLineCfgList()) {
						LineNode lineAvg = new LineNode();
						lineAvg.setColor(lineCfg.getColor());
						if(lineCfg.getStartValue().startsWith("$")&&lineCfg.getStartValue().endsWith("$")){
							String valueTitle = lineCfg.getStartValue().substring(1,lineCfg.getStartValue().length()-1);
							lineAvg.setStartValue(dataSet.getRawDataList().get(0).get(valueTitle).toString());
						}
						else lineAvg.setStartValue(lineCfg.getStartValue());
						lineAvg.setEndValue(lineCfg.getEndValue());
						lineAvg.setDashed(lineCfg.isDashed());
						lineAvg.setDisplayUnderData(lineCfg.isDisplayUnderData());
						for (Map.Entry<Object, Object> entry : lineCfg.getProperties().entrySet()) {
							try {
								com.rentedex.ctp.util.BeanUtils.setPrivateProperty(lineAvg, (String)entry.getKey(), entry.getValue());
							} catch (IllegalAccessException e) {
								throw new BusinessException(e);
							} catch (NoSuchFieldException e) {
								throw new BusinessException(e);
							}
						}
						lineList.add(lineAvg);
					}
					if (!lineList.isEmpty()) anyChart.setLines(lineList);
					
					if(chartCfg.getExtraYaxisCfgList().size() > 0) {
						List<ExtraYaxisNode> extraYaxisNodeList = new ArrayList<ExtraYaxisNode>();
						List<String> extraSeriesTooltipList = new ArrayList<String>(); 
						List<String> extraYaxisNameList = new ArrayList<String>(); 
						for(ExtraYaxisCfg extraYaxisCfg: chartCfg.getExtraYaxisCfgList()) {
							ExtraYaxisNode extra = new ExtraYaxisNode();
							extra.setName(extraYaxisCfg.getProperties().getProperty("name", ""));
							LabelsNode label = new LabelsNode();
							label.setFormat(extraYaxisCfg.getProperties().getProperty("label.format", ""));
							extra.setyLabels(label);
							extraYaxisNodeList.add(extra);
						}
						for(String indexName: chart.getIndexNames()) {
							boolean hasExtraYaxis = false;
							for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
								if(CollectionUtils.isEmpty(extraYaxisCfg.getReportColumnList())) {
									String columnTitle = extraYaxisCfg.getProperties().getProperty("reportColumn", "");
									if(!StringUtil.checkNull(columnTitle)) {
										ColumnCfg columnCfg = new ColumnCfg();
										columnCfg.setTitle(columnTitle);
										extraYaxisCfg.getReportColumnList().add(columnCfg);
									}
								}
								for(ColumnCfg columnCfg: extraYaxisCfg.getReportColumnList()) {
									if(StringEscapeUtils.unescapeHtml(indexName).equals(columnCfg.getTitle())) {
										if(CollectionUtils.isNotEmpty(anyChart.getSeriesNames()) && anyChart.getSeriesNames().size()>0) {
											extraSeriesTooltipList.add("{%Name}-{%SeriesName}-"+extraYaxisCfg.getProperties().getProperty("label.format", ""));
										}else {
											extraSeriesTooltipList.add("{%Name}-"+extraYaxisCfg.getProperties().getProperty("label.format", ""));
										}
										extraYaxisNameList.add(extraYaxisCfg.getName());
										hasExtraYaxis = true;
									}
								}
							}
							if(!hasExtraYaxis){
								extraYaxisNameList.add("");
								extraSeriesTooltipList.add("");
							}	
						}
						anyChart.setExtraYaxisNodeList(extraYaxisNodeList);
						anyChart.setExtraYaxisNameList(extraYaxisNameList);
						anyChart.setExtraSeriesTooltip(extraSeriesTooltipList);
					}
				
					chartList.add(anyChart);
				}
				
			}
			else{
				chartList.add(chart);
			}
			
			return chartList;
		}


		/**
		 * Fills chartXML on every AnyChart in the list, then serializes the whole list, XML
		 * included, to JSON.
		 */
		@Override
		public String toJson(List<Chart> charts) throws BusinessException {
			return JSONUtil.toJSONString(getChartListWithXML(charts));
		}
		
		
	}
	
	/**
	 * Builds ECharts ChartBO models: series types come from the chart type and per-column
	 * overrides, the revert flag decides whether the data is transposed first, and toJson renders
	 * each ChartBO through chartRender.
	 */
	public class EchartManagerAdapter implements ChartManager {

		/**
		 * Stack id shared by every series when stacking is on, so ECharts stacks all of them in
		 * one pile.
		 */
		private static final String BAR_STACK_NAME = "_BAR_STACK_NAME_";
		/**
		 * Built on first use and cached: the chart types drawn on x and y axes.
		 */
		private Collection<ChartTypeEnum> axisTypes;
		/**
		 * Built on first use and cached: maps AnyChart placeholders to ECharts formatter tokens.
		 */
		private Map<String, String> convertMap;

		/**
		 * Every chart type except pie, doughnut, radar and circular gauge counts as an axis type.
		 */
		private Collection<ChartTypeEnum> getAxisTypes() {
			if (axisTypes == null) {
				axisTypes = new ArrayList<ChartTypeEnum>(Arrays.asList(ChartTypeEnum.values()));
				axisTypes.remove(ChartTypeEnum.pie);
				axisTypes.remove(ChartTypeEnum.doughnut);
				axisTypes.remove(ChartTypeEnum.radar);
				axisTypes.remove(ChartTypeEnum.gauges_circular);
			}
			return axisTypes;
		}

		@Override
		public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg, DataSet dataSet)
				throws BusinessException {
			List<Chart> chartList = new ArrayList<Chart>();
			// No data rows means an empty result for every chart type.
			if (CollectionUtils.isEmpty(dataSet.getDataList())) return chartList;
			
			// A non-zero chart id takes a separate path: the AnyChart adapter builds the beans and
			// a grouped bar ChartBO is attached to the first of them, so that list must not be
			// empty because element 0 is written without a check.
			if (0L != chartCfg.getChartId()) {
				// 已指定图形ID：先生成AnyChart图形，再附加对应的柱状图ChartBO
				chartList = anyChartManager.buildConcreteChart(chart, chartCfg, dataSet);
				ChartBO chartBO = new ChartBO();
		        chartBO.setNoDataText(ResourceUtil.getString("report.chart.noData"));
		        // Index names become legend items and one bar series each, while the series names
		        // label the x categories; this path reads the source chart directly, without the
		        // revert transposition.
		        List<String> indexNames = unEscapeXml(chart.getIndexNames());
		        List<Serie<?>> series = new ArrayList<Serie<?>>();
		        
		        List<String> seriesNames = unEscapeXml(chart.getSeriesNames());
		        Legend legend = new Legend().setOrient("horizontal").setX("center").setY("2");
		        List<LegendItem> itemList =new ArrayList<LegendItem>();
		        
		        // Every x category label is shown, since interval "0" tells ECharts to skip none;
		        // bar labels sit on top of the bars.
		        Axis xAxis = Axis.getDefaultCategoryAxis(seriesNames)
		        		.setAxisLabel(new AxisLabel().setShow(true).setInterval("0"));
		        Axis yAxis = Axis.getDefaultValueAxis();
		        
		        ItemStyle itemStyle = new ItemStyle().setNormal(
						new Normal().setLabel(new Label().setShow(true).setPosition("top"))
						);
		        
		        // Tooltips trigger per data item rather than per axis.
		        chartBO.setTooltip(new Tooltip().setTrigger("item"));
				if (CollectionUtils.isNotEmpty(indexNames)) {
					int len = indexNames.size();
					for (int i = 0; i < len; i++) {
						String name = indexNames.get(i);
						LegendItem legItem = new LegendItem(name);
						itemList.add(legItem);
						List<SerieItem> serieData = new ArrayList<SerieItem>();// 图形Data
						// Series i takes column i of every data row, e.g. rows [[1,2],[3,4]] give
						// series 0 the values [1,3] and series 1 the values [2,4]; display text
						// comes from the same cell of dataDisplayList, which must match dataList
						// in shape.
						List dataList = chart.getDataList();
						for (int j = 0; j < dataList.size(); j++) {
							List daL = (List) dataList.get(j);
							SerieItem si = new SerieItem(daL.get(i));
							si.setDisplay((String) (((List) chart.getDataDisplayList().get(j)).get(i)));
							serieData.add(si);
						}
						
						BarSerie serie = new BarSerie().setName(name)
								.setxAxis(xAxis)
								.setyAxis(yAxis)
								.setItemStyle(itemStyle)
								.setData(serieData.toArray(new SerieItem[]{}));
						series.add(serie);
					}
				} else {
					// Without index names, one unnamed empty bar series keeps the axes in the
					// model.
					BarSerie serie = new BarSerie().setName("")
							.setxAxis(xAxis)
							.setyAxis(yAxis);
					series.add(serie);
				}
				
				legend.setData(itemList.toArray(new LegendItem[]{}));
				chartBO.setLegend(legend);
				chartBO.setSeries(series.toArray(new Serie[]{}));
				
				chartBO.setAnimation(true).setCalculable(false);
				
				// Rendering happens here, so chartRender must be set; the JSON and the model are
				// stored on the first chart, which also takes the source chart id.
				String chartJSON = JSONUtil.toJSONString(chartRender.render(chartBO));
				// 修改返回结果
				chartList.get(0).setChartBO(chartBO);
				chartList.get(0).setChartJSON(chartJSON);
				chartList.get(0).setId(chart.getId());
				return chartList;
			}
			
			// Chart type from the chartType property, or column when it is absent, blank or not
			// numeric.
			ChartTypeEnum DEFAULT_CHART_TYPE = getChartType(chartCfg.getProperties().getProperty("chartType"), ChartTypeEnum.column);
			/**
			 * 仪表盘Gauges
			 */
			if (DEFAULT_CHART_TYPE == ChartTypeEnum.gauges_circular){
				// Gauges give one cloned AnyChart with its own ChartBO per index name; with revert
				// set to false this branch returns an empty list.
				AnyChart anyChart = prepareData(chart, chartCfg);
				boolean revert = Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true"));
				if(revert){
					List<String> indexNames = anyChart.getIndexNames();
					List<List<String>> dataList = anyChart.getDataList();
					// Maps each cell's display text to its drill-down info across all rows, the
					// last row winning for repeated text. Lookup is by index name, so a name
					// without matching display text yields null there and that gauge is dropped by
					// the catch below.
					Map<String, DataPenetrate> urlMaps = new HashMap<String, DataPenetrate>();
					for(List<DataObject> listObject : dataSet.getDataObjectList()){
						for(DataObject o : listObject){
							urlMaps.put(o.getDisplay(), o.getDataPenetrate());
						}
					}
					int len = indexNames.size();
					
					for(int i =0; i < len; i++){
						try {
							// BeanUtils.cloneBean builds the clone from the prepared chart's bean
							// properties; each clone then gets its own ChartBO.
							AnyChart ac = (AnyChart) BeanUtils.cloneBean( anyChart );
							ChartBO chartBO = new ChartBO();
							ac.setChartBO(chartBO);
							animation(chartBO, chartCfg);
					    	chartBO.setNoDataText(ResourceUtil.getString("report.chart.noData"));
							tooltip(chartBO, chartCfg);
							
							String name = indexNames.get(i);
							// After the revert transposition row 0 holds the first series' values,
							// one per index name; each is scaled by 100 as a BigDecimal, e.g.
							// "0.85" becomes "85.00". A value that is not a number throws, and
							// like any failure here only that gauge is logged and skipped.
							String val = new BigDecimal(dataList.get(0).get(i)).multiply(BigDecimal.valueOf(100)).toString();
							GaugeSerie serie = new GaugeSerie().setName(name)
									.setData(new SerieItem[]{
											new SerieItem(val)
													.setName(name)
													.setUrl(urlMaps.get(name).getUrlWithConditionsStr())
									});
							chartBO.setSeries(new Serie[]{serie});
							chartList.add(ac);
						} catch (Exception e) {
							log.error(e);
						}
					}
				}
				return chartList;
			}
			
			// Other types give a single AnyChart whose ChartBO gets animation, no-data text,
			// colors, tooltip and then its series from the revert or non-revert builder.
			AnyChart anyChart = prepareData(chart, chartCfg);
			ChartBO chartBO = new ChartBO();
			anyChart.setChartBO(chartBO);
			animation(chartBO, chartCfg);
	    	chartBO.setNoDataText(ResourceUtil.getString("report.chart.noData"));
	    	// The per-series color lists are flattened in order into one palette, e.g.
	    	// [[#f00,#0f0],[#00f]] gives [#f00,#0f0,#00f].
	    	List<List<String>> colors = anyChart.getDataColorList();
	    	if(colors!=null){
	    		ArrayList<String> color = new ArrayList<String>();
	    		for(List<String> list : colors){
	    			color.addAll(list);
	    		}
	    		chartBO.setColor(color.toArray(new String[]{}));
	    	}
			tooltip(chartBO, chartCfg);
			
			
			// Both builders fill the ChartBO's series in place; their boolean result is not used.
			boolean revert = Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true"));
			boolean flag = revert ? revertSolution(anyChart, chartBO, chartCfg, DEFAULT_CHART_TYPE) :
							notRevertSolution(anyChart, chartBO, chartCfg, DEFAULT_CHART_TYPE);
			
			chartList.add(anyChart);
			
			return chartList;
		}

		/**
		 * 柱状图、 条形图颠倒生成 series
		 * @param chartCfg
		 * @return
		 */
		private boolean revertSolution(AnyChart anyChart,
                                       ChartBO chartBO, ChartCfg chartCfg, ChartTypeEnum DEFAULT_CHART_TYPE) throws BusinessException {
			// Without report columns every series gets the default type, one per series name; with
			// columns the types follow column order, and each type index needs a matching series
			// name and data row.
			List<ChartTypeEnum> serieTypeList = getSerieTypeList(chartCfg, DEFAULT_CHART_TYPE);
			if (serieTypeList == null) {
				int serieCount = anyChart.getSeriesNames() == null ? 0 : anyChart.getSeriesNames().size();
				serieTypeList = new ArrayList<ChartTypeEnum>(Collections.nCopies(serieCount, DEFAULT_CHART_TYPE));
			}
			/**
			 * serieTypes 分为 2 种类型 axis——一般坐标轴(例如：柱状 折线)， none-无关数据表(例如：饼状 仪表盘)
			 */
			boolean containsAxis = CollectionUtils.isNotEmpty(CollectionUtils.intersection(serieTypeList, getAxisTypes()));
			
			Axis xAxis = null;
			Axis yAxis = null;
			Map<String, Axis> multiAxis = null;
			// Axes are built only when some series has an axis type, so charts of only pies or
			// gauges leave them null; the x axis lists the index names as categories.
			if (containsAxis) {
				xAxis = Axis.getDefaultCategoryAxis(anyChart.getIndexNames());
		        yAxis = Axis.getDefaultValueAxis();
		        multiAxis = multiAxis(anyChart, chartBO, chartCfg);
			}
			
			List<String> indexNames = anyChart.getIndexNames();
			List<String> serieNames = anyChart.getSeriesNames();
			List<List<String>> dataList = anyChart.getDataList();
			List<List<String>> dataIdList = anyChart.getDataIdList();
			List<Serie<?>> series = new ArrayList<Serie<?>>();
			int len = serieTypeList.size();
			// Loops over the type list rather than the series names, so series i, data row i and
			// id row i must exist for every type.
			for (int i = 0; i < len; i++) {
				ChartTypeEnum type = serieTypeList.get(i);
				
				switch (type) {
				// Column and bar types share one builder here; the default y axis is replaced by
				// an extra axis mapped to this series name, if any.
				case column:
				case bar:
					String name = serieNames.get(i);
					Axis y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createColumnSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg));
					break;
				// Straight lines, smooth false.
				case line_vertical:
				case line_horizontal:
					name = serieNames.get(i);
					y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createLineSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg, false));
					break;
				// Smoothed lines, smooth true.
				case spline_vertical:
				case spline_horizontal:
					name = serieNames.get(i);
					y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createLineSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg, true));
					break;
				case pie:
					// In revert mode a pie takes series name i as its title and the index names as
					// slice labels.
					series.addAll(createPieSeries(serieNames.get(i), indexNames, dataList.get(i), dataIdList.get(i), anyChart, chartCfg));
					break;
				// One gauge per index name from this row's values; the urls are not applied to
				// gauge items.
				case gauges_circular:
					series.addAll(createGauges(indexNames, dataList.get(i), dataIdList.get(i), anyChart, chartCfg));
					break;
					// Doughnut, radar and any other type produce no series here.
					default:
						break;
				}
			}
			// Replaces any series already set on the ChartBO.
			chartBO.setSeries(series.toArray(new Serie[]{}));
		
			return true;
		}
		
		/**
		 * 柱状图、 条形图 series -- 不颠倒方式
		 * 
		 * @param chartCfg
		 * @return
		 */
		private boolean notRevertSolution(AnyChart anyChart, ChartBO chartBO, ChartCfg chartCfg, ChartTypeEnum DEFAULT_CHART_TYPE) throws BusinessException {
			// Walks the series in the same way as the revert builder but on untransposed data, and
			// bar types are split into one series per index name.
			List<ChartTypeEnum> serieTypeList = getSerieTypeList(chartCfg, DEFAULT_CHART_TYPE);
			/**
			 * 	serieTypes 分为 2 种类型 axis——一般坐标轴(例如：柱状 折线)， none-无关数据表(例如：饼状 仪表盘)
			 */
			boolean containsAxis = CollectionUtils.isNotEmpty(CollectionUtils.intersection(serieTypeList, getAxisTypes()));
		
			Axis xAxis = null;
			Axis yAxis = null;
			Map<String, Axis> multiAxis = null;
			if (containsAxis) {
				xAxis = Axis.getDefaultCategoryAxis(anyChart.getIndexNames());
		        yAxis = Axis.getDefaultValueAxis();
		        multiAxis = multiAxis(anyChart, chartBO, chartCfg);
			}
			
			List<String> indexNames = anyChart.getIndexNames();
			List<String> serieNames = anyChart.getSeriesNames();
			List<List<String>> dataList = anyChart.getDataList();
			List<List<String>> dataIdList = anyChart.getDataIdList();
			List<Serie<?>> series = new ArrayList<Serie<?>>();
			// Loops over the series names, reading type i from the type list for each one.
			int len = serieNames.size();
			for (int i = 0; i < len; i++) {
				ChartTypeEnum type = serieTypeList.get(i);
				
				switch (type) {
				case column:
					String name = serieNames.get(i);
					Axis y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createColumnSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg));
					break;
				// Splits series i into one series per index name, each holding its own value at
				// position j and "-", the ECharts placeholder for a missing point, elsewhere; e.g.
				// index names [A, B] with values [3, 5] give series A = [3, -] and series B = [-,
				// 5].
				case bar:
					for (int j = 0; j < indexNames.size(); j++) {
						name = indexNames.get(j);
						y = multiAxis != null && multiAxis.containsKey(name) ? multiAxis.get(name) : yAxis;

						List<SerieItem> serieData = new ArrayList<SerieItem>();
						for (int k = 0; k < indexNames.size(); k++) {
							SerieItem si = null;
							if (j == k) {
								si = new SerieItem(dataList.get(i).get(j)).setUrl(dataIdList.get(i).get(j));
							} else {
								si = new SerieItem("-");
							}
							serieData.add(si);
						}
						// The formatter is JavaScript source showing the index name, then this
						// series name, then the value; it is also set as the chart-wide tooltip,
						// so the last bar series built decides that one.
						Tooltip tooltip = new Tooltip().setFormatter(new StringBuilder()
								.append("function(params){return params.seriesName + '-")
								.append(serieNames.get(i)).append("-' + params.value").append("}")
								.toString());
						chartBO.setTooltip(tooltip);

						BarSerie serie = new BarSerie().setName(name).setxAxis(xAxis).setyAxis(y).setStack(getStackName(chartCfg)).
								setMarkLine(createMarkLine(chartCfg)).setTooltip(tooltip)
								.setData(serieData);
						series.add(serie);
					}
					break;
				// Unlike the revert builder, plain lines are smoothed here too.
				case line_vertical:
				case line_horizontal:
					name = serieNames.get(i);
					y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createLineSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg, true));
					break;
				case spline_vertical:
				case spline_horizontal:
					name = serieNames.get(i);
					y = yAxis;
					if (multiAxis != null && multiAxis.containsKey(name)) {
						y = multiAxis.get(name);
					}
					series.addAll(createLineSerie(name, xAxis, y, dataList.get(i), dataIdList.get(i), anyChart, chartCfg, true));
					break;
				case pie:
					series.addAll(createPieSeries(serieNames.get(i), indexNames, dataList.get(i), dataIdList.get(i), anyChart, chartCfg));
					break;
				// Gauges, doughnut, radar and other types produce no series in this mode.
				default:
					break;
				}
			}
			chartBO.setSeries(series.toArray(new Serie[]{}));
			return true;
		}

		/**
		 * Wraps one BarSerie with the stack id and mark lines in a one-element list, so callers
		 * can addAll it the same way as the builders that return many series.
		 */
		private List<Serie<?>> createColumnSerie(String name, Axis xAxis, Axis yAxis, List<String> values, List<String> urls, AnyChart anyChart, ChartCfg chartCfg) {
			BarSerie serie = new BarSerie().setName(name).setxAxis(xAxis)
					.setyAxis(yAxis).setStack(getStackName(chartCfg)).setData(createAxisSerieItems(values, urls)).
					setMarkLine(createMarkLine(chartCfg));
			return new ArrayList<Serie<?>>(1) {{
				add(serie);
			}};
		}

		/**
		 * Same as the column builder but for a LineSerie; smooth chooses curved segments.
		 */
		private List<Serie<?>> createLineSerie(String name, Axis xAxis, Axis yAxis, List<String> values, List<String> urls, AnyChart anyChart, ChartCfg chartCfg, Boolean smooth) {
			LineSerie serie = new LineSerie().setName(name)
					.setSmooth(smooth).setxAxis(xAxis).setyAxis(yAxis)
					.setStack(getStackName(chartCfg))
					.setData(createAxisSerieItems(values, urls)).
					setMarkLine(createMarkLine(chartCfg));
			return new ArrayList<Serie<?>>(1) {{
				add(serie);
			}};
		}

		/**
		 * Builds one MarkLine from all line configurations, or returns null when there are none or
		 * none of them maps to a known placeholder.
		 */
		private MarkLine[] createMarkLine(ChartCfg chartCfg) {
			MarkLine markLine = null;
			if (CollectionUtils.isNotEmpty(chartCfg.getLineCfgList())) {
				markLine = new MarkLine();
				List<Object> data = new ArrayList<Object>();
				String color = null;
				for (LineCfg lineCfg : chartCfg.getLineCfgList()) {
					// Only placeholders in the convert map count, so a literal start value such as
					// "100" maps to null, and a line with neither end mapped adds no item.
					Map<String, String> convertMaps = getConvertMap();
					String startValue = convertMaps.get(lineCfg.getStartValue());
					String endValue = convertMaps.get(lineCfg.getEndValue());
					String font_format =  lineCfg.getProperties().getProperty("font_format");
					boolean isNotEmpty = StringUtils.isNotEmpty(font_format);
					if (startValue != null || endValue != null) {
						if (startValue != null && endValue != null) {
							// Equal start and end give one item of that type, e.g. both
							// "{%AxisAverage}" give a single "average" line; two different mapped
							// ends become a two-point segment.
							if (startValue.equalsIgnoreCase(endValue)) {
								MarkLineItem s1 = new MarkLineItem().setType(startValue).setName(font_format);
								if(isNotEmpty) {s1.setName(font_format);}
								data.add(s1);
							} else {
								MarkLineItem s1 = new MarkLineItem().setType(startValue);
								MarkLineItem s2 = new MarkLineItem().setType(endValue);
								
								if(isNotEmpty) {s1.setName(font_format); s2.setName(font_format);}
								
								data.add(new Object[] {s1,s2});
							}
						} else {
							// With only one end mapped, a single item of that end's type is added.
							String type = startValue != null ? startValue : endValue;
							MarkLineItem s1 = new MarkLineItem().setType(type).setName(font_format);
							if(isNotEmpty) {s1.setName(font_format);}
							data.add(s1);
						}
					}
					// The last non-empty font_color among all lines colors the whole mark line, in
					// normal and hover state.
					String font_color = lineCfg.getProperties().getProperty("font_color");
					if(StringUtils.isNotEmpty(font_color)) {
						color = font_color;
					}
				}
				// No usable items means no mark line rather than an empty one.
				if(CollectionUtils.isNotEmpty(data)) {
					markLine.setData(data);
					if (color != null)
						markLine.setItemStyle(new ItemStyle().setNormal(new Normal().setColor(color))
								.setEmphasis(new Emphasis().setColor(color)));
				} else markLine = null;
			}
			return markLine == null ? null : new MarkLine[] {markLine};
		}
		
		/**
		 * Keys are AnyChart placeholders; values are the ECharts tokens {b} for the item name, {c}
		 * for the value and {d} for the pie percentage, plus "average" as a mark line type.
		 */
		private Map<String, String> getConvertMap() {
			if (convertMap == null) {
				convertMap = new HashMap<String, String>();
				convertMap.put("{%AxisAverage}", "average");
				convertMap.put("{%Name}", "{b}");
				convertMap.put("{%Value}", "{c}");
				convertMap.put("{%YPercentOfTotal}", "{d}");
			}
			return convertMap;
		}
		
		/**
		 * One GaugeSerie per name with one item carrying the value and name; names and values must
		 * be the same length, and urls is not used.
		 */
		private List<Serie<?>> createGauges(List<String> names, List<String> values, List<String> urls, AnyChart anyChart, ChartCfg chartCfg) {
			List<Serie<?>> series = new ArrayList<Serie<?>>();
			int len = names.size();
			for (int i = 0; i < len; i++) {
				GaugeSerie serie = new GaugeSerie().setName(names.get(i))
						.setData(new SerieItem[]{ new SerieItem(values.get(i)).setName(names.get(i)) });
				series.add(serie);
			}
			return series;
		}

		/**
		 * insideLabel, if set, is translated into an ECharts label formatter shown both normally
		 * and on hover; each slice takes its value, URL and name from the same position.
		 */
		private List<Serie<?>> createPieSeries(String name, List<String> names, List<String> values, List<String> urls, AnyChart anyChart, ChartCfg chartCfg) {
			String insideLabel = chartCfg.getProperties().getProperty("insideLabel");
			ItemStyle itemStyle = null;
			if (StringUtils.isNotEmpty(insideLabel)) {
				StringBuilder sb = new StringBuilder();
				convertFormat(sb, insideLabel);
				Label label = new Label().setShow(true).setFormatter(sb.toString());
				itemStyle = new ItemStyle().setNormal(new Normal().setLabel(label)).
						setEmphasis(new Emphasis().setLabel(label));
			}
			
			PieSerie serie = new PieSerie().setName(name).setItemStyle(itemStyle)
					.setData(createPieSerieItems(values, urls, names));
			return new ArrayList<Serie<?>>(1) {{
				add(serie);
			}};
		}
		
		/**
		 * Copies s into sb while replacing each "{...}" token by its convert-map value, or
		 * dropping it if unknown, e.g. "{%Name}: {%Value}" becomes "{b}: {c}" and "{x} a" becomes
		 * " a"; a "{" with no later "}" stops the translation and the rest is copied as is.
		 */
		private void convertFormat(StringBuilder sb, String s) {
			int start = s.indexOf("{");
			if (start > -1) {
				int end = s.indexOf("}", start);
				if (end > -1) {
					sb.append(s.substring(0, start));
					String slice = s.substring(start, end + 1);
					Map<String, String> convertMap = getConvertMap();
					sb.append(convertMap.containsKey(slice) ? convertMap.get(slice) : StringUtils.EMPTY);
					s = s.substring(end + 1);
					convertFormat(sb, s);
				} else sb.append(s);
			} else sb.append(s);
		}
		
		/**
		 * Pairs values with urls by position, so urls needs at least as many entries as values.
		 */
		private SerieItem[] createAxisSerieItems(List<String> values, List<String> urls) {
			List<SerieItem> serieData = new ArrayList<SerieItem>();
			for (int i = 0; i < values.size(); i++) {
				SerieItem si = new SerieItem(values.get(i));
				si.setUrl(urls.get(i));
				serieData.add(si);
			}
			return serieData.toArray(new SerieItem[]{});
		}
		
		/**
		 * urls and names must be at least as long as values, since all three are read at the same
		 * index.
		 */
		private SerieItem[] createPieSerieItems(List<String> values, List<String> urls, List<String> names) {
			List<SerieItem> serieData = new ArrayList<SerieItem>();
			for (int i = 0; i < values.size(); i++) {
				SerieItem si = new SerieItem(values.get(i)).setUrl(urls.get(i)).setName(names.get(i));
				serieData.add(si);
			}
			return serieData.toArray(new SerieItem[]{});
		}
		
		/**
		 * Animation defaults to true.
		 */
		private void animation(ChartBO chartBO, ChartCfg chartCfg) {
			chartBO.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
		}
		
		/**
		 * A non-empty tooltip property replaces the ChartBO tooltip with that formatter; otherwise
		 * the tooltip already set stays.
		 */
		private void tooltip(ChartBO chartBO, ChartCfg chartCfg) {
			String formatter = chartCfg.getProperties().getProperty("tooltip", null);
			if (StringUtils.isNotEmpty(formatter)) chartBO.setTooltip(new Tooltip().setFormatter(formatter));
		}


		/**
		 * 按报表列获取每个系列的图形类型，未配置的使用默认类型
		 * @param chartCfg
		 * @return
		 */
		private List<ChartTypeEnum> getSerieTypeList(ChartCfg chartCfg, ChartTypeEnum defaultType) {
			// Returns null, not an empty list, when there are no report columns, which
			// revertSolution replaces with the default type; otherwise one entry per column, the
			// default where the column's chartType is unset or not numeric.
			if (CollectionUtils.isEmpty(chartCfg.getReportColumnList())) return null;
			List<ChartTypeEnum> serieTypeList = new ArrayList<ChartTypeEnum>();
			for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
				String type = chartColumn.getProperties().getProperty("chartType");
				serieTypeList.add(getChartType(type, defaultType));
			}
			return serieTypeList;
		}
		
		/**
		 * 带有多坐标轴的坐标系
		 * @return
		 */
		private Map<String, Axis> multiAxis(AnyChart anyChart, ChartBO chartBO, ChartCfg chartCfg) {
			 // Each extra-axis configuration gets a value axis numbered 1, 2 and so on, keyed by
			 // its column titles; series find their axis by name. Returns null when there are no
			 // extra-axis configurations.
			 if (CollectionUtils.isNotEmpty(chartCfg.getExtraYaxisCfgList())) {
				 	int i = 1;
				 	Map<String, Axis> multiAxis = new HashMap<String, Axis>();
			    	for(ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
			    		Axis axis = Axis.getValueAxis(i++);
			    		String formatter = extraYaxisCfg.getProperties().getProperty("label.format");
			    		
						// Any non-empty label.format gives the fixed "{value}%" label; the format
						// text itself is not used.
						if (StringUtils.isNotEmpty(formatter))
							axis.setAxisLabel(new AxisLabel().setFormatter("{value}%"));
			    		
			    		if(CollectionUtils.isNotEmpty(extraYaxisCfg.getReportColumnList())) {
			    			for(ColumnCfg cf : extraYaxisCfg.getReportColumnList()) {
			    				// A title listed under two configurations ends up on the later
			    				// axis.
			    				multiAxis.put(cf.getTitle(), axis);
			    			}
			    		}
					}
			    	return multiAxis;
		     }
			 return null;
		}
		
		/**
		 * Returns the shared stack id when stacked is true, or "" otherwise, so all series of one
		 * chart are either in the same stack or not stacked.
		 */
		public String getStackName(ChartCfg chartCfg) {
			return Boolean.valueOf(chartCfg.getProperties().getProperty("stacked", "false")) ? BAR_STACK_NAME : "";
		}
		
		/**
		 * Builds a new AnyChart with unescaped names, reformatted values, colors and series
		 * labels; with revert (default true) names are swapped and the data and id tables
		 * transposed, so each row belongs to one of the chart's index names.
		 */
		private AnyChart prepareData(Chart chart, ChartCfg chartCfg) {
			AnyChart anyChart = new AnyChart();
			boolean revert = Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true"));
			if(revert) {
				anyChart.setSeriesNames(unEscapeXml(chart.getIndexNames()));
				anyChart.setIndexNames(unEscapeXml(chart.getSeriesNames()));
				if(CollectionUtils.isNotEmpty(chart.getDataList())){
					List dataListNew = new ArrayList();
					List dataIdListNew = new ArrayList();
					// New row i collects column i of every old row, with the column count taken
					// from the first row; e.g. [[1,2,3],[4,5,6]] becomes [[1,4],[2,5],[3,6]], so
					// every row must be at least as long as the first.
					for(int i = 0; i < chart.getDataList().get(0).size(); i++){
						List datasNew = new ArrayList();
						List dataIdsNew = new ArrayList();
						for(Object objects : chart.getDataList()){
							if(objects instanceof List){
								String val = "";
								// Null cells become "" before the decimal formatting.
								if(null != ((List)objects).get(i)){
									val = String.valueOf(((List)objects).get(i));
								}
								datasNew.add(ReportUtils.getDecimalStr(val,","));
							}
						}
						// Ids are transposed the same way, so each value keeps its drill-down id.
						for(Object objects : chart.getDataIdList()){
							if(objects instanceof List){
								dataIdsNew.add(((List)objects).get(i));
							}
						}
						dataListNew.add(datasNew);
						dataIdListNew.add(dataIdsNew);
					}
					anyChart.setDataList(dataListNew);
					anyChart.setDataIdList(dataIdListNew);
				}
			} else {
		        // Without revert the names are only unescaped and the values reformatted; the id
		        // table is the source chart's own list.
		        anyChart.setSeriesNames(unEscapeXml(chart.getSeriesNames()));
		        anyChart.setIndexNames(unEscapeXml(chart.getIndexNames()));

		        for (Object datas : chart.getDataList()) {
		        	List<String> datasNew = new ArrayList();
		            for (String data : (List<String>)datas) {
		            	datasNew.add(ReportUtils.getDecimalStr(data,","));
		            }
		            anyChart.getDataList().add(datasNew);
		        }
		        anyChart.setDataIdList(chart.getDataIdList());
			}
	        AnyChartManagerImpl.this.setColorWithConfig(anyChart, chartCfg.getProperties().getProperty("dataColorList", null));
			AnyChartManagerImpl.this.setSeriesLabelList(anyChart, chartCfg.getProperties().getProperty("seriesLabelList", null));

			return anyChart;
		}
		
		private ArrayList<ArrayList<String>> reConstructList(List<List<String>> list) {
			Map<Integer, ArrayList<String>> orginal = new LinkedHashMap<Integer, ArrayList<String>>();
			int len = list.size();
			for (int i = 0; i < len; i++) {
				List<String> temp = list.get(i);
				int len2 = temp.size();
				for (int j = 0; j < len2; j++) {
					if (orginal.containsKey(j)) {
						orginal.get(j).add(temp.get(j));
					} else {
						ArrayList<String> array = new ArrayList<String>();
						array.add(temp.get(j));
						orginal.put(j, array);
					}
				}
			}
			return new ArrayList<ArrayList<String>>(orginal.values());
		}

		/**
		 * Returns null, not an empty list, for null or empty input, so callers get null name lists
		 * in that case.
		 */
		private List<String> unEscapeXml(List<String> list) {
			if (CollectionUtils.isEmpty(list)) return null;
			
			List<String> unxml = new ArrayList<String>();
			for (String str : list) {
				unxml.add(StringEscapeUtils.unescapeXml(str));
			}
			return unxml;
		}
		
		private ChartTypeEnum getChartType(String type) {
			// Empty or non-numeric types give null; numeric text is looked up with
			// ChartTypeEnum.keyOf.
			if (StringUtils.isNotEmpty(type) && NumberUtils.isNumber(type)) {
				return ChartTypeEnum.keyOf(Integer.valueOf(type));
			}
			return null;
		}
		
		/**
		 * A null lookup result becomes the default type.
		 */
		private ChartTypeEnum getChartType(String type, ChartTypeEnum defaultType) {
			ChartTypeEnum typeEnum = getChartType(type);
			return typeEnum == null ? defaultType : typeEnum;
		}


		@Override
		public List<Chart> buildConcreteChart(Chart chart, ChartCfg chartCfg,
				String reportId, DataSet dataSet) throws BusinessException {
			
			// reportId plays no part in the ECharts output.
			return buildConcreteChart(chart, chartCfg, dataSet);
		}


		/**
		 * Renders each chart that has a ChartBO and skips the others; a null list is treated as
		 * empty.
		 */
		@Override
		public String toJson(List<Chart> charts) throws BusinessException {
			List<ChartVo> chartVos = new ArrayList<ChartVo>();
			if (charts != null) {
				for( Chart chart : charts ) {
					if( chart.getChartBO()!=null){
						chartVos.add(chartRender.render(chart.getChartBO()));
					}
				}
			}
			return JSONUtil.toJSONString(chartVos);
		}

	}
	


	/**
	 * Same as the portal variant with portal off.
	 */
	@Override
	public List getChartListWithXML(List chartList) throws BusinessException {
		return getChartListWithXML(chartList,false);
	}
	/**
	 * Changes the list in place and returns it; an element that is not an AnyChart is logged and
	 * left unchanged.
	 */
	@Override
	public List getChartListWithXML(List chartList,boolean portal) throws BusinessException {
		if(CollectionUtils.isNotEmpty(chartList)){
			AnyChart anyChart = null;
			for(int i=0;i<chartList.size();i++){
				try {
					// The cast sits inside the try so a wrong element only skips itself; in portal
					// mode the background is forced to "#fafafa".
					anyChart = (AnyChart)chartList.get(i);
					// portal 中展示时使用默认背景色
					if(portal) {
						anyChart.setBackground("#fafafa");
					}
				} catch (Exception e) {
					log.error("#report#转换成Anychart对象失败!", e);
					continue;
				}
				
				// Circular gauges go to the gauge XML builder, all other types to the general one.
				if(ChartTypeEnum.gauges_circular.getKey() == anyChart.getChartType()){
					getGaugeChartWithXML(anyChart);
				}else{
					getChartWithXML(anyChart);
				}
				chartList.set(i, anyChart);
			}
		}
		return chartList;
	}
	@Override
	public AnyChart getChartWithXML(AnyChart anyChart) throws BusinessException {
		//获取Xml文档
		String chartXML = getXML(anyChart);
		//重新把xml文档字符串set进Chart对象,并返回Chart对象
		anyChart.setChartXML(chartXML);
        // The XML is built from the escaped series names; only afterwards are they HTML-unescaped
        // on the bean for display.
        List<String> seriesNames = anyChart.getSeriesNames();
        if(CollectionUtils.isNotEmpty(seriesNames)){
        	List<String> seriesNamesNew = new ArrayList<String>(seriesNames.size());
        	for(String string : seriesNames){
        		seriesNamesNew.add(StringEscapeUtils.unescapeHtml(string));
        	}
        	anyChart.setSeriesNames(seriesNamesNew);
        }
		return anyChart;
	}
	/**
	 * Series nodes are created only when the bean has none yet, after names and data are checked
	 * against each other; then a category-specific setup runs and the settings, data and plot
	 * nodes are assembled into the XML string.
	 */
	@Override
	public String getXML(AnyChart anyChart) throws BusinessException {
		//判断传入的参数anyCharts是否满足生成Xml的条件，如果不是，则会抛出异常；如果通过，则生成对应Series结点
		if(CollectionUtils.isEmpty(anyChart.getLstSeriesNode())){
        	List<String> indexName = anyChart.getIndexNames();
        	List<String> seriesNames = anyChart.getSeriesNames();
        	
            List dataList = anyChart.getDataList();
            
            if(!CollectionUtils.isEmpty(dataList)){
            	// Data without series names gets one unnamed series.
            	if(CollectionUtils.isEmpty(seriesNames)){
                    seriesNames = new ArrayList<String>();
                    seriesNames.add("");
                    anyChart.setSeriesNames(seriesNames);
                }
            	if(seriesNames.size() != 0 && dataList.size() != 0){
            		// With checkEmpty set and the data judged empty, the chart is marked noData
            		// unless noData already has a value, and the series names are cleared.
            		if(anyChart.getCheckEmpty() && ReportChartUtils.checkChartDataEmpty(dataList)){
                        if(StringUtil.checkNull(anyChart.getNoData())){
                            anyChart.setNoData("true");
                        }
                        anyChart.setSeriesNames(null);
                    }else{
                    	//seriesNames 值的个数和List<List<String>> dataList 里面值的个数必须要一一对应(可以无值或者为null)！
                    	if(seriesNames.size() != dataList.size()){
                    		// Each series name needs exactly one data row, e.g. two names with
                    		// three rows throw here.
                    		throw new BusinessException("无法显示图形，参数seriesNames数与dataList数不对应！");
                    	}
                    	//有值时必须要有标签字段
                    	if(CollectionUtils.isEmpty(indexName) || indexName.size() == 0){
                    		throw new BusinessException("无法显示图形，参数indexNames没有值！");
                    	}
                    }
            	}else{
            		anyChart.setSeriesNames(null);
            	}
            }else{
            	// No data means the series names are cleared.
            	anyChart.setSeriesNames(null);
            }
            
            // Duplicate index names go through ReportChartUtils.checkIndexNamesSameName before the
            // series nodes are loaded from them.
            anyChart.setIndexNames(ReportChartUtils.checkIndexNamesSameName(anyChart.getIndexNames()));	
        		

			anyChart.loadSeriesNodeList();
        }
		
		// The category setup runs after the series nodes exist; a null or unknown category skips
		// it.
		if(anyChart.getChartCatgory() != null) {
			if(anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.performanceReport.getKey().intValue()){
				//绩效考核特殊处理
				ReportChartUtils.initPerformanceReportChart(anyChart);
			}else if(anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.formReport.getKey().intValue()){
				ReportChartUtils.initFormReportChart(anyChart);
			}else if(anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.mobile.getKey().intValue()){
				ReportChartUtils.initMobileChart(anyChart);
			}
		}
		
		// Title, axis titles, zoom, legend, scales, lines, extra axes and background come from the
		// bean, which is where the build step's line and extra-axis nodes reach the XML.
		ChartSettingsNode chartSettingsNode = new ChartSettingsNode(anyChart.getTitle(),anyChart.getxTitle(),anyChart.getyTitle(),anyChart.getSubtitle(),anyChart.getFooter());
		chartSettingsNode.setxRotate(anyChart.getxRotate());
		chartSettingsNode.setxZoom(anyChart.getxZoom());
		
		chartSettingsNode.setLegend(anyChart.getLegend());
		chartSettingsNode.setBorder(anyChart.getBorder());
		chartSettingsNode.setxScale(anyChart.getxScale());
		chartSettingsNode.setyScale(anyChart.getyScale());
		chartSettingsNode.setyLabels(anyChart.getyLabels());
		chartSettingsNode.setLines(anyChart.getLines());
		chartSettingsNode.setExtraYaxisNode(anyChart.getExtraYaxisNodeList());
		chartSettingsNode.setLegendNode(anyChart.getLegendNode());
		chartSettingsNode.setxLabelWidth(anyChart.getxLabelWidth());
		chartSettingsNode.setxLabelFormat(anyChart.getxLabelFormat());
		chartSettingsNode.setBackground(anyChart.getBackground());
		
		
		
		DataNode dataNode = null;
		List<SeriesNode> lstSeriesNode = anyChart.getLstSeriesNode();
		Properties dataNodeProperties = new Properties();
		// A single per-column series type overrides the chart type for the data node; several
		// overrides or none leave the chart type.
		if(anyChart.getSeriesTypes() != null && anyChart.getSeriesTypes().size() == 1){
			dataNodeProperties.setProperty("chartType", String.valueOf(anyChart.getSeriesTypes().get(0)));
		}else{
			dataNodeProperties.setProperty("chartType", String.valueOf(anyChart.getChartType()));
		}
		// seriesNums counts the series nodes just loaded.
		dataNodeProperties.setProperty("seriesNums", String.valueOf(lstSeriesNode.size()));
		dataNodeProperties.setProperty("legend", anyChart.getLegend());
		dataNode = new DataNode(lstSeriesNode);
		dataNode.setProperties(dataNodeProperties);
		
		DataPlotSettingsNode dataPlotSettingsNode = new DataPlotSettingsNode(anyChart.getIs3d());
		// 3D depth uses PercentOfMinSide for exactly one index name or for none, and
		// PercentOfClusterWidth otherwise.
		if(anyChart.getIs3d()){
			if(anyChart.getIndexNames() != null && anyChart.getIndexNames().size() != 1){
				dataPlotSettingsNode.setzAspectMode("PercentOfClusterWidth");
			}else{
				dataPlotSettingsNode.setzAspectMode("PercentOfMinSide");
			}
		}
		dataPlotSettingsNode.setPieNoBorder(anyChart.getPieNoBorder());
		dataPlotSettingsNode.setToolTip(anyChart.getToolTip());
		dataPlotSettingsNode.setInsideLabel(anyChart.getInsideLabel());
		dataPlotSettingsNode.setOutsideLabel(anyChart.getOutsideLabel());
		dataPlotSettingsNode.setExplodeOnClick(anyChart.getExplodeOnClick());
		dataPlotSettingsNode.setLabelFontSize(anyChart.getLabelFontSize());
		Properties dataPlotSettingsNodeProperties = new Properties();
		// isStacked follows a Stacked y scale, which the build step sets when the stacked property
		// is true.
		if(anyChart.getyScale() != null && "Stacked".equalsIgnoreCase(anyChart.getyScale().getMode())){
			dataPlotSettingsNodeProperties.setProperty("isStacked", "true");
		}else{
			dataPlotSettingsNodeProperties.setProperty("isStacked", "false");
		}
		dataPlotSettingsNode.setProperties(dataPlotSettingsNodeProperties);
		
		dataPlotSettingsNode.setGroupPadding(anyChart.getGroupPadding());
		
		
		ChartNode chartNode = new ChartNode(anyChart.getChartType(), dataPlotSettingsNode, dataNode, chartSettingsNode);
		List<ChartNode> lstChartNode = new ArrayList<ChartNode>();
		lstChartNode.add(chartNode);
		ChartsNode chartsNode = new ChartsNode(lstChartNode);
		// Settings carry the animation flag, the localized print and save menu texts and the
		// no-data flag.
		SettingsNode settingsNode = new SettingsNode(anyChart.getAnimation());
		settingsNode.setPrintChartItemText(ResourceUtil.getString("report.chart.print"));
		settingsNode.setSaveAsImageItemText(ResourceUtil.getString("report.chart.save.picture"));
		settingsNode.setSaveAsPDFItemText(ResourceUtil.getString("report.chart.save.PDF"));
		settingsNode.setNoDate(anyChart.getNoData());
		
		AnyChartNode anyChartNode = new AnyChartNode(chartsNode);
		anyChartNode.setSettingsNode(settingsNode);
		anyChartNode.setMarginAll(anyChart.getMarginAll());
		return anyChartNode.getXmlStr();
	}
	@Override
	public String getXML(List<AnyChart> anyChartList) throws BusinessException {
		return null;
	}
	@Override
	public String getXML(AnyChart anyChart, boolean isCategorizedBySeries)
			throws BusinessException {
		return null;
	}
	@Override
	public String getDashboardXML(List<AnyChart> anyChartList)
			throws BusinessException {
		return null;
	}
	@Override
	public AnyChart getGaugeChartWithXML(AnyChart anyChart)
			throws BusinessException {
		//获取仪表盘Xml文档
		String gaugeXML = getGaugeXML(anyChart);
		anyChart.setChartXML(gaugeXML);
		return anyChart;
	}
	@Override
	public String getGaugeXML(AnyChart anyChart) throws BusinessException {
		List<CircularNode> circulars = anyChart.getCirculars();
		// A gauge bean without circulars still renders one empty circular gauge.
		if(CollectionUtils.isEmpty(circulars) && anyChart.getChartType().intValue() == ChartTypeEnum.gauges_circular.getKey()){
			circulars = new ArrayList<CircularNode>();
			CircularNode emptyCircular = new CircularNode();
			circulars.add(emptyCircular);
		}
		
		com.rentedex.ctp.report.chart.po.gaugeNode.ChartSettingsNode chartSettings = new com.rentedex.ctp.report.chart.po.gaugeNode.ChartSettingsNode();
		chartSettings.setBorder(anyChart.getBorder());
		chartSettings.setTitle(anyChart.getTitle());
		GaugesNode gaugesNode = new GaugesNode();
		gaugesNode.setChartSettings(chartSettings);
		gaugesNode.setCirculars(circulars);
		
		SettingsNode settingsNode = new SettingsNode(anyChart.getAnimation());
		settingsNode.setPrintChartItemText(ResourceUtil.getString("report.chart.print"));
		settingsNode.setSaveAsImageItemText(ResourceUtil.getString("report.chart.save.picture"));
		settingsNode.setSaveAsPDFItemText(ResourceUtil.getString("report.chart.save.PDF"));
		AnyChartNode anyChartNode = new AnyChartNode(gaugesNode);
		anyChartNode.setSettingsNode(settingsNode);
		// Gauge XML always uses a margin of -10.
		anyChartNode.setMarginAll("-10");
		
		return anyChartNode.getXmlStr();
	}
	@Override
	public String getXML(AnyChart anyChart, String call)
			throws BusinessException {
		return null;
	}

	/**
	 * JSON comes from the ECharts adapter, so only charts that carry a ChartBO appear in it.
	 */
	@Override
	public String toJson(List<Chart> charts) throws BusinessException {
		
		return chartManager.toJson(charts);
	}
}
