package com.rentedex.ctp.seeyonreport.utils;

import org.apache.commons.codec.digest.DigestUtils;

/** Encodes a report administrator's password for storage (SHA-256, hex). */
public final class PasswordEncodeUtil {

    private PasswordEncodeUtil() {
    }

    public static String encode(String password) {
        return password == null ? null : DigestUtils.sha256Hex(password);
    }
}
