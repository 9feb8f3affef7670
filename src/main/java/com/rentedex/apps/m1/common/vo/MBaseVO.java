package com.rentedex.apps.m1.common.vo;

import java.io.Serializable;

/**
 * The base of the data objects sent to the mobile client (M1).
 */
public class MBaseVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
