package com.rentedex.ctp.common.spring;

/**
 * 为排序提供一个基本的接口，实现的class，可用于排序
 *
 */
public interface SortOrderable {
	//获取排序值
	public int getSortOrder();
}
