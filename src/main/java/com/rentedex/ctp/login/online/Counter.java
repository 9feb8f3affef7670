/*
 * Tracks a current count and its high-water mark. increase, decrease and setCount all go through
 * setCount, which raises peak and records the time whenever the count goes above it.
 */
package com.rentedex.ctp.login.online;

class Counter {

	private int peak = 0;
	private int count = 0;
	private int maxSize = -1;
	private long peakTimestamp = 0L;
	
	public int getMaxSize() {
		return maxSize;
	}
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public boolean isExceed() {
		if(count + 1 > maxSize)
			return true;
		return false;
	}
	
	public int getPeak() {
		if (maxSize == -1) {
			return peak;
		} else {
			// A maxSize of -1 means no limit; otherwise the reported peak is capped, so a peak of
			// 12 with maxSize 10 reads as 10.
			return peak > maxSize ? maxSize : peak;
		}
	}
	public long getPeakTimestamp(){
		return peakTimestamp;
	}
	
	public int getCount() {
		return count;
	}
	
	public int increase() {
		this.setCount(this.count + 1);
		return this.count;
	}
	
	public int decrease() {
		int cnt = this.count - 1;
		this.setCount(cnt < 0 ? 0 : cnt);
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
		
		if(this.count > this.peak) {
			this.peak = this.count;
			this.peakTimestamp = System.currentTimeMillis();
		}
	}
}
