package com.rentedex.ctp.common.metadata;

/**
 * A column of a metadata table: its name, the alias the pages use and its data type.
 */
public class Column {

	private String name;

	private String alias;

	private DataType dataType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}
}
