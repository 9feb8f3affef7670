/*
 * Mutable holder for one snapshot of monitored values: connector busy threads, spare database
 * connections, online users, JVM generation usage, full GC figures and process CPU time. Each
 * numeric field starts at 0 until a setter fills it. The timestamp string is taken when the object
 * is built, and the setters change only the field they name, with no checks or cross-field rules.
 */
package com.rentedex.ctp.monitor.domain;

import com.rentedex.ctp.util.Datetimes;

import java.util.Date;

/**
 * Setters accept any long, negative values included, and nothing ties one field's value to
 * another's.
 */
public class CurrentStatus {

    // -----------------业务数据--------------
    private long busyThreadsCount4Ajp = 0L;

    /**
     * Counterpart of the AJP busy-thread count, for the HTTP connector.
     */
    private long busyThreadsCount4Http = 0L;

    /**
     * Stays 0 until set, so an unfilled snapshot reads as no spare connections.
     */
    private long spareDBConCount = 0L;

    private long onlineUsersCount4PC = 0L;

    /**
     * Online-user count kept apart from the PC figure.
     */
    private long onlineUsersCount4M1 = 0L;

    // ---------------jvm系统数据--------------
    private long oldGenBytes = 0L;

    /**
     * Set only through setPermGenBytes; no shown code reads JVM memory into it.
     */
    private long permGenBytes = 0L;

    private long fullGCCount = 0L;

    /**
     * Kept apart from fullGCCount, so a snapshot holds both the number of full collections and
     * their total time.
     */
    private long fullGcTime = 0L;

    // ------------------时间---------------
    private long ProcessCpuTime = 0L;

    /**
     * Formatted with Datetimes.formatDatetime at construction, so it records when the object was
     * made, not when it is read; setCurTime replaces it with any string.
     */
    private String curTime = Datetimes.formatDatetime(new Date());

    /**
     * @return the processCpuTime
     */
    public long getProcessCpuTime() {
        // The field name starts with a capital letter, unlike the other fields, while the
        // accessors use processCpuTime.
        return ProcessCpuTime;
    }

    /**
     * @param processCpuTime
     *            the processCpuTime to set
     */
    public void setProcessCpuTime(long processCpuTime) {
        // No this. prefix is needed because the parameter's case differs from the field's.
        ProcessCpuTime = processCpuTime;
    }

    /**
     * @return the curTime
     */
    public String getCurTime() {
        return curTime;
    }

    /**
     * @param curTime
     *            the curTime to set
     */
    public void setCurTime(String curTime) {
        // Any string is stored as given, null included.
        this.curTime = curTime;
    }

    /**
     * 获取ajp忙线程数量
     * 
     * @return
     */
    public long getBusyThreadsCount4Ajp() {
        // Like every getter here, it returns the stored value without computing anything.
        return this.busyThreadsCount4Ajp;
    }

    /**
     * 设置ajp忙线程数量
     * 
     * @param busyThreadsCount4Ajp
     */
    public void setBusyThreadsCount4Ajp(long busyThreadsCount4Ajp) {
        this.busyThreadsCount4Ajp = busyThreadsCount4Ajp;
    }

    /**
     * 获取http忙线程数量
     * 
     * @return
     */
    public long getBusyThreadsCount4Http() {
        return busyThreadsCount4Http;
    }

    /**
     * 设置http忙线程数量
     * 
     * @param busyThreadsCount4Http
     */
    public void setBusyThreadsCount4Http(long busyThreadsCount4Http) {
        this.busyThreadsCount4Http = busyThreadsCount4Http;
    }

    /**
     * 获取数据库空闲连接数
     * 
     * @return
     */
    public long getSpareDBConCount() {
        return this.spareDBConCount;
    }

    /**
     * 设置数据库空闲连接数
     * 
     * @param spareDBConCount
     */
    public void setSpareDBConCount(long spareDBConCount) {
        this.spareDBConCount = spareDBConCount;
    }

    /**
     * 获取pc在线人数统计
     * 
     * @return
     */
    public long getOnlineUsersCount4PC() {
        return onlineUsersCount4PC;
    }

    /**
     * 设置pc在线人数统计
     * 
     * @param onlineUsersCount4PC
     */
    public void setOnlineUsersCount4PC(long onlineUsersCount4PC) {
        this.onlineUsersCount4PC = onlineUsersCount4PC;
    }

    /**
     * 获取M1在线人数统计
     * 
     * @return
     */
    public long getOnlineUsersCount4M1() {
        return onlineUsersCount4M1;
    }

    /**
     * 设置M1在线人数统计
     * 
     * @param onlineUsersCount4M1
     */
    public void setOnlineUsersCount4M1(long onlineUsersCount4M1) {
        // Overwrites the value with no check against the PC count.
        this.onlineUsersCount4M1 = onlineUsersCount4M1;
    }

    /**
     * 获取oldGen使用量
     * 
     * @return
     */
    public long getOldGenBytes() {
        return oldGenBytes;
    }

    /**
     * 设置oldGen使用量
     * 
     * @param oldGenBytes
     */
    public void setOldGenBytes(long oldGenBytes) {
        this.oldGenBytes = oldGenBytes;
    }

    /**
     * 获取permGen使用量
     * 
     * @return
     */
    public long getPermGenBytes() {
        return permGenBytes;
    }

    /**
     * 设置permGen使用量
     * 
     * @param permGenBytes
     */
    public void setPermGenBytes(long permGenBytes) {
        this.permGenBytes = permGenBytes;
    }

    /**
     * 获取FullGC次数
     * 
     * @return
     */
    public long getFullGCCount() {
        return fullGCCount;
    }

    /**
     * 设置FullGC次数
     * 
     * @param fullGCCount
     */
    public void setFullGCCount(long fullGCCount) {
        // Stores the count exactly as given; nothing here accumulates it across snapshots.
        this.fullGCCount = fullGCCount;
    }

    /**
     * 获取FullGC总时间
     * 
     * @return
     */
    public long getFullGcTime() {
        return fullGcTime;
    }

    /**
     * 设置FullGC总时间
     * 
     * @param fullGcTime
     */
    public void setFullGcTime(long fullGcTime) {
        // Changes only the total time, so callers updating both GC values must call both setters.
        this.fullGcTime = fullGcTime;
    }
}
