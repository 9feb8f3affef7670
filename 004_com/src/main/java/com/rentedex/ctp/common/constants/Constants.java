/*
 * Gathers shared constants: session and login attribute keys, a value meaning no id, editor and
 * document-body type names, a whitespace split pattern, a product information category name, and
 * enums for login sources, user presence, offline causes and office file types.
 */
package com.rentedex.ctp.common.constants;

/**
 * 常量池
 *
 */
public interface Constants {
	
	/**
	 * Fields in an interface are implicitly public, static and final, so these keys cannot be
	 * reassigned even though they are not marked final.
	 */
	public static String SESSION_CURRENT_USER               = "com.rentedex.current_user";
	/**
	 * 上次下线的原因
	 */
	public static String SESSION_USER_OFFLINE_REASON 	= "com.rentedex.user.offline.reason";
	public static String LOGIN_DEPARTMENT = "com.rentedex.login.department";
	/** 移动客户端接入服务器进行登陆验证时的请求来源参数名 */
	public static String LOGIN_USERAGENT_FROM = "UserAgentFrom";
	public static String LOGIN_ERROR_DESTINATION = "com.rentedex.login.error_destination";

	public static String TOPFRAMENAME = "com.rentedex.sso.topframename";
	
	/**
	 * This is a boxed -1 Long created with new Long, which makes a distinct object, so compare ids
	 * with it using equals rather than ==.
	 */
	public static final Long GLOBAL_NULL_ID                  = new Long(-1L);
	public static final String EDITOR_TYPE_HTML = "HTML";
	public static final String EDITOR_TYPE_PDF = "Pdf";	
	public static final String EDITOR_TYPE_OFFICE_WORD = "OfficeWord";
	public static final String EDITOR_TYPE_OFFICE_EXCEL = "OfficeExcel";
	public static final String EDITOR_TYPE_WPS_WORD = "WpsWord";
	public static final String EDITOR_TYPE_WPS_EXCEL = "WpsExcel";	
	public static final String EDITOR_TYPE_FORM = "FORM";
	/**
	 * 编辑器HTML显示类型,无各项功能
	 */
	public static final String EDITOR_RTE_BAR_TYPE_BASIC ="Basic";
	/**
	 * 编辑器HTML显示类型
	 */
	public static final String EDITOR_RTE_BAR_TYPE_DEFAULT ="Default";
	/**
	 * 正文类型: Word正文。
	 */
	public static final String OFFICE_EDIT_TYPE_1_0 ="1,0";
	/**
	 * 正文类型: 文本正文。
	 */
	public static final String OFFICE_EDIT_TYPE_0_0 ="0,0";
	/**
	 * 字符串划分时的分隔符
	 */
	public static final String STRING_TOKEN_DELIMITER      = "\\s+";
	/**
	 * 默认为空的字符串 
	 */
	public static final String DEFAULT_EMPTY_STRING        =  "";
	
	public static final String PRODUCT_DEFINITION_CATEGORY = "ctp_product_information";

	/**
	 * Ordinals follow declaration order, so inserting or reordering constants in these enums
	 * changes their ordinal() results.
	 */
	public static enum login_useragent_from{
		pc, mobile, email, other, iphone, ipad, androidphone, androidpad,weixin
	}
	
	public static enum user_sso_from{
		nc_portal
	}

	/**
	 * 在线
	 */
	public static enum LoginUserState{
		offline, online, leave
	}

	public static enum LoginUserOnlineSubState{
		normal, out, busy, dontDisturb,meeting
	}

	public static enum LoginOfflineOperation{
		loginAnotherone,
		adminKickoff,
		networkOff,
		unknown
	}
	//公文单正文类型
	public static enum OFFICS_FILE_TYPE {
		doc, xls, wps, et, pdf, docx, xlsx
	}

}
