package com.rentedex.ctp.common.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of the metadata (MetadataUtil): its columns by name, found also by their aliases.
 */
public class Table {

	private String name;

	private final Map<String, Column> columns = new LinkedHashMap<String, Column>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, Column> getColumns() {
		return columns;
	}

	public void addColumn(Column column) {
		columns.put(column.getName(), column);
	}

	public Column getColumn(String columnName) {
		return columns.get(columnName);
	}

	public Column getColumnByAlias(String alias) {
		if (alias == null) {
			return null;
		}
		for (Column c : columns.values()) {
			if (alias.equals(c.getAlias())) {
				return c;
			}
		}
		return null;
	}
}
