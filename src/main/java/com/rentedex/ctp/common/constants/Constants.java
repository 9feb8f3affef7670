/*
 * Gathers shared string keys, editor and file-type names, and the login-source enums with static
 * converters between string names, numeric codes and sign values. A login source arrives as a
 * string through str2UserAgent, or as an int through int2UserAgent, which first lifts old codes 0
 * to 10 into the new scheme. userAgent2Int turns a source back into a new code, and
 * useragent2LoginSign divides that code by ten to reach a login_sign. loginUserAgentOld2New and
 * loginUserAgentNew2Old translate between the two numbering schemes.
 */
package com.rentedex.ctp.common.constants;

import org.apache.commons.lang3.StringUtils;

/**
 * 常量类型，作为参数传递等需要枚举的值写在这里
 * @category 全部常量
 */
public interface Constants {
	final Long GLOBAL_NULL_ID = -1L;
	final String EDITOR_TYPE_HTML = "HTML";
	final String EDITOR_TYPE_PDF = "Pdf";
	final String EDITOR_TYPE_OFFICE_WORD = "OfficeWord";
	final String EDITOR_TYPE_OFFICE_EXCEL = "OfficeExcel";
	final String EDITOR_TYPE_WPS_WORD = "WpsWord";
	final String EDITOR_TYPE_WPS_EXCEL = "WpsExcel";
    final String EDITOR_TYPE_GD = "gd";
    final String EDITOR_TYPE_OFD = "Ofd";
    
	final String EDITOR_TYPE_FORM = "FORM";
	final String EDITOR_RTE_BAR_TYPE_BASIC = "Basic";
	final String EDITOR_RTE_BAR_TYPE_DEFAULT = "Default";
	final String OFFICE_EDIT_TYPE_1_0 = "1,0"; // 编辑，无痕模式
	final String OFFICE_EDIT_TYPE_0_0 = "0,0"; // 清稿，无批注
	
	/**
	 * This is a regex for String.split that matches one or more whitespace characters, so a run of
	 * spaces or tabs counts as one separator and leaves no empty tokens between words.
	 */
	final String STRING_TOKEN_DELIMITER = "\\s+"; // 用于在被分割字符串中指定分隔符，与StringTokenizer用法一致
	final String DEFAULT_EMPTY_STRING = "";
	public enum OFFICS_FILE_TYPE { doc, xls, wps, et, pdf, docx, xlsx ,gd, ofd}

	final String SESSION_CURRENT_USER = "com.rentedex.current_user";
	final String SESSION_USER_OFFLINE_REASON = "com.rentedex.user.offline.reason";
	final String LOGIN_DEPARTMENT = "com.rentedex.login.department";
	/**
	 * The first eleven constants are declared in the old numbering order, so their ordinal()
	 * equals the old code; for example, wechat has ordinal 8. The constants from vjoin onward have
	 * no old code.
	 */
	public static enum login_useragent_from {pc, mobile, email, other, iphone, ipad, androidphone, androidpad, wechat, share, ucpc, vjoin, rest,h5,zhifei}//旧类型编号规则<br/>pc=0,移动=1,email=2,其他=3,苹果手机IOS=4,苹果pad IOS=5,安卓手机=6,安卓平板=7, 微信=8, 分享=9, ucpc=10
	public static final String LOGIN_USERAGENT_FROM = "UserAgentFrom";
	
	public static final String LOGIN_ERROR_DESTINATION = "com.rentedex.login.error_destination";
	
	public static final String TOPFRAMENAME = "com.rentedex.sso.topframename";
	
	public static enum user_sso_from {nc_portal}
	/**
	 * Fields in an interface are implicitly public static final, so leaving out those modifiers
	 * here changes nothing.
	 */
	static String PRODUCT_DEFINITION_CATEGORY = "ctp_product_information";
	
	public static final String ASYNC_CLEAN_FLAG = "_CONSTANTS_ASYNC_CLEAN_FLAG_";
	
	/**
	 * Matching is exact and case-sensitive. Blank input and any unlisted string, including
	 * "other", fall back to pc, and both "wechat" and "weixin" give wechat.
	 */
	static login_useragent_from str2UserAgent(String userAgent){
		if(StringUtils.isBlank(userAgent)){
			return login_useragent_from.pc;
		}
		switch(userAgent){
		case "pc": return login_useragent_from.pc;
		case "vjoin": return login_useragent_from.vjoin;
		case "email": return login_useragent_from.email;
		case "share": return login_useragent_from.share;
		case "rest": return login_useragent_from.rest;
		case "mobile": return login_useragent_from.mobile;
		case "iphone": return login_useragent_from.iphone;
		case "ipad": return login_useragent_from.ipad;
		case "androidphone": return login_useragent_from.androidphone;
		case "androidpad": return login_useragent_from.androidpad;
		case "ucpc": return login_useragent_from.ucpc;
		case "wechat": return login_useragent_from.wechat;
		case "weixin": return login_useragent_from.wechat;
		case "h5": return login_useragent_from.h5;
		case "zhifei": return login_useragent_from.zhifei;
		default: return login_useragent_from.pc;
		}
	}
	
	/**
	 * 旧的登录类型编号转换为新编号，未知编号原样返回
	 */
	static int loginUserAgentOld2New(int t){
		// Old codes 0 to 10 never overlap the new codes, which start at 11, so a value already in
		// the new scheme passes through unchanged; for example, 8 becomes 80 and 80 stays 80.
		switch(t){
		case 0: return 15;
		case 1: return 20;
		case 2: return 12;
		case 3: return 16;
		case 4: return 21;
		case 5: return 22;
		case 6: return 23;
		case 7: return 24;
		case 8: return 80;
		case 9: return 13;
		case 10: return 40;
		}
		return t;
	}
	/**
	 * Inverts loginUserAgentOld2New. Codes with no old counterpart, such as 11 (vjoin), 14 (rest),
	 * 160 and 320, give null, so the Integer result may be null.
	 */
	static Integer loginUserAgentNew2Old(int t){
		switch(t){
		case 15: return 0;
		case 20: return 1;
		case 12: return 2;
		case 16: return 3;
		case 21: return 4;
		case 22: return 5;
		case 23: return 6;
		case 24: return 7;
		case 80: return 8;
		case 13: return 9;
		case 40: return 10;
		}
		return null;
	}
	static login_useragent_from int2UserAgent(int t){
		// Normalising first lets callers pass either scheme: 6 becomes 23 and returns
		// androidphone, and 23 also returns androidphone. Old code 3 becomes 16, which has no case
		// below and so lands on other.
		t = loginUserAgentOld2New(t);
		switch(t){
			case 15: return login_useragent_from.pc;
			case 11: return login_useragent_from.vjoin;
			case 12: return login_useragent_from.email;
			case 13: return login_useragent_from.share;
			case 14: return login_useragent_from.rest;
			case 20: return login_useragent_from.mobile;
			case 21: return login_useragent_from.iphone;
			case 22: return login_useragent_from.ipad;
			case 23: return login_useragent_from.androidphone;
			case 24: return login_useragent_from.androidpad;
			case 40: return login_useragent_from.ucpc;
			case 80: return login_useragent_from.wechat;
			case 160: return login_useragent_from.h5;
			case 320: return login_useragent_from.zhifei;
			default: return login_useragent_from.other;
		}
	}
	/**
	 * The default branch covers other and returns 16, which int2UserAgent maps back to other. A
	 * null argument makes the switch throw NullPointerException.
	 */
	static int userAgent2Int(login_useragent_from u){
		switch(u){
			case pc: return 15;
			case vjoin: return 11;
			case email: return 12;
			case share: return 13;
			case rest: return 14;
			case mobile: return 20;
			case iphone: return 21;
			case ipad: return 22;
			case androidphone: return 23;
			case androidpad: return 24;
			case ucpc: return 40;
			case wechat: return 80;
			case h5: return 160;
			case zhifei: return 320;
			default: return 16;
		}
	}
	static public enum login_sign{
		/**
		 * The values are distinct powers of two, apart from other, which is 0.
		 */
		pc(1),phone(2),ucpc(4),wechat(8),zhifei(32),other(0),h5(16); 
		/**
		 * The initial 0 is always overwritten by the constructor.
		 */
		private int Value=0;
		login_sign(int value){
			Value=value;
		}
		/**
		 * 根据value值获取对应的枚举，如果对应的枚举不存则返回null，请谨慎调用此方法
		 * 
		 * @param value
		 * @return 对应value的枚举，如果对应的枚举不存则返回null
		 */
		static public login_sign valueOf(int value){
			// Overloads the built-in valueOf(String) with an int parameter; an unknown value
			// returns null instead of throwing.
			switch(value){
			case 1: return login_sign.pc;
			case 2: return login_sign.phone;
			case 4: return login_sign.ucpc;
			case 8: return login_sign.wechat;
			case 16: return login_sign.h5;
			case 32: return login_sign.zhifei;
			case 0: return login_sign.other;
			default:return null;
			}
		}
		/**
		 * 根据value值获取对应的签名String字符串（与枚举的toString保持一致），如果对应的枚举不存则返回null，请谨慎调用此方法
		 * 
		 * @param value
		 * @return 对应value的枚举的名称字符串，如果对应的枚举不存则返回null
		 */
		static public String stringValueOf(int value){
			login_sign result = valueOf(value);
			return result==null?null:result.toString();
		}
		/**
		 * 根据name值获取对应的枚举
		 * 
		 * @param name
		 * @return 对应name的枚举，如果不存在则返回null
		 */
		static public login_sign enumValueOf(String name){
			// Compares against the default enum names, so it accepts the same strings as
			// valueOf(String) but returns null for an unknown or null name instead of throwing.
			if(pc.toString().equals(name)){
				return pc;
			}
			if(phone.toString().equals(name)){
				return phone;
			}
			if(ucpc.toString().equals(name)){
				return ucpc;
			}
			if(wechat.toString().equals(name)){
				return wechat;
			}
			if(h5.toString().equals(name)){
				return h5;
			}
			if(zhifei.toString().equals(name)){
				return zhifei;
			}
			if(other.toString().equals(name)){
				return other;
			}
			return null;
		}
		public int value(){
			return Value;
		}
	}
	
	/**
	 * 登陆方式转签名
	 *
	 * @param useragent
	 * @return 对应的签名，不存在则返回null
	 */
	static login_sign useragent2LoginSign(login_useragent_from useragent){
		// Integer division folds each code band onto a sign: 11 to 16 all give 1 (pc), 20 to 24
		// give 2 (phone), 40 gives 4, 80 gives 8, 160 gives 16 and 320 gives 32. With the current
		// codes every agent maps to a non-null sign, and none reaches other (0).
		int t = userAgent2Int(useragent)/10;
		return login_sign.valueOf(t);
	}
	
	public static enum LoginUserState {offline, online, leave}
	public static enum LoginUserOnlineSubState {normal, out, busy, dontDisturb,meeting}
	public static enum LoginOfflineOperation {normal, kickOff, loginAnotherone, multiTerminalLoginable, adminKickoff, networkOff, unknown,changePassword,autoClear,changeSessionId,serverClosed,changeNode,adminRoleChange,accountLock}


}
