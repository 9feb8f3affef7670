/*
 * Carries the parts of a generated business-configuration query: the where and order-by text, the
 * full-text search clause, its bind parameters and the set of sub-table names it touches. Nothing
 * here validates or combines these parts.
 */
package com.rentedex.ctp.form.bean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * 业务配置查询的where子句
 * 
 */
public class FormQueryWhereClause {
	private String allSqlClause; //全文检索的where子句
	/**
	 * Null until setQueryParams is called; only formsons starts initialised.
	 */
	private List<Object> queryParams; //where子句中的参数
	private String whereClause;
	private String orderByClause;
	/**
	 * 子表
	 */
	private Set<String> formsons = new HashSet<String>();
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
	public void setFormsons(Set<String> formsons) {
		this.formsons = formsons;
	}
	
	/**
	 * Backed by a HashSet, so adding the same table name twice keeps one entry, and insertion
	 * order is not kept.
	 */
	public void putFormson(String tableName) {
		formsons.add(tableName);
	}
	
}
