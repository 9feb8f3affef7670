package com.rentedex.ctp.form.util.cab;

/**
 * 生成 cab 压缩包时的错误。
 */
public class CabException extends Exception {

	private static final long serialVersionUID = 1L;

	public CabException(String message) {
		super(message);
	}
}
