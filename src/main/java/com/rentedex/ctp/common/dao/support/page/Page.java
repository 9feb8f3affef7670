package com.rentedex.ctp.common.dao.support.page;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页查询结果：本页各行，以及第一行在全部结果中的位置、总条数、每页条数。
 */
public class Page implements Serializable {
	private static final long serialVersionUID = -5395137269435781287L;

	/** 缺省每页条数 */
	public static final int DEFAULT_PAGE_SIZE = 20;

	private int start;
	private int totalCount;
	private int pageSize = DEFAULT_PAGE_SIZE;
	private List<?> result;

	/** 空页 */
	public Page() {
		this(0, 0, DEFAULT_PAGE_SIZE, new ArrayList<Object>());
	}

	/**
	 * @param start 本页第一行在全部结果中的位置（从 0 开始）
	 * @param totalCount 总条数
	 * @param pageSize 每页条数
	 * @param result 本页各行
	 */
	public Page(int start, int totalCount, int pageSize, List<?> result) {
		this.start = start;
		this.totalCount = totalCount;
		this.pageSize = pageSize;
		this.result = result;
	}

	public List<?> getResult() {
		return result;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getStart() {
		return start;
	}

	/** 总页数 */
	public int getTotalPageCount() {
		return pageSize <= 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
	}

	/** 当前页号，从 1 开始 */
	public int getCurrentPageNo() {
		return pageSize <= 0 ? 1 : start / pageSize + 1;
	}
}
