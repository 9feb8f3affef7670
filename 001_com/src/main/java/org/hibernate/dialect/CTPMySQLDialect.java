/*
 * MySQL dialect that adds the HQL function convert_gbk, rendered as convert(arg using gbk) with a
 * string result, and a text limit of 65535 rather than -1.
 */
package org.hibernate.dialect;

import org.hibernate.Hibernate;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.mapping.Column;

public class CTPMySQLDialect extends MySQLDialect implements CTPDBDialect {
	private final int TEXT_LIMIT = 65535;
	
	public CTPMySQLDialect() {
		registerFunction("convert_gbk", new SQLFunctionTemplate(Hibernate.STRING, "convert(?1 using gbk)"));
	}
	
	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	// For column price this yields " modify price ".
    	sb.append(" modify ").append(new Column(sqlColumn).getQuotedName(this));
        sb.append(" ");
        return sb.toString();
	}
	
	@Override
	public int getTextLimit() {
		return TEXT_LIMIT;
	}
}
