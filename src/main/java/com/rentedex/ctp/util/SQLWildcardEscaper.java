/*
 * Escapes LIKE wildcard characters and produces SQL fragments for escape clauses, lower-casing and
 * Chinese-collation ordering, varying by database product. getInstance keeps one escaper per
 * ProviderType, and each escaper holds one JDBCProvider whose escape set, prefix and suffix drive
 * the character-by-character rewrite in escape. The other public methods forward directly to the
 * provider.
 */
package com.rentedex.ctp.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 对SQL通配符转义<br>
 */
class SQLWildcardEscaper {
	/**
	 * JDBC厂商 
	 *
	 */
	public static enum ProviderType{	
		/** MySQL */
		MySQL,
		/** Microsoft SQL Server */
		SqlServer,
		/** Oracle */
		Oracle,
		/** PostgreSQL */
		PostgreSQL,
		/** 达梦 */
		DM
	}
	
	// 通用处理程序
	private JDBCProvider provider = new GenericJDBCProvider();

	/**
	 * Cache of one escaper per provider type, filled lazily by getInstance.
	 */
	private static final Map<ProviderType, SQLWildcardEscaper> InstanceHolder = new HashMap<ProviderType, SQLWildcardEscaper>();

	/**
	 * The provider starts as the generic one and is replaced per type; a null type keeps the
	 * generic provider.
	 */
	private SQLWildcardEscaper(ProviderType providerType) {
		
		if (ProviderType.SqlServer == providerType) {
			provider = new MsSqlJDBCProvider();
		} else if (ProviderType.PostgreSQL == providerType) {
			provider = new PostgreSQLJDBCProvider();
		} else if (ProviderType.Oracle == providerType) {
			provider = new OracleSQLJDBCProvider();
		} else if (ProviderType.DM == providerType) {
			provider = new DmSQLJDBCProvider();
		} else if (ProviderType.MySQL == providerType) {
			provider = new MySQLJDBCProvider();
		}
	}

	public static final SQLWildcardEscaper getInstance() {
		return getInstance(ProviderType.MySQL);
	}
	
	/**
	 * The method-level lock makes the check and the put atomic, so each type gets exactly one
	 * instance.
	 */
	public static final synchronized SQLWildcardEscaper getInstance(ProviderType providerType) {
		if (!InstanceHolder.containsKey(providerType)) {
			synchronized (InstanceHolder) {
				InstanceHolder.put(providerType, new SQLWildcardEscaper(providerType));
			}
		}
		
		return InstanceHolder.get(providerType);
	}

	// 为SQL通配符添加转义字符
	public String escape(String value) {
		// Example for MySQL: "a_b%" becomes "a\_b\%". For SQL Server, "50%" gives "50[%]": at i=2
		// "[" is inserted, i moves to "%", "]" goes after it, and i steps past the "]".
		final StringBuilder builder = new StringBuilder(value);

		for (int i = 0; i < builder.length(); i++) {
			char ch = builder.charAt(i);
			if (provider.requireEscape(ch)) {
				// 添加转义字符
				builder.insert(i, provider.getSearchStringEscapePrefix());
				// Stepping past the inserted prefix keeps the escaped character from being checked
				// again; SQL Server's prefix "[" is itself in its escape set, so rechecking it
				// would never end.
				++i;

				String suffix = provider.getSearchStringEscapeSuffix();
				builder.insert(i + 1, suffix);
				if (suffix.length() > 0) {
					// An empty suffix adds no character, so i is advanced only when one was
					// inserted.
					++i;
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 返回LIKE子句所需的转义声明
	 * @return
	 */
	public String setEscapeCharacter() {
		// Oracle and DM return escape '\' for the LIKE clause; the other providers return a single
		// space.
		return provider.appendEscape();
	}

	/**
	 * 将列转换成全部小写
	 * @param value
	 * @return
	 */
	public String likeLowerCase(String value) {
		return provider.likeLowerCase(value);
	}
	
	/**
	 * 对中文进行排序
	 */
	public String chineseOrderBy(String field){
		return provider.chineseOrderByConvert(field);
	}
	
	/**
	 * Fallback provider using backslash as the escape prefix, no suffix, no escape clause, and no
	 * lower-casing or collation change.
	 */
	private static class GenericJDBCProvider implements JDBCProvider {
		
		private static  Set<String> set=new HashSet<String>();
		
		static {
			set.add("%");
			set.add("_");
			set.add("\\");
		}
		
		@Override
		public String getSearchStringEscapePrefix() {
			return "\\";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "";
		}

		@Override
		public boolean requireEscape(char ch) {
			// The char is turned into a one-character string to look it up in the string set.
			return getEscapeCharacters().contains(ch+"");
		}

		/**
		 * Overridable so subclasses reuse requireEscape with their own character set.
		 */
		protected Set<String> getEscapeCharacters() {
			return set;
		}

		@Override
		public String appendEscape() {
			return  " ";
		}
		
		@Override
		public String chineseOrderByConvert(String field) {
			// The field is only padded with spaces, so ordering follows the database default.
			return " " + field + " ";
		}

		@Override
		public String likeLowerCase(String value) {
			return value;
		}

	}

	/**
	 * Inherits requireEscape from the generic provider, which calls this class's
	 * getEscapeCharacters, so "[" replaces backslash in the set and each match is wrapped in
	 * brackets.
	 */
	private static class MsSqlJDBCProvider extends GenericJDBCProvider implements JDBCProvider {

		private static  Set<String> set=new HashSet<String>();
		static {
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
			return "[";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "]";
		}
	}
	
	/**
	 * Backslash escaping plus an explicit escape clause, pinyin ordering through nlssort, and
	 * lower() for case-insensitive matching.
	 */
	private static class OracleSQLJDBCProvider implements JDBCProvider {
		private static  Set<String> set=new HashSet<String>();
		static {
			set.add("%");
			set.add("\\");
			set.add("_");
			
		}
		@Override
		public String getSearchStringEscapePrefix() {
			return "\\";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "";
		}

		@Override
		public boolean requireEscape(char ch) {
			return getEscapeCharacters().contains(ch+"");
		}

		protected Set<String> getEscapeCharacters() {
			return set;
		}

		@Override
		public String appendEscape() {
			return " escape '\\' ";
		}

		@Override
		public String chineseOrderByConvert(String field) {
			// NLS_SORT=SCHINESE_PINYIN_M orders Chinese text by pinyin.
			return " nlssort(" + field + ",'NLS_SORT=SCHINESE_PINYIN_M') ";
		}

		@Override
		public String likeLowerCase(String value) {
			return " lower(" + value + ")  ";
		}

	}
	
	/**
	 * Backslash escaping without an escape clause, and values are returned unchanged by
	 * likeLowerCase.
	 */
	private static class MySQLJDBCProvider implements JDBCProvider {
		private static  Set<String> set=new HashSet<String>();
		static {
			set.add("%");
			set.add("_");
			set.add("\\");
		}
		@Override
		public String getSearchStringEscapePrefix() {
			return "\\";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "";
		}

		@Override
		public boolean requireEscape(char ch) {
			return getEscapeCharacters().contains(ch+"");
		}

		protected Set<String> getEscapeCharacters() {
			
			return set;
		}

		@Override
		public String appendEscape() {
			return  " ";
		}

		@Override
		public String chineseOrderByConvert(String field) {
			// Ordering goes through a convert_gbk function in the database; the field text is
			// inserted as is.
			return " convert_gbk(" + field + ") ";
		}

		@Override
		public String likeLowerCase(String value) {
			return value;
		}
	}
	
	/**
	 * Like MySQL for escaping, but "?" is also escaped, and lower() wraps values for matching.
	 */
	private static class PostgreSQLJDBCProvider implements JDBCProvider {
		private static  Set<String> set=new HashSet<String>();
		static {
			set.add("%");
			set.add("_");
			set.add("\\");
			set.add("?");
		}
		@Override
		public String getSearchStringEscapePrefix() {
			
			return "\\";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "";
		}

		@Override
		public boolean requireEscape(char ch) {
			return getEscapeCharacters().contains(ch+"");
		}

		protected Set<String> getEscapeCharacters() {
			return set;
		}

		@Override
		public String appendEscape() {
			return  " ";
		}

		@Override
		public String chineseOrderByConvert(String field) {
			// convert_to turns the text into its GBK bytes, so ordering follows that byte
			// encoding.
			return " convert_to(" + field + ", 'GBK') ";
		}

		@Override
		public String likeLowerCase(String value) {
			return " lower(" + value + ")  ";
		}
	}
	
	/**
	 * Same fragments as the Oracle provider: backslash escape clause, nlssort pinyin ordering and
	 * lower().
	 */
	private static class DmSQLJDBCProvider implements JDBCProvider {
        
		private static  Set<String> set=new HashSet<String>();
		static {
			set.add("%");
			set.add("\\");
			set.add("_");
			
		}
		@Override
		public String getSearchStringEscapePrefix() {
			return "\\";
		}

		@Override
		public String getSearchStringEscapeSuffix() {
			return "";
		}

		@Override
		public boolean requireEscape(char ch) {
			return getEscapeCharacters().contains(ch+"");
		}

		protected Set<String> getEscapeCharacters() {
			return set;
		}

		@Override
		public String appendEscape() {
			return " escape '\\' ";
		}

		@Override
		public String chineseOrderByConvert(String field) {
			return " nlssort(" + field + ",'NLS_SORT=SCHINESE_PINYIN_M') ";
		}

		@Override
		public String likeLowerCase(String value) {
			return " lower(" + value + ")  ";
		}

	}

	/**
	 * Per-database rules; the escaper calls requireEscape for each character, then inserts the
	 * prefix and suffix around matches.
	 */
	interface JDBCProvider {
		public String getSearchStringEscapePrefix();

		public String getSearchStringEscapeSuffix();

		public boolean requireEscape(char ch);

		public String appendEscape();
		
		public String chineseOrderByConvert(String field);

		public String likeLowerCase(String value);
	}
}
