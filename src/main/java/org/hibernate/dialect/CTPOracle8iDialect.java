/*
 * Oracle 8i dialect with the same modify fragment; its text limit of -1 makes isExistsTextLimit
 * report false.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPOracle8iDialect extends Oracle8iDialect implements CTPDBDialect{
 
	@Override
	public String getModifyColumnString(String columnName) {
		StringBuilder sb = new StringBuilder();
		sb.append(" modify ");
		sb.append(new Column(columnName).getQuotedName(this));
		sb.append(" ");
		return sb.toString();
	}
	
	public boolean isExistsTextLimit(){
		// Any limit of -1 or lower counts as having no limit.
		if(getTextLimit()>-1) return true;
		return false;
	}

	@Override
	public int getTextLimit() {
		return -1;
	}
}
