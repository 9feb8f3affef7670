/*
 * The component named "formLogs". It keeps SimpleLeft2RightImpl's field and system-variable lists
 * and only supplies its own filter settings.
 */
package com.rentedex.ctp.form.modules.component.impl;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.form.modules.component.Left2RightFilterVO;

import org.apache.commons.logging.Log;

public class ComponentLeft2Right4FormLogs extends SimpleLeft2RightImpl {
	
	private static final Log LOGGER = CtpLogFactory.getLog(ComponentLeft2Right4FormLogs.class);

	@Override
	public String getName() {
		return "formLogs";
	}

	@Override
	public Left2RightFilterVO getFilterVO() {
		// Six-argument form: filterAttr and filterHW are true, and every other flag is false.
		return new Left2RightFilterVO(true,true,false,false,false,false);
	}
   
}
