/*
 * Three submit kinds with int keys not_submit 0, submit 1 and zcdb 2; unlike the add-node enum, it
 * has no lookup from a key.
 */
package com.rentedex.ctp.rest.resources;

public enum RentedexBPMHandSubmitTypeEnum {
	not_submit(0), submit(1),zcdb(2);
	private int key;

	RentedexBPMHandSubmitTypeEnum(int key) {
		this.key = key;
	}

	public int getKey() {
		return this.key;
	}

	/**
	 * 获取Key, 与getKey() 相同.
	 */
	public int key() {
		return key;
	}

}
