/*
 * Streams a stored chart image back to the client: the imgId request parameter is looked up
 * through the manager, which yields a Base64 string, and the decoded bytes are written straight to
 * the response output stream.
 */
package com.rentedex.ctp.report.chart.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.report.chart.RentedexChartUtils;
import com.rentedex.ctp.report.chart.manager.ChartBaseImgManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartImgController extends BaseController {

    private ChartBaseImgManager chartBaseImgManager;

    /**
     * Setter injection; it must run before toImageForIe, which uses the field directly.
     */
    public void setChartBaseImgManager(ChartBaseImgManager chartBaseImgManager) {
        this.chartBaseImgManager = chartBaseImgManager;
    }

    public void toImageForIe(HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // 基本参数
        String imgId = request.getParameter("imgId");
        String base64Img = chartBaseImgManager.getBaseImgForId(imgId);
        response.getOutputStream().write(RentedexChartUtils.decodeBase64(base64Img));
    }

}
