package com.rentedex.apps.m1.common.bo.content;

/**
 * Helpers of the content pages of the mobile client (M1).
 */
public class MContentUtils {

    /** the "from" code of the mobile client (where it opened the page; 0 is a template preview) as text */
    public static String getFromStr(int from) {
        return String.valueOf(from);
    }
}
