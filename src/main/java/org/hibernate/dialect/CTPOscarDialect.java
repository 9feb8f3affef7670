/*
 * Extends the Oscar dialect with two additions: a column-modify fragment, " modify <name> ",
 * quoted through this dialect's own quote characters, and a text limit fixed at -1.
 */
package org.hibernate.dialect;

import org.hibernate.mapping.Column;

public class CTPOscarDialect extends OscarDialect implements CTPDBDialect {
    
    public CTPOscarDialect(){
        super();
    }
    

    public String getModifyColumnString(String colName) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(" modify ");
        stringbuilder.append(new Column(colName).getQuotedName(this));
        stringbuilder.append(" ");
        return stringbuilder.toString();
    }

    @Override
    public int getTextLimit() {
        return -1;
    }
}
