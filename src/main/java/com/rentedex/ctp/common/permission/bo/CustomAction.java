/*
 * Serializable holder for a node's custom action settings: an optional flag plus optional and
 * default action strings, all kept as plain strings with no defaults or checks.
 */
package com.rentedex.ctp.common.permission.bo;

import java.io.Serializable;

public class CustomAction implements Serializable {

	/**
	 * Fixed value, so serialized instances stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = -852706991886513411L;
	
	private String isOptional;
	private String optionalAction;
	private String defaultAction;
	
	public CustomAction(){}
	
	/**
	 * Stores the three values exactly as passed, nulls included.
	 */
	public CustomAction(String isOptional,String optionalAction,String defaultAction){
		this.isOptional = isOptional;
		this.optionalAction = optionalAction;
		this.defaultAction = defaultAction;
	}
	
	public String getIsOptional() {
		return isOptional;
	}
	public void setIsOptional(String isOptional) {
		this.isOptional = isOptional;
	}
	public String getOptionalAction() {
		return optionalAction;
	}
	public void setOptionalAction(String optionalAction) {
		this.optionalAction = optionalAction;
	}
	public String getDefaultAction() {
		return defaultAction;
	}
	public void setDefaultAction(String defaultAction) {
		this.defaultAction = defaultAction;
	}
	
}
