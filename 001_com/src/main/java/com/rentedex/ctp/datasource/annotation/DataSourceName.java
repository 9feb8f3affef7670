/*
 * Names the routing keys of the known data sources, each with a description, and maps an
 * application category to one of them.
 */
package com.rentedex.ctp.datasource.annotation;

import com.rentedex.ctp.common.constants.ApplicationCategoryEnum;

public enum DataSourceName {
	MAIN("ctpDynamicDataSource","动态数据源（默认）"),BASE("baseDataSource","基础数据源"),WORKFLOW("workflowDataSource","工作流数据源"),APPS("appsDataSource","应用数据源");
	private String source;
	private String desc;
	
	private DataSourceName(String source,String desc) {
		this.source=source;
		this.desc=desc;
	}

	public String getSource() {
		return source;
	}
	public String getDesc() {
		return desc;
	}
	
	public static DataSourceName getDataSource(String category) {
		// The categories cap4biz, cap4Form, edoc and form use the workflow source; null or any
		// other category falls back to MAIN.
		if(ApplicationCategoryEnum.cap4biz.name().equals(category) 
				||ApplicationCategoryEnum.cap4Form.name().equals(category)
				||ApplicationCategoryEnum.edoc.name().equals(category)
				||ApplicationCategoryEnum.form.name().equals(category)) {
			return DataSourceName.WORKFLOW;
		}
		
		return  DataSourceName.MAIN;
	}
}
