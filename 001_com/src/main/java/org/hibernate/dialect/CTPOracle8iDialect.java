/*
 * Oracle 8i dialect that builds " modify <column> " clauses and reports a text limit of -1.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPOracle8iDialect extends Oracle8iDialect implements CTPDBDialect {

	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	sb.append(" modify ").append(new Column(sqlColumn).getQuotedName(this));
        sb.append(" ");
        return sb.toString();
	}
	
	/**
	 * False here, since getTextLimit returns -1.
	 */
	public boolean isExistsTextLimit() {
		return getTextLimit() > -1;
	}
	
	@Override
	public int getTextLimit() {
		return -1;
	}
}
