/*
 * Finds an enum constant by ordinal or by exact, case-sensitive name through a linear scan of
 * getEnumConstants, returning null when the class is not an enum type or nothing matches.
 */
package com.rentedex.ctp.util;

public class EnumUtil {

    public static <T extends Enum> T getEnumByOrdinal(Class<T> enumClass, int ordinal) {
        T[] a = enumClass.getEnumConstants();
        if (a == null) {
            return null;
        }

        for (T t : a) {
            if (t.ordinal() == ordinal)
                return t;
        }
        return null;
    }

    public static <T extends Enum> T getEnumByName(Class<T> enumClass, String enumName) {
        T[] enumConstants = enumClass.getEnumConstants();
        if (enumConstants == null) {
            return null;
        }
        for (T tempEnum : enumConstants) {
            if (tempEnum.name().equals(enumName)) {
                return tempEnum;
            }
        }
        return null;
    }

}
