/*
 * Implements the manager by passing every call straight to the static MetadataUtil, so all
 * instances share one metadata map and table or column lookups return null until that map is set.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.metadata.Column;
import com.rentedex.ctp.common.metadata.MetadataUtil;
import com.rentedex.ctp.common.metadata.Table;

public class MetadataManagerImpl implements MetadataManager {

	@Override
	public Table getTable(String tableName) {
		return MetadataUtil.getTable(tableName);
	}

	@Override
	public Column getColumn(String tableName, String columnName) {
		return MetadataUtil.getColumn(tableName, columnName);
	}

	@Override
	public Column getColumnByAlias(String tableName, String columnAlias) {
		return MetadataUtil.getColumnByAlias(tableName, columnAlias);
	}

	@Override
	public String toJSON() {
		return MetadataUtil.toJSON();
	}

}
