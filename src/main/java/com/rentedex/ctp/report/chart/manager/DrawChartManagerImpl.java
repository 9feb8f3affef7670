/*
 * Hands XML generation to the injected AnyChartManager. transToXML first loads the given rows into
 * the chart and rebuilds its series, then asks for the XML. parseToXML and parseGaugesToXML use
 * the chart as it is and wrap the resulting string in a new XMLNode. When debugge is true, the XML
 * is pretty-printed through ReportUtils.formatXML and logged at info level.
 */
package com.rentedex.ctp.report.chart.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.core.po.XMLNode;
import com.rentedex.ctp.report.utils.ReportUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DrawChartManagerImpl implements DrawChartManager {

    private static final Log log = LogFactory.getLog(DrawChartManagerImpl.class);

    private AnyChartManager anyChartManager;

    public void setAnyChartManager(AnyChartManager anyChartManager) {
        this.anyChartManager = anyChartManager;
    }

    @Override
    public String transToXML(boolean debugge, List<List<String>> dataList, AnyChart anyChart) throws BusinessException {
        // The rows are stored on the chart before loadSeriesNodeList and getXML run, so both of
        // those calls work on this call's data.
        anyChart.setDataList(dataList);
        anyChart.loadSeriesNodeList();
        String chartXML = anyChartManager.getXML(anyChart);
        if (debugge) {
            try {
                // In transToXML the formatted text is only logged; the string that is returned
                // stays unformatted.
                log.info(ReportUtils.formatXML(chartXML));
            } catch (Exception e) {
            }
        }
        return chartXML;
    }

    @Override
    public XMLNode parseToXML(boolean debugge, AnyChart anyChart) throws BusinessException {
        String chartXML = anyChartManager.getXML(anyChart);
        if (debugge) {
            try {
                // Here the formatted text replaces chartXML, so the returned node carries the
                // pretty-printed XML. If formatting throws, the raw string is kept and that is
                // what gets logged.
                chartXML = ReportUtils.formatXML(chartXML);
            } catch (Exception e) {
            }
            log.info(chartXML);
        }
        XMLNode xml = new XMLNode();
        xml.setXmlStr(chartXML);
        return xml;
    }

    @Override
    public XMLNode parseGaugesToXML(boolean debugge, AnyChart anyChart) throws BusinessException {
        // Gauges come from getGaugeXML rather than getXML, but the formatting, logging and
        // wrapping match parseToXML.
        String gaugesXML = anyChartManager.getGaugeXML(anyChart);
        if (debugge) {
            try {
                gaugesXML = ReportUtils.formatXML(gaugesXML);
            } catch (Exception e) {
            }
            log.info(gaugesXML);
        }
        XMLNode xml = new XMLNode();
        xml.setXmlStr(gaugesXML);
        return xml;
    }

}
