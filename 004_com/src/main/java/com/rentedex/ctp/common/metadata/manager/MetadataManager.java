/*
 * Declares lookups of metadata tables and columns, by column name or alias, plus a JSON form of
 * all metadata.
 */
package com.rentedex.ctp.common.metadata.manager;

import com.rentedex.ctp.common.metadata.Column;
import com.rentedex.ctp.common.metadata.Table;

public interface MetadataManager {
	Table getTable(String tableName);
	Column getColumn(String tableName, String columnName);
	Column getColumnByAlias(String tableName, String columnAlias);
	String toJSON();
}
