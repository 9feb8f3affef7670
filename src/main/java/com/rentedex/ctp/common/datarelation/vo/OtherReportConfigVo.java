/*
 * Holds a report query id, its title and a module number, each stored as its setter receives it.
 */
package com.rentedex.ctp.common.datarelation.vo;

public class OtherReportConfigVo extends BaseConfigVO {

	private String formQueryId;
	/**
	 * Primitive, so it reads 0 until setModule is called.
	 */
	private int module;
	private String formQueryTitle;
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
