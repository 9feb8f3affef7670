package com.rentedex.apps.performanceReport.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.report.chart.RentedexChartUtils;
import com.rentedex.ctp.report.chart.manager.ChartBaseImgManager;

/**
 * The chart picture of a form statistics report, saved before as a base64 text (ajax chartBaseImgManager.saveImage),
 * as /chartImg.do toImageForIe reads it.
 */
public class PerformanceQueryManagerImpl implements PerformanceQueryManager {

    private ChartBaseImgManager chartBaseImgManager;

    public void setChartBaseImgManager(ChartBaseImgManager chartBaseImgManager) {
        this.chartBaseImgManager = chartBaseImgManager;
    }

    @Override
    public byte[] toImageForIe(String imgId) throws BusinessException {
        return RentedexChartUtils.decodeBase64(chartBaseImgManager.getBaseImgForId(imgId));
    }
}
