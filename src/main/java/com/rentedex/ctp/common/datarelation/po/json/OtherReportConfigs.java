/*
 * Holds which statistics or query template a personal report points at.
 * DataRelationUtil.parseConfigs2JSON fills it from a request parameter map.
 */
package com.rentedex.ctp.common.datarelation.po.json;

/**
 * 个人报表
 */
public class OtherReportConfigs {
	
	/** 数据范围-统计模板or查询模板 */
	private int module;
	
	/** 统计模板or查询模板ID */
	private String formQueryId;
	
	/** 统计模板or查询模板标题 */
	private String formQueryTitle;
	
	/**
	 * A primitive, so it reads 0 when never set.
	 */
	public int getModule() {
		return module;
	}

	public void setModule(int module) {
		this.module = module;
	}

	public String getFormQueryId() {
		return formQueryId;
	}

	public void setFormQueryId(String formQueryId) {
		this.formQueryId = formQueryId;
	}

	public String getFormQueryTitle() {
		return formQueryTitle;
	}

	public void setFormQueryTitle(String formQueryTitle) {
		this.formQueryTitle = formQueryTitle;
	}
}
