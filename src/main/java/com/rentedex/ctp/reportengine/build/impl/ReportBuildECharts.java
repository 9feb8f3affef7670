/*
 * Turns report rows and a ChartTag into a ReportChartBO, then has an ECharts instance render it.
 * buildChartBO validates the tag, sets the title and the chart type, and creates one series per
 * configured column. It then walks the rows, adding one category and one point per series for each
 * row, so every series' point list lines up with the categories. Before that walk, the row list is
 * reversed in place unless the chart is a pie.
 */
package com.rentedex.ctp.reportengine.build.impl;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceUtil;
import com.rentedex.ctp.reportengine.build.IReportBuild;
import com.rentedex.ctp.reportengine.chart.RentedexChart;
import com.rentedex.ctp.reportengine.chart.bo.ReportChartBO;
import com.rentedex.ctp.reportengine.chart.bo.data.Point;
import com.rentedex.ctp.reportengine.chart.bo.data.Series;
import com.rentedex.ctp.reportengine.chart.bo.setting.Title;
import com.rentedex.ctp.reportengine.chart.bo.style.Color;
import com.rentedex.ctp.reportengine.chart.echarts.ECharts;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;
import com.rentedex.ctp.reportengine.design.bo.BaseXMLBO;
import com.rentedex.ctp.reportengine.design.bo.ChartTag;
import com.rentedex.ctp.reportengine.design.bo.chart.ChartColumnTag;
import com.rentedex.ctp.reportengine.design.bo.exception.ConfigErrorException;
import com.rentedex.ctp.util.Strings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportBuildECharts extends IReportBuild<RentedexChart>{
	private static final Log logger = LogFactory.getLog(ReportBuildECharts.class);
	/**
	 * Yields null; only the three-argument build produces a chart.
	 */
	@Override
	public RentedexChart build() throws BusinessException {
		return null;
	}
	@Override
	public RentedexChart build( List<Map> reportSource,Map drillData, BaseXMLBO xmlTag) throws BusinessException {
		ReportChartBO chartBO = buildChartBO(xmlTag,reportSource,drillData);
		//给SeeyonChart赋值备用
		RentedexChart eCharts = new ECharts();
		// build fills the chart from the finished BO, and the BO is built first, so validation
		// errors surface before any rendering.
		eCharts.build(chartBO);
		return eCharts;
	}
	
	public ReportChartBO buildChartBO(BaseXMLBO xmlTag, List<Map> reportSource,Map drillData) throws BusinessException {
		// A tag that is not a ChartTag fails here with ClassCastException, before validation runs.
		ChartTag chartTag = (ChartTag) xmlTag;
		//校验
		validate(chartTag);
		ReportChartBO chartBO = new ReportChartBO();
		//主标题
		if(chartTag.getName()!=null){
			Title title = new Title();
			title.setValue(ResourceUtil.getString(chartTag.getName()));
			chartBO.getTitles().put("main_title", title);
		}
		//设置图表类型
		if(!Strings.isBlank(chartTag.getChartType())){
			// Integer.valueOf throws NumberFormatException when the stored type is not a decimal
			// integer.
			chartBO.getBasicSetting().setChartType(RentedexChartEnums.ChartTypeEnum.getEnumByKey(Integer.valueOf(chartTag.getChartType())));
		}
		//添加图表数据
		if(CollectionUtils.isNotEmpty(reportSource)){
			List<ChartColumnTag> seriesTags = chartTag.getChartSeries();
			// Keyed by source key so the row loop can find each series. If two column tags share a
			// key, only the later series receives points for it.
			Map<String,Series> seriesMap = new HashMap<String, Series>();
			for (ChartColumnTag chartColumnTag : seriesTags) {
				Series series = new Series(ResourceUtil.getString(chartColumnTag.getDisplay()));
				if(chartColumnTag.getProperties().containsKey("color")){
					Color color = new Color();
					color.setValue(chartColumnTag.getProperties().getProperty("color"));
					series.setColor(color);
				}
				if(chartColumnTag.getProperties().containsKey("chartType")){
					series.setType(RentedexChartEnums.ChartTypeEnum
							.getEnumByKey(Integer.valueOf(chartColumnTag.getProperties().getProperty("chartType"))));
				}
				if(chartColumnTag.getProperties().containsKey("stack")){
					series.setStack(chartColumnTag.getProperties().getProperty("stack"));
				}
				seriesMap.put(chartColumnTag.getSourceKey(),series);
				//按照页面多维度配置顺序
				chartBO.getDataSet().getSeries().add(series);
			}
			//非饼图时将结果倒序
			if(!chartBO.getBasicSetting().getChartType().equals(RentedexChartEnums.ChartTypeEnum.PIE)){
				// Collections.reverse reorders the caller's own list, so the caller sees the
				// reversed order after this method returns.
				Collections.reverse(reportSource);
			}
			for (Map rowMap : reportSource) {
				// The category name falls back to the translated default when a row lacks the
				// point key. For example, a row without that key uses the default text, while a
				// row holding 42 under it becomes category "42".
				String pointKey = chartTag.getPoint().getSourceKey();
				String pointName =  ResourceUtil.getString(chartTag.getPoint().getDefaultValut());
				if(rowMap.containsKey(pointKey)){
					pointName = String.valueOf(rowMap.get(pointKey));
				}
				chartBO.getDataSet().getCategory().add(pointName);
				for (ChartColumnTag chartColumnTag : seriesTags) {
					if(rowMap.containsKey(chartColumnTag.getSourceKey())){
						// String.valueOf turns a null map value into the text "null" rather than
						// into a null point value.
						String pointValue = String.valueOf(rowMap.get(chartColumnTag.getSourceKey()));
						Point point = new Point(pointName, pointValue);
						if(chartColumnTag.getProperties().containsKey("color")){
							Color color = new Color();
							color.setValue(chartColumnTag.getProperties().getProperty("color"));
							point.setColor(color);
						}
						if(chartColumnTag.getDrillDown()!=null){
							// The link is built per row from that row's values plus the shared
							// drill data.
							point.setLink(chartColumnTag.getDrillDown().buildDrillDownUrl(rowMap,drillData));
						}
						seriesMap.get(chartColumnTag.getSourceKey()).getPointList().add(point);
					}else{
						// A series missing from this row gets an empty point, so its points stay
						// in line with the categories; the remaining series are still read.
						seriesMap.get(chartColumnTag.getSourceKey()).getPointList().add(new Point(pointName, null));
					}
				}
			}
			return chartBO;
		}else{
			return chartBO;
		}
	}

	
	/**
	 * Rejects a null tag, a missing point setting and an empty series list with
	 * ConfigErrorException, because the build relies on all three.
	 */
	public void validate(ChartTag chartTag) throws ConfigErrorException{
		if(chartTag ==null){
			throw new ConfigErrorException("\u56fe\u8868\u8bbe\u7f6e\u4e3a\u7a7a");
		}
		if(chartTag.getPoint()==null){
			throw new ConfigErrorException("\u56fe\u8868\u914d\u7f6echartPoint-\u5206\u7ec4\u8bbe\u7f6e\u4e0d\u80fd\u4e3a\u7a7a");
		}
		if(CollectionUtils.isEmpty(chartTag.getChartSeries())){
			throw new ConfigErrorException("\u56fe\u8868\u914d\u7f6echartSeries-\u7ef4\u5ea6\u7edf\u8ba1\u4e0d\u80fd\u4e3a\u7a7a");
		}
		
		
	}
	
}
