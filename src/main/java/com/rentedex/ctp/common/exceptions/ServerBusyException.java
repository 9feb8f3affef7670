/*
 * Unchecked exception that carries only a message, with no status code attached.
 */
package com.rentedex.ctp.common.exceptions;

/**
 * 服务器繁忙时抛出此异常
 */
public class ServerBusyException extends RuntimeException{
	private static final long serialVersionUID = -4502802120607823980L;
	
	public ServerBusyException(String message){
		super(message);
	}
}
