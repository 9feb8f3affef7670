/*
 * Gives each style a fixed int key, from FULL at 0 up to SHORT at 3.
 */
package com.rentedex.ctp.common.constants;

public enum DateFormatEnum {
    SHORT(3),
    MEDIUM(2),
    LONG(1),
    FULL(0);
    private int key;
    private DateFormatEnum(int key){
        this.key = key;
    }
    public int getKey() {
        return this.key;
    }
    public int key(){ return this.key;}
}
