/*
 * Pairs a MAC address with the last clock reading, in epoch milliseconds, reported for it.
 * ServerClockDaoImpl writes these to and reads them from the uuidlong_server_clock table, keyed by
 * the address.
 */
package com.rentedex.ctp.util.uuidlong.dao;

public class ServerClock {

    private String macAddress;
    /**
     * Boxed, so a lookup that finds no row leaves it null.
     */
    private Long lastClock;

    public ServerClock(String macAddress, Long lastClock) {
        this.macAddress = macAddress;
        this.lastClock = lastClock;
    }

    public ServerClock() {
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Long getLastClock() {
        return lastClock;
    }

    public void setLastClock(Long lastClock) {
        this.lastClock = lastClock;
    }

    @Override
    public String toString() {
        return "ServerClock{" +
                "macAddress='" + macAddress + '\'' +
                ", lastClock=" + lastClock +
                '}';
    }
}
