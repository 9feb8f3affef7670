/*
 * Escapes LIKE wildcards and builds database-specific SQL fragments by delegating to one
 * SQLWildcardEscaper, chosen from the database type reported by JDBCAgent.getDBType(). Each public
 * method calls initEscape first, so the escaper is resolved on first use and reused afterwards.
 */
package com.rentedex.ctp.util;

/**
 * 字段值内容带通配符"% _"进行转义
 *
 */
public class SQLWildcardUtil {
	
	/**
	 * Set once by initEscape and shared by all callers; stays null until the first call that needs
	 * it.
	 */
	private static SQLWildcardEscaper escaper = null;
	
	/**
	 * 初始化对象。
	 */
	private static void initEscape(){
		if(escaper==null){
			// The type name is matched ignoring case, and any unrecognised name falls through to
			// the MySQL rules.
			String dbms=JDBCAgent.getDBType();
            SQLWildcardEscaper.ProviderType provider;
            if("MySQL".equalsIgnoreCase(dbms)){
            	provider=SQLWildcardEscaper.ProviderType.MySQL;
            }else if("Microsoft SQL Server".equalsIgnoreCase(dbms)){
            	provider=SQLWildcardEscaper.ProviderType.SqlServer;
            }else if("Oracle".equalsIgnoreCase(dbms)){
            	provider=SQLWildcardEscaper.ProviderType.Oracle;
            }else if("PostgreSQL".equalsIgnoreCase(dbms)){
            	provider=SQLWildcardEscaper.ProviderType.PostgreSQL;
            }else if("dm dbms".equalsIgnoreCase(dbms)){
            	provider=SQLWildcardEscaper.ProviderType.DM;
            }else{
            	provider=SQLWildcardEscaper.ProviderType.MySQL;
            }
			escaper=SQLWildcardEscaper.getInstance(provider);
		}
	}
	
	/**
	 * 将值里面的通配符转义。
	 * @param value 要处理的值。
	 * @return 转义后的值。
	 */
	public static String escape(String value){
		if(value==null){
			// Null is returned as is, before initEscape, so a null value never triggers database
			// type lookup.
			return value;
		}
		initEscape();
		return escaper.escape(value);
	}
	
	/***
	 * 数据库设置转义字符
	 * @return
	 */
	public static  String setEscapeCharacter(){
		initEscape();
		return escaper.setEscapeCharacter();
	}
	
	/**
	 * 将输入的条件转换成小写。
	 * @param value 要处理的值。
	 * @return 转义后的值。
	 */
	public static  String likeLowerCase(String value){
		initEscape();
		return escaper.likeLowerCase(value);
	}
	
	/**
	 * 对中文进行排序效果处理
	 * @param field
	 * @return
	 */
	public static String chineseOrderBy(String field){
		initEscape();
		return escaper.chineseOrderBy(field);
	}

}
