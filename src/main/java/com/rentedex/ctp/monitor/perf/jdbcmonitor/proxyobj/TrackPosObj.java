/*
 * Pairs a trackpos sid with its text. The sid is a boxed Integer, so it reads null until setSid is
 * called.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

public class TrackPosObj 
{
    private Integer fSid;
    private String fTrackStrack;

    /**
     * 自增的id
     */
    public Integer getSid() {
        return fSid;
    }

    public void setSid(Integer aSid) {
        fSid = aSid;
    }

    public String getTrackStrack() {
        return fTrackStrack;
    }

    public void setTrackStrack(String aTrackStrack) {
        fTrackStrack = aTrackStrack;
    }
}
