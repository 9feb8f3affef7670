/*
 * Office handler for the OfficeExcel type with extension .xls, which allows read-only HTML
 * conversion.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;

public class OfficeExcelMainbodyHandler extends AbstractOfficeMainbodyHandler {


	@Override
	public MainbodyType getType() {
		return MainbodyType.OfficeExcel;
	}


	@Override
	public String getFileType(){
		return ".xls";
	}
}
