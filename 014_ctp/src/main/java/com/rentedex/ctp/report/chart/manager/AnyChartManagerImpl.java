/*
 * Turns report chart data and report design settings into chart objects that carry an XML
 * description for a browser charting component. The createConcreteChart overloads read a
 * ChartCfg's properties, reference lines, per-column series types and extra Y axes. They either
 * wrap the source chart in one AnyChart or, for the circular gauge type, build one single-pointer
 * gauge per data row. The getChartListWithXML methods then walk such a list and route each entry
 * to getChartWithXML or getGaugeChartWithXML, which call getXML or getGaugeXML to assemble a node
 * tree and store its serialized string on the chart. The AnyChart instances are changed in place
 * throughout, so their settings must be complete before the XML step.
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
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ExtraYaxisCfg;
import com.rentedex.ctp.report.design.po.LineCfg;
import com.rentedex.ctp.util.BeanUtils;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 所有收集到的数据Map格式为：
 * 
 * <pre>
 * 			X轴分类	索引1	索引2	索引3
 *  
 * 			北京		400		500		350
 * 			华北		210		51		550
 * 			东北		327		191		451		   
 * 			西北		527		451		350
 * 			华东		110		141		50
 * </pre>
 * 
 * 
 * <pre>
 * Chart.dataList:
 * 	北京: 	[400, 500, 350]
 * 	华北:	[210, 51, 550]
 * 	东北: 	[327, 191, 451]
 * 	西北: 	[527, 451, 350]
 * 	华东:	[110, 141, 50]
 * 
 * Chart.seriesNames:{"北京", "华北", "东北", "西北", "华东"}
 * </pre>
 * 
 * 2. 把Anychart实例转化成图的xml数据 把Anychart实例按照anychart的规定格式转换为xml数据，用于anychart绘制图形
 * 
 * 示例：
 * 
 * <pre>
 * &lt;anychart&gt;
 *   &lt;settings&gt;
 *     &lt;animation enabled=&quot;True&quot; /&gt;
 *   &lt;/settings&gt;
 *   &lt;data&gt;
 *     &lt;series seriesType=&quot;Bar&quot; name=&quot;东部&quot;&gt;
 *       &lt;point name=&quot;收款申请单&quot; y=&quot;3020&quot; /&gt; 
 *       &lt;point name=&quot;付款申请单&quot; y=&quot;6000&quot; /&gt; 
 *       &lt;point name=&quot;日程安排&quot; y=&quot;1000&quot; /&gt; 
 *     &lt;/series&gt;
 *     &lt;series seriesType=&quot;Bar&quot; name=&quot;中部&quot;&gt;
 *       &lt;point name=&quot;收款申请单&quot; y=&quot;2000&quot; /&gt; 
 *       &lt;point name=&quot;付款申请单&quot; y=&quot;3000&quot; /&gt; 
 *       &lt;point name=&quot;日程安排&quot; y=&quot;4000&quot; /&gt; 
 *     &lt;/series&gt;
 *     &lt;series seriesType=&quot;Bar&quot; name=&quot;西部&quot;&gt;
 *       &lt;point name=&quot;收款申请单&quot; y=&quot;2100&quot; /&gt; 
 *       &lt;point name=&quot;付款申请单&quot; y=&quot;3100&quot; /&gt; 
 *       &lt;point name=&quot;日程安排&quot; y=&quot;1520&quot; /&gt; 
 *     &lt;/series&gt;
 *   &lt;/data&gt;
 *   &lt;chart_settings&gt;
 *     &lt;title enabled=&quot;True&quot;&gt;
 *       &lt;text&gt; 设备使用情况 &lt;/text&gt; 
 *     &lt;/title&gt;
 *     &lt;data_plot_settings default_series_type=&quot;Bar&quot;&gt; 
 *       &lt;bar_series group_padding=&quot;8&quot; point_padding=&quot;2&quot;/&gt; 
 *     &lt;/data_plot_settings&gt;
 *   &lt;/chart_settings&gt;
 * &lt;/anychart&gt;
 * </pre>
 * 
 * 
 */
public class AnyChartManagerImpl implements AnyChartManager {
	/**
	 * Logger used only when a list element cannot be cast to AnyChart in getChartListWithXML.
	 */
	private Log		log	= LogFactory.getLog(AnyChartManagerImpl.class);

	/**
	 * Delegates with portal set to false, so each chart's background is left as configured.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getChartListWithXML(List chartList) throws BusinessException {
		return getChartListWithXML(chartList, false);
	}

	/**
	 * Processes the list in place: each element is cast to AnyChart, optionally given the portal
	 * background, given its XML and written back to the same index. The same list instance is
	 * returned, and a null or empty list comes back untouched.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getChartListWithXML(List chartList, boolean portal)
			throws BusinessException {
		if (CollectionUtils.isNotEmpty(chartList)) {
			AnyChart anyChart = null;
			for (int i = 0; i < chartList.size(); i++) {
				try {
					// A failed cast is caught below, logged and skipped, so that element stays in
					// the list without XML and the loop moves on to the next one.
					anyChart = (AnyChart) chartList.get(i);
					if(portal){
						// Portal rendering overrides whatever background the chart carried; for
						// non-gauge charts getXML copies it into the chart settings node, while
						// the gauge XML never reads it.
						anyChart.setBackground("#fafafa");
					}
				} catch (Exception e) {
					log.error("#report#转换成Anychart对象失败!", e);
					continue;
				}
				//仪表盘图
				if(ChartTypeEnum.gauges_circular.getKey() == anyChart.getChartType().intValue()){
					// Circular gauges take their own XML path built from the chart's circular
					// nodes; every other type goes through the series-based getXML.
					getGaugeChartWithXML(anyChart);
					//其他图
				}else{
					getChartWithXML(anyChart);
				}

				// The element is already this same object; writing it back keeps the list holding
				// the typed chart that now has its XML.
				chartList.set(i, anyChart);
			}
			return chartList;
		}
		return chartList;
	}

	/**
	 * Builds and stores the XML first, then swaps the series names for HTML-unescaped copies, e.g.
	 * "A&amp;B" becomes "A&B". The XML therefore sees the names as they were, and only the
	 * returned chart carries readable names. If getXML cleared the names, they stay null and
	 * nothing is unescaped.
	 */
	@Override
	public AnyChart getChartWithXML(AnyChart anyChart) throws BusinessException {
		String chartXML = getXML(anyChart);
		anyChart.setChartXML(chartXML);
		List<String> seriesNames = anyChart.getSeriesNames();
		
		if(CollectionUtils.isNotEmpty(seriesNames)){
			// A new list replaces the old one instead of editing it in place.
			List<String> seriesNamesNew = new ArrayList<String>(seriesNames.size());
			for (String string : seriesNames) {
				seriesNamesNew.add(StringEscapeUtils.unescapeHtml(string));
			}
			anyChart.setSeriesNames(seriesNamesNew);
			return anyChart;
		} else {
			return anyChart;
		}
	}

	/**
	 * 传进来的数据是:
	 * 
	 * <pre>
	 * 			X轴分类	索引1	索引2	索引3
	 *  
	 * 			北京		400		500		350
	 * 			华北		210		51		550
	 * 			东北		327		191		451		   
	 * 			西北		527		451		350
	 * 			华东		110		141		50
	 * </pre>
	 * 
	 * <pre>
	 * Chart.dataList:
	 * 	北京: 	[400, 500, 350]
	 * 	华北:	[210, 51, 550]
	 * 	东北: 	[327, 191, 451]
	 * 	西北: 	[527, 451, 350]
	 * 	华东:	[110, 141, 50]
	 * 
	 * Chart.seriesNames:{"北京", "华北", "东北", "西北", "华东"}
	 * 
	 * Chart.indexNames:{"索引1", "索引2", "索引3"}
	 * </pre>
	 */
	@Override
	public String getXML(AnyChart anyChart) throws BusinessException {
		// Series nodes are built from the raw lists only when none exist yet, so a chart that
		// already carries series nodes skips all of the validation and loading below. After that,
		// the category hook, chart settings, data node, plot settings and global settings are
		// assembled into one chart node and serialized.
		if(CollectionUtils.isEmpty(anyChart.getLstSeriesNode())){
			List<String> indexName = anyChart.getIndexNames();
			List<String> seriesNames = anyChart.getSeriesNames();
			List dataList = anyChart.getDataList();
			// With no data rows the series names are cleared and no count checks run; the series
			// nodes are still loaded afterwards from this cleared state.
			if (CollectionUtils.isEmpty(dataList)) {
				anyChart.setSeriesNames(null);
			} else {
				if (CollectionUtils.isEmpty(seriesNames)) {
					// Data without series names gets one blank name, so a single unnamed row can
					// still pass the count check below; two rows with no names would fail it,
					// since 1 != 2.
					seriesNames = new ArrayList<String>();
					seriesNames.add("");
					anyChart.setSeriesNames(seriesNames);
				}
				if (seriesNames.size() == 0 || dataList.size() == 0) {
					anyChart.setSeriesNames(null);
				} else {
					// When the chart asks for empty checking and ReportChartUtils judges the data
					// empty, a no-data flag of "true" is set unless one was already given, and the
					// names are cleared instead of throwing; the flag reaches the settings node
					// further down.
					if (anyChart.getCheckEmpty() && ReportChartUtils.checkChartDataEmpty(dataList)) {
						if (StringUtil.checkNull(anyChart.getNoData())) {
							anyChart.setNoData("true");
						}
						anyChart.setSeriesNames(null);
					}else{
						// Each data row pairs with one series name by position, e.g. five rows
						// need exactly five names; any other count rejects the chart.
						if (seriesNames.size() != dataList.size()) {
							throw new BusinessException("无法显示图形，参数seriesNames数与dataList数不对应！");
						}
						// Index names label the values within each row, so at least one is
						// required once data is present and not judged empty.
						if (CollectionUtils.isEmpty(indexName) || indexName.size() == 0) {
							throw new BusinessException("无法显示图形，参数indexNames没有值！");
						}
					}
				}
			}
			
			
			// 指标名称是否重名的处理
			anyChart.setIndexNames(ReportChartUtils.checkIndexNamesSameName(anyChart.getIndexNames()));
			
			// Loads the series nodes from the chart's current state, after the checks and the
			// index-name handling above have run.
			anyChart.loadSeriesNodeList();
		}
		// Category-specific defaults are applied after the series nodes exist and before any
		// setting is copied into nodes below; a null or unmatched category applies none.
		if ((anyChart.getChartCatgory() != null)) {
			if (anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.performanceReport.getKey().intValue()) {
				ReportChartUtils.initPerformanceReportChart(anyChart);
			} else if (anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.formReport.getKey().intValue()) {
				ReportChartUtils.initFormReportChart(anyChart);
			}else if(anyChart.getChartCatgory().intValue() == ChartCatgoryEnum.mobile.getKey().intValue()){
				ReportChartUtils.initMobileChart(anyChart);
			}
		}

		// The chart-level settings node receives titles, axis scales and labels, reference lines,
		// extra Y axes, legend and background straight from the chart; nothing is defaulted here.
		ChartSettingsNode chartSettingsNode = new ChartSettingsNode(anyChart.getTitle(), anyChart.getxTitle(), anyChart.getyTitle(), anyChart.getSubtitle(), anyChart.getFooter());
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
		// When exactly one per-column series type was configured it overrides the chart type for
		// the data node; with none, or with two or more, the chart's own type is used. E.g. types
		// [2] give "2", while [1, 2] fall back to the chart type.
		if (anyChart.getSeriesTypes() != null && anyChart.getSeriesTypes().size() == 1) {
			dataNodeProperties.setProperty("chartType", String.valueOf(anyChart.getSeriesTypes().get(0)));
		} else {
			dataNodeProperties.setProperty("chartType", String.valueOf(anyChart.getChartType()));
		}
		// The series count is stored as text beside the type and legend, because Properties holds
		// string values.
		dataNodeProperties.setProperty("seriesNums", String.valueOf(lstSeriesNode.size()));
		dataNodeProperties.setProperty("legend", anyChart.getLegend());
		dataNode = new DataNode(lstSeriesNode);
		dataNode.setProperties(dataNodeProperties);

		DataPlotSettingsNode dataPlotSettingsNode = new DataPlotSettingsNode(anyChart.getIs3d());
		// For 3D charts the depth is sized by cluster width when the index list is present and its
		// size is not one, e.g. three indexes; a single index or a null list uses the smaller plot
		// side.
		if (anyChart.getIs3d()) {
			if (anyChart.getIndexNames() != null && anyChart.getIndexNames().size() != 1) {
				// cluster效果
				dataPlotSettingsNode.setzAspectMode("PercentOfClusterWidth");
			} else {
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
		// The stacked flag comes only from the Y scale's mode, matched case-insensitively;
		// createConcreteChart sets that mode when its stacked property is true.
		if ((anyChart.getyScale() != null) && "Stacked".equalsIgnoreCase(anyChart.getyScale().getMode())) {
			dataPlotSettingsNodeProperties.setProperty("isStacked", "true");
		} else {
			dataPlotSettingsNodeProperties.setProperty("isStacked", "false");
		}

		dataPlotSettingsNode.setProperties(dataPlotSettingsNodeProperties);
		dataPlotSettingsNode.setGroupPadding(anyChart.getGroupPadding());

		// The single chart node is wrapped in a one-element list, because the charts node takes a
		// list.
		ChartNode chartNode = new ChartNode(anyChart.getChartType(), dataPlotSettingsNode, dataNode, chartSettingsNode);
		List<ChartNode> lstChartNode = new ArrayList<ChartNode>();
		lstChartNode.add(chartNode);
		ChartsNode chartsNode = new ChartsNode(lstChartNode);

		// Print and save item texts are looked up by resource key, and the no-data flag set above
		// travels in the same settings node.
		SettingsNode settingsNode = new SettingsNode(anyChart.getAnimation());
		settingsNode.setPrintChartItemText(ResourceUtil.getString("report.chart.print"));
		settingsNode.setSaveAsImageItemText(ResourceUtil.getString("report.chart.save.picture"));
		settingsNode.setSaveAsPDFItemText(ResourceUtil.getString("report.chart.save.PDF"));
		settingsNode.setNoDate(anyChart.getNoData());
		AnyChartNode anyChartNode = new AnyChartNode(chartsNode);
		anyChartNode.setSettingsNode(settingsNode);
		anyChartNode.setMarginAll(anyChart.getMarginAll());
		// Serialization happens once, after the whole tree is built; later changes to the chart do
		// not alter the returned string.
		String xml = anyChartNode.getXmlStr();
		return xml;
	}

	@Override
	public String getXML(List<AnyChart> anyChartList) throws BusinessException {
		return null;
	}

	@Override
	public String getXML(AnyChart anyChart, boolean isCategorizedBySeries) throws BusinessException {
		return null;
	}

	@Override
	public String getDashboardXML(List<AnyChart> anyChartList) throws BusinessException {
		return null;
	}

	/**
	 * Stores the gauge XML on the chart and returns the same instance; unlike getChartWithXML,
	 * series names are left as they are.
	 */
	@Override
	public AnyChart getGaugeChartWithXML(AnyChart anyChart) throws BusinessException {
		String gaugeXML = getGaugeXML(anyChart);
		anyChart.setChartXML(gaugeXML);
		return anyChart;
	}

	@Override
	public String getGaugeXML(AnyChart anyChart) throws BusinessException {
		List<CircularNode> circulars = anyChart.getCirculars();
		// A gauge with no circular nodes gets one default circular, so the output still holds a
		// gauge body; other types with no circulars pass the empty or null list through.
		if ( CollectionUtils.isEmpty(circulars) && (anyChart.getChartType().intValue() == ChartTypeEnum.gauges_circular.getKey()) ) {
			circulars = new ArrayList<CircularNode>();
			CircularNode emptyCircular = new CircularNode();
			circulars.add(emptyCircular);
		} 
		
		// The gauge package has its own chart settings class, hence the full name; only border and
		// title are copied, so gauges ignore the other chart-level settings.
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
		// Gauges always get a fixed margin of -10 rather than the chart's own margin, and no
		// no-data flag is passed.
		anyChartNode.setMarginAll("-10");
		String xml = anyChartNode.getXmlStr();
		return xml;
	}

	@Override
	public String getXML(AnyChart anyChart, String call) throws BusinessException {
		return null;
	}

	/**
	 * Only configs whose type is blank or "anyChart" (any case) are converted; any other type
	 * returns a one-element list holding the given chart unchanged. A circular gauge config yields
	 * one AnyChart per data row, or an empty list when the data set has no rows; every other
	 * config yields exactly one AnyChart.
	 */
	@Override
	public List<Chart> createConcreteChart(Chart chart, ChartCfg chartCfg, DataSet dataSet) throws BusinessException {
		List<Chart> chartList = new ArrayList<Chart>();
		if ( StringUtil.checkNull(chartCfg.getType()) || "anyChart".equalsIgnoreCase(chartCfg.getType()) ) {
			// The chart type defaults to the column type key; a non-numeric chartType property
			// makes Integer.valueOf throw NumberFormatException.
			int chartType = Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey())));
			//一个仪表盘图，根据数据情况，构建N个仪表盘图
			if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size() > 0){
				//获取是否具备穿透的字段
				int penetrateColumnIndex = 0;
				// Finds the first column of the first data row whose data-penetrate object has a
				// non-blank getUrlWithConditionsStr value, e.g. columns 0 and 1 without one and
				// column 2 with one give index 2. If no column has one, the index ends equal to
				// the row length.
				for (DataObject dataObject : (List<DataObject>) (List) dataSet.getDataObjectList().get(0)) {
					if(!StringUtil.checkNull(dataObject.getDataPenetrate().getUrlWithConditionsStr())){
						break;
					}
					penetrateColumnIndex++;
				}
				int i = 0;
				// Each data row becomes its own gauge; the counter i lines the row up with the
				// series name, the data-id row and the data-object row at the same position, so
				// those lists must be at least as long as the data list.
				for (List<String> chartDatas : (List<List<String>>) chart.getDataList()) {
					AnyChart anyChart = new AnyChart();
					// Every gauge built here shares the source chart's id.
					anyChart.setId(chart.getId());
					anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
					
					// For one fixed configured title the row name is shortened by
					// ReportChartUtils.cutText4ProjectManager before becoming the gauge title;
					// otherwise it is used as is.
					if ("项目进度统计".equals(chartCfg.getTitle())) {
						anyChart.setTitle(ReportChartUtils.cutText4ProjectManager((String) chart.getSeriesNames().get(i)));
					} else {
						anyChart.setTitle((String) chart.getSeriesNames().get(i));
					}
					
					anyChart.setChartType(chartType);
					
					CircularNode circularNode = new CircularNode();
					PointerNode pointerNode = new PointerNode();
					pointerNode.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
					// Only the first value of the row drives the pointer, with every percent sign
					// removed, e.g. "75%" becomes "75"; other values in the row are ignored.
					pointerNode.setValue(chartDatas.get(0).replace("%", ""));
					// The pointer name is the row's first data id or, when that is blank, the URL
					// string of the data object at this row and the column found above; either way
					// it is XML-escaped, e.g. "&" becomes "&amp;".
					String dataId = (String) ((List) chart.getDataIdList().get(i)).get(0);
					if(StringUtil.checkNull(dataId)){//没有数据id时使用穿透链接
						pointerNode.setName(StringEscapeUtils.escapeXml(((DataObject) ((List) dataSet.getDataObjectList().get(i)).get(penetrateColumnIndex)).getDataPenetrate().getUrlWithConditionsStr()));
					}else{
						pointerNode.setName(StringEscapeUtils.escapeXml(dataId));
					}
					
					circularNode.getPointers().add(pointerNode);
					
					AxisNode axisNode = new AxisNode();
					axisNode.setyLabels(chartCfg.getProperties().getProperty("yLabels", ""));
					
					ScaleNode scaleNode = new ScaleNode();
					// The scale runs from 0 to 100 when minimum and maximum are not configured.
					scaleNode.setMinimum(chartCfg.getProperties().getProperty("minimum", "0"));
					scaleNode.setMaximum(chartCfg.getProperties().getProperty("maximum", "100"));
					
					axisNode.setScale(scaleNode);
					
					// colorRanges is read as JSON: a list whose map entries become color bands,
					// e.g. [{"start":"0","end":"60","color":"Red"}]. A non-list value and non-map
					// entries are skipped, and start, end and color are cast to String, so they
					// must be JSON strings or absent.
					String _colorRanges = chartCfg.getProperties().getProperty("colorRanges", "");
					if (!StringUtil.checkNull(_colorRanges)) {
						Object _colorRangesObj = JSONUtil.parseJSONString(_colorRanges);
						if (_colorRangesObj instanceof List) {
							for (Object objIn : (List) _colorRangesObj) {
								if (objIn instanceof Map) {
									ColorRangeNode colorRangeNode = new ColorRangeNode();
									colorRangeNode.setStart((String) ((Map) objIn).get("start"));
									colorRangeNode.setEnd((String) ((Map) objIn).get("end"));
									colorRangeNode.setColor((String) ((Map) objIn).get("color"));
									
									axisNode.getColorRanges().add(colorRangeNode);
								}
							}
						}
					}
					
					circularNode.setAxis(axisNode);
					
					// The gauge's single circular is added to the chart's own list, which
					// getGaugeXML later reads instead of building a default one.
					anyChart.getCirculars().add(circularNode);
					
					chartList.add(anyChart);
					
					i++;
				}
				
				return chartList;
			// 如果是转化成仪表盘图，但不显示图形，则不转化
			}else if (ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size() == 0) {
				// A gauge config with no data rows produces no chart at all, so the caller
				// receives an empty list.
				return chartList;
			}
			
			// Non-gauge charts are built from the source chart; the revert flag defaults to true
			// when not configured.
			AnyChart anyChart = new AnyChart(chart, Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true")).booleanValue());
			anyChart.setId(chart.getId());
			anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
			// Unset tooltip, insideLabel and legend properties leave these fields null; animation
			// defaults to on and 3D to off.
			anyChart.setToolTip(chartCfg.getProperties().getProperty("tooltip", null));
			anyChart.setInsideLabel(chartCfg.getProperties().getProperty("insideLabel", null));
			anyChart.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
			// Reads the same property with the same default as chartType above, so both hold the
			// same value.
			anyChart.setChartType(Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey()))));
			anyChart.setLegend(chartCfg.getProperties().getProperty("legend", null));
			anyChart.setIs3d(Boolean.valueOf(chartCfg.getProperties().getProperty("is3d", "false")));
			// Color and series-label strings are parsed by the helpers below and left unset when
			// blank.
			setColorWithConfig(anyChart, chartCfg.getProperties().getProperty("dataColorList", null));
			setSeriesLabelList(anyChart, chartCfg.getProperties().getProperty("seriesLabelList", null));	
			
			// A true stacked property installs a Y scale whose mode getXML later matches to mark
			// the plot as stacked; otherwise the Y scale stays as the constructor left it.
			if (Boolean.valueOf(chartCfg.getProperties().getProperty("stacked", "false"))) {
				com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode yScale = new com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode();
				yScale.setMode(Scalemode.Stacked.getName());
				anyChart.setyScale(yScale);
			}
			
			// A yLabels property that is present, even as an empty string, becomes the Y label
			// format.
			if(chartCfg.getProperties().getProperty("yLabels") != null){
				LabelsNode yLabels = new LabelsNode();
				yLabels.setFormat(chartCfg.getProperties().getProperty("yLabels"));
				anyChart.setyLabels(yLabels);
			}
			
			List<Integer> chartTypeList = new ArrayList<Integer>();
			// Per-column chart types are collected in column order; columns without one are
			// skipped, so list positions need not match column positions. Series types are set
			// only if at least one column has a type.
			for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
				if(chartColumn.getProperties().getProperty("chartType") != null){
					chartTypeList.add(Integer.valueOf(chartColumn.getProperties().getProperty("chartType")));
				}
			}
			if(!chartTypeList.isEmpty()){
				anyChart.setSeriesTypes(chartTypeList);
			}
		
			List<LineNode> lineList = new ArrayList<LineNode>();
			// Each configured line becomes a line node with color, end value and style flags
			// copied directly.
			for (LineCfg lineCfg : chartCfg.getLineCfgList()) {
				LineNode lineAvg = new LineNode();
				lineAvg.setColor(lineCfg.getColor());
				// A start value wrapped in dollar signs names a key in the first raw data row,
				// e.g. "$avg$" takes row 0's value under "avg"; the raw data list must then have a
				// first row holding that key. Any other start value is used literally.
				if (lineCfg.getStartValue().startsWith("$") && lineCfg.getStartValue().endsWith("$")) {
					String valueTitle = lineCfg.getStartValue().substring(1, lineCfg.getStartValue().length() - 1);
					lineAvg.setStartValue(((Map) dataSet.getRawDataList().get(0)).get(valueTitle).toString());
				} else {
					lineAvg.setStartValue(lineCfg.getStartValue());
				}

				lineAvg.setEndValue(lineCfg.getEndValue());
				lineAvg.setDashed(lineCfg.isDashed());
				lineAvg.setDisplayUnderData(lineCfg.isDisplayUnderData());
				// Remaining line properties are written by field name onto the line node through
				// reflection; a key with no matching field, or an inaccessible field, aborts the
				// whole conversion with a BusinessException.
				for (Map.Entry entry : lineCfg.getProperties().entrySet()) {
					try {
						BeanUtils.setPrivateProperty(lineAvg, (String) entry.getKey(), entry.getValue());
					} catch (IllegalAccessException e) {
						throw new BusinessException(e);
					} catch (NoSuchFieldException e) {
						throw new BusinessException(e);
					}
				}
				lineList.add(lineAvg);
			}
			// Lines are set only when at least one was configured; otherwise the chart keeps
			// whatever the constructor gave it.
			if(!lineList.isEmpty()){
				anyChart.setLines(lineList);
			}
		
			// Extra Y axes are defined once per config, then every index name gets entries in two
			// parallel lists: the axis name and a tooltip format, both blank when no axis claims
			// that index.
			if (chartCfg.getExtraYaxisCfgList().size() > 0) {
				List<ExtraYaxisNode> extraYaxisNodeList = new ArrayList<ExtraYaxisNode>();
				List<String> extraSeriesTooltipList = new ArrayList<String>();
				List<String> extraYaxisNameList = new ArrayList<String>();

				for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
					ExtraYaxisNode extra = new ExtraYaxisNode();
					// Axis node name and label format come from the axis config's properties and
					// default to blank.
					extra.setName(extraYaxisCfg.getProperties().getProperty("name", ""));
					LabelsNode label = new LabelsNode();
					label.setFormat(extraYaxisCfg.getProperties().getProperty("label.format", ""));
					extra.setyLabels(label);
					extraYaxisNodeList.add(extra);
				}

				// The lists are filled in index-name order; an index matched by columns of two
				// axes adds two entries to each list.
				for (String indexName : chart.getIndexNames()) {
					boolean hasExtraYaxis = false;
					for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
						// An axis config with no columns gets one column built from its
						// reportColumn title; this edits the config itself, so later index passes
						// see the added column instead of adding another.
						if (CollectionUtils.isEmpty(extraYaxisCfg.getReportColumnList())) {
							String columnTitle = extraYaxisCfg.getProperties().getProperty("reportColumn", "");
							if (!StringUtil.checkNull(columnTitle)) {
								ColumnCfg columnCfg = new ColumnCfg();
								columnCfg.setTitle(columnTitle);
								extraYaxisCfg.getReportColumnList().add(columnCfg);
							}
						}
						for (ColumnCfg columnCfg : extraYaxisCfg.getReportColumnList()) {
							// Index names are HTML-unescaped before comparing; e.g. "A&amp;B"
							// matches a column titled "A&B".
							if (StringEscapeUtils.unescapeHtml(indexName).equals(columnCfg.getTitle())) {
								// The tooltip includes the series name only when the chart has
								// series names, e.g. format "0.00" gives
								// "{%Name}-{%SeriesName}-0.00", or "{%Name}-0.00" without them.
								if (CollectionUtils.isNotEmpty(anyChart.getSeriesNames()) && anyChart.getSeriesNames().size() > 0) {
									extraSeriesTooltipList.add(new StringBuilder("{%Name}-{%SeriesName}-").append(extraYaxisCfg.getProperties().getProperty("label.format", "")).toString());
								} else {
									extraSeriesTooltipList.add(new StringBuilder("{%Name}-").append(extraYaxisCfg.getProperties().getProperty("label.format", "")).toString());
								}
								// The name list takes the config's getName value, not the name
								// property used for the axis node above.
								extraYaxisNameList.add(extraYaxisCfg.getName());
								hasExtraYaxis = true;
							}
						}
					}
					// Unmatched indexes get blank placeholders, so every index name adds at least
					// one entry to each list.
					if (!hasExtraYaxis) {
						extraYaxisNameList.add("");
						extraSeriesTooltipList.add("");
					}
				}

				anyChart.setExtraYaxisNodeList(extraYaxisNodeList);
				anyChart.setExtraYaxisNameList(extraYaxisNameList);
				anyChart.setExtraSeriesTooltip(extraSeriesTooltipList);
			}

			chartList.add(anyChart);
		} else {
			// Configs of any other type pass the source chart through unconverted.
			chartList.add(chart);
		}
		return chartList;
	}
	
	/**
	 * Splits the label string on semicolons into the chart's series label list, e.g. "Sales;Cost"
	 * gives [Sales, Cost]. A blank string leaves the list unset; String.split drops trailing empty
	 * parts, so ";" alone yields an empty array and also leaves it unset, while "a;;b" keeps an
	 * empty middle entry.
	 */
	private void setSeriesLabelList(AnyChart chart, String label) {
		
		if(StringUtil.checkNull(label)) {
			return;
		}
		
		String[] seriesLabels = label.split(";");
		if(ArrayUtils.isNotEmpty(seriesLabels)) {			
			List seriesLabelList = new ArrayList();
			for(String string : seriesLabels) {
				seriesLabelList.add(string);
			}
			chart.setSeriesLabelList(seriesLabelList);
		}
		
	}

	/**
	 * Parses a color string where semicolons separate series and dots separate the point colors
	 * inside one series, e.g. "red.blue;green" gives [[red, blue], [green]]. Blank input leaves
	 * the chart's colors unset.
	 */
	private void setColorWithConfig( AnyChart chart ,String color){
		
		if(StringUtil.checkNull(color)){
			
			return;
			
		}
		
		String[] seriesColors = color.split(";");
		
		if(ArrayUtils.isNotEmpty(seriesColors)){
			
			List<List<String>> dataColorList = new ArrayList<List<String>>();
			
			String[] pointColors = null;
			
			for(String seriesColor:seriesColors){
			
				// The dot is escaped because split takes a regular expression, in which a bare dot
				// would match any character.
				pointColors = seriesColor.split("\\.");
				
				// A part made only of dots splits to an empty array and is skipped, shifting later
				// series up by one position; an empty middle part such as in "a;;b" splits to [""]
				// and is kept.
				if(ArrayUtils.isNotEmpty(pointColors)){
					
					List<String> pointColorList =  new ArrayList<String>();
					
					for( String pointColor : pointColors ){
						
						pointColorList.add(pointColor);
						
					}
					
					dataColorList.add(pointColorList);
					
				}
				
			}
			
			// The colors replace the chart's list only when the semicolon split produced at least
			// one part.
			chart.setDataColorList(dataColorList);
		
		}
		
	}
	
	
	/**
	 * Same conversion as the overload without reportId, except that the report id goes to the
	 * AnyChart constructor for non-gauge charts and no chart id is copied onto any AnyChart
	 * produced here.
	 */
	@Override
	public List<Chart> createConcreteChart(Chart chart, ChartCfg chartCfg, String reportId, DataSet dataSet) throws BusinessException {
		List<Chart> chartList = new ArrayList<Chart>();
		if ( StringUtil.checkNull(chartCfg.getType()) || "anyChart".equalsIgnoreCase(chartCfg.getType()) ) {
			int chartType = Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey())));
			if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size() > 0){
				//获取是否具备穿透的字段
				int penetrateColumnIndex = 0;
				// Same scan as in the other overload: the index of the first column in the first
				// row with a non-blank URL string, or the row length if none has one.
				for (DataObject dataObject : (List<DataObject>) (List) dataSet.getDataObjectList().get(0)) {
					if(!StringUtil.checkNull(dataObject.getDataPenetrate().getUrlWithConditionsStr())){
						break;
					}
					penetrateColumnIndex++;
				}
				int i = 0;
				for (List<String> chartDatas : (List<List<String>>) chart.getDataList()) {
					AnyChart anyChart = new AnyChart();
					// Gauges built here carry no id, unlike in the other overload.
					anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
					
					if ("项目进度统计".equals(chartCfg.getTitle())) {
						anyChart.setTitle(ReportChartUtils.cutText4ProjectManager((String) chart.getSeriesNames().get(i)));
					} else {
						anyChart.setTitle((String) chart.getSeriesNames().get(i));
					}
					
					anyChart.setChartType(chartType);
					
					CircularNode circularNode = new CircularNode();
					PointerNode pointerNode = new PointerNode();
					pointerNode.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
					// The pointer value is the row's first value with percent signs stripped, so a
					// value like "75%" becomes "75".
					pointerNode.setValue(chartDatas.get(0).replace("%", ""));
					String dataId = (String) ((List) chart.getDataIdList().get(i)).get(0);
					if(StringUtil.checkNull(dataId)){//没有数据id时使用穿透链接
						pointerNode.setName(StringEscapeUtils.escapeXml(((DataObject) ((List) dataSet.getDataObjectList().get(i)).get(penetrateColumnIndex)).getDataPenetrate().getUrlWithConditionsStr()));
					}else{
						pointerNode.setName(StringEscapeUtils.escapeXml(dataId));
					}
					circularNode.getPointers().add(pointerNode);
					
					AxisNode axisNode = new AxisNode();
					axisNode.setyLabels(chartCfg.getProperties().getProperty("yLabels", ""));
					
					ScaleNode scaleNode = new ScaleNode();
					scaleNode.setMinimum(chartCfg.getProperties().getProperty("minimum", "0"));
					scaleNode.setMaximum(chartCfg.getProperties().getProperty("maximum", "100"));
					
					axisNode.setScale(scaleNode);
					
					// Color bands follow the same JSON rules as in the other overload: non-list
					// values and non-map entries are skipped.
					String _colorRanges = chartCfg.getProperties().getProperty("colorRanges", "");
					if (!StringUtil.checkNull(_colorRanges)) {
						Object _colorRangesObj = JSONUtil.parseJSONString(_colorRanges);
						if (_colorRangesObj instanceof List) {
							for (Object objIn : (List) _colorRangesObj) {
								if (objIn instanceof Map) {
									ColorRangeNode colorRangeNode = new ColorRangeNode();
									colorRangeNode.setStart((String) ((Map) objIn).get("start"));
									colorRangeNode.setEnd((String) ((Map) objIn).get("end"));
									colorRangeNode.setColor((String) ((Map) objIn).get("color"));
									
									axisNode.getColorRanges().add(colorRangeNode);
								}
							}
						}
					}
					
					circularNode.setAxis(axisNode);
					
					anyChart.getCirculars().add(circularNode);
					
					chartList.add(anyChart);
					
					i++;
				}
				
				return chartList;
			}else if(ChartTypeEnum.gauges_circular.getKey() == chartType && dataSet.getDataObjectList().size() == 0){
				return chartList;
			}
			// The report id goes to the constructor together with the revert flag, which defaults
			// to true.
			AnyChart anyChart = new AnyChart(chart, reportId, Boolean.valueOf(chartCfg.getProperties().getProperty("revert", "true")));
			anyChart.setChartCatgory(ChartCatgoryEnum.performanceReport.getKey());
			anyChart.setToolTip(chartCfg.getProperties().getProperty("tooltip", null));
			anyChart.setInsideLabel(chartCfg.getProperties().getProperty("insideLabel", null));
			anyChart.setAnimation(Boolean.valueOf(chartCfg.getProperties().getProperty("animation", "true")));
			anyChart.setChartType(Integer.valueOf(chartCfg.getProperties().getProperty("chartType", String.valueOf(ChartTypeEnum.column.getKey()))));
			anyChart.setLegend(chartCfg.getProperties().getProperty("legend", null));
			anyChart.setIs3d(Boolean.valueOf(chartCfg.getProperties().getProperty("is3d", "false")));
			setColorWithConfig(anyChart, chartCfg.getProperties().getProperty("dataColorList", null));
			setSeriesLabelList(anyChart, chartCfg.getProperties().getProperty("seriesLabelList", null));	
			
			if (Boolean.valueOf(chartCfg.getProperties().getProperty("stacked", "false"))) {
				com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode yScale = new com.rentedex.ctp.report.chart.po.chartNode.chartSettingsNode.ScaleNode();
				yScale.setMode(Scalemode.Stacked.getName());
				anyChart.setyScale(yScale);
			}
			
			if(chartCfg.getProperties().getProperty("yLabels") != null){
				LabelsNode yLabels = new LabelsNode();
				yLabels.setFormat(chartCfg.getProperties().getProperty("yLabels"));
				anyChart.setyLabels(yLabels);
			}
			
			List<Integer> chartTypeList = new ArrayList<Integer>();
			for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
				if(chartColumn.getProperties().getProperty("chartType") != null){
					chartTypeList.add(Integer.valueOf(chartColumn.getProperties().getProperty("chartType")));
				}
			}
			if(!chartTypeList.isEmpty()){
				anyChart.setSeriesTypes(chartTypeList);
			}
		
			List<LineNode> lineList = new ArrayList<LineNode>();
			for (LineCfg lineCfg : chartCfg.getLineCfgList()) {
				LineNode lineAvg = new LineNode();
				lineAvg.setColor(lineCfg.getColor());
				// A "$key$" start value is resolved from the first raw data row; other values are
				// used literally.
				if (lineCfg.getStartValue().startsWith("$") && lineCfg.getStartValue().endsWith("$")) {
					String valueTitle = lineCfg.getStartValue().substring(1, lineCfg.getStartValue().length() - 1);
					lineAvg.setStartValue(((Map) dataSet.getRawDataList().get(0)).get(valueTitle).toString());
				} else {
					lineAvg.setStartValue(lineCfg.getStartValue());
				}

				lineAvg.setEndValue(lineCfg.getEndValue());
				lineAvg.setDashed(lineCfg.isDashed());
				lineAvg.setDisplayUnderData(lineCfg.isDisplayUnderData());
				// Unknown or inaccessible line property names stop the conversion with a
				// BusinessException.
				for (Map.Entry entry : lineCfg.getProperties().entrySet()) {
					try {
						BeanUtils.setPrivateProperty(lineAvg, (String) entry.getKey(), entry.getValue());
					} catch (IllegalAccessException e) {
						throw new BusinessException(e);
					} catch (NoSuchFieldException e) {
						throw new BusinessException(e);
					}
				}
				lineList.add(lineAvg);
			}
			if(!lineList.isEmpty()){
				anyChart.setLines(lineList);
			}
		
			if (chartCfg.getExtraYaxisCfgList().size() > 0) {
				List<ExtraYaxisNode> extraYaxisNodeList = new ArrayList<ExtraYaxisNode>();
				List<String> extraSeriesTooltipList = new ArrayList<String>();
				List<String> extraYaxisNameList = new ArrayList<String>();

				for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
					ExtraYaxisNode extra = new ExtraYaxisNode();
					extra.setName(extraYaxisCfg.getProperties().getProperty("name", ""));
					LabelsNode label = new LabelsNode();
					label.setFormat(extraYaxisCfg.getProperties().getProperty("label.format", ""));
					extra.setyLabels(label);
					extraYaxisNodeList.add(extra);
				}

				// Each index name adds aligned axis-name and tooltip entries, blank when no axis
				// column title matches its unescaped form.
				for (String indexName : chart.getIndexNames()) {
					boolean hasExtraYaxis = false;
					for (ExtraYaxisCfg extraYaxisCfg : chartCfg.getExtraYaxisCfgList()) {
						if (CollectionUtils.isEmpty(extraYaxisCfg.getReportColumnList())) {
							String columnTitle = extraYaxisCfg.getProperties().getProperty("reportColumn", "");
							if (!StringUtil.checkNull(columnTitle)) {
								ColumnCfg columnCfg = new ColumnCfg();
								columnCfg.setTitle(columnTitle);
								extraYaxisCfg.getReportColumnList().add(columnCfg);
							}
						}
						// Column titles are compared against the HTML-unescaped index name.
						for (ColumnCfg columnCfg : extraYaxisCfg.getReportColumnList()) {
							if (StringEscapeUtils.unescapeHtml(indexName).equals(columnCfg.getTitle())) {
								if (CollectionUtils.isNotEmpty(anyChart.getSeriesNames()) && anyChart.getSeriesNames().size() > 0) {
									extraSeriesTooltipList.add(new StringBuilder("{%Name}-{%SeriesName}-").append(extraYaxisCfg.getProperties().getProperty("label.format", "")).toString());
								} else {
									extraSeriesTooltipList.add(new StringBuilder("{%Name}-").append(extraYaxisCfg.getProperties().getProperty("label.format", "")).toString());
								}
								extraYaxisNameList.add(extraYaxisCfg.getName());
								hasExtraYaxis = true;
							}
						}
					}
					// Blank placeholders keep unmatched indexes represented in both lists.
					if (!hasExtraYaxis) {
						extraYaxisNameList.add("");
						extraSeriesTooltipList.add("");
					}
				}

				anyChart.setExtraYaxisNodeList(extraYaxisNodeList);
				anyChart.setExtraYaxisNameList(extraYaxisNameList);
				anyChart.setExtraSeriesTooltip(extraSeriesTooltipList);
			}

			chartList.add(anyChart);
		} else {
			// Configs of any other type return the source chart as is.
			chartList.add(chart);
		}
		return chartList;
	}

}
