/*
 * Contract for turning an AnyChart into AnyChart XML. The deprecated transToXML returns a plain
 * string built from raw row data. The other two methods return an XMLNode, one for regular charts
 * and one for gauges. The debugge flag controls logging.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.util.annotation.AjaxAccess;

import java.util.List;

public interface DrawChartManager {
    
    @Deprecated
    String transToXML(boolean debugge, List<List<String>> dataList, AnyChart aChart) throws BusinessException;
    
    @AjaxAccess
    XMLNode parseToXML(boolean debugge, AnyChart aChart) throws BusinessException;
    
    XMLNode parseGaugesToXML(boolean debugge, AnyChart aChart) throws BusinessException;
    
}
