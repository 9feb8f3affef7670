/*
 * Keeps an in-memory map of NoMatchTableNameObj records keyed by their pos value. loadFromDB fills
 * it in bulk from the nomatchtablename table, putNewObj adds one record at a time, and
 * getNoMatchTableNameObj reads records back. The map is a ConcurrentHashMap, so lookups and puts
 * from several threads need no extra locking. Map entries are never written back to the database,
 * and dropErrorTable only drops that table.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ConcurrentHashMap;

public class NoMatchTableNameManager {

    /**
     * Keyed by pos, so a second record with the same pos, whether from the table or from
     * putNewObj, replaces the first.
     */
    private ConcurrentHashMap<Integer, NoMatchTableNameObj> fHashMap =new ConcurrentHashMap<>();
    
    private static final String C_sSQL_LoadNoMatchTableName="select id,pos,putpos,srctablenames,desttablenames,sqltext from nomatchtablename";
    /**
     * Column indexes 1 to 6 follow the order of the select list. If the statement cannot be
     * prepared there is nothing to close, and the result set is closed only if the query returned
     * one.
     */
    public final void loadFromDB(Connection aCon) throws Exception{
        ResultSet fRs=null;
        PreparedStatement fPs=aCon.prepareStatement(C_sSQL_LoadNoMatchTableName);
        try
        {
            fRs=JMTrackUtils.queryPs(fPs);
            while(fRs.next()){
                NoMatchTableNameObj fNoMatchTableNameObj=new NoMatchTableNameObj();
                fNoMatchTableNameObj.setId(fRs.getInt(1));
                fNoMatchTableNameObj.setPos(fRs.getInt(2));
                fNoMatchTableNameObj.setPutPos(fRs.getInt(3));
                fNoMatchTableNameObj.setSrcTableNames(fRs.getString(4));
                fNoMatchTableNameObj.setDestTableNames(fRs.getString(5));
                fNoMatchTableNameObj.setSQL(fRs.getString(6));
                fHashMap.put(fNoMatchTableNameObj.getPos(), fNoMatchTableNameObj);
            }
        }finally{
            if(fRs != null) fRs.close();
            fPs.close();
        }
    }
    
    private static final String C_sSQL_DropNoMatchTableName="drop table if exists  nomatchtablename";
    public final void dropErrorTable(Connection aCon) throws SQLException{
        Statement fSt=aCon.createStatement();
        try
        {
            fSt.execute(C_sSQL_DropNoMatchTableName);
        }
        finally{
            fSt.close();
        }
    }
    
    /**
     * Returns null when no record has this pos.
     */
    public final NoMatchTableNameObj getNoMatchTableNameObj(Integer aPos){
        return fHashMap.get(aPos);
    }
    /**
     * Builds and registers a record without touching the database. The returned object is the one
     * the map holds, so later setter calls on it show up in lookups.
     */
    public final NoMatchTableNameObj putNewObj(int aId
            ,int aPos
            ,int aPutPos
            ,String aSrcTableNames
            ,String aDestTableNames
            ,String aSQL
            ){
        NoMatchTableNameObj result=new NoMatchTableNameObj();
        result.setId(aId);
        result.setPos(aPos);
        result.setPutPos(aPutPos);
        result.setSrcTableNames(aSrcTableNames);
        result.setDestTableNames(aDestTableNames);
        result.setSQL(aSQL);
        this.fHashMap.put(aPos, result);
        return result;
    }
}
