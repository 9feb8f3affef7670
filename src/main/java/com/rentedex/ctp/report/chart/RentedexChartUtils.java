package com.rentedex.ctp.report.chart;

import org.apache.commons.codec.binary.Base64;

/**
 * 报表图形的工具方法。
 */
public class RentedexChartUtils {

	private RentedexChartUtils() {
	}

	/** 图片的 base64 文本（可带 "data:image/png;base64," 前缀）解码为字节 */
	public static byte[] decodeBase64(String base64) {
		if (base64 == null) {
			return new byte[0];
		}
		String data = base64.contains(",") ? base64.substring(base64.indexOf(',') + 1) : base64;
		return Base64.decodeBase64(data.getBytes());
	}
}
