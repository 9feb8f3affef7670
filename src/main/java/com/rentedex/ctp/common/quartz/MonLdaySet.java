/*
 * Plain holder of two public ints and an isLast flag, which the constructor sets to false.
 */
package com.rentedex.ctp.common.quartz;

class MonLdaySet {
	public MonLdaySet() {
		isLast = false;
	}
	public int value;
	public int ex;
	public boolean isLast;
}
