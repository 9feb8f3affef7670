/*
 * Escapes LIKE wildcards for the current database by mapping the name from JDBCAgent.getDBType()
 * to an SQLWildcardEscaper provider type.
 */
package com.rentedex.ctp.util;

public class SQLWildcardUtil {
    
    private static SQLWildcardEscaper escaper = null;

    /**
     * 将字符串中搜索字符进行转义
     */
    public static String escape(String s) {
        // Null input is returned as null without touching the escaper.
        if(s == null){
            return s;
        }
        // The escaper is chosen once, on the first non-null call, and reused afterwards; any
        // unrecognised database name falls back to the MySQL rules.
        if (escaper == null) {
            String dbms = JDBCAgent.getDBType();
            
            SQLWildcardEscaper.ProviderType provider;
            if("MySQL".equalsIgnoreCase(dbms)){
                provider = SQLWildcardEscaper.ProviderType.MySQL;
            }else if("Microsoft SQL Server".equalsIgnoreCase(dbms)){
                provider = SQLWildcardEscaper.ProviderType.SqlServer;
            }else if("Oracle".equalsIgnoreCase(dbms)){
                provider = SQLWildcardEscaper.ProviderType.Oracle;
            }else if("PostgreSQL".equalsIgnoreCase(dbms)){
                provider = SQLWildcardEscaper.ProviderType.PostgreSQL;
            }else{
                provider = SQLWildcardEscaper.ProviderType.MySQL;
            }

            escaper = SQLWildcardEscaper.getInstance(provider);
        }
        return escaper.escape(s);

    }

}
