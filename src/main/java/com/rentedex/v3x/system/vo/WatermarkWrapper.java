/*
 * Holds a watermark's text together with a map of style parameters. Both are supplied to the
 * constructor and can be replaced through setters, and the map reference is stored as given.
 */
package com.rentedex.v3x.system.vo;

import java.util.Map;

/**
 * 水印包装类
 *
 */
public class WatermarkWrapper {
	
	/**
	 * 加入当前水印的文本
	 */
	private String watermarkText;
	
	/**
	 * 水印的一些样式
	 */
	private Map<String, Object> styleParams;

	public WatermarkWrapper(String watermarkText, Map<String, Object> styleParams) {
		this.watermarkText = watermarkText;
		this.styleParams = styleParams;
	}

	public String getWatermarkText() {
		return watermarkText;
	}

	public void setWatermarkText(String watermarkText) {
		this.watermarkText = watermarkText;
	}

	public Map<String, Object> getStyleParams() {
		return styleParams;
	}

	public void setStyleParams(Map<String, Object> styleParams) {
		this.styleParams = styleParams;
	}
	
}
