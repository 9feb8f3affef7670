/*
 * Renders a chart page entirely from request parameters. Display options are read with defaults,
 * three JSON parameters are parsed into the data grid and its labels, and everything is copied
 * onto an AnyChart. The chart is then serialized back to JSON and passed to the showChart view
 * together with the size and fromReport flag, so the page receives one JSON object rather than
 * many separate fields.
 */
package com.rentedex.ctp.report.chart.controller;

import com.rentedex.ctp.common.controller.BaseController;
import com.rentedex.ctp.report.chart.bo.AnyChart;
import com.rentedex.ctp.report.chart.enums.ChartTypeEnum;
import com.rentedex.ctp.util.ReqUtil;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class ReportChartController extends BaseController {

    private final String URL_SHOW_CHART="ctp/report/chart/showChart";


    public ModelAndView showChart(HttpServletRequest request,
            HttpServletResponse response) throws Exception{
        // 基本参数
        String title = ReqUtil.getString(request,"title",null);
        String xTitle = ReqUtil.getString(request,"xTitle",null);
        String yTitle = ReqUtil.getString(request,"yTitle",null);
        String subtitle = ReqUtil.getString(request,"subtitle",null);
        String footer = ReqUtil.getString(request,"footer",null);
        boolean is3d = ReqUtil.getBoolean(request,"is3d",false);
        // Chart type arrives as an integer key; when it is absent the key of ChartTypeEnum.column
        // is used.
        int chartType = ReqUtil.getInt(request,"chartType",ChartTypeEnum.column.getKey());
        boolean animation = ReqUtil.getBoolean(request,"animation",true);
        String toolTip = ReqUtil.getString(request,"toolTip",null);
        String insideLabel = ReqUtil.getString(request,"insideLabel",null);
        String outsideLabel = ReqUtil.getString(request,"outsideLabel",null);
        String xRotate = ReqUtil.getString(request,"xRotate",null);
        String xZoom = ReqUtil.getString(request,"xZoom",null);
        String legend = ReqUtil.getString(request,"legend",null);
        boolean explodeOnClick = ReqUtil.getBoolean(request,"explodeOnClick",true);

        // Width and height stay strings so CSS units such as px or % pass through unchanged; both
        // default to 100% so the chart fills its container.
        String width = ReqUtil.getString(request,"width","100%");
        String height = ReqUtil.getString(request,"height","100%");

        boolean fromReport = ReqUtil.getBoolean(request,"fromReport",false);
        // 基本参数结束
        // 数据部分
        String dataListJson = ReqUtil.getString(request,"dataList","");
        String indexNamesJson = ReqUtil.getString(request,"indexNames","");
        String seriesNamesJson = ReqUtil.getString(request,"seriesNames","");

        // Parsing uses the raw List class, so the generic types here are only asserted by the
        // assignment: dataList is taken as rows of values, indexNames and seriesNames as flat
        // lists, and nothing checks the element types.
        List<List<String>> dataList = JSONUtil.parseJSONString(dataListJson,List.class);
        List<String> indexNames = JSONUtil.parseJSONString(indexNamesJson,List.class);
        List<String> seriesNames = JSONUtil.parseJSONString(seriesNamesJson,List.class);
        // 数据部分结束
        AnyChart chart = new AnyChart();
        chart.setTitle(title);
        chart.setxTitle(xTitle);
        chart.setyTitle(yTitle);
        chart.setSubtitle(subtitle);
        chart.setFooter(footer);
        chart.setIs3d(is3d);
        chart.setChartType(chartType);
        chart.setAnimation(animation);

        chart.setToolTip(toolTip);
        chart.setInsideLabel(insideLabel);
        chart.setOutsideLabel(outsideLabel);
        chart.setxRotate(xRotate);
        chart.setxZoom(xZoom);
        chart.setLegend(legend);
        chart.setExplodeOnClick(explodeOnClick);

        chart.setDataList(dataList);
        chart.setIndexNames(indexNames);
        chart.setSeriesNames(seriesNames);

        ModelAndView mav = new ModelAndView(URL_SHOW_CHART);
        // The chart goes to the view as a single JSON string under "chart", while height, width
        // and fromReport are added as separate model entries.
        mav.addObject("chart",JSONUtil.toJSONString(chart));
        mav.addObject("height",height);
        mav.addObject("width",width);
        mav.addObject("fromReport",fromReport);
        return mav;
    }


}
