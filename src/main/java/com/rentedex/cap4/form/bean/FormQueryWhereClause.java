/*
 * Carries the parts of a built form query: the full SQL, its positional parameters, the where and
 * order-by clauses, and the names of the sub tables it touches.
 */
package com.rentedex.cap4.form.bean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FormQueryWhereClause {
	private String allSqlClause;
	private List<Object> queryParams;
	private String whereClause;
	private String orderByClause;
	/**
	 * Starts as an empty set so putFormson works without calling the setter; a repeated table name
	 * is stored once.
	 */
	private Set<String> formsons=new HashSet<String>();
	public String getWhereClause() {
		return whereClause;
	}
	public void setWhereClause(String whereClause) {
		this.whereClause = whereClause;
	}
	public String getAllSqlClause() {
		return allSqlClause;
	}
	public void setAllSqlClause(String allSqlClause) {
		this.allSqlClause = allSqlClause;
	}
	public List<Object> getQueryParams() {
		return queryParams;
	}
	public void setQueryParams(List<Object> queryParams) {
		this.queryParams = queryParams;
	}
	public String getOrderByClause() {
		return orderByClause;
	}
	public void setOrderByClause(String orderByClause) {
		this.orderByClause = orderByClause;
	}
	public Set<String> getFormsons() {
		return formsons;
	}
	/**
	 * Replaces the set that putFormson adds to; passing null makes later putFormson calls throw
	 * NullPointerException.
	 */
	public void setFormsons(Set<String> formsons) {
		this.formsons = formsons;
	}
	public void putFormson(String tableName){
		this.formsons.add(tableName);
	}
	
}
