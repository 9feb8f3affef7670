/*
 * Maps the database name from JDBCAgent.getDBType to an SQLWildcardEscaper provider type on first
 * use and forwards every call to that cached escaper.
 */
package com.rentedex.ctp.util;

/**
 * 按当前数据库类型选择对应的SQL通配符转义方式
 */
public class SQLWildcardUtil {
	
	private static SQLWildcardEscaper escaper = null;
	
	private static void initEscape(){
		// The escaper is created once and kept in a static field, so the database type is read
		// only on the first call.
		if(escaper == null){
			String dbms = JDBCAgent.getDBType();
			SQLWildcardEscaper.ProviderType provider = null;
			if("MySQL".equalsIgnoreCase(dbms)){
				provider = SQLWildcardEscaper.ProviderType.MySQL;
			}else if("Microsoft SQL Server".equalsIgnoreCase(dbms)){
				provider = SQLWildcardEscaper.ProviderType.SqlServer;
			}else if("Oracle".equalsIgnoreCase(dbms)){
				provider = SQLWildcardEscaper.ProviderType.Oracle;
			}else if("PostgreSQL".equalsIgnoreCase(dbms)){
			    provider =SQLWildcardEscaper.ProviderType.PostgreSQL;
			}else{
			    // Any unrecognized database name falls back to MySQL rules.
			    provider = SQLWildcardEscaper.ProviderType.MySQL;
			}
			escaper = SQLWildcardEscaper.getInstance(provider);
		}
	}
	
	public static String escape(String s){
		// A null term is returned as null without initializing the escaper.
		if(s==null){
			return s;
		}
		initEscape();
		return escaper.escape(s);
	}

	public static String setEscapeCharacter(){
		initEscape();
		return escaper.setEscapeCharacter();
	}
	
	public static String likeLowerCase(String s){
		initEscape();
		return escaper.likeLowerCase(s);
	}
	public static String chineseOrderBy(String field){
		initEscape();
		return escaper.chineseOrderBy(field);
	}
}
