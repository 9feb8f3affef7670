/*
 * Handler for the Ofd body type that names its type and keeps every inherited default.
 */
package com.rentedex.ctp.common.content.mainbody.handler.impl;

import com.rentedex.ctp.common.content.mainbody.MainbodyType;
import com.rentedex.ctp.common.content.mainbody.handler.AbstractMainbodyHandler;

public class OFDMainbodyHandler extends AbstractMainbodyHandler {

	@Override
	public MainbodyType getType() {
		return MainbodyType.Ofd;
	}
}
