/*
 * Office-component handler for the Pdf type with extension .pdf, so HTML conversion is never
 * tried.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;

public class PdfMainbodyHandler extends AbstractOfficeMainbodyHandler {


	@Override
	public MainbodyType getType() {
		return MainbodyType.Pdf;
	}


	@Override
	public String getFileType() {
		return ".pdf";
	}
}
