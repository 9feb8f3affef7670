/*
 * Contract for finding chart option templates by key and type. It offers a default type, a cache
 * that callers can fill, and direct loading that bypasses the cache.
 */
package com.rentedex.ctp.report.chart2.core;

public interface ChartTemplateLoader {
	
	String getType();

	public abstract String getTemplate(String key);

	public abstract String getTemplate(String key, String type);

	public abstract boolean putTemplate(String key, String template, boolean needReplace);

	public abstract boolean putTemplateInCache(String key, String template, String type, boolean needReplace);

	public abstract String loadTemplate(String key);

	public abstract String loadTemplate(String key, String type);
	
}
