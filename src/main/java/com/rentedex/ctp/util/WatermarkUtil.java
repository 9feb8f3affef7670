/*
 * Passes the source file, watermark text and output path to the office conversion service, which
 * adds the watermark.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.office.trans.util.OfficeTransHelper;

public class WatermarkUtil {
	
	/**
	 * 为文件添加水印文字并输出到指定文件
	 */
	public void createWatermark(String fileName, String watermarkText, String output) throws Exception {
		OfficeTransHelper.getService().createWatermark(fileName, watermarkText, output);
	}
}
