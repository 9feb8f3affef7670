/*
 * Office handler for the OfficeWord type with extension .doc, which allows read-only HTML
 * conversion.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;

public class OfficeWordMainbodyHandler extends AbstractOfficeMainbodyHandler {


	@Override
	public MainbodyType getType() {
		return MainbodyType.OfficeWord;
	}


	@Override
	public String getFileType(){
		return ".doc";
	}
}
