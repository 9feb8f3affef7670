package com.rentedex.ctp.common.office;

import java.io.Serializable;

/** The lock OfficeLockManager hands back; no caller reads a member of it yet. */
public class OfficeLockObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
