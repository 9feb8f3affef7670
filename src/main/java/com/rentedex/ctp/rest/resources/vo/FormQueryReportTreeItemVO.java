package com.rentedex.ctp.rest.resources.vo;

/**
 * One node of the query/report tree: its id, title and item type (0 a folder, 1 a form,
 * 2 a query or report).
 */
public class FormQueryReportTreeItemVO {
	private String id;
	private String title;
	private int itemtype;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getItemtype() {
		return itemtype;
	}
	public void setItemtype(int itemtype) {
		this.itemtype = itemtype;
	}
}
