/*
 * Plain mutable holder for one nomatchtablename row: id, pos, putpos, the source and destination
 * table-name strings and the SQL text. NoMatchTableNameManager fills it through the setters, from
 * a query row or from putNewObj arguments, and uses getPos as its map key. The setters do no
 * checking.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

public class NoMatchTableNameObj {

    private int fId;
    private int fPos;
    private int fPutPos;
    private String fSrcTableNames;
    private String fDestTableNames;
    private String fSQL;
    public int getId() {
        return fId;
    }

    public void setId(int aId) {
        fId = aId;
    }
    public int getPos() {
        return fPos;
    }
    public void setPos(int aPos) {
        fPos = aPos;
    }
    public String getSrcTableNames() {
        return fSrcTableNames;
    }
    public void setSrcTableNames(String aSrcTableNames) {
        fSrcTableNames = aSrcTableNames;
    }
    public String getDestTableNames() {
        return fDestTableNames;
    }
    public void setDestTableNames(String aDestTableNames) {
        fDestTableNames = aDestTableNames;
    }
    public String getSQL() {
        return fSQL;
    }
    public void setSQL(String aSQL) {
        fSQL = aSQL;
    }

    public int getPutPos() {
        return fPutPos;
    }

    public void setPutPos(int aPutPos) {
        fPutPos = aPutPos;
    }
    
}
