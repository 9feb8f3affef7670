/*
 * Checked database exception that keeps its own settable message; getMessage returns that field,
 * which stays null after the Exception-wrapping constructor unless setMessage is called.
 */
package com.rentedex.ctp.workflow.exception;

public class DatabaseException extends Exception {

	private static final long serialVersionUID = -8237106036840341069L;

	private String Msg;

	public DatabaseException(String Msg_) {
		Msg = Msg_;
	}

	public DatabaseException(Exception e) {
		super(e);
	}

	public void setMessage(String Msg_) {
		Msg = Msg_;
	}

	@Override
	public String getMessage() {
		return Msg;
	}

}
