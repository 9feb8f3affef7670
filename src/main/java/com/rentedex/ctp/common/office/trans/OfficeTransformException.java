/*
 * Checked exception for failures while converting Office documents, offering the usual constructor
 * forms for a message, a cause or both.
 */
package com.rentedex.ctp.common.office.trans;

public class OfficeTransformException extends Exception {

	private static final long serialVersionUID = 3223165948688986435L;

	public OfficeTransformException() {
	    
	}

	public OfficeTransformException(String message, Throwable cause) {
		super(message, cause);

	}

	public OfficeTransformException(String message) {
		super(message);
	}

	public OfficeTransformException(Throwable cause) {
		super(cause);
	}

}
