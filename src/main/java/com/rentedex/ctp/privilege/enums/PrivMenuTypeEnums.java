package com.rentedex.ctp.privilege.enums;

/**
 * 菜单类型（PrivMenu.type）
 */
public enum PrivMenuTypeEnums {

	/** CAP4 业务应用菜单 */
	businessCap4Menu(4);

	private final int key;

	PrivMenuTypeEnums(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
