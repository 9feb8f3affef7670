/*
 * Defines string key values, plus one integer default, as public static final fields of a final
 * class that cannot be subclassed. The values mix camelCase and snake_case and are compared as
 * exact, case-sensitive strings, so callers should use the constant rather than retype a key.
 */
package com.rentedex.ctp.common.constants;

public final class CustomizeConstants {
    public static final String PAGE_SIZE = "pageSize"; //分页条数

    public static final String LOCALE = "locale";

    public static final String SKIN = "skin";

    public static final String SHORTCUT = "shortcut";

    public static final String MENU_ORDER = "menu_order";

    public static final String SPACE_ORDER = "space_order";

    public static final String FRAME_PAGE = "frame_page";

    public static final String SPACE_ID = "spaceId";

    /**
     * The value is the bare word "isDeleted" with no space prefix, unlike SPACE_TYPE, whose value
     * is "space_type".
     */
    public static final String SPACE_ISDELETED = "isDeleted";

    public static final String SPACE_SORT = "sort";

    public static final String SPACE_TYPE = "space_type";

    public static final String GRID_PREF = "grid_pref";

    public static final String PRINT_PREF = "print_pref";

    public static final String SMS_LOGIN_ENABLED = "smsLoginEnabled";

    public static final String DEFAULT_SPACE_SETTING = "defaultSpaceSetting";

    public static final String SPACE_IS_RESORT = "spaceIsResort";//是否重新调整位置

    public static final String MESSAGESOUNDENABLED = "messageSoundEnabled";

    public static final String MESSAGEVIEWREMOVED = "messageViewRemoved";

    public static final String INDEXSHOW = "indexShow";

    /**
     * The capital E is part of the value, so "handle_expand" would not match it.
     */
    public static final String HANDLE_EXPAND = "handle_Expand";

    public static final String TRACK_SEND = "track_send";

    public static final String TRACK_PROCESS = "track_process";

    public static final String ENABLE_AI_PROCESSING = "enable_ai_processing";

    public static final String BIND_PHONENUMBER = "bind_phonenumber";

    public static final String BIND_EMAIL = "bind_email";

    public static final String WORK_DESKTOP_ENABLED = "workDesktopEnabled";

    public static final String PRODUCTVIEW = "productView";

    public static final String ORG_INDEX = "org_index";
    //组织架构中最近使用的人员
    public static final String ORG_RECENT = "org_recent";
    public static final String FONT_RESIZE = "font_resize";
    public static final String FORM_DISPLAY = "form_display";
    public static final String LEFT_PANEL_SET = "left_panel_set";
    public static final String DEFAULT_PAGE = "default_page";
    //桌面壁纸
    public static final String DESKTOP_BACKGROUND_IMAGE = "desk_background_image";
    //桌面背景色
    public static final String DESKTOP_BACKGROUND_COLOR = "desktop_background_color";

    /**
     * The only non-String member here: a plain count of 10 rather than a key.
     */
    public static final int DEFAULT_RECENT_CAPACITY = 10;

    //时区
    public static final String TIMEZONE = "timezone";

    //手机登录提醒设置项
    public static final String MOBILE_LOGIN_REMIND = "mobileLoginRemind";

    /**
     * The leading underscore is part of the value, as in MESSAGE_OPERATION_TYPE below, so code
     * that builds or compares keys must keep it.
     */
    public static final String MESSAGE_SHOW_TYPE = "_message_show_type";

    public static final String MESSAGE_OPERATION_TYPE = "_message_operation_type";

    public static final String SHOW_AGENT_AFFAIR = "show_agent_affair";

    public static final String PENDING_CENTER_AI_SORT = "pending_center_ai_sort";

    public static final String PERSONAL_CHARACTER = "personal_character";

    public static final String PERSONAL_HOBBY = "personal_hobby";

    public static final String ACTING_STYLE = "acting_style";

    public static final String INTEREST_WORK = "interest_work";

    /**
     * This and DINGDING hold lowercase values even though the field names are uppercase.
     */
    public static final String QQ = "qq";

    public static final String DINGDING = "dingding";
}
