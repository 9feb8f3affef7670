/*
 * MySQL dialect that gives the " modify <column> " fragment for changing a column and a text limit
 * of 65535.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

/**
 * Hibernate Dialect.
 * 
 * 处理了MySQL在修改表结构时的语句，以及text类型的长度限制。
 * 
 */
public class CTPMySQLDialect extends MySQLDialect implements CTPDBDialect{
	
	private final int TEXT_LIMIT = 65535;

	public String getModifyColumnString(String columnName){
		StringBuilder sb = new StringBuilder();
		sb.append(" modify ");
		// Quotes the name with the dialect's quote characters only when it was given in backticks.
		sb.append(new Column(columnName).getQuotedName(this));
		sb.append(" ");
		return sb.toString();
	}

	@Override
	public int getTextLimit() {
		return TEXT_LIMIT;
	}
	
	
}
