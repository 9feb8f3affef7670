/*
 * Holds a report response as a string-keyed map, with constants naming the data, column data,
 * paging and message keys.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.util.HashMap;

public class ReportResult extends HashMap<String,Object>{

    private static final long serialVersionUID = 4658733839580841647L;

    public static final String data="data";
    public static final String colData="colData";
    public static final String page="page";
    public static final String size="size";
    public static final String total="total";
    public static final String pages="pages";
    /**
     * 此字段与主逻辑无关，可做null处理，
     * 用于mobile页面跳转重定向处理，向前展示提示内容
     */
    public static final String canShow="canShow";
    /**
     * 此字段与主逻辑无关
     */
    public static final String message="message";

    /**
     * Puts canShow as true in every new result, so callers only set it when it must be false.
     */
    public ReportResult() {
        //默认为true
        this.put(canShow,true);
    }
}
