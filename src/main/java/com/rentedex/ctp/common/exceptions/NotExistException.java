/*
 * Validation exception whose only constructor passes status code 404 with the message to
 * ValidateException.
 */
package com.rentedex.ctp.common.exceptions;

/**
 * NotExistException业务模块中要 被访问的资源不存在
 */
public class NotExistException extends ValidateException{
	private static final long serialVersionUID = 7583547869901041947L;
	
	public NotExistException(String message){
		super(404, message);
	}
}
