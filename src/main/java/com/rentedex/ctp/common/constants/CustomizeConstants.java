/*
 * Holds the string names of user customization settings, grouped by the comments into display,
 * space, page, message, personal-profile and workflow entries, plus one int default. Only the
 * literal values reach code that uses these constants, so editing a value changes the string every
 * caller receives, while renaming a constant does not. LOCALE and TIMEZONE here hold "locale" and
 * "timezone", which differ from the same-named keys in LoginConstants, so the two classes cannot
 * be swapped.
 */
package com.rentedex.ctp.common.constants;

/**
 * 常量类型
 * @category 全部常量
 */
public final class CustomizeConstants {
    public final static String PAGE_SIZE = "pageSize";
	
	/** 语言和显示样式	 */
	public final static String LOCALE = "locale";
	public final static String SKIN = "skin";	
	public final static String SHORTCUT = "shortcut";
	public final static String MENU_ORDER = "menu_order";
	//个人0，显示空间名称   个人中增加0:1来控制单位空间名称的设置
	public final static String SPACE_ORDER="space_order";
	//个人0，增加0:1来控制OA首页（0）、我的oa（1）默认显示页面信息的设置
	public final static String FRAME_PAGE="frame_page";
	
	/** 个人空间开始	 */
	public final static String SPACE_ID = "spaceId";   //个人0，个人空间id
	/**
	 * The values "isDeleted" and "sort" carry no space prefix, unlike "spaceId" and "space_type",
	 * so they are generic names that any other key spelled the same way would share.
	 */
	public final static String SPACE_ISDELETED="isDeleted"; //个人0，个人空间是否被删除
	public final static String SPACE_SORT = "sort"; //个人0，个人空间排序号
	public final static String SPACE_TYPE = "space_type"; //个人空间类型
    
	/** 页面设置	*/
	public final static String GRID_PREF = "grid_pref";  //个人，列表偏好设置
    public final static String PRINT_PREF = "print_pref";//个人，打印偏好设置
    
  //增加个人信息中短信登录的选择控制
	public final static String SMS_LOGIN_ENABLED="smsLoginEnabled";//个人，短信登录设置
	
	/**默认空间分类*/
	public final static String DEFAULT_SPACE_SETTING="defaultSpaceSetting";
	
	/** 个人空间是否重新排序*/
	public final static String SPACE_IS_RESORT="spaceIsResort";//个人0，个人空间是否重新排序
	/**新消息提示音*/
	public final static String MESSAGESOUNDENABLED="messageSoundEnabled";
	/**消息视图是否被删除*/
	public final static String MESSAGEVIEWREMOVED="messageViewRemoved";
	/**新消息提示设置**/
	public final static String HANDLE_EXPAND="handle_Expand";
	
	//增加个人信息中跟踪发送，跟踪流转的控制，默认值为false	
	public final static String TRACK_SEND="track_send";//个人0，设置发送是否跟踪
	/**
	 * Like TRACK_SEND, this constant holds only the key; the false default mentioned above is not
	 * set anywhere in this class.
	 */
	public final static String TRACK_PROCESS="track_process";//个人0，设置流程流转是否跟踪
	
	public final static String ENABLE_AI_PROCESSING="enable_ai_processing";//个人0，是否启用AI处理
	
	public final static String BIND_PHONENUMBER = "bind_phonenumber"; //个人0，手机号组
	
	public final static String BIND_EMAIL = "bind_email"; //个人0，邮箱组
	
	public final static String WORK_DESKTOP_ENABLED = "workDesktopEnabled"; //个人0,工作首页设置
	
	//登录到桌面视图 
    public static final String PRODUCTVIEW="productView";   
    /**
     * ORG_INDEX and ORG_RECENT share the org_ prefix. DEFAULT_RECENT_CAPACITY below, with the
     * value 10, is the only numeric constant in the class.
     */
    public static final String ORG_INDEX="org_index";
    /**常用联系人*/
    public static final String ORG_RECENT="org_recent";
    
    /**辅助功能*/
	public final static String FONT_RESIZE = "font_resize";		// 控件大小	
	public final static String FORM_DISPLAY = "form_display";	// 表单显示方式
	public final static String LEFT_PANEL_SET = "left_panel_set";// 界面布局设置
	public final static String DEFAULT_PAGE = "default_page";	// 默认页面设置	
	/**
	 * The value starts with "desk_" while the next key uses "desktop_", so the two background keys
	 * are not built from a shared prefix.
	 */
	public final static String DESKTOP_BACKGROUND_IMAGE = "desk_background_image";	// 背景图片设置
	public final static String DESKTOP_BACKGROUND_COLOR = "desktop_background_color";	// 背景色设置
	public final static String MOBILE_WEB_OFFICE = "mobile_web_office";//个人0，是否关闭移动端批注
    //最近使用的默认最大个数
	public final static int DEFAULT_RECENT_CAPACITY = 10;

	/**时区*/
	public final static String TIMEZONE = "timezone";//个人0，时区设置
	/**提醒*/
	public final static String MOBILE_LOGIN_REMIND = "mobileLoginRemind"; 
	
	/**
	 * The value starts with an underscore, as does MESSAGE_OPERATION_TYPE, so any lookup must
	 * include the leading underscore.
	 */
	public static final String MESSAGE_SHOW_TYPE="_message_show_type";
	/**消息再次处理的专联和代理设置**/
	public static final String MESSAGE_OPERATION_TYPE="_message_operation_type";
	
	/**流程审批选人——代理人待办默认选中*/
	public static final String SHOW_AGENT_AFFAIR="show_agent_affair";
	
	/**默认排序*/
	public final static String PENDING_CENTER_AI_SORT = "pending_center_ai_sort"; //个人0，协同待办默认排序
	
	/**个人基本信息**/
	public final static String PERSONAL_CHARACTER = "personal_character"; //性格
	public final static String PERSONAL_HOBBY = "personal_hobby"; //爱好
	public final static String ACTING_STYLE = "acting_style";//行事风格
	public final static String INTEREST_WORK = "interest_work";//工作兴趣
	
	/**第三方即时通讯设置*/
	public final static String QQ = "qq";
	public final static String DINGDING = "dingding";
	
	/**协同中归档数据统计展示设置*/
	public final static String COL_LIST_SHOW_ARCHIVE_DATA = "col_list_show_archive_data";
	/** 流程发起人员部门--枚举故放此处 */
	public static final String WF_START_DEPARTMENT_ID = "workflow_start_department_id";
	/** 提醒流程发起人员部门--枚举故放此处 */
    public static final String REMIND_WF_START_DEPARTMENT_ID = "remind_workflow_start_department_id";
}
