/*
 * Gathers the string keys used to look up configuration items, each matching an itemKey in the
 * configitem table. It also holds a few value strings to compare those items against. All members
 * are compile-time constants of an interface, so any class can read them without an instance.
 */
package com.rentedex.ctp.common.config;

/**
 * 缺省配置项key，对应configitem表中的itemKey字段
 */
public interface IConfigPublicKey {
	
	/**
	 * The edoc and govdoc switches are separate keys, and each must be read on its own.
	 */
	public static final String EDOC_SWITCH_KEY = "v3x_edoc_switch";
	public static final String GOVDOC_SWITCH_KEY = "govdoc_switch";
	//公文是否可以发起公文的操作
	public static final String EDOC_CREATE_KEY = "v3x_edoc_create_acc";	
	/**
	 * These five keys extend the EDOC_CREATE_KEY string with a suffix, one for each document state
	 * noted beside it.
	 */
	public final static String EDOC_CREATE_ITEM_KEY_SEND="v3x_edoc_create_acc_send";		//发布公文中是否可以发起公文
	public final static String EDOC_CREATE_ITEM_KEY_REC="v3x_edoc_create_acc_rec";			//签收待登记中公文是否继续发起
	public final static String EDOC_CREATE_ITEM_KEY_SIGN="v3x_edoc_create_acc_sign";		//签收待签收中公文是否继续发起 
	public final static String EDOC_CREATE_ITEM_KEY_REC_DISTRIBUTE="v3x_edoc_create_acc_rec_distribute";//签收待分发中公文是否继续发起
	public final static String EDOC_CREATE_ITEM_KEY_ARCHIVE_MODIFY="v3x_edoc_create_acc_archive_modify"; //归档待修改中公文是否可以发起
	public static final String VERIFY_CODE = "verify_code";//验证码
	public static final String MSG_HINT = "SMS_hint";//短信提醒
	public static final String ATTACH_ENCRYPT = "attach_encrypt"; //附件是否保密
	
	public static final String RSS_ENABLE = "rss_enable";//RSS是否启用
	public static final String CARD_ENABLE = "card_enable";//名片是否启用
	public static final String MUCHORG_ENABLE = "muchOrg_enable";//多单位是否启用
	public static final String EDOC_ENABLE = "edoc_enable";//公文是否启用
	public static final String READ_STATE_ENABLE = "read_state_enable";//是否启用阅读状态
	public static final String LEVEL_STATE_ENABLE = "level_state_enable";//是否启用级别状态
	
	//password setting
	public static final String PWD_EXPIRATION_TIME = "pwd_expiration_time"; //密码限期
	/**
	 * The strength check is only an on/off key; the required strength level is stored under
	 * PWD_STRONG_REQUIRE.
	 */
	public static final String PWD_STRENGTH_VALIDATION_ENABLE = "pwd_strength_validation_enable"; //密码强度验证
	public static final String PWD_STRONG_REQUIRE = "pwd_strong_require"; //密码强度要求
	public static final String PWDMODIFY_FORCE_ENABLE = "pwdmodify_force_enable"; //默认密码强制修改
	public static final String USER_LOGIN_COUNT = "user_login_count";   //同一账号在多个终端登录设置
	public static final String FORBIDDEN_LOGIN_TIME = "forbidden_login_time";  //多次登录提示设置
	
	/**
	 * 将流水号解析成真正的流水号或者具体批文字号
	 */
	public static final String FORMNUMBER_ISNEED_FORMAT = "form_num_need_format";
	/**
	 * These are the strings "true" and "false", not booleans, so stored values must be compared as
	 * text.
	 */
	public static final String FORMNUMBER_NEED_FORMAT = "true";//需要解析
	public static final String FORMNUMBER_NONEED_FORMAT = "false";//不需要解析
	
	//IP地址控制
	public static final String IP_CONTROL_ENABLE = "ip_control_enable";
	/**
	 * From here to HIGH the constants are value strings rather than item keys, for comparing
	 * against what an item holds.
	 */
	public static final String ENABLE						= "enable";
	public static final String DISABLE						= "disable";
	public static final String TimeLable					= "timesort";
	/**
	 * NO, MIDDLE and HIGH are three plain strings; the code here gives them no numeric order.
	 */
	public static final String NO							= "no";
	public static final String MIDDLE						= "middle";
	public static final String HIGH							= "high";	
	public static final String Allow_Update_Attachment  	= "allowUpdateAttachment";//关于是否允许转发，删除之后是否允许修改附件的设置项

	/**
	 * Each of the two log retention limits has its own key, one for login logs and one for
	 * application logs.
	 */
	public static final String LOG_Deadline_Login 	= "log_deadline_login";//登录日志保存时限
	public static final String LOG_Deadline_App 	= "log_deadline_app";//应用日志保存时限
    public static final String BLOG_ENABLE			= "blog_enable";
    public static final String OFFICE_TRANSFORM_ENABLE	= "office_transform_enable";
    public static final String LDAP_SET					= "ldap_set";
	
    public static final String DEFAULT_AVATAR 		= "default_avatar";
    public static final String ALLOW_UPDATE_AVATAR 	= "allow_update_avatar";
	
    public static final String SALARY_ENABLE		= "salary_enable";
	public static final String CON_POST_SWITCH		= "concurrent_post_switch";	
	public static final String ALLOW_SUBUNIT_MANAGE_CON_POST		= "allow_subunit_manage_con_post";
	
	//审计日志
	public static final String AUDIT_ENABLE 	= "audit_enable";//开启审计日志
	/**
	 * The key string "allow_export_log" differs from the constant's name, so lookups by raw string
	 * must use this text.
	 */
	public static final String AUDIT_LOG_EXPORT = "allow_export_log";//允许导出日志
	
	//跨站请求伪造
	public static final String CSRF_GUARD_ENABLE = "csrf_guard_enable";
	
	//单点登录信息认证
	public static final String MULTI_TERMINAL_LOGIN_ENABLE = "multi_terminal_login_enable";  //同一用户在多个终端同时登录是否启用
	
	//国密算法
	public static final String GM_CRYPT_ENABLE = "gm_crypt_enable";
	
	//在线客服开关
	public static final String ONLINE_CUSTOMER_SERVICE = "online_customer_service";
}
