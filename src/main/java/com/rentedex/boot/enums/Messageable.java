package com.rentedex.boot.enums;

/**
 * An enum constant that stands for a numeric code, as it is stored and sent.
 */
public interface Messageable {

    int code();
}
