/*
 * DB2 dialect whose getTextLimit returns -1 and whose column change uses the alter column form.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPDB2Dialect extends DB2Dialect implements CTPDBDialect {

	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	// Column amount yields " alter column amount set data type ".
    	sb.append(" alter column ").append(new Column(sqlColumn).getQuotedName(this));
    	sb.append(" set data type ");
        return sb.toString();
	}

	@Override
	public int getTextLimit() {
		return -1;
	}
}
