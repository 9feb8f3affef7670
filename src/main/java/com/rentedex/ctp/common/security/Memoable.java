package com.rentedex.ctp.common.security;

interface Memoable
{
    /**
     * Return a clone of this object.
     *
     * @return a copy of the current object's state.
     */
    public Memoable copy();

    /**
     * Restore the state of this object from another object.
     * <p>
     * The object implementing this (explicitly or implicitly) is the same class as the one being used to provide
     * the memento.
     * </p>
     *
     * @param mento a memento from a previous call to copy().
     */
    public void reset(Memoable mento);
}
