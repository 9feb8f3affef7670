package com.rentedex.apps.m1.common.vo;

/**
 * One page of a list sent to the mobile client (M1).
 */
public class MPageData<T> extends MBaseVO {

    private static final long serialVersionUID = 1L;
}
