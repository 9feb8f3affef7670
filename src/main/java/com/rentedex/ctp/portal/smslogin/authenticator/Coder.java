package com.rentedex.ctp.portal.smslogin.authenticator;


// generated-skeleton
public class Coder {

    public static String generateVerifyCode(String arg0, String arg1) {
        // TODO-GEN
        throw new UnsupportedOperationException();
    }

}
