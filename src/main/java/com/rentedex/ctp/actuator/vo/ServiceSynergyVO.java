/*
 * Generic holder with one slot for each of proCpu, proMem, proState, onlineUser, jvm, thread, http
 * and jdbc, all of the same type T. The accessors only store and return the given reference, with
 * no checks or defaults, so unset slots read as null. A single type parameter means every slot
 * carries the same kind of value, chosen when the holder is created.
 */
package com.rentedex.ctp.actuator.vo;

public class ServiceSynergyVO<T> {
    private T proCpu;
    private T proMem;
    private T proState;
    private T onlineUser;
    private T jvm;
    private T thread;
    private T http;
    private T jdbc;

    public T getProCpu() {
        return proCpu;
    }

    public T getOnlineUser() {
        return onlineUser;
    }

    public void setOnlineUser(T onlineUser) {
        this.onlineUser = onlineUser;
    }

    public void setProCpu(T proCpu) {
        this.proCpu = proCpu;
    }

    public T getProMem() {
        return proMem;
    }

    public void setProMem(T proMem) {
        this.proMem = proMem;
    }

    public T getProState() {
        return proState;
    }

    public void setProState(T proState) {
        this.proState = proState;
    }

    public T getJvm() {
        return jvm;
    }

    public void setJvm(T jvm) {
        this.jvm = jvm;
    }

    public T getThread() {
        return thread;
    }

    public void setThread(T thread) {
        this.thread = thread;
    }

    public T getHttp() {
        return http;
    }

    public void setHttp(T http) {
        this.http = http;
    }

    public T getJdbc() {
        return jdbc;
    }

    public void setJdbc(T jdbc) {
        this.jdbc = jdbc;
    }
}
