/*
 * Names the data sources that business code can select and maps application categories to one of
 * them.
 */
package com.rentedex.ctp.datasource.annotation;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

/**
 * 业务中自定义数据源
 */
public enum DataSourceName {
    /**
     * MAIN is what getDataSource returns for every category outside the four workflow ones.
     */
    MAIN("ctpDynamicDataSource", "动态数据源（默认）"),
    BASE("base", "基础数据源"),
    WORKFLOW("workflow", "工作流数据源"),
    APPS("apps", "应用数据源"),
    MESSAGE("message", "消息数据源"),
    ;

    /**
     * 自定义使用的数据源名称
     */
    private String source;

    /**
     * 数据源说明
     */
    private String desc;

    /**
     * 构造数据源
     * 
     * @param source
     * @param desc
     */
    private DataSourceName(String source, String desc) {
        this.source = source;
        this.desc = desc;
    }

    /**
     * 获取自定义数据源名称
     * 
     * @return
     */
    public String getSource() {
        return source;
    }

    /**
     * 获取数据源说明
     * 
     * @return
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 根据应用分类获取数据源
     * 
     * @param category
     * @return
     */
    public static DataSourceName getDataSource(String category) {
        // 表单引擎、表单、公文使用WORKFLOW，其余使用MAIN
        if (ApplicationCategoryEnum.cap4biz.name().equals(category) || ApplicationCategoryEnum.cap4Form.name().equals(category)
                || ApplicationCategoryEnum.edoc.name().equals(category) || ApplicationCategoryEnum.form.name().equals(category)) {
            return DataSourceName.WORKFLOW;
        } else {
            // A null or unknown category fails every equals check and falls through to MAIN.
            return DataSourceName.MAIN;
        }
    }

}
