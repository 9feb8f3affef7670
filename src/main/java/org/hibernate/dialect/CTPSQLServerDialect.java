/*
 * SQL Server dialect that adds nvarchar column support, builds " alter column <column> " clauses
 * and reports a text limit of -1.
 */
package org.hibernate.dialect;

import java.sql.Types;

import org.hibernate.Hibernate;
import org.hibernate.mapping.Column;

public class CTPSQLServerDialect extends SQLServerDialect implements CTPDBDialect {
	
	public CTPSQLServerDialect() {
		// $l is replaced by the column length, so a length of 50 gives nvarchar(50); the next line
		// maps NVARCHAR back to Hibernate's string type.
		registerColumnType( Types.NVARCHAR, "nvarchar($l)");
		registerHibernateType( Types.NVARCHAR, Hibernate.STRING.getName());
	}
	
	@Override
	public String getModifyColumnString(String sqlColumn) {
		StringBuilder sb = new StringBuilder();
    	sb.append(" alter column ").append(new Column(sqlColumn).getQuotedName(this));
        sb.append(" ");
        return sb.toString();
	}
	
	@Override
	public int getTextLimit() {
		return -1;
	}
}
