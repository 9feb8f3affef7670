package com.rentedex.ctp.rest.resources.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the query/report tree: the parent id, its caption and its items.
 */
public class FormQueryReportTreeVO {
	private String id;
	private String caption;
	private List<FormQueryReportTreeItemVO> list = new ArrayList<FormQueryReportTreeItemVO>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public List<FormQueryReportTreeItemVO> getList() {
		return list;
	}
	public void setList(List<FormQueryReportTreeItemVO> list) {
		this.list = list;
	}
}
