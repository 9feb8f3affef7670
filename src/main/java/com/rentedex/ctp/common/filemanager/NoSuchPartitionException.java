package com.rentedex.ctp.common.filemanager;

import com.rentedex.ctp.common.exceptions.BusinessException;

/**
 * No storage partition in use covers the date asked for.
 */
public class NoSuchPartitionException extends BusinessException {

	private static final long serialVersionUID = -1938046318476129104L;

	public NoSuchPartitionException(String message) {
		super(message);
	}
}
