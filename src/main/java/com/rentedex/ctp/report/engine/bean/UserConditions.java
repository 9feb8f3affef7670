/*
 * Collects three mutable lists of maps: conditions, custom order fields and custom conditions,
 * each starting empty and growing through its add method. The string constants hold fixed names,
 * most equal to the constant's own name. Getters return the live lists and setters store the
 * caller's list itself, so changes on either side are shared. setConditions and the list
 * constructor ignore null, so conditions is never null; setCustomOrderFields and
 * setCustomCondition accept null, after which their add methods throw NullPointerException.
 */
package com.rentedex.ctp.report.engine.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserConditions {
	
	public static final String aliasTableName = "aliasTableName";
	public static final String leftChar = "leftChar";
	public static final String fieldName = "fieldName";
	public static final String operation = "operation";
	public static final String fieldValue = "fieldValue";
	public static final String rightChar = "rightChar";
	public static final String rowOperation = "rowOperation";
	public static final String NotEquelValue = "notEquelValue";
	public static final String EquelValue = "EquelValue";
	private List<Map<String, Object>> conditions=new ArrayList<Map<String, Object>>();
	
	
	/**
	 * Its value is "orderType", not "orderBy".
	 */
	public static final String orderBy = "orderType";
	private List<Map<String,String>> customOrderFields=new ArrayList<Map<String,String>>();
	
	private List<Map<String, Object>> customCondition=new ArrayList<Map<String, Object>>();
	

	public List<Map<String, Object>> getConditions() {
		return conditions;
	}

	/**
	 * Null keeps the current list rather than clearing it.
	 */
	public void setConditions(List<Map<String, Object>> conditions) {
		if(conditions!=null){
			this.conditions = conditions;
		}
	}
	
	public void addCondition(Map<String, Object> condition){
		this.conditions.add(condition);
	}

	public UserConditions(List<Map<String, Object>> conditions) {
		super();
		if(conditions!=null){
			this.conditions = conditions;
		}
	}
	
	public UserConditions() {
		super();
	}

	public List<Map<String, String>> getCustomOrderFields() {
		return customOrderFields;
	}

	public void setCustomOrderFields(List<Map<String, String>> customOrderFields) {
		this.customOrderFields = customOrderFields;
	}
	
	public void addCustomOrderField(Map<String, String> customOrderField){
		this.customOrderFields.add(customOrderField);
	}

	public List<Map<String, Object>> getCustomCondition() {
		return customCondition;
	}

	public void setCustomCondition(List<Map<String, Object>> customCondition) {
		this.customCondition = customCondition;
	}
	
	public void addCustomCondition(Map<String, Object> customCondition){
		this.customCondition.add(customCondition);
	}


	
	
}
