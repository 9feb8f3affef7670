/*
 * Renders one chart element of the AnyChart XML. The plot_type attribute is chosen from the
 * numeric chart type through ReportChartUtils and ChartTypeEnum. Then the data-plot settings, data
 * and chart settings children are appended in that order. Before the plot settings are rendered,
 * the chart's own type and every series type found in the data node are collected into a set. That
 * set goes to the plot-settings node together with the main type. ChartsNode calls getXmlStr once
 * for each chart in its list.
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
 * 图表配置
 */
public class ChartNode extends XMLNode {
	
	private static final long serialVersionUID = -363695985364894354L;

	/**
     * 图表类型
     */
    private Integer chartType;
    
    /**
     * 图表类型节点
     */
    private DataPlotSettingsNode dataPlotSettingsNode;
    
    /**
     * 图表数据
     */
    private DataNode dataNode;
    
    /**
     * 图表配置
     */
    private ChartSettingsNode chartSettingsNode;
    
    public ChartNode(Integer chartType, DataPlotSettingsNode dataPlotSettingsNode,
                    DataNode dataNode, ChartSettingsNode chartSettingsNode) {
        this.chartType = chartType;
        this.dataPlotSettingsNode = dataPlotSettingsNode;
        this.dataNode = dataNode;
        this.chartSettingsNode = chartSettingsNode;
    }

    /**
     * @return the chartSettingsNode
     */
    public ChartSettingsNode getChartSettingsNode() {
        return chartSettingsNode;
    }
    
    /**
     * @param chartSettingsNode the chartSettingsNode to set
     */
    public void setChartSettingsNode(ChartSettingsNode chartSettingsNode) {
        this.chartSettingsNode = chartSettingsNode;
    }

    /**
     * @return the chartType
     */
    public Integer getChartType() {
        return chartType;
    }

    /**
     * @param chartType the chartType to set
     */
    public void setChartType(Integer chartType) {
        this.chartType = chartType;
    }

    /**
     * @return the dataPlotSettingsNode
     */
    public DataPlotSettingsNode getDataPlotSettingsNode() {
        return dataPlotSettingsNode;
    }

    /**
     * @param dataPlotSettingsNode the dataPlotSettingsNode to set
     */
    public void setDataPlotSettingsNode(DataPlotSettingsNode dataPlotSettingsNode) {
        this.dataPlotSettingsNode = dataPlotSettingsNode;
    }

    /**
     * @return the dataNode
     */
    public DataNode getDataNode() {
        return dataNode;
    }

    /**
     * @param dataNode the dataNode to set
     */
    public void setDataNode(DataNode dataNode) {
        this.dataNode = dataNode;
    }
    
    /**
     * The checks run in a fixed order: the vertical group and the horizontal group first, then the
     * exact key comparisons for pie, doughnut and radar. The first match decides plot_type and
     * closes the opening tag.
     */
    public String getXmlStr() {
        StringBuilder sbXML = new StringBuilder("<chart ");
        if(ReportChartUtils.isVerticalChart(chartType)) {
            sbXML.append("plot_type='CategorizedVertical'>");
        } else if (ReportChartUtils.isHorizontalChart(chartType)) {
            sbXML.append("plot_type='CategorizedHorizontal'>");
        } else if (ChartTypeEnum.pie.getKey() == chartType.intValue()) { //饼型
            sbXML.append("plot_type='Pie'>");
        } else if (ChartTypeEnum.doughnut.getKey() == chartType.intValue()) { //圆环型
            sbXML.append("plot_type='Doughnut'>");
        } else if (ChartTypeEnum.radar.getKey() == chartType.intValue()) { //雷达型
        	sbXML.append("plot_type='Radar'>");
        }
        
        if (dataPlotSettingsNode != null) {
            // Holds every chart type present in this chart, which makes mixed charts possible.
            // Because it is a HashSet, duplicates collapse: a main type of 1 with series types 1,
            // 1 and 3 gives the set {1, 3}.
            Set<Integer> chartTypeSets = new HashSet<Integer>();
            if(chartType != null) {
                chartTypeSets.add(chartType);
            }
            List<SeriesNode> lstSeriesNode = dataNode != null ? dataNode.getLstSeriesNode() : null;
            // A series whose own type is null adds nothing, so it counts only under the chart's
            // main type.
            if(dataNode != null && !CollectionUtils.isEmpty(lstSeriesNode)) {
                for (SeriesNode seriesNode : lstSeriesNode) {
                    if(seriesNode.getSeriesType() != null) {
                        chartTypeSets.add(seriesNode.getSeriesType());
                    }
                }
            }
            // The main type is passed as a separate int alongside the set, so the plot-settings
            // node knows both the chart's primary type and every type its series use.
            sbXML.append(dataPlotSettingsNode.getXmlStr(chartType.intValue(), chartTypeSets));
        }

        // The data and the chart settings follow the plot settings, and each is omitted when null.
        if (dataNode != null)
            sbXML.append(dataNode.getXmlStr());
        if (chartSettingsNode != null)
            sbXML.append(chartSettingsNode.getXmlStr());
        
        sbXML.append("</chart>");
        return sbXML.toString();
    }
}
