/*
 * Value bean for choice fields that carries a list of value/display options and an event string;
 * getInstance returns it for radio and select fields.
 */
package com.rentedex.ctp.rest.resources.vo;

import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.form.bean.SimpleObjectBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormFieldValue4EnumRestVO extends FormFieldValueBaseRestVO {
	
	private String event;
	private List<SimpleObjectBean> items;

	public List<SimpleObjectBean> getItems() {
		return items;
	}

	/**
	 * Replaces any existing options. Each enum item gives value = its id as text, display =
	 * showvalue and name = enumvalue. A null list or a null item id throws NullPointerException.
	 */
	public void setItems(List<CtpEnumItem> items) {
		this.items = new ArrayList<SimpleObjectBean>();
		for (CtpEnumItem item : items) {
			SimpleObjectBean obj = new SimpleObjectBean();
			obj.setValue(item.getId().toString());
			obj.setDisplay(item.getShowvalue());
			obj.setName(item.getEnumvalue());
			this.items.add(obj);
		}
	}

	//选人类型的处理
	public void setItems(Map<String, Object> map) {
		// Appends one option rather than replacing, creating the list on first use. For example,
		// map {id: 5L, name: "A"} adds value "5", display "A" and no name. A missing id gives the
		// value "null", and an id that is not a Long throws ClassCastException.
		if(items == null) {
			items = new ArrayList<SimpleObjectBean>();
		}
		SimpleObjectBean obj = new SimpleObjectBean();
		obj.setValue(String.valueOf((Long)map.get("id")));
		obj.setDisplay((String)map.get("name"));
		items.add(obj);
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
	
}
