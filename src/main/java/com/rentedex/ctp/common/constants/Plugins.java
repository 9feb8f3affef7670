/*
 * Collects string identifiers for plugins and feature switches as public static final fields, with
 * no behaviour of its own. Most values are lower-case, but several are camelCase, capitalised or
 * hyphenated. Any code that compares them with String.equals must therefore match the exact case,
 * and the constant is the safer thing to reference. SWITCH_ON and SWITCH_OFF supply the "on" and
 * "off" state strings. The trailing security-mode keys (LEVEL_PROTECTION through ENCRYPT_STORE)
 * are underscore-separated, and one of them, three_members_Separation, contains a capital letter.
 */
package com.rentedex.ctp.common.constants;

/**
 * Every field is a compile-time String constant, which Java inlines into the classes that use it.
 * Changing a value therefore needs a recompile of those callers as well as this class.
 */
public class Plugins {

    public static final String ADDRESSBOOK="addressbook";

    public static final String ADVANCEOFFICE="advanceOffice";
    
    public static final String AI="ai";
    
    public static final String APPLINK="applink";

    /**
     * Unlike its neighbours, this value ends in an underscore ("archive_"), so a literal "archive"
     * would not match it.
     */
    public static final String ARCHIVE="archive_";

    public static final String ATTENDANCE = "attendance";

    /**
     * These are camelCase values ("barCode", "baseOfficeTrans"); a lower-case literal will not
     * equal them.
     */
    public static final String BARCODE="barCode";
    public static final String BASE_OFFICETRANS="baseOfficeTrans";

    public static final String BASE_REPORT = "basereport";

    public static final String BBS="bbs";
    /**
     * The value is all lower-case even though the constant name has an underscore.
     */
    public static final String BEHAVIOR_ANALYSIS = "behavioranalysis";//行为分析启动

    /**
     * These six are the only values here with a hyphen and upper-case letters, e.g.
     * "BI-Analytics".
     */
    public static final String BI_ANALYTICS = "BI-Analytics";
    public static final String BI_DEVELOP = "BI-Develop";
    public static final String BI_K3 = "BI-K3";
    public static final String BI_NC = "BI-NC";
    public static final String BI_RUNTIME = "BI-Runtime";
    public static final String BI_U8 = "BI-U8";

    public static final String BLOG="blog";
    public static final String BULLETIN="bulletin";
    /**
     * The value drops the underscore that the constant name has.
     */
    public static final String BUSINESS_ORGANIZATION = "businessorganization";//工作组插件
    
    
    public static final String CA = "ca";
    public static final String CALENDAR="calendar";
 // capcommon 插件名称  cap_base 基础类无具体执行类 , cap,cap4 具体执行类
    public static final String CAP_ADVANCE="cap_advance";
    /**
     * Only CAP_BASE keeps an underscore in its value; CAP_COMMON's value is "capcommon", with no
     * separator.
     */
    public static final String CAP_BASE="cap_base";
    public static final String CAP4="cap4";
    public static final String CAP_COMMON="capcommon";
    /**
     * A camelCase value, "capFormAdvance".
     */
    public static final String CAP_FORM_ADVANCE="capFormAdvance";

    public static final String CAPPLUS="capplus";
    public static final String CDP = "cdp";
    
    public static final String CIP = "cip";
    
    public static final String CLOUDAPP="cloudapp";
    public static final String COLLABORATION="collaboration";
    
    public static final String DATA_RELATION="datarelation";
    
    public static final String DEE = "dee"; // 可配置表单
    public static final String OCIP = "ocip";
    
    //可配置表单扩展类启动状态
    public static final String DEE_EXTEND_CLASS = "deeExtendClass";
    /**
     * Plain lower-case identifiers continue from here to FORM.
     */
    public static final String DESIGNER="designer";
    public static final String DOC="doc";
    public static final String EAS="eas";
    public static final String EAS_VOUCHER="easvoucher";
    public static final String EDOC="edoc";
    public static final String ELEARNING="elearning";
    /**
     * A camelCase value, "everybodyWork".
     */
    public static final String EVERYBODYWORK="everybodyWork";
    public static final String EXCEL_REPORT="excelreport";
    public static final String FILE_REPORT = "filereport";//设置文件柜开启状态
    public static final String FK = "fk";
    public static final String FORM="form";

    /**
     * These three form values are camelCase, while FORM_REPORT below is all lower-case
     * ("formreport").
     */
    public static final String FORM_ADVANCED="formAdvanced";
    public static final String FORM_BIZ="formBiz";
    public static final String FORM_BIZMODIFY="formBizModify";
    public static final String FORM_REPORT="formreport";
    public static final String FORMTALK = "formtalk";
    public static final String GKE = "gke";
    public static final String GOVDOC="govdoc";
    public static final String GUESTBOOK="guestbook";
    public static final String HR="hr";
    public static final String HTTPS="https";
    public static final String I18N="i18n";
    public static final String IDENTIFICATION="identification";
    public static final String IMO="imo";
    public static final String INDEX="index";
    /**
     * A camelCase value, "indexResume"; INDEX above is the plain "index".
     */
    public static final String INDEX_RESUME="indexResume";
    public static final String INFO_SEND="infosend";
    public static final String INQUIRY="inquiry";
    public static final String INTERNATIONAL="international";
    public static final String LDAP="ldap";
    public static final String LEADER_WINDOW="leaderwindow";
    
    public static final String M3="m3";
    public static final String MAP="map";
    public static final String MEETING="meeting";
    public static final String MM1="mm1";
    /**
     * These two values start with a capital letter ("MobileCommon", "MobileStatistic").
     */
    public static final String MOBILE_COMMON="MobileCommon";
    public static final String MOBILE_STATISTIC="MobileStatistic";
    public static final String MPLUS="mplus";
    public static final String MULTICALL="multicall";
    public static final String NC="nc";
    /**
     * The NC family values have no separator, e.g. "ncbusinessplatform".
     */
    public static final String NC_BUSINESS_PLATFORM="ncbusinessplatform";
    public static final String NC_EHR="ncehr";
    public static final String NC_FDC="ncfdc";

    public static final String NC_FINANCE="ncfinance";
    public static final String NC_SUPPLYCHAIN="ncsupplychain";
    
    public static final String NC_VOUCHER="ncvoucher";
    public static final String NEWS="news";
    public static final String NOTICE="notice";
    
    public static final String NTP="ntp";
    
    public static final String OFFICE="office";
    /**
     * The value is "officeOcx", in camelCase, unlike OFFICE.
     */
    public static final String OFFICE_OCX="officeOcx";
    public static final String ORG_SYNC = "orgsync";
    
    public static final String PDF="pdf";
    public static final String PDFSIGN="pdfsign";
    public static final String PERFORMANCE_COMMON="performancecommon";
    /**
     * The value is "performanceReport", in camelCase, while PERFORMANCE_COMMON's value is all
     * lower-case.
     */
    public static final String PERFORMANCE_REPORT="performanceReport";
    public static final String PLAN= "plan";
    /**
     * The value keeps the same spelling, "professionalSignetures", so references must use this
     * exact string.
     */
    public static final String PROFESSIONAL_SIGNETURES="professionalSignetures";
    public static final String PROJECT="project";
    public static final String QUNJE="qunje";
    public static final String QWQP="qwqp";
    
    public static final String RSS="rss";
    public static final String SAPVOUCHER="sapvoucher";
    public static final String SECURITY="security";
    /**
     * A camelCase value, "rentedexOfficeTrans".
     */
    public static final String RENTEDEX_OFFICETRANS="rentedexOfficeTrans";
    /**
     * The value does not follow the constant name, so reference it through RENTEDEX_REPORT and not
     * by a literal built from the name.
     */
    public static final String RENTEDEX_REPORT="seeyonreport";
    public static final String SHOW = "show";
    public static final String SMS = "sms";
    public static final String TASK_MANAGE="taskmanage";
    /**
     * A camelCase value, "timeView".
     */
    public static final String TIMEVIEW="timeView";
    public static final String TIMEZONE="timezone";
    public static final String TRUSTDO="trustdo";
    
    public static final String U8="u8";
    public static final String U8_VOUCHER="u8voucher";
    public static final String UC="uc";
    public static final String UNARY_BACKUP="unarybackup";
    
    public static final String VIDEO_CONFERENCE="videoconference";
    public static final String VJOIN="vjoin";
    public static final String VJOIN_PORTAL="vjoinPortal";
    /**
     * This value starts with a capital letter: "VoiceDistinguish".
     */
    public static final String VOICE_DISTINGUISH="VoiceDistinguish";
    public static final String VOUCHER="voucher";
    
    /**
     * These two values begin with a lower-case "v" followed by capitals: "vPortalAdvanced" and
     * "vPortalBigScreen".
     */
    public static final String VPORTAL_ADVANCED="vPortalAdvanced";
    public static final String VPORTAL_BIGSCREEN="vPortalBigScreen";
    public static final String VREPORT="vreport";
    
    public static final String WEB_MAIL="webmail";
    public static final String WEIXIN="weixin";
    /**
     * A camelCase value, "weixinMiniProgram", distinct from WEIXIN.
     */
    public static final String WEIXIN_MINI_PROGRAM="weixinMiniProgram";
    public static final String WF_ANALYSIS="wfanalysis";
    public static final String WF_DYNAMIC_FORM = "wfdynamicform";//工作流中动态表单需要耦合的插件
    public static final String WORKFLOW_ADVANCED="workflowAdvanced";
    public static final String WORKFLOW_PROCESS="workflowProcess";
    public static final String WPS_TRANS="wpstrans";
    public static final String XC="xc";
    public static final String XIAOZ="xiaoz";
    /**
     * A camelCase value, "yongzhongOfficeTrans", matching the pattern of RENTEDEX_OFFICETRANS.
     */
    public static final String YONGZHONG_OFFICETRANS="yongzhongOfficeTrans";
    public static final String YUN_XUE_TANG="yunxuetang";//云学堂
    public static final String ZX="zx";
    public static final String MEDIA="media";//音视频会议
    /**
     * The only constant named in lower case; its value is the same word.
     */
    public static final String multilanguage="multilanguage";//多语言
    /**
	 * 信息发布PLUGIN
	 */
	public static final String BROADCAST = "broadcast";
	
	/**
	 * 业务生成器国际化
	 */
	public static final String DATA_I18N="dataI18n";
	/**
	 * 日期时间格式
	 */
    public static final String DATETIME_FORMAT="datetimeFormat";
    
    /**
     * a8手机版关闭office控件，采用手机控件，上下文关联流程图模式
     */
    public static final String OFFICE_MOBILE_CONTEXT="office_mobile_context";
    
    /**
     * a8手机版，关闭office控件模式下，新建协同、表单，不允许添加附件
     */
    public static final String OFFICE_MOBILE_ATTACH="office_mobile_attach";
    
    /**
     * a8关闭office控件模式下，不允许打印
     */
    public static final String OFFICE_VIEW_PRINT="office_view_print";
    
    
    /**
     * A state string rather than a plugin identifier, used in pairs with SWITCH_OFF.
     */
    public static final String SWITCH_ON = "on";
    
    /**
     * The counterpart of SWITCH_ON; the value is "off".
     */
    public static final String SWITCH_OFF = "off";
    
    /**
     * 三合一安全加固模式下，等保模式开启状态
     */
    public static final String LEVEL_PROTECTION = "level_protection";
    /**
     * 三合一安全加固模式下，密护模式开启状态
     */
    public static final String SECURITY_CLASSIFICATION = "security_classification";
    /**
     * 三合一安全加固模式下，数据处理三员分立保密机模式开启状态
     */
    public static final String THREE_MEMBERS_SEPARATION = "three_members_Separation";
    /**
     * 三合一安全加固模式下，加密机模式开启状态
     */
    public static final String ENCRYPT_MACHINE = "encrypt_machine";
    /**
     * 三合一安全加固模式下，加密存储模式开启状态
     */
    public static final String ENCRYPT_STORE = "encrypt_store";
}
