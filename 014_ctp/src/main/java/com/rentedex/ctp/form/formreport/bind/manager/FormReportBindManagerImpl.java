/*
 * Binds a queried form data set to a report: it turns rows into a cross (pivot) layout, appends
 * group subtotal rows and a grand-total row, builds the table headers, and builds both chart
 * objects and rendered bar-chart view objects. bindData chooses the order of the table and chart
 * steps. bindReportData runs fit4Cross, fit4DataCompute and then fit4Cross2 or the inherited
 * header binding, and each of these changes the same DataSet in place. So the step that runs later
 * sees the rows, objects and header rows that the earlier step left behind. The chart steps read
 * the charts manager, form cache and renderer, which must be injected through the setters before
 * any call.
 */
package com.rentedex.ctp.form.formreport.bind.manager;

import com.rentedex.apps.performanceReport.enums.ReportsEnum;
import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.FormBean;
import com.rentedex.ctp.form.bean.FormFieldBean;
import com.rentedex.ctp.form.service.FormCacheManager;
import com.rentedex.ctp.form.util.Enums;
import com.rentedex.ctp.report.bind.manager.ReportBindManagerImpl;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.chart.manager.ChartManager;
import com.rentedex.ctp.report.chart2.bo.Axis;
import com.rentedex.ctp.report.chart2.bo.ChartBO;
import com.rentedex.ctp.report.chart2.bo.Legend;
import com.rentedex.ctp.report.chart2.bo.Tooltip;
import com.rentedex.ctp.report.chart2.bo.axis.AxisLabel;
import com.rentedex.ctp.report.chart2.bo.axis.Data;
import com.rentedex.ctp.report.chart2.bo.legend.LegendItem;
import com.rentedex.ctp.report.chart2.bo.serie.BarSerie;
import com.rentedex.ctp.report.chart2.bo.serie.Serie;
import com.rentedex.ctp.report.chart2.bo.serie.SerieItem;
import com.rentedex.ctp.report.chart2.bo.style.ItemStyle;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Label;
import com.rentedex.ctp.report.chart2.bo.style.itemStyle.Normal;
import com.rentedex.ctp.report.chart2.core.ChartRender;
import com.rentedex.ctp.report.chart2.vo.ChartVo;
import com.rentedex.ctp.report.core.bo.Report;
import com.rentedex.ctp.report.data.bo.CrossColumnSort;
import com.rentedex.ctp.report.data.bo.CrossSortBo;
import com.rentedex.ctp.report.data.bo.DataHead;
import com.rentedex.ctp.report.data.bo.DataObject;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.data.enums.DataTypeEnums;
import com.rentedex.ctp.report.design.enums.CalcOperatorEnum;
import com.rentedex.ctp.report.design.enums.SumTypeEnum;
import com.rentedex.ctp.report.design.po.ChartCfg;
import com.rentedex.ctp.report.design.po.ColumnCfg;
import com.rentedex.ctp.report.design.po.ReportCfg;
import com.rentedex.ctp.report.design.po.ReportHeadCfg;
import com.rentedex.ctp.report.design.po.SumDataCfg;
import com.rentedex.ctp.report.utils.ReportCountUtils;
import com.rentedex.ctp.report.utils.ReportUtils;
import com.rentedex.ctp.util.DateUtil;
import com.rentedex.ctp.util.StringUtil;
import com.rentedex.ctp.util.Strings;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends the inherited report binder with form-specific cross layout, group computation and chart
 * building, reusing its preHandler and bindTHead.
 */
public class FormReportBindManagerImpl extends ReportBindManagerImpl {

	private Log logger = LogFactory.getLog(FormReportBindManagerImpl.class);
	/**
	 * Collaborators injected by the setters at the end of the class; they stay null until set, and
	 * bindChartData and fit4Cross use them.
	 */
	private ChartManager anyChartManager;
	private FormCacheManager formCacheManager;
	private ChartRender chartRender;
	
	@Override
	public Report bindData(ReportCfg reportCfg, Map params, DataSet dataSet) throws BusinessException {

		Report report = super.preHandler(reportCfg);
		// statementType is null when the parameter is absent; bindChartData then keeps every
		// chart.
		String statementType = params.get("statementType") == null ? null :  params.get("statementType").toString();
		
		if (report.getReportCfg().getReportHeadCfg().isAcrossReport() && report.getReportCfg().filterShowDataAsCrossList().size() == 1) {
			bindReportData(report, dataSet);
			bindChartData(report, dataSet, statementType);
		} else {
			bindChartData(report, dataSet, statementType);
			bindReportData(report, dataSet);
		}
		
		return report;
	}
	
	/**
	 * Reshapes the data set in a fixed order: the cross pivot first, then the group or total rows
	 * on the pivoted objects, then the header merge. Only the object list gets subtotal rows; the
	 * string data list keeps one entry per data row.
	 */
	protected void bindReportData(Report report, DataSet dataSet) throws BusinessException {
		ReportCfg reportCfg = report.getReportCfg();
		//fit4Cross 把相同的交叉数据聚合起来 数据集的组装
		if(reportCfg.getReportHeadCfg().isAcrossReport()){
			// Replaces the head rows, data list and object list with the pivoted ones, so the
			// steps below index into the new column layout.
			fit4Cross(dataSet, reportCfg);
		}
		//fit4 group analysis(分组数据分析)
		if (!reportCfg.getSumDataList().isEmpty()) {
			// Skipped when no sum configuration exists, so no total row is appended.
			fit4DataCompute(dataSet, reportCfg);
		}
		
		//多表头合并
		if(reportCfg.getReportHeadCfg().isAcrossReport()){
			// fit4Cross2 only changes the data set when there is exactly one cross show column.
			fit4Cross2(dataSet, reportCfg);
		}else {
			super.bindTHead(reportCfg, null, dataSet);
		}
		
		report.setDataSet(dataSet);
	}
	
	/**
	 * Builds one Chart per configured chart that survives the name filter, and also a rendered
	 * ChartVo for each normal chart. It joins the head values of each row into an x-axis label and
	 * looks up the value columns by title. Each row value is formatted as a number. A chart whose
	 * first value column is cross-typed gets an empty placeholder and no ChartVo.
	 */
	protected void bindChartData(Report report, DataSet dataSet, String statementType) throws BusinessException{
		List<ChartVo> echartVoList = new ArrayList<ChartVo>();
		// With no data rows, every configured chart becomes an empty AnyChart and the rendered
		// list is left empty; the name filter is not applied here.
		if (CollectionUtils.isEmpty(dataSet.getDataList())) {
			List<Chart> chartList = new ArrayList<Chart>(report.getReportCfg().getChartCfgList().size());
			for (ChartCfg chartCfg : report.getReportCfg().getChartCfgList()) {
				Chart chart = getEemptyChart(chartCfg);
				chartList.add(chart);
			}
			report.setEchartVoList(echartVoList);
			report.setChartList(chartList);
			return;
		}
		List<Chart> chartList = new ArrayList<Chart>();
		ReportCfg reportCfg = report.getReportCfg();
		ReportHeadCfg reportHeadCfg = reportCfg.getReportHeadCfg();
		formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getTableList().get(0).getName()));
		List<ColumnCfg> colList = new ArrayList<ColumnCfg>();
		colList.addAll(report.getReportCfg().getReportHeadCfg().getHeadList());
		colList.addAll(report.getReportCfg().getShowDataList());
		Map<String,String> map = new HashMap<String,String>();
		for (ColumnCfg col : colList) {
			map.put(col.getTitle(), col.getCode());
		}
		
		// Each chart config is handled on its own; the lists built below are rebuilt for every
		// chart.
		for (ChartCfg chartCfg : reportCfg.getChartCfgList()) {
			// Only the first configured value column of the chart is compared against the show
			// columns by title.
			boolean isCrossCount = false;
			for (ColumnCfg column : reportCfg.getShowDataList()) {
				if (column.getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())) {
					if(column.getIsCrossType()) {
						isCrossCount = true;
						break;
					}
				}
			}
			if(isCrossCount){
				Chart chart = getEemptyChart(chartCfg);
				chartList.add(chart);
				continue;
			}
			// A chart is kept when no statementType was passed or the chart has no name; otherwise
			// its name must equal statementType. Charts that are dropped add nothing to either
			// output list.
			boolean isMatchChartName = false;
			if(statementType != null && !StringUtil.checkNull(chartCfg.getName())){
				if (statementType.equals(chartCfg.getName())) {
					isMatchChartName = true;
				}
			}else {
				//如果没有传递图表名称，后台默认选择所有图表
				isMatchChartName = true;
			}
			if(!isMatchChartName){
				continue;
			}
			
			Chart chart = new Chart();
			chart.setId(chartCfg.getChartId());
			chart.setName(chartCfg.getName());
			chart.setTitle(chartCfg.getTitle());
			
			List<String> seriesNames = new ArrayList<String>();

			List<Integer> chartHeadIndexs = new ArrayList<Integer>();

			Set<Integer> excludeRows = new HashSet<Integer>();

			// Turns each category column of the chart into its position in the report head list,
			// matched by title; a title with no match adds no position.
			for (ColumnCfg chartHead : chartCfg.getReportHeadList()) {
				int chartHeadIndex = 0;
				for (ColumnCfg reportHead : reportHeadCfg.getHeadList()) {
					if (chartHead.getTitle().equals(reportHead.getTitle())) {
						chartHeadIndexs.add(chartHeadIndex);
						break;
					}
					chartHeadIndex++;
				}
			}
			String excludeProperty = null;
			// Builds one x-axis label per data row by joining the chosen head values with "/"; for
			// example the values East and Q1 give East/Q1.
			for (List<String> datasIn : dataSet.getDataList()) {
				StringBuilder sb = new StringBuilder();
				int i = 0;
				for (int chartHeadIndex : chartHeadIndexs) {
					// The exclude property is read from the chart head at the same position; the
					// last non-empty one seen stays in force for all later rows.
					String excludeProperty_ = chartCfg.getReportHeadList().get(i).getProperties().getProperty("exclude");
					if(!StringUtil.checkNull(excludeProperty_)){
						excludeProperty = excludeProperty_;
					}
					// With a dateFormat property, the value is parsed as a standard 19-character
					// date-time and reformatted; if parsing fails the raw value is used instead.
					if (chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat") != null) {
						String dateFormat = chartCfg.getReportHeadList().get(i).getProperties().getProperty("dateFormat");
						try {
							sb.append(DateUtil.getDate(DateUtil.getByStandard19DateAndTime(datasIn.get(chartHeadIndex)), dateFormat)).append("/");
						} catch (Exception e) {
							sb.append(datasIn.get(chartHeadIndex)).append("/");
						}
					} else {
						sb.append(datasIn.get(chartHeadIndex)).append("/");
					}
					i++;
				}
				String x = null;
				// Drops the trailing separator; with no category columns the label stays empty.
				if (sb.toString().endsWith("/")) {
					x = sb.substring(0, sb.lastIndexOf("/"));
				} else {
					x = sb.toString();
				}
				// seriesNames.size() + excludeRows.size() counts the rows seen so far, so the
				// stored number is this row's index in the data list. For example, if row 0 is
				// kept and row 1 matches, 1 is recorded. Kept labels are XML-escaped.
				if(x.equals(excludeProperty)){
					excludeRows.add(seriesNames.size() + excludeRows.size());
				}else {
					seriesNames.add(StringEscapeUtils.escapeXml(x));
				}
			}
			
			chart.setSeriesNames(seriesNames);
			
			// table表头索引
			List<String> indexNames = new ArrayList<String>();

			// table数据对象索引
			List<Integer> chartColumnIndexs = new ArrayList<Integer>();
			// Picks the object columns to plot. In the single cross case, if the chart plots the
			// cross show column, it takes every pivoted column after the leading head cells, up to
			// the header width minus the other show columns. Otherwise each chart column sits
			// after the head columns at its position among the cross-filtered show columns. For
			// example, with 2 heads and show columns A, B, C, column B is index 3.
			if (reportCfg.getReportHeadCfg().isAcrossReport() && reportCfg.filterShowDataAsCrossList().size() == 1) {
				if (reportCfg.filterShowDataAsCrossList().get(0).getTitle().equals(chartCfg.getReportColumnList().get(0).getTitle())) {
					int crossDataNum = dataSet.getDataHeadList().get(0).size() - (reportCfg.getShowDataList().size() - 1);
					if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
						for (int i = 1; i < crossDataNum; i++) {
							chartColumnIndexs.add(i);
						}
					} else {
						for (int i = reportCfg.getReportHeadCfg().getNoCrossColumns().size(); i < crossDataNum; i++) {
							chartColumnIndexs.add(i);
						}
					}
				}
			} else {
				for (ColumnCfg chartColumn : chartCfg.getReportColumnList()) {
					int chartColumnIndex = reportCfg.getReportHeadCfg().getHeadList().size();
					for (ColumnCfg reportColumn : reportCfg.filterShowDataAsCrossList()) {
						if (chartColumn.getTitle().equals(reportColumn.getTitle())) {
							chartColumnIndexs.add(chartColumnIndex);
							break;
						}
						chartColumnIndex++;
					}
				}
			}
			
			// Legend names come from the header titles at the chosen positions, for every header
			// row; a blank title becomes "-".
			for (List<DataHead> dataHeads : dataSet.getDataHeadList()) {
				for (int chartColumnIndex : chartColumnIndexs) {
					String title = dataHeads.get(chartColumnIndex).getTitle();
					if (Strings.isBlank(title)) {
						indexNames.add("-");
					} else {
						indexNames.add(StringEscapeUtils.escapeXml(title));
					}
				}
			}

			// Drops rows whose first object is of type "add", which are subtotal and total rows.
			// The remaining object rows then line up with the data list indexes used by
			// excludeRows.
			List<List<DataObject>> dataObjList = new ArrayList<List<DataObject>>();
			//统计行 去掉
			for (List<DataObject> objList : dataSet.getDataObjectList()) {

				if (!"add".equals(objList.get(0).getType())) {
					dataObjList.add(objList);
				}
			}

			// The result has one value list per data row that is not excluded, holding one
			// formatted value per chosen column.
			for (int j = 0; j < dataSet.getDataList().size(); j++) {
				List<String> chartDatas = new ArrayList<String>();
				for (int i = 0; i < chartColumnIndexs.size(); i++) {
					if (!excludeRows.contains(j)) {
						DataObject dataObj = dataObjList.get(j).get(chartColumnIndexs.get(i));
						String str = dataObj.getValue();
						// Expects a non-empty format. A leading comma is stripped, for example
						// ",##0" becomes "##0". A trailing % is removed so values are not scaled:
						// "0.0%" becomes "0.000", a 4-character pattern with no point becomes
						// "##0.00", and any other becomes "##0".
						StringBuilder formatSb = new StringBuilder(dataObj.getFormat());
						if (formatSb.charAt(0) == ',') {
							formatSb.deleteCharAt(0);
						} else if (formatSb.charAt(formatSb.length() - 1) == '%') {
							if (formatSb.indexOf(".") >= 0) {
								formatSb.deleteCharAt(formatSb.length() - 1);
								formatSb.append("00");
							} else {
								if (formatSb.length() == 4) {
									formatSb = new StringBuilder("##0.00");
								} else {
									formatSb = new StringBuilder("##0");
								}
							}
						}
						
						DecimalFormat df = new DecimalFormat(formatSb.toString());
						// An empty cell is plotted as 0; any other value must parse as a
						// BigDecimal.
						if (StringUtils.isNotEmpty(str)) {
							str = df.format(new BigDecimal(str));
						} else {
							str = "0";
						}
						chartDatas.add(StringEscapeUtils.escapeXml(str));
					}
				}
				if (!excludeRows.contains(j)) {
					chart.getDataList().add(chartDatas);
				}
			}
			
			// Builds the drill-through URL lists. Because of the && short-circuit, dataRowIndex
			// only advances on non-"add" rows, so it matches the indexes used in excludeRows. The
			// "add" rows themselves are never excluded, so their URLs are added too.
			int dataRowIndex = 0;
			for (List<DataObject> reportDataObjects : dataSet.getDataObjectList()) {
				boolean excludeRow = !"add".equals(reportDataObjects.get(0).getType()) && excludeRows.contains(dataRowIndex++);
				List<String> chartDataIds = new ArrayList<String>();
				for (int i = 0; i < chartColumnIndexs.size(); i++) {
					if (!excludeRow) {
						String dataId = reportDataObjects.get(chartColumnIndexs.get(i)).getDataPenetrate().getUrlWithConditionsStr();
						chartDataIds.add(dataId);
					}
				}
				if (!excludeRow) {
					chart.getDataIdList().add(chartDataIds);
				}
			}
			// 报表数据
			chart.setIndexNames(indexNames);
			// 生成图表
			String reportId = report.getReportCfg().getIdStr();
			// Two report ids from ReportsEnum go through the manager overload that also takes the
			// report id.
			if (String.valueOf(ReportsEnum.PlanReturnStatistics.getKey()).equals(reportId) || String.valueOf(ReportsEnum.PlanReturnStatisticsGroup.getKey()).equals(reportId)) {
				chartList.addAll(anyChartManager.createConcreteChart(chart, chartCfg, reportId, dataSet));
			} else {
			    chartList.addAll(anyChartManager.createConcreteChart(chart, chartCfg, dataSet));
			}
			// The ChartVo uses the same escaped labels, legend names and formatted values as the
			// Chart.
			ChartVo chartVo = getEchartVo( seriesNames ,   indexNames , chart.getDataList());
			echartVoList.add(chartVo);
		}
		//没有主表配置时，不输出数据标签和提示框信息
		if(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() == null){
			for(Chart chart:chartList){
				if(chart instanceof AnyChart){
					AnyChart anyChart =(AnyChart)chart;
					anyChart.setDataLabelList(null);
					anyChart.setDataToolTipList(null);
				}
			}
		}
		report.setEchartVoList(echartVoList);
		report.setChartList(chartList);
	}
	
	/**
	 * Renders a bar chart: the unescaped series names become the category axis, and each index
	 * name becomes one BarSerie. That series takes the value at the same position from every data
	 * row, so every row must have at least as many values as there are index names. With no index
	 * names, a single unnamed empty series is added so the axes still render.
	 */
	private ChartVo getEchartVo(List<String> seriesNames , List<String> indexNames, List<List<String>> chartDataList ) throws BusinessException {

		ChartBO chartBO = new ChartBO() ;
		chartBO.setNoDataText(ResourceUtil.getString("report.chart.noData"));
		
		List<Serie<?>> series = new ArrayList<Serie<?>>();
		Legend legend = new Legend().setOrient("horizontal").setX("center").setY("5");
		List<LegendItem> itemList = new ArrayList<LegendItem>() ;
		Axis yAxis = new Axis().setType("value").setOrder(0);
		Axis xAxis = new Axis().setType("category").setOrder(0).setAxisLabel(new AxisLabel().setShow(true).setInterval("0"));
		if(seriesNames != null){
			List<Data> datas = new ArrayList<Data>(seriesNames.size());
			for (String serName : seriesNames) {
					datas.add(new Data().setValue(StringEscapeUtils.unescapeXml(serName)));
			}
			 xAxis.setData(datas.toArray(new Data[0]));
		}
		ItemStyle itemStyle = new ItemStyle().setNormal(new Normal().setLabel(new Label().setShow(true).setPosition("top")));
		Tooltip tooltip = new Tooltip().setTrigger("item") ;
		chartBO.setTooltip(tooltip.setFormatter("{b}-{a}-{c}"));
		if (CollectionUtils.isNotEmpty(indexNames)) {
			int len = indexNames.size() ;
			for(int i = 0 ;i<len;i++){
				String name = StringEscapeUtils.unescapeXml(indexNames.get(i)) ;
				LegendItem legItem = new LegendItem(name) ;
				itemList.add(legItem) ;
				
				List<SerieItem> serieData = new ArrayList<SerieItem>() ;
				for(int j = 0 ;j<chartDataList.size() ; j++){
					List<String> daL = chartDataList.get(j) ;
					SerieItem si = new SerieItem(daL.get(i));
					serieData.add(si);
				}
				BarSerie serie = (BarSerie)new BarSerie().setName(name).setxAxis(xAxis).setyAxis(yAxis).setItemStyle(itemStyle).setData(serieData.toArray(new SerieItem[0]));
				series.add(serie) ;
			}
		}else{
			BarSerie serie = new BarSerie().setName("").setxAxis(xAxis).setyAxis(yAxis);
			series.add(serie) ;
		}
		legend.setData(itemList.toArray(new LegendItem[0])) ;
		chartBO.setLegend(legend) ;
		chartBO.setSeries(series.toArray(new Serie[0])) ;
		
		chartBO.setAnimation(true).setCalculable(false);;
		return chartRender.render(chartBO) ;
	}
	/**
	 * Placeholder chart with the config's id, name and title, an empty series-name list and no
	 * data.
	 */
	private Chart getEemptyChart(ChartCfg chartCfg) {
		Chart chart = new AnyChart();
		chart.setId(chartCfg.getChartId());
		chart.setName(chartCfg.getName());
		chart.setTitle(chartCfg.getTitle());
		chart.setSeriesNames(new ArrayList<String>());
		return chart;
	}
	

	/**
	 * 对交叉项进行处理
	 * 
	 * @param reportCfg
	 *            报表配置对象
	 */
	private void fit4Cross (DataSet dataSet, ReportCfg reportCfg) {
		// Rebuilds the data set as a pivot. Non-cross head columns stay as row keys, and each
		// distinct value of the cross column becomes a group of columns, one for each cross show
		// column. Raw rows with the same non-cross values are merged into one output row. Two
		// header rows are built and the three data set lists are replaced.
		List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
		List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
		List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
		List<List<String>> dataListNew = new ArrayList<List<String>>();
		List<List<DataObject>> dataObjectListNew = new ArrayList<List<DataObject>>();
		int totalHeadColSpan = 0;
		// Position of the cross column inside each raw row; it is used on both the string rows and
		// the object rows.
		int crssColumnIndex = reportCfg.getReportHeadCfg().getCrossColumnCfgIndex();
		//对非交叉项头的处理
		DataHead dataHeadNew;
		// Non-cross head cells span both header rows.
		for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getNoCrossColumns()) {
			dataHeadNew = new DataHead();
			dataHeadNew.setColSpan(1);
			dataHeadNew.setRowSpan(2);
			dataHeadNew.setTitle(columnCfg.getTitle());
			dataHeadInOneList.add(dataHeadNew);
		}
		int datasIndex = 0;
		
		FormBean form = null;
		if(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg() != null) {
			form = formCacheManager.getForm(Long.valueOf(reportCfg.getQuerySourceCfg().getTableListCfg().getMasterFormTableCfg().getName()));
		}
		FormFieldBean fieldBean = null;
		String sortType = null;
		List<ColumnCfg> sortList = reportCfg.getSortList();
		String crossColumn = null;
		FormFieldBean acrossFieldBean = form.getFieldBeanByName(reportCfg.getReportHeadCfg().getCrossColumnCfg().getCode());
		// The first sort column of the cross-data sort type that exists on the form sets
		// crossColumn. sortType is taken from every matching column up to that point, even one not
		// found on the form.
		for(ColumnCfg columnCfg : sortList) {
			fieldBean = form.getFieldBeanByName(columnCfg.getCode());
			if(DataTypeEnums.crossData.getKey().equals(columnCfg.getProperties().getProperty("dataSortType"))) {
				sortType = columnCfg.getProperties().getProperty("order_by");
				if(fieldBean != null) {
					crossColumn = columnCfg.getCode();
					break;
				}
			}
		}
		boolean isNumber = false;
		boolean isEnum = false;
		// The sort style is decided by the type of the cross column's own field: a nonzero enum id
		// means enum order, a decimal field means numeric order, and anything else means text
		// order.
		if(Strings.isNotBlank(crossColumn)) {
			if(acrossFieldBean.getEnumId() != 0L) {
				isEnum = true;
			} else if(Enums.FieldType.DECIMAL.getKey().equals(acrossFieldBean.getFieldType())) {
				isNumber = true;
			}
		}
		List<String> crossList = new ArrayList<String>();
		// Each row's cross value is read as an enum item id and mapped to its display name and
		// sort number, then the items are sorted with CrossColumnSort's ordering. A failed lookup
		// is logged, and an object without those fields is still added.
		if(isEnum) {
			Set<CrossColumnSort> crossColumnList = new HashSet<CrossColumnSort>();
			EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
			for (List<DataObject> dataObjs : dataSet.getDataObjectList()) {
				CtpEnumItem ceb = null;
				CrossColumnSort crossColumnSort = new CrossColumnSort();
				try {
					ceb = enumManagerNew.getCtpEnumItem(Long.valueOf(dataObjs.get(crssColumnIndex).getValue()));
					crossColumnSort.setEnumValue(ceb.getEnumvalue());
					crossColumnSort.setSortNumber(ceb.getSortnumber());
					crossColumnSort.setName(ceb.getShowvalue());
					crossColumnSort.setId(ceb.getId());
					crossColumnSort.setSortType(sortType);
				}catch(Exception e) {
					logger.error("交叉项枚举排序出错...");
				}
				crossColumnList.add(crossColumnSort);
			}
			List<CrossColumnSort> sortListArr = new ArrayList<CrossColumnSort>(crossColumnList);
			Collections.sort(sortListArr);
			for(int i=0;i<crossColumnList.size();i++) {
				crossList.add(sortListArr.get(i).getName());
			}
		} else if(isNumber) {
			List<CrossSortBo> sortListArr = new ArrayList<CrossSortBo>();
			for (List<String> datas : dataSet.getDataList()) {
				String crossColumnData = datas.get(crssColumnIndex);
				CrossSortBo crossSortBo = new CrossSortBo();
				crossSortBo.setSortType(sortType);
				crossSortBo.setValue(crossColumnData);
				if(!Strings.isBlank(crossColumnData)) {
					crossSortBo.setSortNumber(Double.valueOf(crossColumnData));
				} else {
					crossSortBo.setSortNumber(Double.MIN_VALUE);
				}
				if (!sortListArr.contains(crossSortBo)) {
					sortListArr.add(crossSortBo);
				}
			}
			Collections.sort(sortListArr);
			for(CrossSortBo crossSortBo : sortListArr) {
				crossList.add(crossSortBo.getValue());
			}
		} else {
			for (List<String> datas : dataSet.getDataList()) {
				String crossColumnData = datas.get(crssColumnIndex);
				if (!crossList.contains(crossColumnData)) {
					crossList.add(crossColumnData);
				}
			}
			if(!StringUtil.checkNull(sortType)){
				Collections.sort(crossList) ;
				if("desc".equals(sortType)){
					Collections.reverse(crossList) ;
				}
			}
		}
		// Each cross value adds one top header spanning all cross show columns, plus one
		// second-row header per cross show column.
		for (String crossColumnData : crossList) {
			setDataHeadInList(dataHeadInOneList, dataHeadInSecondList, reportCfg, crossColumnData, null);
		}
		// 这里是对明细交叉汇总的处理
		if (reportCfg.isCrossColumnReport()) {
			int num = ReportUtils.getMaxNum(form, reportCfg.filterShowDataList()) ;
			for (ColumnCfg columnCfg : reportCfg.getShowDataList()) {
				if (columnCfg.getIsCrossType()) {
					String format = ReportUtils.getColumFormat(columnCfg , num);

					DataObject dataObject = new DataObject();
					dataObject.setFormat(format);

					setDataHeadInList(dataHeadInOneList, dataHeadInSecondList, reportCfg, columnCfg.getTitle(), dataObject);
				}
			}
		}
		// Total row width. For example, 2 non-cross heads, 3 cross values and 2 cross show columns
		// give 2 + 3×2 = 8.
		for (DataHead dataHead : dataHeadInOneList) {
			totalHeadColSpan += dataHead.getColSpan();
		}
		// 第二步 对数据值的处理
		for (List<String> datas : dataSet.getDataList()) {
			int crossColumnDataIndex = 0;
			String crossColumnData = datas.get(crssColumnIndex);
			for (DataHead dataHead : dataHeadInOneList) {
				if (dataHead.getTitle().equals(crossColumnData)) {
					break;
				}
				crossColumnDataIndex += dataHead.getColSpan();
			}
			// Positions of the non-cross columns in a raw row and in an output row; the two lists
			// are paired by index.
			List<Integer> noCrossOldIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(true);
			List<Integer> noCrossNewIndexs = reportCfg.getReportHeadCfg().getNoCrossColumnIndexs(false);

			int datasNewIndex = 0;
			boolean containsNoCrossData = false;
			// Linear search for an output row whose non-cross values are all equal to this row's,
			// using string equality.
			for (List<String> datasNew : dataListNew) {
				boolean containsNoCrossDataSingle = true;
				for (int i = 0; i < noCrossOldIndexs.size(); i++) {
					if (!datas.get(noCrossOldIndexs.get(i)).equals(datasNew.get(noCrossNewIndexs.get(i)))) {
						containsNoCrossDataSingle = false;
						break;
					}
				}
				if (containsNoCrossDataSingle) {
					containsNoCrossData = true;
					break;
				}
				datasNewIndex++;
			}
			// Merge case: the show values of the raw row fill the consecutive cells of its cross
			// block in the existing output row.
			if (containsNoCrossData) {
				List<String> datasNew = dataListNew.get(datasNewIndex);
				List<DataObject> dataObjectsNew = dataObjectListNew.get(datasNewIndex);
				for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas.size(); showDataIndex++) {
					datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
					dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
					crossColumnDataIndex++;
				}
			} else {
				// New row case: it starts with the non-cross values. On the first show column it
				// is padded to the full width with empty strings and with DataObjects that take
				// their format from the first raw row's object of the same title.
				List<String> datasNew = new ArrayList<String>();
				List<DataObject> dataObjectsNew = new ArrayList<DataObject>();
				for (int noCrossOldIndex : noCrossOldIndexs) {
					datasNew.add(datas.get(noCrossOldIndex).toString());
					dataObjectsNew.add(dataSet.getDataObjectList().get(datasIndex).get(noCrossOldIndex));
				}
				for (int showDataIndex = reportCfg.getReportHeadCfg().getHeadList().size(); showDataIndex < datas.size(); showDataIndex++) {
					for (int i = datasNew.size(); i < totalHeadColSpan; i++) {
						datasNew.add(i, "");
						DataObject dataObject = new DataObject();
						// The second header row covers only the spanned columns and is
						// right-aligned with the row. For example, with width 8 and 6 sub-headers,
						// column 2 maps to sub-header 6 − 6 = 0.
						String title = dataHeadInSecondList.get(dataHeadInSecondList.size() - (totalHeadColSpan - i)).getTitle();
						dataObject.setTitle(title);
						String format = "";
						for (DataObject dataObj : dataSet.getDataObjectList().get(0)) {
							if (dataObj.getTitle().equals(title)) {
								format = dataObj.getFormat();
							}
						}
						dataObject.setFormat(format);
						dataObjectsNew.add(i, dataObject);
					}
					datasNew.set(crossColumnDataIndex, datas.get(showDataIndex).toString());
					dataObjectsNew.set(crossColumnDataIndex, dataSet.getDataObjectList().get(datasIndex).get(showDataIndex));
					crossColumnDataIndex++;
				}
				dataListNew.add(datasNew);
				dataObjectListNew.add(dataObjectsNew);
			}
			// datasIndex keeps the raw object row in step with the raw string row being read.
			datasIndex++;
		}
		
		dataHeadListNew.add(dataHeadInOneList);
		dataHeadListNew.add(dataHeadInSecondList);
		dataSet.setDataHeadList(dataHeadListNew);
		// The totals are computed on the new lists before they replace the old ones in the data
		// set.
		if (reportCfg.isCrossColumnReport()) {
			countCrossColumn(reportCfg, dataListNew, dataObjectListNew, reportCfg.getReportHeadCfg().getNoCrossColumns().size(), crossList.size(), dataHeadInOneList);
		}
		
		dataSet.setDataList(dataListNew);
		dataSet.setDataObjectList(dataObjectListNew);
	}

	
	
	/**
	 * Adds one spanning top header and one sub-header per cross show column to the second row.
	 * Only total columns pass a DataObject, which supplies their format.
	 */
	private void setDataHeadInList(List<DataHead> dataHeadInOneList, List<DataHead> dataHeadInSecondList, ReportCfg reportCfg, String title,
			DataObject dataObject) {
		DataHead dataHeadNew;
		dataHeadNew = new DataHead();
		dataHeadNew.setColSpan(reportCfg.filterShowDataAsCrossList().size());// 列跨度
		dataHeadNew.setRowSpan(1); // 行跨度
		dataHeadNew.setTitle(title);
		if (dataObject != null) {
			dataHeadNew.setDataObject(dataObject);
		}
		dataHeadInOneList.add(dataHeadNew);

		DataHead dataHeadSecondNew;
		for (ColumnCfg columnCfg : reportCfg.filterShowDataAsCrossList()) {
			dataHeadSecondNew = new DataHead();
			dataHeadSecondNew.setColSpan(1);
			dataHeadSecondNew.setRowSpan(1);
			dataHeadSecondNew.setTitle(columnCfg.getTitle());
			dataHeadInSecondList.add(dataHeadSecondNew);
		}
	}

	/**
	 * Fills the total blocks of each pivoted row. dataColumnIndex is the number of non-cross
	 * columns and onlyCrossDataSize is the number of cross values. For each show column, the
	 * values at the same offset in every cross block are collected and reduced with
	 * ReportCountUtils, using the column config of the total header.
	 */
	private void countCrossColumn(ReportCfg reportCfg, List<List<String>> dataListNew, List<List<DataObject>> dataObjectListNew, int dataColumnIndex,
			int onlyCrossDataSize, List<DataHead> dataHeadInOneList) {

		int onlyShowDataSize = reportCfg.filterShowDataAsCrossList().size();
		// oneCrossIndex is the position of the first total header in the top row, because that row
		// has one header per non-cross column and then one per cross value.
		int oneCrossIndex = dataColumnIndex + onlyCrossDataSize;
		int headAndDataSize = dataColumnIndex + onlyShowDataSize * onlyCrossDataSize;
		DataHead dataHead;
		ColumnCfg columnCfg;
		DecimalFormat df ;
		for (int h = 0; h < dataObjectListNew.size(); h++) {
			List<DataObject> dataObjList = dataObjectListNew.get(h);
			for (int i = oneCrossIndex; i < dataHeadInOneList.size(); i++) {
				int numCountCross = i - oneCrossIndex;
				dataHead = dataHeadInOneList.get(i);
				columnCfg = reportCfg.getColumnCfg(dataHead.getTitle());
				df = new DecimalFormat(dataHead.getDataObject().getFormat());
				// Start of this total block. For example, with 1 non-cross column, 3 cross values
				// and 2 show columns, the first block starts at 1 + 3×2 = 7. Column 7 then sums
				// cells 1, 3 and 5, and column 8 sums cells 2, 4 and 6.
				int dataCrossIndex = dataColumnIndex + (onlyCrossDataSize + numCountCross) * onlyShowDataSize;
				for (int j = dataCrossIndex; j < dataCrossIndex + onlyShowDataSize; j++) {
					boolean isAllNull = true;
					List<BigDecimal> rowList = new ArrayList<BigDecimal>();
					int numFieldIndex = j - dataCrossIndex;
					for (int k = dataColumnIndex + numFieldIndex; k < headAndDataSize; k += onlyShowDataSize) {
						// Empty cells count as 0, but if every cell is empty the result is 0
						// without calling the reducer.
						String value = "0.0";
						if (!StringUtil.checkNull(dataObjList.get(k).getValue())) {
							value = dataObjList.get(k).getValue();
							isAllNull = false;
						}
						rowList.add(new BigDecimal(value));
					}
					BigDecimal countResult = new BigDecimal("0");
					if (!isAllNull) {
						countResult = ReportCountUtils.countCrossColumn(rowList, columnCfg);
					}
					// Writes the result into both the string row and the object, using the format
					// of the total header.
					dataListNew.get(h).set(j, countResult.toString());
					dataObjList.get(j).setValue(countResult.toString());
					dataObjList.get(j).setDisplay(df.format(countResult));
					dataObjList.get(j).setFormat(dataHead.getDataObject().getFormat());
				}
			}
		}
	}
	
	/**
	 * 对查询结果进行分组分析计算
	 * 
	 * @param dataSet
	 *            原始数据集 小计、合计、均值、最大、最小
	 */
	private DataSet fit4DataCompute(DataSet dataSet, ReportCfg reportCfg) {
		if (dataSet == null) {
			return null;
		}
		for (SumDataCfg sumDataCfg : reportCfg.getSumDataList()) {
			if (!SumTypeEnum.row.getValue().equals(sumDataCfg.getSumType()) && !"".equals(sumDataCfg.getSumType())) {
				continue;
			}
			List<ColumnCfg> ccList = reportCfg.getReportHeadCfg().getHeadList();
			String tableCode = sumDataCfg.getTableCode();
			String code = sumDataCfg.getCode();
			ColumnCfg groupColumn = null;
			if(!StringUtil.checkNull(tableCode) && !StringUtil.checkNull(code)){
				for (int i = 0; i < ccList.size(); i++) {
					ColumnCfg cc = ccList.get(i);
					if (cc.getTableCode().equals(tableCode) && cc.getCode().equals(code)) {
						groupColumn = cc;
						break;
					}
				}
			}
			// -1 means no group column was found, so only a grand-total row is added.
			int groupIndex = -1;
			List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
			if(dataSetList==null || dataSetList.size()==0){
				return null;
			}
			List<DataObject> firstRow = dataSetList.get(0);
			for (int in = 0; in < firstRow.size(); in++) {
				DataObject columnObj = firstRow.get(in);
				if (groupColumn != null && columnObj.getTitle().equals(groupColumn.getTitle())) {
					groupIndex = in;
					break;
				}
			}
			List<Integer> columnNum = new ArrayList<Integer>();
			List<ColumnCfg> reportColumnList = sumDataCfg.getReportColumnList();
			// A configured title that matches several object columns adds every one of them.
			for (int k = 0; k < reportColumnList.size(); k++) {
				ColumnCfg column = reportColumnList.get(k);
				for (int j = 0; j < firstRow.size(); j++) {
					// 循环得到每一列
					if (column.getTitle().equals(firstRow.get(j).getTitle())) {
						// 返回所有需要计算列标
						columnNum.add(j);
					}
				}
			}
			fit4DataCompute(dataSet, sumDataCfg, groupIndex, columnNum);
		}
		return dataSet;
	}

	/**
	 * 对单个项进行计算
	 * 
	 * @param dataSet
	 *            原始数据集
	 * @param columnNum
	 *            需要进行小计、合计、均值、最大、最小的数据列标集合
	 * @param groupIndex
	 *            需要分组的数据列标
	 * @return 处理结束后的数据集
	 */
	private DataSet fit4DataCompute(DataSet dataSet, SumDataCfg sumDataCfg, int groupIndex, List<Integer> columnNum) {
		if (dataSet == null) {
			return null;
		}
		List<List<DataObject>> dataSetList = dataSet.getDataObjectList();
		List<List<DataObject>> newDataSetList = new ArrayList<List<DataObject>>();
		List<Integer> rowNum = new ArrayList<Integer>();
		String display = "";
		
		List<DataObject> sumLastObjectList = new ArrayList<DataObject>();
		List<ColumnCfg> allColumnList = sumDataCfg.getReportColumnList();
		for (int i = 0; i < dataSetList.size(); i++) {
			List<DataObject> rowObjectList = dataSetList.get(i);
			List<DataObject> sumObjectList = new ArrayList<DataObject>();
			for (int j = 0; j < rowObjectList.size(); j++) {
				sumObjectList.add(new DataObject("", "add"));
				//下面的数据对象用于最后的合计行，所以只进行一次循环，仅创建第一组数据即可
				if(i == 0){
					sumLastObjectList.add(new DataObject("", "add"));
				}
			}
			if (groupIndex != -1) {
				newDataSetList.add(rowObjectList);
				display = rowObjectList.get(groupIndex).getDisplay();
				String nextDisplay = "";
				if (i < dataSetList.size() - 1) {
					nextDisplay = dataSetList.get(i + 1).get(groupIndex).getDisplay();
				}
				//加入小计行，两种情况
				//1、下一行，分组列的显示值不一样
				//2、所有数据行的最后一行，强制增加一行数据作为小计
				if (!display.equals(nextDisplay) || dataSetList.size() == (i + 1)) {
					//分组列的显示值作为小计行标识
					sumObjectList.set(groupIndex, new DataObject(display, "add"));
					newDataSetList.add(sumObjectList);
					// Stores the 1-based position of the subtotal row just added; index row − 1 is
					// used later.
					rowNum.add(newDataSetList.size());
				}
			}
			//合计行计算
			String lastName = ResourceUtil.getString("report.reportDesign.total");
			if(!CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
				lastName = lastName + " " + getComputeTitle(sumDataCfg.getCalcType());
			}
			sumLastObjectList.set(0, new DataObject(lastName, "add"));
			// Updates the running total for each object whose title matches a configured column.
			// Sum and avg add up values; count uses the full row count; max and min start from the
			// first row's value. Empty values count as 0.
			for(int ii=0;ii<rowObjectList.size();ii++){
				DataObject obj = rowObjectList.get(ii);
				DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat());
				for (ColumnCfg cc : allColumnList) {
					DataObject sumObject = new DataObject("", "add");
					sumObject.setFormat(obj.getFormat());
					sumObject.setTitle(cc.getTitle());
					if(cc.getTitle().equals(obj.getTitle())){
						//先获取该表头的合计总和~再比较~根据表达式进行计算
						BigDecimal originalDecimal = ReportUtils.getDecimalByDefaultZero(sumLastObjectList.get(ii).getValue());
						//如果是合计/平均值，两边累加即可
						if(CalcOperatorEnum.sum.getValue().equalsIgnoreCase(sumDataCfg.getCalcType()) || CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
							BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
							originalDecimal = originalDecimal.add(addDecimal);
						} else if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
							//统计个数
							sumObject.setFormat("##0");
							originalDecimal = new BigDecimal(dataSetList.size());
						} else if(CalcOperatorEnum.max.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
							if(i==0){
								originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
							}
							//最大的
							BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
							if(originalDecimal.compareTo(objDecimal) == -1){
								originalDecimal = objDecimal;
							}
						} else if(CalcOperatorEnum.min.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
							if(i==0){
								originalDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
							}
							//最小的
							BigDecimal objDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
							if(originalDecimal.compareTo(objDecimal) == 1){
								originalDecimal = objDecimal;
							}
						}
						if(CalcOperatorEnum.count.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){
							//统计个数
							sumObject.setValue(originalDecimal.toString());
							sumObject.setDisplay(originalDecimal.toString());
						}else if(!StringUtil.checkNull(cc.getCode())){
							sumObject.setValue(originalDecimal.toString());
							sumObject.setDisplay(df.format(originalDecimal));
						}else{
							sumObject.setValue(originalDecimal.toString());
							sumObject.setDisplay(originalDecimal.toString());
						}
						sumLastObjectList.set(ii, sumObject);
						break;
					}
				}
			}
		}
		// Turns the summed totals into averages over the row count. An exact division is done in
		// double arithmetic; otherwise the result is rounded HALF_UP to 2 places. For example, 9
		// over 3 gives 3, and 10 over 4 gives 2.50.
		if(CalcOperatorEnum.avg.getValue().equalsIgnoreCase(sumDataCfg.getCalcType())){//均值  平均数为总和/数据行数
			//重新计算
			for(int ii=0;ii<sumLastObjectList.size();ii++){
				DataObject obj = sumLastObjectList.get(ii);
				DecimalFormat df = new DecimalFormat(StringUtil.checkNull(obj.getFormat()) ? "##0" : obj.getFormat());
				df.setRoundingMode(RoundingMode.HALF_UP);
				for (ColumnCfg cc : allColumnList) {
					if(cc.getTitle().equals(obj.getTitle())){
						DataObject sumObject = new DataObject("", "add");
						sumObject.setFormat(obj.getFormat());
						BigDecimal valueDecimal = ReportUtils.getDecimalByDefaultZero(obj.getValue());
						if(!"0".equals(valueDecimal.toString())){
							BigDecimal avg = null;
							BigDecimal sizeDecimal = new BigDecimal(dataSetList.size());
							if(valueDecimal.doubleValue()%sizeDecimal.doubleValue() == 0){
								//能整除  不用四舍五入
								avg = new BigDecimal(valueDecimal.doubleValue()/sizeDecimal.doubleValue());
							}else{
								avg = valueDecimal.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
							}
							sumObject.setValue(avg.toString());
							sumObject.setDisplay(df.format(avg));
						}else{
							sumObject.setValue("0");
							sumObject.setDisplay(df.format(valueDecimal));
						}
						sumLastObjectList.set(ii, sumObject);
						break;
					}
				}
			}
		}
		// Fills the subtotal rows, one computed column at a time, from group aggregates keyed by
		// the display value in the group cell. The group cell is relabelled only on the last
		// column, because the earlier columns still need the original display as the lookup key.
		// With no computed columns the cell keeps the raw display.
		if (groupIndex != -1) {
			String display2 = "";
			String title = getComputeTitle(sumDataCfg.getCalcType());
			for (int i = 0; i < columnNum.size(); i++) {
				int col = columnNum.get(i);
				Map<String, DataObject> mapDataSet = getGroupDataSet(groupIndex, col, dataSetList , sumDataCfg.getCalcType() );
				for (Integer row : rowNum) {
					int index = row - 1;
					List<DataObject> sumObjectList = newDataSetList.get(index);
					display2 = sumObjectList.get(groupIndex).getDisplay();
					sumObjectList.set(col, mapDataSet.get(display2));
					if (i == columnNum.size() - 1) {
						String show = display2 + " " + title;
						// A blank group value is labelled with the resource text for empty plus
						// the calc title.
						if (StringUtil.checkNull(display2.trim())) {
							show = ResourceUtil.getString("report.reportDesign.empty") + " " + title;
						}
						sumObjectList.set(groupIndex, new DataObject(show, "add"));
					}
					newDataSetList.set(index, sumObjectList);
				}
			}
		}
		// Without grouping, the total row is appended to the existing list; otherwise it goes
		// after the rebuilt list that holds the subtotals.
		if (groupIndex == -1) {
			//加最后一行合计行
			dataSetList.add(sumLastObjectList);			
			dataSet.setDataObjectList(dataSetList);
		} else {
			//加最后一行合计行
			newDataSetList.add(sumLastObjectList);
			dataSet.setDataObjectList(newDataSetList);
		}
		return dataSet;
	}
	
	/**
	 *  根据计算公式名称取得标题
	 * @param calcType
	 * @return
	 */
	private String getComputeTitle(String calcType){
		String title = "";
		if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType)) {
			title = ResourceUtil.getString("report.reportDesign.summarizing");
		}else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)) {
			title = ResourceUtil.getString("report.reportDesign.count");
		}else if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) {
			title = ResourceUtil.getString("report.reportDesign.avg");
		}else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)) {
			title = ResourceUtil.getString("report.reportDesign.max");
		}else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)) {
			title = ResourceUtil.getString("report.reportDesign.min");
		}else {
			title = "";
		}
		return title;
	}

	/**
	 * 对分组项进行分析
	 * 
	 * @param index
	 *            数据分组列
	 * @param columnIndex
	 *            统计列
	 * @param dataSetList
	 *            原始数据
	 * @return 统计结束后的分组数据
	 */
	private Map<String, DataObject> getGroupDataSet(int index, int columnIndex, List<List<DataObject>> dataSetList,String calcType) {
		List<DataObject> sumObjectList = new ArrayList<DataObject>();
		Map<String, List<DataObject>> groupMap = new HashMap<String, List<DataObject>>();
		Map<String, DataObject> groupValueMap = new HashMap<String, DataObject>();
		for (int i = 0; i < dataSetList.size(); i++) {
			List<DataObject> rowObjectList = dataSetList.get(i);
			String display = rowObjectList.get(index).getDisplay();
			DataObject columnObj = rowObjectList.get(columnIndex);
			sumObjectList = groupMap.get(display);
			if (sumObjectList == null) {
				sumObjectList = new ArrayList<DataObject>();
			}
			sumObjectList.add(columnObj);
			groupMap.put(display, sumObjectList);
		}

		Iterator<Map.Entry<String, List<DataObject>>> iter = groupMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, List<DataObject>> entry = iter.next();
			String key = entry.getKey();
			List<DataObject> data = entry.getValue();
			DataObject newData = new DataObject();
			newData.setFormat(data.get(0).getFormat());
			DecimalFormat df = new DecimalFormat(StringUtil.checkNull(data.get(0).getFormat()) ? "##0" : data.get(0).getFormat());
			df.setRoundingMode(RoundingMode.HALF_UP);
			if (CalcOperatorEnum.sum.getValue().equalsIgnoreCase(calcType) 
					|| CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) {
				for (DataObject dObj : data) {
					BigDecimal addDecimal = ReportUtils.getDecimalByDefaultZero(dObj.getValue());;
					BigDecimal newDataValue = ReportUtils.getDecimalByDefaultZero(newData.getValue());
					BigDecimal result = newDataValue.add(addDecimal);
					newData.setValue(result.toString());
					newData.setDisplay(df.format(result));
				}
				if (CalcOperatorEnum.avg.getValue().equalsIgnoreCase(calcType)) { // 均值
					BigDecimal result = ReportUtils.getDecimalByDefaultZero(newData.getValue());
					if(!"0".equals(result.toString())){
						BigDecimal avg = null;
						BigDecimal sizeDecimal =new BigDecimal(data.size());
						if(result.doubleValue()%sizeDecimal.doubleValue() == 0){
							//能整除  不用四舍五入
							avg = new BigDecimal(result.doubleValue()/sizeDecimal.doubleValue());
						}else{
							avg = result.divide(sizeDecimal, 2, BigDecimal.ROUND_HALF_UP);
						}
						newData.setValue(avg.toString());
						newData.setDisplay(df.format(avg));
					}else{
						newData.setValue("0");
						newData.setDisplay(df.format(result));
					}
					
				}
			} else if (CalcOperatorEnum.count.getValue().equalsIgnoreCase(calcType)) {
				newData.setValue(data.size() + "");
				newData.setDisplay(data.size() + "");
			} else if (CalcOperatorEnum.max.getValue().equalsIgnoreCase(calcType)) {
				BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
				for (DataObject dObj : data) {
					BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
					if(v2.compareTo(v1)==1){
						v1 = v2;
					}
				}
				newData.setValue(v1.toString());
				newData.setDisplay(df.format(v1));
			} else if (CalcOperatorEnum.min.getValue().equalsIgnoreCase(calcType)) {
				BigDecimal v1 = ReportUtils.getDecimalByDefaultZero(data.get(0).getValue());
				for (DataObject dObj : data) {
					BigDecimal v2 = ReportUtils.getDecimalByDefaultZero(dObj.getValue());
					if(v2.compareTo(v1)==-1){
						v1 = v2;
					}
				}
				newData.setValue(v1.toString());
				newData.setDisplay(df.format(v1));
			}
			groupValueMap.put(key, newData);
		}
		return groupValueMap;
	}

	
	/**
	 * 取得汇总配置中的列
	 * isAll为false时，只返回计算类型与汇总配置一致的列
	 * @param sumDataCfg
	 * @param isAll
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<ColumnCfg> getColumnCfgByCalcTypeFromSumData(SumDataCfg sumDataCfg,boolean isAll){
		List<ColumnCfg> columnList = new ArrayList<ColumnCfg>();
		String calcType = sumDataCfg.getCalcType();
		List<ColumnCfg> reportColumnList = sumDataCfg.getReportColumnList();
		if(isAll){
			return reportColumnList;
		}
		for(ColumnCfg cc:reportColumnList){
			if(calcType.equals(cc.getCalcType())){
				columnList.add(cc);
			}
		}
		return columnList;
	}
	
	/**
	 * With one cross show column, every sub-header would repeat the same title, so the top headers
	 * are set to span one row and the second header row is dropped. With several cross show
	 * columns, the data set keeps the layout fit4Cross built.
	 */
	private void fit4Cross2(DataSet dataSet, ReportCfg reportCfg) throws BusinessException {
		if (reportCfg.filterShowDataAsCrossList().size() == 1) {
			List<DataHead> dataHeadInOneList = dataSet.getDataHeadList().get(0);
			List<List<String>> dataList = dataSet.getDataList();
			List<List<DataObject>> dataObjectList = dataSet.getDataObjectList();
			for (DataHead dataHead : dataHeadInOneList) {
				dataHead.setRowSpan(1);
			}

			// With a single head column there are no non-cross cells, so a corner header with the
			// head title is prepended. The show column title is inserted at the front of the first
			// data row and its object list only.
			if (reportCfg.getReportHeadCfg().getHeadList().size() == 1) {
				DataHead dataHead = new DataHead();
				dataHead.setTitle(reportCfg.getReportHeadCfg().getHeadList().get(0).getTitle());
				dataHead.setColSpan(1);
				dataHead.setRowSpan(1);
				dataHeadInOneList.add(0, dataHead);
				if (dataList.size() > 0) {
					dataList.get(0).add(0, reportCfg.getShowDataList().get(0).getTitle());
					dataObjectList.get(0).add(0, new DataObject(reportCfg.getShowDataList().get(0).getTitle()));
				}
			}
			dataSet.getDataHeadList().remove(1);
			return;
		}
	}
	
	/**
	 * Builds two header rows when any head or filtered show column has a parent title. A column
	 * with a parent puts the parent in the top row and its own title in the second row; a column
	 * without one spans both rows. Then equal parent titles in consecutive one-row top cells are
	 * merged by widening the first cell, and the rest are removed.
	 */
	private void mergeTitle(DataSet dataSet, ReportCfg reportCfg) {
		boolean hasParentTitle = false;
		dataSet.getDataHeadList();
		for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
			if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
				hasParentTitle = true;
				break;
			}
		}
		for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
			if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
				hasParentTitle = true;
				break;
			}
		}
		if (hasParentTitle) {
			List<List<DataHead>> dataHeadListNew = new ArrayList<List<DataHead>>();
			List<DataHead> dataHeadInOneList = new ArrayList<DataHead>();
			List<DataHead> dataHeadInSecondList = new ArrayList<DataHead>();
			DataHead dataHeadNew;

			for (ColumnCfg columnCfg : reportCfg.getReportHeadCfg().getHeadList()) {
				if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(1);
					dataHeadNew.setTitle(columnCfg.getParentTitle());
					dataHeadInOneList.add(dataHeadNew);

					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(1);
					dataHeadNew.setTitle(columnCfg.getTitle());
					dataHeadInSecondList.add(dataHeadNew);
				} else {
					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(2);
					dataHeadNew.setTitle(columnCfg.getTitle());
					dataHeadInOneList.add(dataHeadNew);
				}
			}
			for (ColumnCfg columnCfg : reportCfg.filterShowDataList()) {
				if (!StringUtil.checkNull(columnCfg.getParentTitle())) {
					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(1);
					dataHeadNew.setTitle(columnCfg.getParentTitle());
					dataHeadInOneList.add(dataHeadNew);

					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(1);
					dataHeadNew.setTitle(columnCfg.getTitle());
					dataHeadInSecondList.add(dataHeadNew);
				} else {
					dataHeadNew = new DataHead();
					dataHeadNew.setColSpan(1);
					dataHeadNew.setRowSpan(2);
					dataHeadNew.setTitle(columnCfg.getTitle());
					dataHeadInOneList.add(dataHeadNew);
				}
			}

			List<DataHead> dataHeadInOneListRemoved = new ArrayList<DataHead>();
			DataHead preDataHead = null;
			// preDataHead is only replaced by one-row cells, so the title comparison skips over
			// any two-row cells between them.
			for (DataHead dataHead : dataHeadInOneList) {
				if (dataHead.getRowSpan() == 1) {
					if (preDataHead == null) {
						preDataHead = dataHead;
					} else {
						if (dataHead.getTitle().equals(preDataHead.getTitle())) {
							preDataHead.setColSpan(preDataHead.getColSpan() + 1);
							dataHeadInOneListRemoved.add(dataHead);
						} else {
							preDataHead = dataHead;
						}
					}
				}
			}

			dataHeadInOneList.removeAll(dataHeadInOneListRemoved);

			dataHeadListNew.add(dataHeadInOneList);
			dataHeadListNew.add(dataHeadInSecondList);
			dataSet.setDataHeadList(dataHeadListNew);
		}
	}

	/**
	 * Setter injection points for the three collaborators read by the chart and cross steps.
	 */
	public void setAnyChartManager(ChartManager anyChartManager) {
		this.anyChartManager = anyChartManager;
	}
	
	public void setFormCacheManager(FormCacheManager formCacheManager) {
		this.formCacheManager = formCacheManager;
	}

	public void setChartRender(ChartRender chartRender) {
		this.chartRender = chartRender;
	}
	
	
}
