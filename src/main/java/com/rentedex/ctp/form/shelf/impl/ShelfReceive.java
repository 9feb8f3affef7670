/*
 * Template whose path is foreFolder plus govDocReceiveForm and whose attachment name is 收文单.xsn;
 * the path carries no extension.
 */
package com.rentedex.ctp.form.shelf.impl;

import com.rentedex.ctp.form.shelf.factoryProxy.ShelfEdoc;

/**
 * 收文单
 * 
 */
public class ShelfReceive extends ShelfEdoc {

	/**
	 * 文件统一放在指定文件夹下
	 */
	@Override
	public String getFilePath() {
		return foreFolder + "govDocReceiveForm";

	}

	/**
	 * 指定文件名
	 */
	@Override
	public String getFileName() {
		return "收文单.xsn";
	}
}
