package com.rentedex.ctp.report.engine.manager;

import java.util.Map;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.engine.api.manager.ReportApi;
import com.rentedex.ctp.report.engine.api.manager.ReportResultApi;
import com.rentedex.ctp.util.FlipInfo;

/**
 * The report results asked by the result pages over ajax, handed to the report result API. screenSlot (a slot of the
 * big screen, plug-in vPortalBigScreen) throws UnsupportedOperationException: nothing in the build tells what a slot
 * asks or holds.
 */
public class ResultAjaxManagerImpl implements ResultAjaxManager {

    private ReportResultApi reportResultApi;
    private ReportApi reportApi;

    public void setReportResultApi(ReportResultApi reportResultApi) {
        this.reportResultApi = reportResultApi;
    }

    public void setReportApi(ReportApi reportApi) {
        this.reportApi = reportApi;
    }

    @Override
    public Object queryTableResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.queryTableResult(params);
    }

    @Override
    public Object statsTableResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.statsTableResult(params);
    }

    @Override
    public FlipInfo findStatsPenetrateDetails(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
        return reportResultApi.findStatsPenetrateDetails(flipInfo, params);
    }

    @Override
    public Object getReportBarResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.getStatsBarResult(params);
    }

    @Override
    public Object getReportLineResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.getStatsLineResult(params);
    }

    @Override
    public Object getReportPieResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.getStatsPieResult(params);
    }

    @Override
    public Object getReportRadarResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.getStatsRadarResult(params);
    }

    @Override
    public Map<String, Object> screenSlot(Map<String, Object> params) throws BusinessException {
        throw new UnsupportedOperationException("screenSlot");
    }

    @Override
    public FlipInfo getStatsPenetrateList(FlipInfo flipInfo, Map<String, Object> params) throws BusinessException {
        return reportApi.getStatsPenetrateData(flipInfo, params);
    }

    @Override
    public Object getReportFunnelResult(Map<String, Object> params) throws BusinessException {
        return reportResultApi.getStatsFunnelResult(params);
    }
}
