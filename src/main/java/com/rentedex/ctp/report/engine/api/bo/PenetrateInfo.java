/*
 * Carries drill-through settings as a string-keyed map. The class adds no behavior; its constants
 * only name the keys that callers put and get, such as the penetrate mode, form details and the
 * nested head and filter field mappings.
 */
package com.rentedex.ctp.report.engine.api.bo;

import java.util.HashMap;

public class PenetrateInfo extends HashMap<String,Object> {
    private static final long serialVersionUID = 4424980088997148402L;


    /**
     * Each constant's value is its own name, so map keys read the same as the Java constants.
     */
    public static final String title="title";

    public static final String formName="formName";
    public static final String formId="formId";
    public static final String formType="formType";
    public static final String baseUrl="baseUrl";
    public static final String rightId="rightId";
    public static final String category="category";
    public static final String excelId="excelId";
    public static final String moduleId="moduleId";
    public static final String dataKey="dataKey";
    /**
     * 穿透方式
     * 表单穿透mode=form
     * 数据穿透mode=data
     */
    public static final String penetrateMode="penetrateMode";

    //表头字段映射
    //key=表名-别名
    //value,map主表的表单字段映射是name-別名，自定义的明细表和附表映射是display-表单字段name
    public static final String headFieldMaps="headFieldMaps";

    //查询条件字段映射
    public static final String filterFieldMaps="filterFieldMaps";
}
