/*
 * Holds string constants for passwordless login. One group gives the one-letter keys for the login
 * name, mobile number and user code inside the business data. The other gives the names of
 * encryption, hashing and signing algorithms. Both nested classes hold static values only and have
 * no behaviour.
 */
package com.rentedex.ctp.user.constant;

import com.rentedex.ctp.user.annotation.CtpUserComment;

/**
 * 免登相关定义
 *
 */
public class CtpUserSpiAvoidConstants {

    @CtpUserComment("业务数据key")
    public static class DataKey{

        @CtpUserComment("登录名")
        public static final String USER_LOGIN_NAME = "l";

        @CtpUserComment("手机号")
        public static final String USER_MOBILE = "m";

        @CtpUserComment("用户编码")
        public static final String USER_CODE = "c";
    }

    @CtpUserComment("加密签名算法名称")
    public static class KeyMethodName{

        public static final String RSA = "RSA";

        public static final String AES = "AES";

        public static final String DES = "DES";

        public static final String MD5 = "MD5";

        public static final String SHA1 = "SHA1";

        public static final String SHA256 = "SHA256";
    }

}
