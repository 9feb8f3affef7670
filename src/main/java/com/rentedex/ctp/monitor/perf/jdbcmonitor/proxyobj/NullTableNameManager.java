/*
 * Caches NullTableObj records in a ConcurrentHashMap keyed by pos. loadFromDB reads every row of
 * nulltablename, putNewObj adds one record in memory only, and getNullTableObj looks one up,
 * returning null when it is absent. A later record with the same pos, from either source, replaces
 * the earlier one.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 记录一些不识别表名的 sql
 */
public class NullTableNameManager {

    private ConcurrentHashMap<Integer, NullTableObj> fHashMap =new ConcurrentHashMap<>();
    
    private static final String C_sSQL_LoadNullTableName="select id,pos,tablenames,sqltext from nulltablename";
    /**
     * Columns 1 to 4 map to id, pos, tablenames and sqltext in select-list order. The statement is
     * closed even when reading fails, and the result set only if the query returned one.
     */
    public final void loadFromDB(Connection aCon) throws Exception{
        ResultSet fRs=null;
        PreparedStatement fPs=aCon.prepareStatement(C_sSQL_LoadNullTableName);
        try
        {
            fRs=JMTrackUtils.queryPs(fPs);
            while(fRs.next()){
                NullTableObj fNullTableObj=new NullTableObj();
                fNullTableObj.setId(fRs.getInt(1));
                fNullTableObj.setPos(fRs.getInt(2));
                fNullTableObj.setTableNames(fRs.getString(3));
                fNullTableObj.setSQL(fRs.getString(4));
                fHashMap.put(fNullTableObj.getPos(), fNullTableObj);
            }
        }finally{
            if(fRs != null) fRs.close();
            fPs.close();
        }
    }
    
    
    public final NullTableObj getNullTableObj(Integer aPos){
        return fHashMap.get(aPos);
    }
    public final NullTableObj putNewObj(int aId,int aPos,String aTableNames,String aSQL){
        NullTableObj result=new NullTableObj();
        result.setId(aId);
        result.setPos(aPos);
        result.setTableNames(aTableNames);
        result.setSQL(aSQL);
        this.fHashMap.put(aPos, result);
        return result;
    }
}
