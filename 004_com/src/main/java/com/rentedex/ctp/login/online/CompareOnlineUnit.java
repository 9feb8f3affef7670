/*
 * Sorts online users by ascending login time; the static instance is shared for sorting.
 */
package com.rentedex.ctp.login.online;

import java.util.Comparator;

public class CompareOnlineUnit
  implements Comparator<OnlineUser>
{
  public static CompareOnlineUnit compareOnlineUnit = new CompareOnlineUnit();
  public int compare(OnlineUser unit1, OnlineUser unit2)
  {
    return unit1.getLoginTime().compareTo(unit2.getLoginTime());
  }
}
