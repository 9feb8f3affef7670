package com.rentedex.ctp.rest.resources.vo;

/**
 * One user condition of a query/report: title, name and field, control type (ctype, the mobile
 * input code; inputType, the form input type; externalType), the value entered with its shown
 * title, and the choices of list controls.
 */
public class FormQueryReportConditionVO {
	private String ctitle; // 标题
	private String cname; // 条件名
	private String fieldName;
	private int ctype; // 移动端控件编码
	private String inputType;
	private Integer externalType;
	private String cvalue; // 条件值
	private String showtitle; // 条件值的显示
	private FormQueryReportConditionDataListVO datalist;

	public String getCtitle() {
		return ctitle;
	}
	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public int getCtype() {
		return ctype;
	}
	public void setCtype(int ctype) {
		this.ctype = ctype;
	}
	public String getInputType() {
		return inputType;
	}
	public void setInputType(String inputType) {
		this.inputType = inputType;
	}
	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	public String getCvalue() {
		return cvalue;
	}
	public void setCvalue(String cvalue) {
		this.cvalue = cvalue;
	}
	public String getShowtitle() {
		return showtitle;
	}
	public void setShowtitle(String showtitle) {
		this.showtitle = showtitle;
	}
	public FormQueryReportConditionDataListVO getDatalist() {
		return datalist;
	}
	public void setDatalist(FormQueryReportConditionDataListVO datalist) {
		this.datalist = datalist;
	}
}
