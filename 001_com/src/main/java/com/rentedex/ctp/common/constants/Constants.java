/*
 * Collects shared string keys, a sentinel id, editor-type names and several small enums that other
 * code compares against. As members of an interface, every field is implicitly public static final
 * and every nested enum implicitly public static, so the missing modifiers change nothing.
 * login_sign is the only type with logic: it maps single bit flags and names back to constants,
 * returning null instead of throwing when nothing matches.
 */
package com.rentedex.ctp.common.constants;

public interface Constants {
    static final String SESSION_CURRENT_USER = "com.rentedex.current_user";

    static final String SESSION_USER_OFFLINE_REASON = "com.rentedex.user.offline.reason";

    static final String LOGIN_DEPARTMENT = "com.rentedex.login.department";

    static final String LOGIN_USERAGENT_FROM = "UserAgentFrom";

    static final String LOGIN_ERROR_DESTINATION = "com.rentedex.login.error_destination";

    public static final  String  TOPFRAMENAME = "com.rentedex.sso.topframename";

    /**
     * A boxed Long, so compare it with equals rather than ==, which only happens to work for -1
     * because autoboxing caches small Long values.
     */
    public static final Long GLOBAL_NULL_ID = -1L;

    static final String EDITOR_TYPE_HTML = "HTML";

    static final String EDITOR_TYPE_PDF = "Pdf";

    static final String EDITOR_TYPE_OFFICE_WORD = "OfficeWord";

    static final String EDITOR_TYPE_OFFICE_EXCEL = "OfficeExcel";

    static final String EDITOR_TYPE_WPS_WORD = "WpsWord";

    static final String EDITOR_TYPE_WPS_EXCEL = "WpsExcel";

    static final String EDITOR_TYPE_GD = "gd";

    static final String EDITOR_TYPE_OFD = "Ofd";

    static final String EDITOR_TYPE_FORM = "FORM";

    static final String EDITOR_RTE_BAR_TYPE_BASIC = "Basic";

    static final String EDITOR_RTE_BAR_TYPE_DEFAULT = "Default";

    static final String OFFICE_EDIT_TYPE_1_0 = "1,0";

    static final String OFFICE_EDIT_TYPE_0_0 = "0,0";

    /**
     * A regular expression for String.split meaning one or more whitespace characters, so "a  b"
     * splits into two tokens, not three with an empty one between.
     */
    static final String STRING_TOKEN_DELIMITER = "\\s+";

    static final String DEFAULT_EMPTY_STRING = "";

    static final String PRODUCT_DEFINITION_CATEGORY = "ctp_product_information";

    static enum login_useragent_from {
        pc, mobile, email, other,iphone,ipad,androidphone,androidpad,weixin,share, ucpc,vjoin;
    }

    static enum login_sign {
        /**
         * Each value is a distinct power of two (1, 2, 4, 8), so several can be combined with |
         * into one int; pc|wechat gives 9.
         */
        pc(1), phone(1<<1), ucpc(1<<2), wechat(1<<3);//四个端：pc端、移动端、ucpc端、微信端，按位取值

        private login_sign(int value){
            this.value = value;
        }
        /**
         * Field initializers run before the constructor body, so this 0 is always overwritten by
         * the constructor argument.
         */
        private int value = 0;
        /**
         * Matches only a single flag; a combined value such as 3, or any unknown one, returns
         * null. It overloads, and does not replace, the built-in valueOf(String).
         */
        public static login_sign valueOf(int value) {
            switch (value) {
                case 1:
                    return login_sign.pc;
                case 2:
                    return login_sign.phone;
                case 4:
                    return login_sign.ucpc;
                case 8:
                    return login_sign.wechat;
            }
            return null;
        }
        public static String stringValueOf(int value) {
            login_sign res = valueOf(value);
            return res==null ? null : res.toString();
        }
        /**
         * Unlike the built-in valueOf(String), which throws for an unknown name, this returns null
         * for an unknown or null name; matching is by exact, case-sensitive constant name.
         */
        public static login_sign enumValueOf(String name) {
            if(login_sign.pc.toString().equals(name)){return login_sign.pc;}else
            if(login_sign.phone.toString().equals(name)){return login_sign.phone;}else
            if(login_sign.ucpc.toString().equals(name)){return login_sign.ucpc;}else
            if(login_sign.wechat.toString().equals(name)){return login_sign.wechat;}
            return null;
        }
        public int value() { return this.value; }
    }

    enum LoginUserState{offline,online,leave}

    enum LoginUserOnlineSubState{normal,out,busy, dontDisturb,meeting}

    enum LoginOfflineOperation{kickOff,loginAnotherone,adminKickoff,networkOff,unknown,changePassword}

    static enum user_sso_from {
        nc_portal
    }

    static enum OFFICS_FILE_TYPE {
        doc,xls,wps,et,pdf,docx,xlsx,gd;
    }
}
