/*
 * Names configuration items as String constants. The interface has no methods, so implementing it
 * only makes the constants usable by simple name. Most values are item keys, grouped under the
 * surrounding comments: document security, login and password locking, log retention, request
 * protection, list display and search indexing. A few are item values rather than keys, such as
 * ENABLE and DISABLE, NO, MIDDLE and HIGH, and the "true" and "false" pair for form number
 * formatting. Each field is implicitly public static final with a constant initializer, so the
 * compiler copies the string into the classes that use it, and those classes must be recompiled
 * when a value changes.
 */
package com.rentedex.ctp.common.config;

/** 配置项key名称 */
public interface IConfigPublicKey {

    //正文安全性设置
    //V3xConfig
    /** 电子公文密级配置项 */
    public static final String EDOC_SWITCH_KEY = "v3x_edoc_switch";
    /** 政务办文配置项 */
    public static final String GOVDOC_SWITCH_KEY = "govdoc_switch";
    /** 用户收发文权限配置项 */
    public static final String EDOC_CREATE_KEY = "v3x_edoc_create_acc";
    /** 用户收发文权限配置项—发文权限配置 */
    public static final String EDOC_CREATE_ITEM_KEY_SEND = "v3x_edoc_create_acc_send";
    /** 用户收发文权限配置项—收文权限配置 */
    public static final String EDOC_CREATE_ITEM_KEY_REC = "v3x_edoc_create_acc_rec";
    /** 用户收发文权限配置项—签报权限配置 */
    public static final String EDOC_CREATE_ITEM_KEY_SIGN = "v3x_edoc_create_acc_sign";
    /** 用户收发文权限配置项—登记权限配置 */
    public static final String EDOC_CREATE_ITEM_KEY_REC_DISTRIBUTE = "v3x_edoc_create_acc_rec_distribute";
    /** 用户收发文权限配置项—归档权限配置 */
    public static final String EDOC_CREATE_ITEM_KEY_ARCHIVE_MODIFY = "v3x_edoc_create_acc_archive_modify";
    

    //系统认证设置
    //V3xConfig
    /** 验证码开关配置项 */
    public static final String VERIFY_CODE = "verify_code";
    /** 短信提示开关配置项 */
    public static final String MSG_HINT = "SMS_hint";
    /** 上传附件加密开关配置项 */
    public static final String ATTACH_ENCRYPT = "attach_encrypt";
    /** RSS开关配置项 */
    public static final String RSS_ENABLE = "rss_enable";
    /** 业务生成器配置项 */
    public static final String CARD_ENABLE = "card_enable";
    /** 电子印章配置项 */
    public static final String EDOC_ENABLE = "edoc_enable";
    /** 已读未读状态配置项 */
    public static final String READ_STATE_ENABLE = "read_state_enable";
    /** 紧急程度状态配置项 */
    public static final String LEVEL_STATE_ENABLE = "level_state_enable";
    /** 登录密码加密算法配置项 */
    public static final String CRYPTLOGINPASSWORD = "cryptLoginPassword";
    /** 密码有效期过期时间配置项 */
    public static final String PWD_EXPIRATION_TIME = "pwd_expiration_time";
    /** 严格密码强度策略 */
    public static final String PWD_STRENGTH_VALIDATION_ENABLE = "pwd_strength_validation_enable";
    /** 密码强度策略 */
    public static final String PWD_STRONG_REQUIRE = "pwd_strong_require";
    /** 强制修改密码配置项 */
    public static final String PWDMODIFY_FORCE_ENABLE = "pwdmodify_force_enable";
    /** 登录锁定:允许错误次数 */
    public static final String USER_LOGIN_COUNT = "user_login_count";
    /** 登录锁定:锁定时长 */
    public static final String FORBIDDEN_LOGIN_TIME = "forbidden_login_time";
    /** 表单编号：表单编号格式化配置项 */
    public static final String FORMNUMBER_ISNEED_FORMAT = "form_num_need_format";
    /** 表单编号：表单编号格式化配置项值true   ---需要格式化表单编号 */
    public static final String FORMNUMBER_NEED_FORMAT = "true";
    /** 表单编号：表单编号格式化配置项值false  ---不需要格式化表单编号 */
    public static final String FORMNUMBER_NONEED_FORMAT =  "false";
    /** IP段控制配置项 */
    public static final String IP_CONTROL_ENABLE = "ip_control_enable";
	/** 配置项：开启 */
	public static final String ENABLE = "enable";

	/** 配置项：不开启 */
	public static final String DISABLE = "disable";
	/** 本地磁盘和时间同步配置项 */
	public static final String TimeLable = "timesort";

	/** 配置项：否 */
	public static final String NO = "no";

	
	/** 配置项：中 */
	public static final String MIDDLE = "middle";
	/** 配置项：高 */
	public static final String HIGH = "high";
	/** 允许修改附件配置项 */
	public static final String Allow_Update_Attachment= "allowUpdateAttachment";
	/** 用户刷新离线配置项 */
	public static final String OFFILINECOUNT_MINUTE = "offilineCount_minute";
	/** 用户消息刷新时间配置项 */
	public static final String MESSAGE_INTERVAL_SECOND = "message_interval_second";
	/** 日志截止日期--系统日志 */
    public static final String LOG_DEADLINE_SYSTEM = "log_deadline_system";
    /** 日志截止日期--登录日志 */
    public static final String LOG_DEADLINE_LOGIN = "log_deadline_login";
    /** 日志截止日期--应用日志 */
    public static final String LOG_DEADLINE_APP = "log_deadline_app";
    /** blog开关配置项 */
    public static final String BLOG_ENABLE = "blog_enable";
    /** office转换开关配置 */
    public static final String OFFICE_TRANSFORM_ENABLE = "office_transform_enable";
    /**ldap设置配置项*/
    public static final String LDAP_SET="ldap_set";
    /** 默认头像 */
    public static final String DEFAULT_AVATAR = "default_avatar";
    /** 允许修改头像 */
    public static final String ALLOW_UPDATE_AVATAR = "allow_update_avatar";
    
    /** 工资条 */
    public static final String SALARY_ENABLE = "salary_enable";
    /** 兼职（借调）配置项 */
    public static final String CON_POST_SWITCH = "concurrent_post_switch";
    /** 允许下级单位管理员设置兼职（借调） */
    public static final String ALLOW_SUBUNIT_MANAGE_CON_POST = "allow_subunit_manage_con_post";
    
    /**
     * Key audit_enable. It has no description of its own and sits among the concurrent post
     * settings, just before the log export key.
     */
    public static final String AUDIT_ENABLE = "audit_enable";

    /** 日志导出 */
    public static final String AUDIT_LOG_EXPORT = "allow_export_log";
    
    /** 开启跨站请求伪造攻击防护机制 */
    public static final String CSRF_GUARD_ENABLE = "csrf_guard_enable";
    
	/** 允许用户多终端登录 */
    public static final String MULTI_TERMINAL_LOGIN_ENABLE = "multi_terminal_login_enable";
    
    /** 是否开启国密加密 */
    public static final String GM_CRYPT_ENABLE = "gm_crypt_enable";
    
    /** 要加密数据策略 */
	public static final String ENCRYPT_DATA = "encrypt_data";

	/** 开启http传输报文加密 */
	public static final String ENCRYPT_TRANSPORT = "encrypt_transport_cfg";

	/** 启用URL验签 */
	public static final String SIGNATURE_URL_KEY = "encrypt_url_data";

	/** 每个Action支持加密的算法 */
	public static final String ACTION_ALGORITHM_CONFIG = "action_algorithm_map";

	/** 在线客服配置项 */
	public static final String ONLINE_CUSTOMER_SERVICE = "online_customer_service";
	
	/**点击劫持防御*/
	//是否启用X_FRAME_OPTIONS规则
	public static final String X_FRAME_OPTIONS_ENABLE = "x_frame_options_enable";
	//白名单域名
	public static final String X_FRAME_OPTIONS_WHITE_ORDER = "x_frame_options_white_order";

	/**host注入防御*/
	//是否启用host注入防护
	public static final String HTTP_HOST_ENABLE = "http_host_enable";
	//白名单ip
	public static final String HTTP_HOST_CONFIG_IP = "http_host_config_ip";
	
	/**浏览器自动提示配置项*/
	public static final String AUTO_COMPLETE_ENABLE = "auto_complete_enbale";
	
	/** 任意回复开关*/
	public static final String ANY_REPLY = "anyReply_enable";
	/**协同列表归档数据开关 */
	public static final String COL_LIST_SHOW_ARCHIVE_DATA = "col_list_show_archive_data";
	/** 允许修改归档数据显示 */
	public static final String ALLOW_UPDATE_SHOW_ARCHIVE = "allow_update_show_archive";
	/** 允许删除待发事项数据*/
	public static final String CAN_DEL_WAIT_SEND ="can_del_wait_send";
	/** 允许删除已发事项数据*/
	public static final String CAN_DEL_SENT = "can_del_sent";
	/** 允许删除待办事项数据*/
	public static final String CAN_DEL_PENDING = "can_del_pending";
	/** 允许删除已办事项数据*/
	public static final String CAN_DEL_DONE = "can_del_done";
	/** 协同列表等显示部门 */
	public static final String DISPLAY_DEPARTMENT_ENABLE = "displayDepartment_enable";
	
	//协同发起人身份选择，配置扩展项
	public static final String CAN_SELECT_FLOW_START_DEPT = "canSelectFlowStartDept";
	/** 允许协同流程匹配模式 */
	public static final String CAN_FLOW_EXACT_MATCH_MODE ="can_flow_exact_match_mode";
	/** 允许协同流程 活动节点移除恢复机制 */
	public static final String RECOVER_PROCESS_ON_ACTIVITY_REMOVE ="recover_process_on_activity_remove";
	//产品信息：JS和CSS文件是否自动清理缓存
	public static final String JS_CACHE_REST = "js_cache_rest";
	//是否开启自动关闭静默帐号
	public static final String CLOSE_STATIC_ACCOUNT = "close_static_account";
	//静默帐号周期
	public static final String STATIC_ACCOUNT_PERIOD = "staticaccount_period";
	
	/** 账号密码冻结锁定设置 */
	public static final String LEAVE_LOCK_ENABLE = "leave_lock_enable";
	
	/**
	 * Key leave_lock_fail_count, declared after the leave lock switch and before the leave lock
	 * time, in the account freeze group.
	 */
	public static final String LEAVE_LOCK_FAIL_COUNT = "leave_lock_fail_count";
	
	/**
	 * The stored key is all lowercase, leave_lock_time, so lookups go by this string and not by
	 * the mixed-case field name.
	 */
	public static final String LEAVE_lOCK_TIME = "leave_lock_time";
	
	/** 是否开启系统安全锁 */
	public static final String IS_OPEN_LOCK_PROTECT = "is_open_lock_protect";
	
	/** 连续几(次)输验证码锁定账号 */
	public static final String ADD_AUTH_CODE_TIMES = "add_Auth_code_times";

	/** 连续(次)登录失败锁定账号 */
	public static final String ACCOUNT_LOCK_TIMES = "account_lock_times";

	/** 锁定时长(分钟) */
	public static final String ACCOUNT_LOCK_TIME = "account_lock_time";
	
	/** 是否开启单 IP 验证码验证 */
	public static final String IS_OPEN_ONE_IP_AUTH = "is_open_one_ip_auth";	

	/** 单IP连续几(次)输验证码锁定账号 */
	public static final String ONE_IP_ADD_AUTH_CODE_TIMES = "one_ip_add_auth_code_times";	

	/** 单 IP 允许登录失败次数 */
	public static final String ONE_IP_ALLOW_FAIL_TIMES = "one_ip_allow_fail_times";	

	/** 单 IP 禁止登录时间(分钟) */
	public static final String ONE_IP_FORBID_TIME = "one_ip_forbid_time";

	/** 验证码开关配置项 */
	public static final String IS_SWITCH_VERIFYCODE = "is_switch_verifycode";	

	//配置无操作自动关闭账号配置
	//是否启用无操作自动关闭配置
	public static final String ACCOUNT_AUTO_CLOSE_ENABLE = "acount_auto_close_enable";
	
	//配置无操作结束时间
	public static final String ACCOUNT_AUTO_CLOSE_ENDLINE = "account_auto_close_endline";
	
	//账号锁定方式
	public static final String ACCOUNT_LOCK_MODE = "account_lock_mode";

	
	/**
	 * 设置索引地址参数
	 */
	public static final String SEARCH_MODEL_NAME = "modelName";

	/**
	 * The keys from here to indexFlush.interval use camelCase or dotted forms, unlike the
	 * underscore keys elsewhere, and readers must use these exact spellings.
	 */
	public static final String SEARCH_INDEX_IP = "indexIp";

	/**
	 * Key indexPort, placed next to indexIp in the index address settings.
	 */
	public static final String SEARCH_INDEX_PORT = "indexPort";

	/**
	 * Key indexServiceName, in the same index address group.
	 */
	public static final String SEARCH_INDEX_SERVICE_NAME="indexServiceName";

	/**
	 * Key indexParseTimeSlice, in the index address group.
	 */
	public static final String SEARCH_PARSE_TIME_SLICE = "indexParseTimeSlice";

	/**
	 * Key indexUpdateTimeSlice, listed next to the parse time slice key.
	 */
	public static final String SEARCH_UPDATE_TIME_SLICE = "indexUpdateTimeSlice";

	/**
	 * Key a8Ip, kept with the index settings.
	 */
	public static final String SEARCH_A8IP = "a8Ip";

	/**
	 * Dotted key indexFlush.daystart; it shares the indexFlush prefix with the next key.
	 */
	public static final String SEARCH_INDEX_FLUSH_DAY_START = "indexFlush.daystart";

	/**
	 * Key indexFlush.interval, the second of the two indexFlush entries.
	 */
	public static final String SEARCH_INDEX_FLUSH_FLUSH_INTERVAL = "indexFlush.interval";

	//xml文档推送线程池
	public static final String SEARCH_INDEX_PUSHER_THREADS = "index_pusher_threads";
	//xml文档队列长度
	public static final String SEARCH_INDEX_MAX_BACKLOG = "index_max_backlog";
	
	/**是否开启ofd设置元数据权限*/
	public static final String setOfdMetadata ="setOfdMetadata";
	
	//密级管理
	public static final String SECURITY_CLASSIFICATION = "security_classification";

	// 三员分离：监督员配置
	public static final String THREE_MEMBERS_SEPARATION = "three_members_Separation";
	
	// 加密存储，是否启用加密数据库功能
	public static final String ENCRYPT_STORE = "encrypt_store";

	/**
	 * 双因子认证开关
	 */
	public static final String DOUBLE_FACTORS_AUTHENTICATION = "factors_Authentication";
	/**
	 * Key authentication_rolesid, declared directly under the two-factor switch it is grouped
	 * with.
	 */
	public static final String DOUBLE_FACTORS_AUTHENTICATION_ROLESID = "authentication_rolesid";

	/**
	 * 手机验证码认证开关
	 */
	public static final String MOBILE_CODE_AUTHENTICATION = "mobile_code_Authentication";
	/**
	 * Key mobile_code_authentication_number, grouped under the mobile verification code switch
	 * above.
	 */
	public static final String MOBILE_CODE_AUTHENTICATION_NUMBER = "mobile_code_authentication_number";
	
    

}
