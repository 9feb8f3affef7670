/*
 * Serializes one chart. getXmlStr opens a chart element whose plot type follows chartType, then
 * appends the data plot settings, the data series and the chart settings, each only when present.
 * The plot settings receive the main chart type plus each series' own type, so settings for every
 * type used by a series can be written. ReportChartUtils decides the vertical and horizontal
 * categories; pie, doughnut and radar are found by matching ChartTypeEnum keys.
 */
package com.rentedex.ctp.report.chart.po;

import com.rentedex.ctp.report.chart.ReportChartUtils;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.report.chart.po.chartNode.ChartSettingsNode;
import com.rentedex.ctp.report.chart.po.chartNode.DataNode;
import com.rentedex.ctp.report.chart.po.chartNode.DataPlotSettingsNode;
import com.rentedex.ctp.report.chart.po.chartNode.dataNode.SeriesNode;
import com.rentedex.ctp.report.core.po.XMLNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/** 
 * <p>Title: 图形配置信息</p>
 * <p>Description:注意 chartNode.getXmlStr()不能再调用该类的contextMenu节点 </p>
 */
public class ChartNode extends XMLNode{

	private static final long serialVersionUID = -363695985364894354L;
	/**
	 * 图形类型
	 */
	private Integer chartType;
	/**
	 * 数据图形显示风格节点
	 */
	private DataPlotSettingsNode dataPlotSettingsNode;
	/**
	 * 数据节点
	 */
	private DataNode dataNode;
	/**
	 * 图形设置节点
	 */
	private ChartSettingsNode chartSettingsNode;
	
	/**
	 * 图形构造
	 */
	public ChartNode(Integer chartType,DataPlotSettingsNode dataPlotSettingsNode,DataNode dataNode,ChartSettingsNode chartSettingsNode){
		super();
		this.chartType = chartType;
		this.dataPlotSettingsNode = dataPlotSettingsNode;
		this.dataNode = dataNode;
		this.chartSettingsNode = chartSettingsNode;
	}

	public ChartSettingsNode getChartSettingsNode() {
		return chartSettingsNode;
	}

	public void setChartSettingsNode(ChartSettingsNode chartSettingsNode) {
		this.chartSettingsNode = chartSettingsNode;
	}

	public Integer getChartType() {
		return chartType;
	}

	public void setChartType(Integer chartType) {
		this.chartType = chartType;
	}

	public DataPlotSettingsNode getDataPlotSettingsNode() {
		return dataPlotSettingsNode;
	}

	public void setDataPlotSettingsNode(DataPlotSettingsNode dataPlotSettingsNode) {
		this.dataPlotSettingsNode = dataPlotSettingsNode;
	}

	public DataNode getDataNode() {
		return dataNode;
	}

	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public String getXmlStr() {
		StringBuilder sbXML = new StringBuilder("<chart ");
		// Vertical is tested before horizontal, so a type that both helpers accept gets
		// CategorizedVertical; pie, doughnut and radar are compared by their int key.
		if(ReportChartUtils.isVerticalChart(chartType)){// 垂直类条形图
			sbXML.append("plot_type='CategorizedVertical'>");
		} else if(ReportChartUtils.isHorizontalChart(chartType)){// 水平类条形图
			sbXML.append("plot_type='CategorizedHorizontal'>");
		} else if(ChartTypeEnum.pie.getKey() == chartType.intValue()){// 饼图
			sbXML.append("plot_type='Pie'>");
		} else if(ChartTypeEnum.doughnut.getKey() == chartType.intValue()){// 圆环
			sbXML.append("plot_type='Doughnut'>");
		} else if (ChartTypeEnum.radar.getKey() == chartType.intValue()) {// 雷达
			sbXML.append("plot_type='Radar'>");
		}
		
		if(dataPlotSettingsNode != null){
			// The set removes duplicates. If the chart type and two series share one type and a
			// third series has another type, the set holds two types.
			Set<Integer> chartTypeSets = new HashSet<Integer>(); 
			if(chartType != null){
				chartTypeSets.add(chartType);
			}
			List<SeriesNode> lstSeriesNode = dataNode != null ? dataNode.getLstSeriesNode() : null;
			if(dataNode != null && !CollectionUtils.isEmpty(lstSeriesNode)){
				for(SeriesNode seriesNode:lstSeriesNode){
					// Series without their own type add nothing and are covered by the chart type
					// already in the set.
					if(seriesNode.getSeriesType() != null){
						chartTypeSets.add(seriesNode.getSeriesType());
					}
				}
			}
			sbXML.append(dataPlotSettingsNode.getXmlStr(chartType.intValue(), chartTypeSets));
		}
		// Data comes before the chart settings; the order of these appends fixes the element order
		// inside chart.
		if(dataNode != null){
			sbXML.append(dataNode.getXmlStr());
		}
		if(chartSettingsNode != null){
			sbXML.append(chartSettingsNode.getXmlStr());
		}
		sbXML.append("</chart>");
		
		return sbXML.toString();
	}
	
	
	
}
