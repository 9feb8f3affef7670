/*
 * Declares CSS generation for portal layouts, frameworks, section frames and components, each
 * built from maps of settings. Each of these four kinds has both a Css and a CssStr variant. Every
 * method declares a plain Exception.
 */
package com.rentedex.ctp.portal.manager;

import java.util.Map;

/**
 * 门户CSS相关定义 定义各组件相关的CSS，不同的组件共享同一个class
 * 
 */
public interface PortalCssManager {
	public String generateLayoutCssStr(Map<String, String> componentMap,
			String layoutName) throws Exception;
	public String generateLayoutCss(Map<String, String> componentMap,
			String layoutName) throws Exception;

	/**
	 * Unlike the flat maps of the other calls, framework CSS takes a nested map: each String key
	 * maps to its own String settings map.
	 */
	public String generateFrameWorkCssStr(Map<String, Map<String, String>> componentMap,
			String frameworkName) throws Exception;
	public String generateFrameWorkCss(Map<String, Map<String, String>> componentMap,
			String frameworkName) throws Exception;

	public String generateSectionFrameCssStr(Map<String, String> componentMap)
			throws Exception;
	public String generateSectionFrameCss(Map<String, String> componentMap)
			throws Exception;
	
	public String generateComponentCss(Map<String, String> map) throws Exception;
	public String generateComponentCssStr(Map<String, String> componentMap)
			throws Exception;
	public String generateOldComponentCssStr(Map<String,String> componentMap) throws Exception;

	/**
	 * Takes a finished CSS String rather than a settings map.
	 */
	public String generateCssFileByCssStr(String css) throws Exception;
}
