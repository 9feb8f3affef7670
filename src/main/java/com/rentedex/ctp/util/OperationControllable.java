/*
 * Contract for gating an operation: check it may begin, then start and end it.
 */
package com.rentedex.ctp.util;

/**
 * <p>
 * 限制操作
 */
public interface OperationControllable {
    public boolean check();

    public void start();

    public void end();
}
