package com.rentedex.ctp.common.idmapper;

/**
 * A global id could not be mapped to a local one (or back).
 */
public class MapperException extends Exception {

	private static final long serialVersionUID = 3573624990185231004L;

	public MapperException(String message) {
		super(message);
	}

	public MapperException(Throwable cause) {
		super(cause);
	}
}
