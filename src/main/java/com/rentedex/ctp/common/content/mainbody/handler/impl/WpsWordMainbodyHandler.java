/*
 * Office-component handler for the WpsWord type with extension .wps, which the HTML conversion
 * check does not accept.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;

public class WpsWordMainbodyHandler extends AbstractOfficeMainbodyHandler {


	@Override
	public MainbodyType getType() {
		return MainbodyType.WpsWord;
	}


	@Override
	public String getFileType(){
		return ".wps";
	}
}
