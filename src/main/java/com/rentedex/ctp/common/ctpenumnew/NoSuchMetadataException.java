/*
 * Business exception that hands the given name to the BusinessException constructor.
 */
package com.rentedex.ctp.common.ctpenumnew;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class NoSuchMetadataException extends BusinessException {

	private static final long serialVersionUID = 4321277056728684896L;

	public NoSuchMetadataException(String name) {
		super(name);
	}
}
