/*
 * Mutable holder for one nulltablename row, with its id, pos, table-name string and SQL text,
 * filled through the setters by NullTableNameManager, which keys its map on pos.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

public class NullTableObj {

    private int fId;
    private int fPos;
    private String fTableNames;
    private String fSQL;
    public int getPos() {
        return fPos;
    }
    public void setPos(int aPos) {
        fPos = aPos;
    }
    public String getTableNames() {
        return fTableNames;
    }
    public void setTableNames(String aTableNames) {
        fTableNames = aTableNames;
    }
    public String getSQL() {
        return fSQL;
    }
    public void setSQL(String aSQL) {
        fSQL = aSQL;
    }
    public int getId() {
        return fId;
    }
    public void setId(int aId) {
        fId = aId;
    }
    
}
