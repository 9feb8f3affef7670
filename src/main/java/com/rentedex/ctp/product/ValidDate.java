package com.rentedex.ctp.product;

/**
 * 许可内容中的有效期：截止时间（毫秒，0 为不限），只承载数据。
 */
class ValidDate {
	private long endTime;

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
