package com.rentedex.ctp.portal.smslogin.authenticator;


// generated-skeleton
public class SeedUtil {

    public static String IDSeed() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

    public static String TimeSeed() {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
