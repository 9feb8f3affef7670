package com.rentedex.ctp.portal.smslogin.authenticator;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 短信登录验证码：以用户种子为密钥对时间种子做 HMAC-SHA1，动态截取后取 6 位数字（RFC 4226 的做法）。
 */
public class Coder {

    private static final int DIGITS = 6;

    public static String generateVerifyCode(String timeSeed, String userSeed) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(userSeed.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(timeSeed.getBytes(StandardCharsets.UTF_8));
            int offset = h[h.length - 1] & 0x0f;
            int bin = ((h[offset] & 0x7f) << 24) | ((h[offset + 1] & 0xff) << 16) | ((h[offset + 2] & 0xff) << 8) | (h[offset + 3] & 0xff);
            int code = bin % 1000000;
            return String.format("%0" + DIGITS + "d", code);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
