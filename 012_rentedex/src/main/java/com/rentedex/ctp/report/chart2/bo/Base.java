/*
 * Shared base for chart option objects that keeps a map of extra key-value properties and returns
 * the subclass type T from its setter for chaining.
 */
package com.rentedex.ctp.report.chart2.bo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class Base<T> implements Serializable {

	private static final long serialVersionUID = 7881009646084506490L;

	/**
	 * 目前是未来属性的key-value对兼容
	 */
	private Map<String, Object> others = new HashMap<String, Object>(0);

	public Map<String, Object> getOthers() {
		return others;
	}

	@SuppressWarnings("unchecked")
	public T setOthers(Map<String, Object> others) {
		// Stores the given map itself, so a null argument makes getOthers return null.
		this.others = others;
		return (T) this;
	}

}
