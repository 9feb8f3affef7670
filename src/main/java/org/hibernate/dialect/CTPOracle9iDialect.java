/*
 * Oracle 9i dialect with a " modify <column> " clause and a text limit of -1.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPOracle9iDialect extends Oracle9iDialect implements CTPDBDialect{

	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	// Column flag yields " modify flag ".
    	sb.append(" modify ").append(new Column(sqlColumn).getQuotedName(this));
        sb.append(" ");
        return sb.toString();
	}

	@Override
	public int getTextLimit() {
		return -1;
	}
}
