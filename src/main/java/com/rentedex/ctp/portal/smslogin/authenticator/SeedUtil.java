package com.rentedex.ctp.portal.smslogin.authenticator;

import java.security.SecureRandom;

/**
 * 短信登录验证码的种子：每个用户一个随机种子，另有按时间窗口变化的时间种子。
 */
public class SeedUtil {

    /** 时间窗口（毫秒）：5 分钟内生成的验证码相同 */
    public static final long TIME_STEP = 5 * 60 * 1000L;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 新的用户种子：20 个随机字节的十六进制串
     */
    public static String IDSeed() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder(40);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /**
     * 当前的时间种子：当前时间所在的时间窗口序号
     */
    public static String TimeSeed() {
        return String.valueOf(System.currentTimeMillis() / TIME_STEP);
    }
}
