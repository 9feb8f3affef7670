/*
 * Lists the column data types, each tied to a fixed integer key.
 */
package com.rentedex.ctp.common.metadata;

public enum DataType {
	String(0),
	Integer(1),
	Long(2),
	Double(3),
	Date(4),
	DateTime(5);
	
	private int key;
	private DataType(int key) {
		this.key = key;
	}
	
	public int getKey() {
		return this.key;
	}
	
	public int key() {
		return this.key;
	}
	
	/**
	 * Searches the constants in order for a matching key and returns null when none has it, e.g.
	 * valueOf(9).
	 */
	public static DataType valueOf(int key) {
		DataType[] enums = values();
		if (enums != null) {
			for (DataType dataType : enums) {
				if (dataType.key() == key) {
					return dataType;
				}
			}
		} else {
			return null;
		}
		return null;
	}
}
