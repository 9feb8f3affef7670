package com.rentedex.ctp.common.metadata.enums;

/**
 * The kinds of a metadata column. The key is stored (CtpMetadataColumn.type) and picks the block of
 * extension columns a new column takes (MetadataManagerImpl: key 0 EXT_ATTR_1-10, 1 11-20 ...),
 * so the keys run from 0 without gaps.
 */
public enum ColumnTypeEnum {
	Text(0),
	Number(1),
	Date(2),
	Enum(3),
	Member(4),
	Department(5);

	private final int key;

	ColumnTypeEnum(int key) {
		this.key = key;
	}

	public int key() {
		return key;
	}
}
