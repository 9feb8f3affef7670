package com.rentedex.ctp.common.office;

import java.io.Serializable;

/** The object state HandWriteManager hands back; no caller reads a member of it yet. */
public class UserUpdateObject implements Serializable {

    private static final long serialVersionUID = 1L;
}
