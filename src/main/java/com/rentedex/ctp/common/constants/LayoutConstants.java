/*
 * Holds public static collections for layout names and for each layout's type, column count and
 * decoration list. They start empty and this class never fills them. They are plain unsynchronized
 * ArrayList and HashMap instances.
 */
package com.rentedex.ctp.common.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutConstants {

	/**
	 *  布局
	 */
	public static List<String> lagout = new ArrayList<String>();
	
	/**
	 *  布局类型
	 */
	public static Map<String,String> lagoutToType = new HashMap<String,String>();
	
	/**
	 * 布局列数
	 */
	public static Map<String,Integer> lagoutToColumnNumMapping = new HashMap<String,Integer>();
	
	/**
	 *  布局装饰
	 */
	public static Map<String, List<String>> lagoutToDecorations = new HashMap<String, List<String>>();

}
