/*
 * Unchecked cache failure with only the default constructor, so no message.
 */
package com.rentedex.ctp.common.cache;

public class CacheException extends RuntimeException {
	
	private static final long serialVersionUID = -8086427768751965053L;

}
