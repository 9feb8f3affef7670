/*
 * Defines string constants for login code: a QR code prefix and the client type names. ClientType
 * and the deprecated DeviceType hold the same four strings, WEB, PC, MOBILE and PAD, so values
 * from either compare equal. ClientType adds THIRD.
 */
package com.rentedex.ctp.user.constant;

import com.rentedex.ctp.user.annotation.CtpUserComment;

public class CtpUserSpiConstants {

    public static final String QR_CODE = "qrCode_";

    @CtpUserComment("登录客户端类型")
    public static class ClientType{
        @CtpUserComment("Web浏览器")
        public static final String WEB = "WEB";

        @CtpUserComment("PC桌面端")
        public static final String PC = "PC";

        @CtpUserComment("手机移动端")
        public static final String MOBILE = "MOBILE";

        @CtpUserComment("手机移动端")
        public static final String PAD = "PAD";

        @CtpUserComment("第三方")
        public static final String THIRD = "THIRD";
    }

    /**
     * Each value here equals its ClientType counterpart, so moving callers to ClientType changes
     * no string.
     */
    @Deprecated
    public static class DeviceType{
        /**
         * 手机
         */
        public static final String MOBILE = "MOBILE";
        /**
         * pc
         */
        public static final String PC = "PC";

        /**
         * pad
         */
        public static final String PAD = "PAD";

        /**
         * web
         */
        public static final String WEB = "WEB";
    }
}
