package com.rentedex.apps.addressbook.constants;

public class AddressbookConstants {

    /** shown in place of an item the viewer may not see (level, phone) */
    public static final String ADDRESSBOOK_INFO_REPLACE = "***";
}
