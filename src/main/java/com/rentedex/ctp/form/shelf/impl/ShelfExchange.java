/*
 * Template whose path is foreFolder plus govDocExchangeForm and whose attachment name is 签收单.xsn;
 * the path carries no extension.
 */
package com.rentedex.ctp.form.shelf.impl;

import com.rentedex.ctp.form.shelf.factoryProxy.ShelfEdoc;

/**
 * 签收单
 * 
 */
public class ShelfExchange extends ShelfEdoc {

	/**
	 * 文件统一放在指定文件夹下
	 */
	@Override
	public String getFilePath() {
		return foreFolder + "govDocExchangeForm";

	}

	/**
	 * 指定文件名
	 */
	@Override
	public String getFileName() {
		return "签收单.xsn";
	}

}
