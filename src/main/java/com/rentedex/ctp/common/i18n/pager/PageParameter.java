package com.rentedex.ctp.common.i18n.pager;

import java.io.Serializable;

/**
 * 内存分页的参数与结果：当前页（从 1 开始）、每页条数，以及 PageUtil 算出的总条数、总页数。
 */
public class PageParameter implements Serializable {
	private static final long serialVersionUID = 2349186273510938761L;

	/** 缺省每页条数 */
	public static final int DEFAULT_PAGE_SIZE = 20;

	private int curPage = 1;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private int totalSize;
	private int totalPage;

	public PageParameter() {
	}

	public PageParameter(int curPage, int pageSize) {
		this.curPage = curPage;
		this.pageSize = pageSize;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
