/*
 * Turns a report chart description into the JSON string stored as the chart's data. The build
 * method reads the chart type and the data set, assembles nested maps, serializes them with
 * JSONUtil and passes the result to setChartData. Pie charts get a wrapper holding one pie entry
 * with a fixed center and radius. Every other type gets a flat object holding the categories and
 * one entry per series. A null or empty series list yields an empty string instead of JSON.
 */
package com.rentedex.ctp.reportengine.chart.echarts;

import com.rentedex.ctp.reportengine.chart.RentedexChart;
import com.rentedex.ctp.reportengine.chart.bo.ReportChartBO;
import com.rentedex.ctp.reportengine.chart.bo.data.Point;
import com.rentedex.ctp.reportengine.chart.bo.data.Series;
import com.rentedex.ctp.reportengine.chart.bo.setting.Title;
import com.rentedex.ctp.reportengine.chart.bo.style.Color;
import com.rentedex.ctp.reportengine.chart.enums.RentedexChartEnums;
import com.rentedex.ctp.util.json.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

public class ECharts extends RentedexChart {


    private static final long serialVersionUID = 3323951394882351848L;

    @Override
    public void build(ReportChartBO chartBO) {

        // CollectionUtils.isEmpty treats null and empty alike, so both cases skip building and
        // leave the chart data as "".
        if (CollectionUtils.isEmpty(chartBO.getDataSet().getSeries())) {
            super.setChartData("");
            return;
        }

//        处理图表类型
        RentedexChartEnums.ChartTypeEnum chartType = chartBO.getBasicSetting().getChartType();
        // jsonMap is the map that gets serialized, and dataMap later receives the series list. For
        // pie, dataMap sits inside jsonMap's one-element data array; for other types, both names
        // end up referring to the same map.
        Map jsonMap = new HashMap();
        Map dataMap = new HashMap();

        // Pie output has the shape {data:[{type, center:["50%","50%"], radius:"70%", name,
        // data:[...]}]}, with the name read from the main_title entry of the titles map.
        switch (chartType) {
            //饼图处理
            case PIE: {
                //处理饼图
                jsonMap.put("data", new Map[]{dataMap});
                //处理图表类型
                dataMap.put("type", chartType.eChart());
                //处理图片的位置
                dataMap.put("center", new String[]{"50%", "50%"});
                //图表半径大小
                dataMap.put("radius", "70%");

                // NOTE: 图表名称取主标题 名称
                dataMap.put("name",chartBO.getTitles().get("main_title").getValue());
                break;
            }
            default: {
                //曲图处理
                jsonMap = dataMap;

                // 处理x轴数据
                //数据集
                List<String> category = chartBO.getDataSet().getCategory();
                // For non-pie charts the categories sit at the top level, e.g.
                // {category:["Jan","Feb"], data:[...]}.
                dataMap.put("category", category);
                break;
            }
        }

//        处理序列
        List<Map> dataList = new ArrayList<>();
        // Because dataMap is nested for pie and top-level otherwise, this single put places the
        // series list correctly for both shapes.
        dataMap.put("data", dataList);

        switch (chartType) {
            case PIE: {
                List<Series> seriesList = chartBO.getDataSet().getSeries();
                for (Series series : seriesList) {
                    Map map = new HashMap();

                    // Each series becomes one pie slice built from its first point only, and later
                    // points are ignored. The point list must hold at least one entry. For
                    // example, series A whose first value is 5 gives {value:5, name:"A", url:...}.
                    map.put("value", series.getPointList().get(0).getValue());
                    map.put("name", series.getName());
                    map.put("url",series.getPointList().get(0).getLink());

                    // A color on the first point is written as itemStyle.normal.color; with no
                    // color, the itemStyle key is left out.
                    Color colorCfg = series.getPointList().get(0).getColor();
                    if (colorCfg != null) {
                        Map itemStyle = new HashMap();
                        map.put("itemStyle", itemStyle);

                        Map normal = new HashMap();
                        itemStyle.put("normal", normal);

                        normal.put("color", colorCfg.getValue());
                    }

                    dataList.add(map);
                }
                break;
            }
            default: {

                //普通图表处理
                List<Series> seriesList = chartBO.getDataSet().getSeries();
                for (Series series : seriesList) {
                    Map map = new HashMap();

                    //图形类型处理
                    if (series.getType() != null) {
                        // Type and stack are written only when they are set, so series without
                        // them omit those keys.
                        map.put("type", series.getType().eChart());
                    }

                    if (series.getStack() != null) {
                        map.put("stack", series.getStack());
                    }
                    map.put("name", series.getName());

                    // The series color comes from its first point and is applied to the whole
                    // series; colors on later points are not read.
                    Color colorCfg = series.getPointList().get(0).getColor();
                    if (colorCfg != null) {
                        Map itemStyle = new HashMap();
                        map.put("itemStyle", itemStyle);

                        Map normal = new HashMap();
                        itemStyle.put("normal", normal);

                        normal.put("color", colorCfg.getValue());
                    }

                    List<Map> datas = new ArrayList<>();
                    map.put("data", datas);

                    List<Point> pointList = series.getPointList();

                    // Each point, in list order, becomes {value, url}, so the output keeps the
                    // order of the point list.
                    for (Point point : pointList) {
                        Map mapData = new HashMap();
                        mapData.put("value", point.getValue());
                        mapData.put("url",point.getLink());
                        datas.add(mapData);
                    }
                    dataList.add(map);
                }

                break;
            }
        }
        String json = JSONUtil.toJSONString(jsonMap);
        super.setChartData(json);
    }

}
