package com.rentedex.ctp.common;

import com.rentedex.ctp.common.spring.SortOrderable;

/**
 * 系统初始化 bean 的基类：启动时按排序值依次 initialize，全部完成后再调用 initializeAtLast，停止时 destroy。
 * 排序值缺省为 0，可由配置（sortOrder 属性）改写；子类可在缺省值时给出自己的顺序。
 */
public abstract class AbstractSystemInitializer implements SystemInitializer, SortOrderable {

	private int sortOrder = 0;

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public void initialize() {
	}

	/** 所有初始化 bean 的 initialize 执行完之后调用 */
	public void initializeAtLast() {
	}

	@Override
	public void destroy() {
	}
}
