/*
 * Carries one page of results together with the PageParameter holding its page position and
 * totals; the constructor and setters store the given references without copying them.
 */
package com.rentedex.ctp.common.i18n.pager;

import java.io.Serializable;
import java.util.List;

public class PageResult<T> implements Serializable {

	private static final long serialVersionUID = 9027431277877557043L;
	private List<T> dataList;
	private PageParameter parameter;

	public PageResult() {
	}

	public PageResult(List<T> dataList, PageParameter parameter) {
		this.dataList = dataList;
		this.parameter = parameter;
	}

	public List<T> getDataList() {
		return dataList;
	}

	public void setDataList(List<T> dataList) {
		this.dataList = dataList;
	}

	public PageParameter getParameter() {
		return parameter;
	}

	public void setParameter(PageParameter parameter) {
		this.parameter = parameter;
	}

}
