/*
 * Names the keys of per-user customization settings, such as page size, locale, skin, menu and
 * home-page order, home page address, font size, desktop background and message toggles. It also
 * sets a default recent capacity of 10.
 */
package com.rentedex.ctp.common.constants;

/**
 * The keys mix camel case and snake case, so each must be used exactly as written.
 */
public final class CustomizeConstants {
	public static final String PAGE_SIZE = "pageSize";  // 每页项数

	public static final String LOCALE = "locale";  // 语言

	public static final String SKIN = "skin";  // 皮肤和布局

	public static final String SHORTCUT = "shortcut";  // 顶级菜单

	public static final String MENU_ORDER = "menu_order";  // 菜单顺序
	
	/**
	 * SPACE_ORDER and SPACE_SORT are distinct keys, space_order and sort, although both are
	 * described as home-page order.
	 */
	public static final String SPACE_ORDER = "space_order";  // 首页顺序
	
	public static final String FRAME_PAGE = "frame_page";  // 首页地址

	public static final String SPACE_ID = "spaceId";   // 首页id
	
	public static final String SPACE_ISDELETED = "isDeleted";   // 首页是否删除
	
	public static final String SPACE_SORT = "sort";   // 首页顺序
	
	public static final String SPACE_TYPE = "space_type"; // 首页类型
	//我的应用的排列方式,例如五个图标分两行，则设置为2_3，如果返回的对象中值为1_5则为单行摆放。
	public static final String GRID_PREF = "grid_pref";
	
	public static final String SMS_LOGIN_ENABLED = "smsLoginEnabled";
	
	public static final String DEFAULT_SPACE_SETTING = "defaultSpaceSetting";
	public static final String SPACE_IS_RESORT = "spaceIsResort";
	
	public static final String MESSAGESOUNDENABLED = "messageSoundEnabled";
	
	public static final String MESSAGEVIEWREMOVED = "messageViewRemoved";
	
	public static final String INDEXSHOW = "indexShow";
	
	/**
	 * The value keeps a capital E, and Java string comparison is case-sensitive, so lookups must
	 * use this exact spelling.
	 */
	public static final String HANDLE_EXPAND = "handle_Expand";
	
	public static final String TRACK_SEND = "track_send";
	public static final String TRACK_PROCESS = "track_process";
	
	public static final String WORK_DESKTOP_ENABLED = "workDesktopEnabled";
	
	public static final String PRODUCTVIEW = "productView";

	public static final String ORG_INDEX = "org_index";  // 首字母索引

	public static final String ORG_RECENT = "org_recent";  // 最近访问

	public static final String FONT_RESIZE = "font_resize";  // 默认字体大小
	
	public static final String FORM_DISPLAY = "form_display";  // 云表单的排列样式
	
	public static final String LEFT_PANEL_SET = "left_panel_set";  // 公用模版左侧显示项
	
	public static final String DEFAULT_PAGE = "default_page";  // 默认页面设置
	
	public static final String DESKTOP_BACKGROUND_IMAGE = "desk_background_image";  // 背景图片
	
	public static final String DESKTOP_BACKGROUND_COLOR = "desktop_background_color";  // 背景颜色

	/**
	 * This is the only non-string constant here, and it is a count rather than a key.
	 */
	public static final int DEFAULT_RECENT_CAPACITY = 10;
}
