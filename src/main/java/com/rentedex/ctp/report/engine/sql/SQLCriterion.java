/*
 * Holds the parts of one SQL query: select expressions keyed by column alias, join tables, a
 * WhereSQL holding the condition text and its bound parameters, group and order expressions, a
 * distinct flag, a union mode, and sub-criteria whose parameters are merged in. The select, group
 * and order maps keep insertion order, so the order of the add calls sets the order of columns and
 * clauses. addGroup, emptyGroup and removeGroup each change several of these maps together.
 */
package com.rentedex.ctp.report.engine.sql;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.rentedex.ctp.report.engine.util.OrderUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 执行sql的参数封装
 */
public class SQLCriterion implements Serializable{
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps each column alias to its SQL expression; addGroup writes the same entry both here and
	 * in groups.
	 */
	private LinkedHashMap<String, String> selects = Maps.newLinkedHashMap();
	
	private List<JoinTable> joinTables = Lists.newArrayList();
	
	private WhereSQL whereSql = new WhereSQL();
	
	private LinkedHashMap<String, String> groups = Maps.newLinkedHashMap();
	
	private LinkedHashMap<String, String> orders = Maps.newLinkedHashMap();
	
	private boolean distinct = false;
	
	/**
	 * 联合类型
	 */
	private String unionMode;
	
	/**
	 * 关联的子sql, 其参数合并到当前sql参数中
	 */
	private List<SQLCriterion> subSqlCriterions = Lists.newArrayList();
	
	@Override
	public SQLCriterion clone(){
	    // Maps and lists are copied into new containers, but the JoinTable and sub-criterion
	    // objects inside are shared. whereSql is the very same instance, so conditions or params
	    // added through the clone also appear in this criterion.
	    SQLCriterion that = new SQLCriterion();
	    that.selects = Maps.newLinkedHashMap(this.selects);
	    that.joinTables = Lists.newArrayList(this.joinTables);
	    that.whereSql = this.whereSql;
	    that.groups = Maps.newLinkedHashMap(this.groups);
	    that.orders = Maps.newLinkedHashMap(this.orders);
	    that.distinct = this.distinct;
	    that.unionMode = this.unionMode;
	    that.subSqlCriterions = Lists.newArrayList(this.subSqlCriterions);
	    return that;
	}
	
	public void addJoinTable(JoinTable joinTable){
		joinTables.add(joinTable);
	}
	
	/**
	 * Key order follows first insertion; re-adding a key replaces only its expression.
	 */
	public void addSelect(String key, String whereSQL){
	    selects.put(key, whereSQL);
	}
    
	public void addSelect(LinkedHashMap<String , String> map){
	    selects.putAll(map);
	}
	
    /**
     * A group column is always selected as well.
     */
    public void addGroup(String key, String whereSQL){
	    selects.put(key, whereSQL);
	    groups.put(key, whereSQL);
	}
    
    public void addGroup(LinkedHashMap<String , String> map){
        selects.putAll(map);
        groups.putAll(map);
    }
    
    public void addOrder(LinkedHashMap<String , String> map){
        this.orders.putAll(map);
    }
    
	public void addOrder(String key, String value){
		this.orders.put(key, value);
	}

	/**
	 * Removes each group key and key + "_order" from selects and orders. Selects that were never
	 * grouped stay.
	 */
	public void emptyGroup() {
	    for(Map.Entry<String, String> entry : groups.entrySet()) {
	        String key = entry.getKey();
	        selects.remove(key);
	        selects.remove(key + "_order");
	        orders.remove(key);
	        orders.remove(key + "_order");
	    }
	    // A new map is assigned instead of clearing the old one, so a map obtained earlier from
	    // getGroups or passed to setGroups keeps its entries.
	    groups = Maps.newLinkedHashMap();
	}
	public void removeSelect(String key) {
	    selects.remove(key);
	}
	
	public void removeGroup(String key) {
	    selects.remove(key);
	    orders.remove(key);
	    groups.remove(key);
	    // Unlike emptyGroup, the companion key comes from OrderUtil.orderKey and is removed from
	    // all three maps, while groups keeps its other entries.
	    String orderKey = OrderUtil.orderKey(key);
	    selects.remove(orderKey);
	    orders.remove(orderKey);
	    groups.remove(orderKey);
	}
	public WhereSQL getWhereSql() {
		return whereSql;
	}

	public void setWhereSql(WhereSQL whereSql) {
		this.whereSql = whereSql;
	}
	
	/**
	 * A fresh map on each call. Sub-criterion parameters are added after this one's, so a shared
	 * name takes the sub-criterion value.
	 */
	public Map<String, Object> getParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.putAll(whereSql.getParams());
		if(subSqlCriterions.size()>0){
			// Each sub-criterion's getParams also merges its own sub-criteria, so parameters from
			// every nesting depth end up in the result.
			for(SQLCriterion subSql : subSqlCriterions){
				params.putAll(subSql.getParams());
			}
		}
		return params;
	}

	public List<JoinTable> getJoinTables() {
		return joinTables;
	}

	public void setJoinTables(List<JoinTable> joinTables) {
		this.joinTables = joinTables;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}
	
	/**
	 * Returns the live map, so changes made by the caller alter the query this criterion
	 * describes.
	 */
	public LinkedHashMap<String, String> getSelects() {
		return this.selects;
	}

	public void setSelects(LinkedHashMap<String, String> selects) {
		this.selects = selects;
	}

	public LinkedHashMap<String, String> getGroups() {
		return this.groups;
	}

	public void setGroups(LinkedHashMap<String, String> groups) {
		this.groups = groups;
	}

	public LinkedHashMap<String, String> getOrders() {
		return this.orders;
	}

	public void setOrders(LinkedHashMap<String, String> orders) {
		this.orders = orders;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public String getUnionMode() {
		return unionMode;
	}

	public void setUnionMode(String unionMode) {
		this.unionMode = unionMode;
	}

	public List<SQLCriterion> getSubSqlCriterions() {
		return subSqlCriterions;
	}

	public void setSubSqlCriterions(List<SQLCriterion> subSqlCriterions) {
		this.subSqlCriterions = subSqlCriterions;
	}
}
