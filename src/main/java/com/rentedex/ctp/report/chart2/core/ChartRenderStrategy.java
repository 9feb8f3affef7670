package com.rentedex.ctp.report.chart2.core;

/**
 * 自定义渲染器
 */
public interface ChartRenderStrategy {

}
