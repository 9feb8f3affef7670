package com.rentedex.oainterface.common;

/**
 * An error of the program's service interface, with the number (errcode) and the message for the
 * calling system (userMsg).
 */
public class OAInterfaceException extends Exception {

	private static final long serialVersionUID = 4407426392853658341L;

	private final long errcode;

	private final String userMsg;

	public OAInterfaceException(long errcode, String userMsg) {
		super(userMsg);
		this.errcode = errcode;
		this.userMsg = userMsg;
	}

	public long getErrcode() {
		return errcode;
	}

	public String getUserMsg() {
		return userMsg;
	}
}
