/*
 * Escapes the LIKE wildcard characters of a search string according to a database dialect. A
 * JDBCProvider names which characters need escaping and the text to put before and after each one.
 * The constructor picks a provider from ProviderType, and getInstance keeps one cached escaper per
 * type. escape then walks the string and wraps each flagged character in the provider's prefix and
 * suffix.
 */
package com.rentedex.ctp.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SQLWildcardEscaper {

    /**
     * Contract for a dialect: requireEscape tests one character, and escape inserts the prefix
     * before it and the suffix after it.
     */
    interface JDBCProvider {
        
        String getSearchStringEscapePrefix();
        String getSearchStringEscapeSuffix();

        boolean requireEscape(char c);
    }
 
    /**
     * 每种数据库自带 JDBC Provider
     */
    private static class MsSqlJDBCProvider extends GenericJDBCProvider implements JDBCProvider {
        private MsSqlJDBCProvider() {

        }
        private static Set<String> set = new HashSet<String>();
        static 
        {
            set.add("%");
            set.add("_");
            set.add("[");
        }

        @Override
        protected Set<String> getEscapeCharacters() {
            return set;
        }
        
        @Override
        public String getSearchStringEscapePrefix() {
            // With prefix "[" and suffix "]", "a%b" escapes to "a[%]b".
            return "[";
        }
        @Override
        public String getSearchStringEscapeSuffix() {
            return "]";
        }
    }
    /**
     * Also serves MySQL, because the provider field starts as this class and the constructor
     * replaces it only for the other three types; "a%b" becomes "a\%b".
     */
    private static class GenericJDBCProvider implements JDBCProvider {

        private GenericJDBCProvider() {

        }

        private static Set<String> set = new HashSet<String>();
        static {
            set.add("%");
            set.add("_");
            set.add("\\");
        }

        public String getSearchStringEscapePrefix() {
            return "\\";
        }
        public String getSearchStringEscapeSuffix() {
            return "";
        }

        public boolean requireEscape(char c) {
            return getEscapeCharacters().contains("" + c);
        }

        protected Set<String> getEscapeCharacters() {
            return set;
        }

    }

    private static class PostgreSQLJDBCProvider implements JDBCProvider {

        private static Set<String> set = new HashSet<String>();

        static {
            set.add("%");
            set.add("_");
            set.add("\\");
            // Besides the generic three, "?" is also escaped with a backslash in this dialect.
            set.add("?");
        }

        public String getSearchStringEscapePrefix() {
            return "\\";
        }
        public String getSearchStringEscapeSuffix() {
            return "";
        }

        public boolean requireEscape(char c) {
            return getEscapeCharacters().contains("" + c);
        }

        protected Set<String> getEscapeCharacters() {
            return set;
        }

    }

    private static class OracleSQLJDBCProvider implements JDBCProvider {
        private static Set<String> set = new HashSet<String>();

        static {
            set.add("%");
            set.add("\\");
            set.add("_");
        }

        public String getSearchStringEscapePrefix() {
            return "\\";
        }
        public String getSearchStringEscapeSuffix() {
            return "";
        }

        public boolean requireEscape(char c) {
            return getEscapeCharacters().contains("" + c);
        }

        protected Set<String> getEscapeCharacters() {
            return set;
        }

    }

    public enum ProviderType {
        MySQL, SqlServer, Oracle, PostgreSQL
    };

    private JDBCProvider provider = new GenericJDBCProvider();

    /**
     * One escaper per ProviderType, filled lazily by getInstance; each escaper holds only its
     * provider.
     */
    private static final Map<ProviderType, SQLWildcardEscaper> InstanceHolder = new HashMap<ProviderType, SQLWildcardEscaper>();

    private SQLWildcardEscaper(ProviderType providerType) {
        if (ProviderType.SqlServer == providerType)
            provider = new MsSqlJDBCProvider();
        else if (ProviderType.PostgreSQL == providerType)
            provider = new PostgreSQLJDBCProvider();
        else if (ProviderType.Oracle == providerType)
            provider = new OracleSQLJDBCProvider();
    }

    public final static SQLWildcardEscaper getInstance() {
        return getInstance(ProviderType.MySQL);
    }

    public final static synchronized SQLWildcardEscaper getInstance(ProviderType providerType) {
        // The whole method is synchronized on the class, so the check and the put cannot
        // interleave between threads.
        if (!InstanceHolder.containsKey(providerType))
            synchronized (InstanceHolder) {
                InstanceHolder.put(providerType, new SQLWildcardEscaper(providerType));
            }
        return InstanceHolder.get(providerType);
    }

    public String escape(String s) {
        
        // A null s throws NullPointerException when the StringBuilder is built.
        StringBuilder sb = new StringBuilder(s);
        for(int i =0; i < sb.length(); i++){
            char ch = sb.charAt(i);
            // The index stepping assumes a one-character prefix: after inserting it, ++i lands
            // back on the flagged character, the suffix goes right after it, and a non-empty
            // suffix is skipped with one more ++i so the loop resumes at the next original
            // character.
            if(provider.requireEscape(ch)){
                sb.insert(i, provider.getSearchStringEscapePrefix());
                ++i;
                String suffix = provider.getSearchStringEscapeSuffix();
                sb.insert(i+1, suffix);
                if(suffix.length()>0) ++i;
            }
        }
        return sb.toString();
    }

}
