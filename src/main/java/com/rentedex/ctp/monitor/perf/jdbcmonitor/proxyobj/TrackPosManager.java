package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用来保存 stack 的信息的id
 *
 */
public class TrackPosManager {

    /**
     * Keyed by the stack text, which is stored in column pos. Each text maps to one TrackPosObj
     * and its sid.
     */
    private ConcurrentHashMap<String, TrackPosObj> fHashMap =new ConcurrentHashMap<>();
    /**
     * Objects created since the last saveToDB that are waiting to be written.
     */
    private List<TrackPosObj> fSaveList=Collections.synchronizedList(new ArrayList<TrackPosObj>());
    
    private AtomicInteger fIndex=new AtomicInteger(1);
    
    private static final String C_sSQL_LoadTrackPos="select sid,pos from trackpos";
    public final void loadFromDB(Connection aCon) throws Exception{
        ResultSet fRs=null;
        PreparedStatement fPs=aCon.prepareStatement(C_sSQL_LoadTrackPos);
        try
        {
            fRs=JMTrackUtils.queryPs(fPs);
            TrackPosObj fPosObj;
            while(fRs.next()){
                fPosObj=new TrackPosObj();
                fPosObj.setSid(fRs.getInt(1));
                fPosObj.setTrackStrack(fRs.getString(2));
                // Keeps fIndex above every loaded sid: loaded sids 3 and 7 leave it at 8, so new
                // sids never reuse stored ones.
                if(fIndex.get() <= fPosObj.getSid()) fIndex.set(fPosObj.getSid()+1);
                fHashMap.put(fPosObj.getTrackStrack(), fPosObj);
            }
        }finally{
            if(fRs != null) fRs.close();
            fPs.close();
        }
    }
    
    private static final String C_sSQL_InsertNullTableName="replace into trackpos(sid,pos)  values(?,?) ";
    /**
     * REPLACE overwrites a row with the same key instead of failing. Written objects are removed
     * from the list only after every row is written, so after a failure all rows stay pending for the next call.
     */
    public final void saveToDB(Connection aCon) throws Exception{
        PreparedStatement fPs=aCon.prepareStatement(C_sSQL_InsertNullTableName);
        try
        {
            List<TrackPosObj> fPending;
            synchronized(fSaveList){
                fPending=new ArrayList<TrackPosObj>(fSaveList);
            }
            for(TrackPosObj fTrackPos:fPending){
                JMTrackUtils.execPS(fPs,fTrackPos.getSid(),fTrackPos.getTrackStrack());
            }
            synchronized(fSaveList){
                fSaveList.subList(0, fPending.size()).clear();
            }
        }finally{
            fPs.close();
        }
    }
    
    /**
     * aPos must not be null. putIfAbsent picks one winner per text. Only the winner's sid is kept
     * and queued for saving; other callers get the winner's object.
     */
    public final TrackPosObj getPosObj(String aPos){
        TrackPosObj result=this.fHashMap.get(aPos);
        if(result != null) return result;
        result=new TrackPosObj();
        result.setTrackStrack(aPos);
        result.setSid(fIndex.getAndIncrement());
        if(fHashMap.putIfAbsent(aPos, result) != null){
            return this.fHashMap.get(aPos);
        }
        this.fSaveList.add(result);
        return result;
    }
    
}
