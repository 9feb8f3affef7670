/*
 * Event that carries a content bean and a String-to-Object parameter map. The map starts as an
 * empty HashMap, so getParma returns a non-null map unless setParma is given null. The getter
 * returns the live map, so entries put by one holder of the event are seen by every other holder.
 */
package com.rentedex.ctp.form.modules.event;

import com.rentedex.ctp.common.content.mainbody.CtpContentAllBean;
import com.rentedex.ctp.event.Event;

import java.util.HashMap;
import java.util.Map;

public class FormDataAfterSubmitEvent extends Event {
	
	public FormDataAfterSubmitEvent(Object source) {
		super(source);
	}

	private Map<String, Object> parma = new HashMap<String, Object>();

	private static final long serialVersionUID = 5794181127299300300L;
	
	private CtpContentAllBean ctpContentAll;

	public CtpContentAllBean getCtpContentAll() {
		return ctpContentAll;
	}

	public void setCtpContentAll(CtpContentAllBean ctpContentAll) {
		this.ctpContentAll = ctpContentAll;
	}

	public Map<String, Object> getParma() {
		return parma;
	}

	public void setParma(Map<String, Object> parma) {
		this.parma = parma;
	}
	
	
	
}
