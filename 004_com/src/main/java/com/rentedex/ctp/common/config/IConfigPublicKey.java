/*
 * Holds the string names and fixed values used for configuration items and switches, such as
 * document creation, login limits, password rules, log retention and attachment handling.
 */
package com.rentedex.ctp.common.config;

public interface IConfigPublicKey {
	
	//edoc 公文 配置
	public static final String EDOC_SWITCH_KEY = "v3x_edoc_switch";
	/**
	 * The send, receive, sign, receive-distribute and archive-modify keys below each add a suffix
	 * to this prefix, for example v3x_edoc_create_acc_send.
	 */
	public static final String EDOC_CREATE_KEY="v3x_edoc_create_acc";
	//发文
	public static final String EDOC_CREATE_ITEM_KEY_SEND="v3x_edoc_create_acc_send";
	//收文
	public static final String EDOC_CREATE_ITEM_KEY_REC="v3x_edoc_create_acc_rec";
	//签报
	public static final String EDOC_CREATE_ITEM_KEY_SIGN="v3x_edoc_create_acc_sign";
	//收文分发
	public static final String EDOC_CREATE_ITEM_KEY_REC_DISTRIBUTE="v3x_edoc_create_acc_rec_distribute";
	//待归档
	public static final String EDOC_CREATE_ITEM_KEY_ARCHIVE_MODIFY="v3x_edoc_create_acc_archive_modify";
	
	public static final String VERIFY_CODE="verify_code";
	public static final String MSG_HINT="SMS_hint";
	//上传到数据库的附件是否加密存储
	public static final String ATTACH_ENCRYPT="attach_encrypt";
	// RSS 是否启用
	public static final String RSS_ENABLE="rss_enable";
	//名片是否启用
	public static final String CARD_ENABLE = "card_enable";
	public static final String MUCHORG_ENABLE = "muchOrg_enable";
	public static final String EDOC_ENABLE = "edoc_enable";
	public static final String READ_STATE_ENABLE = "read_state_enable";
	public static final String LEVEL_STATE_ENABLE = "level_state_enable";
	public static final String PWD_EXPIRATION_TIME = "pwd_expiration_time";
	public static final String PWD_STRENGTH_VALIDATION_ENABLE = "pwd_strength_validation_enable";
	public static final String USER_LOGIN_COUNT = "user_login_count";
	public static final String FORBIDDEN_LOGIN_TIME = "forbidden_login_time";
	public static final String FORMNUMBER_ISNEED_FORMAT = "form_num_need_format";
	/**
	 * FORMNUMBER_NEED_FORMAT and FORMNUMBER_NONEED_FORMAT are the literal strings true and false,
	 * the two values paired with the form_num_need_format key.
	 */
	public static final String FORMNUMBER_NEED_FORMAT = "true";
	public static final String FORMNUMBER_NONEED_FORMAT = "false";
	
	//是否开启ip控制
	public static final String IP_CONTROL_ENABLE = "ip_control_enable";
	//是否启用
	public static final String ENABLE = "enable";
	/**
	 * ENABLE and DISABLE are value strings rather than item names.
	 */
	public static final String DISABLE = "disable";
	//时间排序
	public static String TimeLable = "timesort";
	//NO 不处理 MIDDLE中级 HIGH高级
	public static String NO = "no";
	/**
	 * MIDDLE, like TimeLable, NO and HIGH, omits final but still cannot be reassigned, because
	 * every interface field is implicitly public, static and final.
	 */
	public static String MIDDLE = "middle";
	public static String HIGH = "high";
	/**
	 * 是否允许编辑附件 
	 */
	public static final String Allow_Update_Attachment="allowUpdateAttachment";
	//登录系统日志记录天数
	public static final String LOG_Deadline_Login="log_deadline_login";
	//应用日志
	public static final String LOG_Deadline_App="log_deadline_app";
	public static final String BLOG_ENABLE="blog_enable";
	public static final String OFFICE_TRANSFORM_ENABLE = "office_transform_enable";
}
