/*
 * PostgreSQL dialect that writes booleans as 1/0, alters columns with the alter-type form and
 * reports a text limit of -1.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPPostgreSQLDialect extends PostgreSQLDialect implements CTPDBDialect {
	/**
	 * true becomes "1" and false becomes "0".
	 */
	public String toBooleanValueString(boolean bool) {
		return bool ? "1" : "0";
	}
	
	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	// Column status yields " alter status type ".
    	sb.append(" alter ").append(new Column(sqlColumn).getQuotedName(this));
    	sb.append(" type ");
        return sb.toString();
	}
	
	@Override
	public int getTextLimit() {
		return -1;
	}
}
