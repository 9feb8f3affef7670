/*
 * Holds one plugin entry's registration limits; TenantInfo copies maxCount into maxRegisterSize
 * and concurrent into maxOnline.
 */
package com.rentedex.ctp.product;

class Register {
	/** 最大注册人数 */
	private int maxCount;
	/** 最大注册在线用户数 */
	private int concurrent;

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getConcurrent() {
		return concurrent;
	}

	public void setConcurrent(int concurrent) {
		this.concurrent = concurrent;
	}

}
