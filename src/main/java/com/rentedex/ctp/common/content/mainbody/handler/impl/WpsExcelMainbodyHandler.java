/*
 * Office-component handler for the WpsExcel type with extension .et, which the HTML conversion
 * check does not accept.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;

public class WpsExcelMainbodyHandler extends AbstractOfficeMainbodyHandler {


	@Override
	public MainbodyType getType() {
		return MainbodyType.WpsExcel;
	}


	@Override
	public String getFileType(){
		return ".et";
	}
}
