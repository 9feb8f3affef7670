/*
 * Keeps one process-wide map from class name to data source key, shared by every thread rather
 * than held per thread; clearDataSource drops the entries of all classes at once.
 */
package com.rentedex.ctp.datasource;

import com.rentedex.ctp.common.log.CtpLogFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

public class CtpDynamicDataSourceHolder {
	private static Log logger = CtpLogFactory.getLog(CtpDynamicDataSourceHolder.class);

	private static final Map<String, String> dataSourceKeys = new ConcurrentHashMap<String, String>();

	public static void setDataSource(String className, String dataSourceKey) {
		// Being a ConcurrentHashMap, a null className or dataSourceKey throws
		// NullPointerException; a repeated className overwrites its earlier key.
		dataSourceKeys.put(className, dataSourceKey);
	}

	public static String getDataSource(String className) {
		return dataSourceKeys.get(className);
	}

	public static void clearDataSource() {
		dataSourceKeys.clear();
	}

	public static boolean includeClass(String className) {
		return dataSourceKeys.containsKey(className);
	}
}
