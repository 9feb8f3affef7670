package com.rentedex.v3x.peoplerelate.enums;

/**
 * 关联人员的关系类型。
 */
public enum RelationType {
	leader(1), junior(2), assistant(3), confrere(4);

	private final int key;

	RelationType(int key) {
		this.key = key;
	}

	public int key() {
		return key;
	}
}
