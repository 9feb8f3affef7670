package com.rentedex.ctp.util.json.mapper;

/**
 * Java 对象与 JSON 互转失败。
 */
public class MapperException extends Exception {
	private static final long serialVersionUID = -8710271453087917042L;

	public MapperException(String message) {
		super(message);
	}

	public MapperException(Throwable cause) {
		super(cause);
	}

	public MapperException(String message, Throwable cause) {
		super(message, cause);
	}
}
