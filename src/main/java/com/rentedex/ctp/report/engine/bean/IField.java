/*
 * Declares how a field yields its lookup key and SQL column reference.
 */
package com.rentedex.ctp.report.engine.bean;

public abstract interface IField {
    public String key();

    public String whereSql();
}
