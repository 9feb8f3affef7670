/*
 * Keeps the metadata, a map of tables by name, in one static field and answers table and column
 * lookups from it.
 */
package com.rentedex.ctp.common.metadata;

import com.rentedex.ctp.util.json.JSONUtil;

import java.util.Map;

public class MetadataUtil {
	private static Map<String, Table> metadata;
	
	/**
	 * 初始化元数据
	 * @param metadata
	 */
	static void init(Map<String, Table> metadata) {
		// Package-private, so only classes in this package can set the map; each call replaces the
		// whole reference.
		MetadataUtil.metadata = metadata;
	}
	
	public static Table getTable(String tableName) {
		return (metadata != null) ? metadata.get(tableName) : null;
	}
	
	/**
	 * Returns null when no map is set or the table name is not in it.
	 */
	public static Column getColumn(String tableName, String columnName) {
		Table table = getTable(tableName);
		return (table == null) ? null : table.getColumn(columnName);
	}
	
	public static Column getColumnByAlias(String tableName, String columnAlias) {
		Table table = getTable(tableName);
		return (table == null) ? null : table.getColumnByAlias(columnAlias);
	}
	
	public static String toJSON() {
		return JSONUtil.toJSONString(metadata);
	}
}
