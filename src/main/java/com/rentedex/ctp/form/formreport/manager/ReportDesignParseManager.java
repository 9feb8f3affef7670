package com.rentedex.ctp.form.formreport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.form.formreport.bo.FormReportBean;
import com.rentedex.ctp.report.design.po.ReportCfg;

import java.util.List;

/**
 * 描述解析报表元素接口
 */
public interface ReportDesignParseManager {

    /**
     * 解析报表元素,生成Bean对象
     * @param elements
     * @return FormReportBean
     * @throws BusinessException
     */
    FormReportBean parseFormReportBean(List elements) throws BusinessException;

    /**
     * 解析报表XML里的querySource元素
     * @param elements
     * @param reportCfg
     * @throws BusinessException
     */
    void parseQuerySource(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的properties元素
     * @param elements
     * @param reportCfg
     */
    void parseProperties(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的reportHead元素
     * @param elements
     * @param reportCfg
     */
    void parseReportHead(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的showData元素
     * @param elements
     * @param reportCfg
     */
    void parseShowData(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的filter元素
     * @param elements
     * @param reportCfg
     */
    void parseFilter(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的customReport元素
     * @param elements
     * @param reportCfg
     */
    void parseCustomReport(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的userCondition元素
     * @param elements
     * @param reportCfg
     * @throws BusinessException
     */
    void parseUserCondition(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的sumData元素
     * @param elements
     * @param reportCfg
     * @throws BusinessException
     */
    void parseSumData(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的reportChart元素
     * @param elements
     * @param reportCfg
     * @throws BusinessException
     */
    void parseReportChart(List elements, ReportCfg reportCfg) throws BusinessException;

    /**
     * 解析报表XML里的formShowDetail元素
     * @param elements
     * @param reportCfg
     * @throws BusinessException
     */
    void parseFormShowDetail(List elements, ReportCfg reportCfg) throws BusinessException;
}
