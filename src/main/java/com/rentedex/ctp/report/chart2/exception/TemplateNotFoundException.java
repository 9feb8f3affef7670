/*
 * Signals that a chart template file could not be loaded, carrying the underlying cause.
 */
package com.rentedex.ctp.report.chart2.exception;

import com.rentedex.ctp.common.exceptions.BusinessException;

public class TemplateNotFoundException extends BusinessException {

	private static final long serialVersionUID = 1267368633798382349L;

	public TemplateNotFoundException(Throwable cause) {
		super(cause);
	}
	
}
