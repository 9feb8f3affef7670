package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.AnyChart;

import java.util.List;

/**
 * Extends ChartManager, so every implementation must also build concrete charts and serialise them
 * to JSON.
 */
public interface AnyChartManager extends ChartManager {
    
    /**
     * 取得ChartList包含 Chart XML
     * 
     * @param ltCurrentLayerCharts
     * @return
     * @throws BusinessException
     */
    public List getChartListWithXML(List ltCurrentLayerCharts) throws BusinessException;
    
    /**
     * 取得ChartList包含 Chart XML
     * 
     * @param ltCurrentLayerCharts
     * @return
     * @throws BusinessException
     */
    public List getChartListWithXML(List ltCurrentLayerCharts, boolean loadImage) throws BusinessException;
    
    /**
     * 获取Chart下级XML
     * 
     * @param currChart
     * @return
     * @throws BusinessException
     */
    public AnyChart getChartWithXML(AnyChart currChart) throws BusinessException;
    
    /**
     * 获取Chart XML字符串
     * 
     * @param currChart
     * @return
     * @throws BusinessException
     */
    public String getXML(AnyChart currChart) throws BusinessException;
    
    /**
     * 获取Chart XML字符串
     * 
     * @param currChart
     * @return
     * @throws BusinessException
     */
    public String getXML(AnyChart currChart, boolean isDataSourceJSON) throws BusinessException;
    
    /**
     * Overload that takes a whole list of charts and returns one XML string.
     */
    public String getXML(List<AnyChart> ltCharts) throws BusinessException;
    
    /**
     * Takes the same list-of-charts input as getXML(List), but produces the dashboard form of the
     * XML.
     */
    public String getDashboardXML(List<AnyChart> ltCharts) throws BusinessException;
    
    /**
     * 获取GaugeChart(仪表盘)  XML下级
     * 
     * @param currChart
     * @return
     * @throws BusinessException
     */
    public AnyChart getGaugeChartWithXML(AnyChart currChart) throws BusinessException;
    
    /**
     * 获取Chart XML字符串
     * @param currChart
     */
    public String getGaugeXML(AnyChart currChart) throws BusinessException;

    /**
     * Overload taking the chart plus a separate data string.
     */
    public String getXML(AnyChart aChart, String data) throws BusinessException;
    
}
