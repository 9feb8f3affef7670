/*
 * Static lookups for the database type and a value's string form; both return null as written.
 */
package com.rentedex.ctp.form.util;

public class TDBObjectUtils {

  public static String getDBType() {
    // A null type matches no name in StringUtils.Java2DBStr, so that method returns null.
    return null;
  }

  public static String DbObject2String(Object aValue) {
    return null;
  }
}
