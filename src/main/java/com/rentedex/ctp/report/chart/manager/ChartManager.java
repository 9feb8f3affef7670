/*
 * Contract for building concrete Chart objects from a parent chart, a ChartCfg and a DataSet,
 * optionally with label content, and for serializing a list of charts to JSON. AnyChartManager
 * extends this interface.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.Chart;
import com.rentedex.ctp.report.data.bo.DataSet;
import com.rentedex.ctp.report.design.po.ChartCfg;

import java.util.List;

public interface ChartManager {

    /**
     * 创建实体Chart
     * 
     * @param entityId
     * @return
     * @throws BusinessException
     */
    public List<Chart> buildConcreteChart(Chart parentChart, ChartCfg entityId, DataSet ds) throws BusinessException;

    public List<Chart> buildConcreteChart(Chart parentChart, ChartCfg entityId, String labelContent, DataSet ds)
            throws BusinessException;

    String toJson(List<Chart> chartList) throws BusinessException;

}
