/*
 * Template whose path is foreFolder plus govDocSendForm and whose attachment name is 发文单.xsn; the
 * path carries no extension.
 */
package com.rentedex.ctp.form.shelf.impl;

import com.rentedex.ctp.form.shelf.factoryProxy.ShelfEdoc;

/**
 * 发文单
 * 
 */
public class ShelfSend extends ShelfEdoc {
	/**
	 * 文件统一放在指定文件夹下
	 */
	@Override
	public String getFilePath() {
		return foreFolder + "govDocSendForm";
	}

	/**
	 * 指定文件名
	 */
	@Override
	public String getFileName() {
		return "发文单.xsn";
	}

}
