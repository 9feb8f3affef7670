/*
 * Generic holder with one slot for each of cpu, memory, disk, os, netInfo, proStat, swap and
 * upTime, all of the same type T. Each slot has a plain getter and setter with no checks, so a
 * slot that was never set reads as null. Because one type parameter covers all eight slots, a
 * caller fixes their value type at once, for example one object or map per slot.
 */
package com.rentedex.ctp.actuator.vo;

public class OSBaseIndexVO<T> {
    private T cpu;
    private T memory;
    private T disk;
    private T os;
    private T netInfo;
    private T proStat;
    private T swap;
    private T upTime;

    public void setCpu(T cpu){
        this.cpu=cpu;
    }
    public void setMemory(T memory){
        this.memory=memory;
    }
    public void setDisk(T disk){
        this.disk=disk;
    }
    public T getCpu(){
        return this.cpu;
    }
    public T getMemory(){
        return this.memory;
    }
    public T getDisk(){
        return this.disk;
    }

    public T getOs() {
        return os;
    }

    public void setOs(T os) {
        this.os = os;
    }


    public T getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(T netInfo) {
        this.netInfo = netInfo;
    }

    public T getProStat() {
        return proStat;
    }

    public void setProStat(T proStat) {
        this.proStat = proStat;
    }

    public T getSwap() {
        return swap;
    }

    public void setSwap(T swap) {
        this.swap = swap;
    }

    public T getUpTime() {
        return upTime;
    }

    public void setUpTime(T upTime) {
        this.upTime = upTime;
    }
}
