package com.rentedex.apps.m1.common.utils;

import com.rentedex.ctp.common.AppContext;

/**
 * Request context helpers of the mobile client (M1).
 */
public class MAppContextUtils {

    /**
     * Keeps, for the request, from where a linked record is opened (a document, a record it is
     * linked to, the application and the "from" code), so the rights checks that follow see it.
     */
    public static void setPreAgus(String docResId, String baseObjectId, String app, int from) {
        AppContext.putRequestContext("docResId", docResId);
        AppContext.putRequestContext("baseObjectId", baseObjectId);
        AppContext.putRequestContext("baseApp", app);
        AppContext.putRequestContext("openFrom", from);
    }
}
