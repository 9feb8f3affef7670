/*
 * Escapes LIKE wildcard characters in a search term and supplies database-specific SQL fragments
 * for LIKE and Chinese sorting. One cached SQLWildcardEscaper per ProviderType holds a
 * JDBCProvider strategy chosen in the constructor. escape walks the string and asks the provider
 * which characters need escaping and what to wrap them with. setEscapeCharacter, likeLowerCase and
 * chineseOrderBy forward straight to the provider.
 */
package com.rentedex.ctp.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 在模糊搜索时，如果用户输入的关键词中存在SQL中的转义字符时，导致SQL报错
 * 如select * form table where name like ""sky%" "，当遇到 " 时需要做转义为 select * form table where name like "\"sky\%" 
 */
class SQLWildcardEscaper {
    
    /**
     * 提供商的状态
     *
     */
    public enum ProviderType{
        MySQL,SqlServer,Oracle,PostgreSQL;
    }
    /**
     * The instance initializer sets this before the constructor body runs, so it stays a
     * GenericJDBCProvider when the type matches none of the branches, such as a null providerType.
     */
    private JDBCProvider provider; 
    {
        provider = new GenericJDBCProvider(); //default
    }
    
    /**
     * Holds one escaper per provider type; each is created on its first request and reused after
     * that.
     */
    private static final Map<ProviderType, SQLWildcardEscaper> InstanceHolder = new HashMap<ProviderType, SQLWildcardEscaper>();
    private SQLWildcardEscaper(ProviderType providerType){
        if(ProviderType.SqlServer == providerType){
            provider = new MsSqlJDBCProvider();
        }else if(ProviderType.PostgreSQL == providerType){
            provider = new PostgreSQLJDBCProvider();
        }else if(ProviderType.Oracle == providerType){
            provider = new OracleSQLJDBCProvider();
        }else if(ProviderType.MySQL == providerType){
            provider = new MySQLJDBCProvider();
        }
        
    }
    
    public static final SQLWildcardEscaper getInstance(){
        return getInstance(ProviderType.MySQL);
    }

    /**
     * 注意：当前类并不是一个线程安全的类，不要轻易改变此类的作用范围，防止出现线程问题，如果改变请务必要做处理
     * @param providerType
     * @return
     */
    public static final SQLWildcardEscaper getInstance(ProviderType providerType){
       
        if (!InstanceHolder.containsKey(providerType)) {
            synchronized (InstanceHolder) {
                InstanceHolder.put(providerType,  new SQLWildcardEscaper(providerType));
            }
        }
        return InstanceHolder.get(providerType);
    }
     
    /**
     * 转义
     * @param s
     * @return
     */
    public String escape(String s){
        // Works on a copy in a StringBuilder; a null s makes the StringBuilder constructor throw
        // NullPointerException.
        StringBuilder sb = new StringBuilder(s);
        for(int i = 0 ; i< sb.length();i++){
            char ch = sb.charAt(i);
            // Each matching character gets the prefix inserted before it and the suffix after it,
            // and the index skips past the inserted text so added characters are not escaped
            // again. With MySQL, "a%b" becomes "a\%b". With SQL Server, whose prefix "[" is itself
            // in its escape set, "a%b" becomes "a[%]b" and the inserted "[" is not rescanned.
            if(provider.requireEscape(ch)){
                sb.insert(i, provider.getSearchStringEscapePrefix());
                // Moves i from the inserted prefix back onto the escaped character, so the suffix
                // lands right after it at i + 1. This single step covers exactly one character, so
                // the prefix must be one character long.
                i++;
                String suffix = provider.getSearchStringEscapeSuffix();
                sb.insert(i + 1, suffix);
                // Steps over the suffix when one was inserted; the loop's own i++ then reaches the
                // next original character.
                if(suffix.length() > 0) i++; 
            }
        }
        return sb.toString();
    }


    /**
     * 根据当前数据库是否需要添加任何字符或数据类型，如Oracle SQL 必须在SQL 最后添加 ESCAPE '\',而MySQL等其他数据库则不需要，此时返回应当是空格
     * 
     * @return
     */
    public String setEscapeCharacter(){
        // Returns the text to append after a LIKE pattern: " escape '\' " for Oracle and a single
        // space for every other provider.
        return provider.appendEscape();
    }
    
    /**
     * 
     * @param s
     * @return
     */
    public String likeLowerCase(String s){
        return provider.likeLowerCase(s);
    }
    
    /**
     * 
     * @param field
     * @return
     */
    public String chineseOrderBy(String field){
        return provider.chineseOrderByConvert(field);
    }
    
    
    /**
     * Strategy for one database dialect. escape queries it per character, and the other methods
     * return SQL text that the escaper's wrappers pass back unchanged.
     */
    interface JDBCProvider{

        /**
         * 设置需要转义的字符的前缀，例如 \
         * @return 需要转义字符的前缀
         */
        public String getSearchStringEscapePrefix();
        
        /**
         * 设置需要转义的字符的后缀，例如[*] 
         * @return
         */
         public String getSearchStringEscapeSuffix();
         
         /**
          * 判断字符是否需要转义
          * @param ch
          * @return
          */
         public boolean requireEscape(char ch);

         
         /**
          * 查询时配置转义字符
          * @return
          */
         public String appendEscape();

        /**
        * 中文转拼音，用于排序
        * @param field
        * @return
        */
         public String chineseOrderByConvert(String field);
         
         /**
          * like左前模糊方式， 参数做对比
          * @param left 左侧的参数
          * @return
          */
         public String likeLowerCase(String left);
    }
    
    /**
     * 使用对象的方式实现多数据库的支持，利于扩展
     *
     */
    private static class GenericJDBCProvider implements JDBCProvider{
        /**
         * Characters are stored as one-character strings, so requireEscape converts the char with
         * ch+"" before the lookup.
         */
        private static Set<String> set = new HashSet<String>();
        static{
            set.add(("%"));
            set.add(("_"));
            set.add(("\\"));
        }

        @Override
        public String getSearchStringEscapePrefix(){
            return "\\";
        }

        @Override
        public String getSearchStringEscapeSuffix(){
            return "";
        }
        @Override
        public boolean requireEscape(char ch){
            return getEscapeCharacters().contains(ch+"");
        }
        
        /**
         * A subclass can override this to change the escape set while reusing requireEscape, as
         * the SQL Server provider does.
         */
        protected Set<String> getEscapeCharacters(){
            return set;
        }

        @Override
        public String appendEscape(){
            return " ";
        }

        @Override
        public String chineseOrderByConvert(String field) {
            // Returns the column name between spaces with no conversion applied to the sort key.
            return " " + field+" ";
        }
        
        @Override
        public String likeLowerCase(String s){
            return s;
        }
    }
    
    /**
     * Oracle escapes with a backslash but also returns " escape '\' " from appendEscape to name
     * that escape character. It sorts through nlssort with a pinyin setting and wraps the given
     * expression in lower().
     */
    private static class OracleSQLJDBCProvider implements JDBCProvider{
        private static Set<String> set = new HashSet<String>();
        static{
            set.add(("%"));
            set.add(("\\"));
            set.add(("_"));
        }

        @Override
        public String getSearchStringEscapePrefix(){
            return "\\";
        }

        @Override
        public String getSearchStringEscapeSuffix(){
            return "";
        }
        @Override
        public boolean requireEscape(char ch){
            return getEscapeCharacters().contains(ch+"");
        }
        
        protected Set<String> getEscapeCharacters(){
            return set;
        }

        @Override
        public String appendEscape(){
            return " escape '\\' ";
        }

        @Override
        public String chineseOrderByConvert(String field) {
            return " nlssort("+field+",'NLS_SORT=SCHINESE_PINYIN_M') ";
        }

        @Override
        public String likeLowerCase(String s){
            return " lower("+s+")  ";
        }
    }
    
    /**
     * PostgreSQL also escapes "?", sorts by the column converted with convert_to to GBK, and wraps
     * the expression in lower().
     */
    private static class PostgreSQLJDBCProvider implements JDBCProvider{
        private static Set<String> set = new HashSet<String>();
        static{
            set.add(("%"));
            set.add(("_"));
            set.add(("\\"));
            set.add(("?"));
        }

        @Override
        public String getSearchStringEscapePrefix(){
            return "\\";
        }

        @Override
        public String getSearchStringEscapeSuffix(){
            return "";
        }
        @Override
        public boolean requireEscape(char ch){
            return getEscapeCharacters().contains(ch+"");
        }
        
        protected Set<String> getEscapeCharacters(){
            return set;
        }

        @Override
        public String appendEscape(){
            return " ";
        }

        @Override
        public String chineseOrderByConvert(String field) {
            return " convert_to("+field+", 'GBK') ";
        }

        @Override
        public String likeLowerCase(String s){
            return " lower("+s+")  ";
        }
    }
    
    /**
     * SQL Server inherits requireEscape, appendEscape, sorting and likeLowerCase from the generic
     * provider. It escapes by bracketing, turning "%" into "[%]", and escapes "[" in place of the
     * backslash.
     */
    private static class MsSqlJDBCProvider extends GenericJDBCProvider implements JDBCProvider{

        private static Set<String> set = new HashSet<String>();
        static{
            set.add(("%"));
            set.add(("_"));
            set.add(("["));
        }
        @Override
        protected Set<String> getEscapeCharacters(){
            return set;
        }
        @Override
        public String getSearchStringEscapePrefix(){
            return "[";
        }

        @Override
        public String getSearchStringEscapeSuffix(){
            return "]";
        }
    }
    
    /**
     * MySQL uses backslash escaping and sorts through a convert_gbk call; likeLowerCase returns
     * the expression untouched.
     */
    private static class MySQLJDBCProvider implements JDBCProvider{
        private static Set<String> set = new HashSet<String>();
        static{
            set.add(("%"));
            set.add(("_"));
            set.add(("\\"));
        }

        @Override
        public String getSearchStringEscapePrefix(){
            return "\\";
        }

        @Override
        public String getSearchStringEscapeSuffix(){
            return "";
        }
        @Override
        public boolean requireEscape(char ch){
            return getEscapeCharacters().contains(ch+"");
        }
        
        protected Set<String> getEscapeCharacters(){
            return set;
        }

        @Override
        public String appendEscape(){
            return " ";
        }

        @Override
        public String chineseOrderByConvert(String field) {
            return " convert_gbk("+field+") ";
        }

        @Override
        public String likeLowerCase(String s){
            return s;
        }
    }
    
}
