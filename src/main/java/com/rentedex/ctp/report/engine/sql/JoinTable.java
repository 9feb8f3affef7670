/*
 * Serializable holder for one table of a query's FROM part. It carries the table name, alias, join
 * type, join column pairs and an extra SQL string, and it has no logic of its own.
 */
package com.rentedex.ctp.report.engine.sql;

import com.rentedex.ctp.report.engine.api.ReportConstants;
import com.rentedex.ctp.report.engine.bean.SimpleField;

import java.io.Serializable;
import java.util.List;

/**
 * 执行sql的参数封装 -- present joinTables
 */
public class JoinTable implements Serializable{
    
	private static final long serialVersionUID = 1L;
    
    private String tableName;
    
    private String aliasTableName;
    
    /**
     * Left unset for the first table; getSQLCriterion sets LeftJoin only on the joined slave
     * table.
     */
    private ReportConstants.JoinType joinType;
	
	/**
	 * Each array is a pair of fields whose columns are equated in the join, such as {master id,
	 * slave foreign key}.
	 */
	private List<SimpleField[]> connect;
	
	private String extraSql;

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getAliasTableName() {
		return aliasTableName;
	}

	public void setAliasTableName(String aliasTableName) {
		this.aliasTableName = aliasTableName;
	}

	public ReportConstants.JoinType getJoinType() {
		return joinType;
	}

	public void setJoinType(ReportConstants.JoinType joinType) {
		this.joinType = joinType;
	}

	public List<SimpleField[]> getConnect() {
		return connect;
	}

	public void setConnect(List<SimpleField[]> connect) {
		this.connect = connect;
	}

	public String getExtraSql() {
		return extraSql;
	}

	public void setExtraSql(String extraSql) {
		this.extraSql = extraSql;
	}
}
