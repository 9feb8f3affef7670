/*
 * Checked exception with only a message, declared by the dynamic data source helpers.
 */
package com.rentedex.ctp.datasource.exception;

public class DynamicDataSourceException extends Exception {

	private static final long serialVersionUID = 1712299835674529308L;

	public DynamicDataSourceException(String msg) {
		super(msg);
	}
}
