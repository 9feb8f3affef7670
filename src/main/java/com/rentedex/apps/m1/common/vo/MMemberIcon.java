package com.rentedex.apps.m1.common.vo;

/**
 * The photo of a member as the mobile client (M1) shows it.
 */
public class MMemberIcon extends MBaseVO {

    private static final long serialVersionUID = 1L;
}
