/*
 * Scale modes for chart series, each holding a name identical to the constant's own name and a
 * description of which chart types support the mode.
 */
package com.rentedex.ctp.report.chart.enums;

public enum Scalemode {

    Normal("Normal","默认格式"),
    Stacked("Stacked","堆叠图，适用所有常规图(Bar, Line, Area, etc.)"),
    PercentStacked("PercentStacked","百分比堆叠图，适用所有常规图(Bar, Line, Area, etc.)"),
    Overlay("Overlay","重叠图，仅适用于Bar"),
    SortedOverlay("SortedOverlay","排序叠加图，仅适用于Bar, Bubble");

    private String name;
    private String common;
    private Scalemode(String name,String common){
        this.name=name;
        this.common=common;
    }


    public String getName() {
        return name;
    }
    public String getCommon() {
        return common;
    }
}
