/*
 * Gathers the literal keys, separators, file names and numeric limits used for certificate and
 * license validation into public static final fields; the class holds no state and no methods, so
 * callers read the values directly. Because each field is a compile-time constant, Java copies its
 * value into every class that uses it, so a changed value takes effect only once those classes are
 * recompiled too.
 */
package com.rentedex.cap4.validity.constant;

/**
 * 校验证书 常量值
 */

public class ValidityConstant {
    /**
     * The separators and the zero value are shared literals; SEPARATOR_SEMICOLON further down
     * belongs with them, and both separators are one-character strings rather than chars.
     */
    public static final String SEPARATOR_UNDERLINE = "_";
    public static final int  ZERO = 0;
    /**
     * The value works out as 100 × 365 × 24 × 3600 = 3,153,600,000 seconds, counting 365-day years
     * with no leap days; it is beyond the int range, hence the long type and the L suffix.
     */
    public static final long YK_SECOND = 3153600000L;//100年的秒数，超过这个时间则取无限使用
    /**
     * Held as year-month-day text rather than as a Date object, so anything comparing against it
     * works on the string form.
     */
    public static final String UNLIMITED_END_DATE = "9999-12-31";
    // 公共key
    public static final String ICORP_ID_KEY        = "corpid";
    public static final String ICORP_NAME_KEY      = "name";
    public static final String VERIFY_PWD_KEY      = "pwd";
    public static final String VERIFY_COPYRIGHT_ORG_NAME = "copyrightOrgName";
    public static final String VERIFY_COPYRIGHT_ORG_ID = "copyrightOrgID";
    public static final String VERIFY_SOURCE_KEY      = "source";
    public static final String VERIFY_SOURCE_VALUE    = "sourceValue";
    public static final String VERIFY_AUTHTO_KEY      = "authto";

    public static final String VERIFY_AUTHTIME_KEY    = "authtime";
    public static final String VERIFY_ENDTIME_KEY     = "endtime";
    public static final String VERIFY_ENDTIME_DISPLAY_KEY= "endtimeDisplay";
    public static final String VERIFY_REAL_ENDTIME_KEY= "realendtime";
    // 使用量总量
    public static final String VERIFY_TOTAL_KEY       = "total";
    public static final String VERIFY_REST_KEY        = "rest";
    public static final String VERIFY_TRIAL_KEY       = "trial";
    // 加密狗证书扩展字段 goodsId createDogNo
    public static final String GOODS_ID               = "goodsId";
    public static final String CREATE_DOG_NO          = "createDogNo";
    // 加密狗证书创建对应的公司id和名称
    public static final String CREATE_CORP_ID         = "createCorpId";
    public static final String CREATE_CORP_NAME       = "createCorpName";
    public static final String APP_LOGS               = "appLogs";
    
    //订单商品ID
    public static final String ORDER_GOODS_ID          = "orderGoodsId";
    //证书扩展信息
    public static final String CUSTOM_COPYRIGHT_ORG_ID = "customCopyrightOrgID";
    public static final String CUSTOM_COPYRIGHT_ORG_NAME = "customCopyrightOrgName";
   

    /**
     * These two are int day counts, unlike the long second count above, so mixing them with
     * YK_SECOND needs a unit conversion first.
     */
    public static final int VERIFY_TRIAL_DAYS_VALUE    = 60;
    
    public static final int VERIFY_EXP_DAYS_DISPLAY_VALUE    = 100;
    // 运行环境
    public static final String VERIFY_ENV_DEV         = "dev";
    public static final String VERIFY_ENV_TG          = "tonggou";
    public static final String VERIFY_ENV_PRODUCT     = "product";
    // 校验信息相关
    public static final String VERIFY_INFO            = "verifyInfo";
    
    // session中获取上传相关资料的key
    public static final String APP_UNZIP_FILE_SESSION_KEY = "appUnZipFile";

    // 校验结果返回的的key
    public static final String RESULT_CODE_KEY     = "code";
    public static final String RESULT_MESSAGE_KEY  = "message";
    public static final String RESULT_PATH_KEY     = "path";
    public static final String RESULT_FILE_KEY     = "resultFile";
    public static final String BIZ_ZIP_EXT         = ".zip";
    public static final String RESULT_APP_ID        = "resultAppId";
    public static final String RESULT_APP_NAME      = "resultAppName";

    // 加密狗签名相关
    public static final String SIGN_CHECKSUM_KEY      = "sign.checksum.cer1";
    public static final String VERIFY_HASH_KEY        = "hash";
    public static final String VERIFY_SIGN_INFO_KEY   = "signInfo";

    public static final String VERIFY_CERTIFICATE_KEY = "cer.cer";
    public static final String ROOT_CERTIFICATE_KEY   = "root.cer";
    public static final String VERIFY_PKG_INFO       = "pkg.info";
    public static final String VERIFY_CERINFO_LIST   = "cerinfo.list";
    /**
     * Unlike the other keys, this value carries its trailing equals sign, so any text built from
     * it already contains the separator between name and value.
     */
    public static final String CER_INFO_LIST_SIGN_KEY   = "certInfoListSign=";
    public static final String VERIFY_CORP_ID     = "corpId";
    public static final String PKGID_KEY              = "pkgId";
    public static final String SIGN_TIME_KEY          = "signTime";
    public static final String VERSION_KEY            = "version";  
    public static final String SIGN_ID_KEY            = "signId";
    public static final String TOKEN_KEY              = "token";
    public static final String CERTID_KEY             = "certId";
    public static final String SIGN_SN_KEY            = "signSn";
	/**
	 * Declared away from SEPARATOR_UNDERLINE at the top, though it is the same kind of constant.
	 */
	public static final String SEPARATOR_SEMICOLON = ";";
	/**
	 * pkgInfo签名
	 */
	public static final String PKG_INFO_SIGN_KEY            = "pkgInfoSign";
}
