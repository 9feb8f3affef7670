/*
 * Orders OnlineUser instances by ascending last login time, using one shared comparator instance.
 */
package com.rentedex.ctp.login.online;

import java.util.Comparator;

public class CompareOnlineUnit
implements Comparator<OnlineUser> {
    public static CompareOnlineUnit compareOnlineUnit = new CompareOnlineUnit();

    @Override
    public int compare(OnlineUser unit1, OnlineUser unit2) {
        return unit1.getLastLoginTime().compareTo(unit2.getLastLoginTime());
    }
}
