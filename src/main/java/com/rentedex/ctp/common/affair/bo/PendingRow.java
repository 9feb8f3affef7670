package com.rentedex.ctp.common.affair.bo;

import java.util.Date;

/**
 * 待办栏目中的一行事项；置顶的行带置顶时间，PendingRowComparator 按它排序。
 */
public class PendingRow {

	/** 置顶时间，未置顶为空 */
	private Date topTime;

	public Date getTopTime() {
		return topTime;
	}

	public void setTopTime(Date topTime) {
		this.topTime = topTime;
	}
}
