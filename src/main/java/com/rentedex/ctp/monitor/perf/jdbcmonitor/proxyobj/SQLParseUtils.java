/*
 * Finds the table names a SQL string touches, and the highest-ranked operation on them, by parsing
 * it with the Druid parser and running a schema-statistics visitor over the statements.
 * parseTableName picks the parser and visitor by dialect code and throws on bad SQL.
 * parseTableInfo always parses as MySQL, retries once after removing a WITH(UPDLOCK,ROWLOCK) hint,
 * and reports failure as None. Both append names to the caller's list after getTableName strips
 * dialect quotes.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import com.alibaba.druid.sql.ast.SQLStatement;
import com.alibaba.druid.sql.dialect.mysql.parser.MySqlStatementParser;
import com.alibaba.druid.sql.dialect.mysql.visitor.MySqlSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.oracle.parser.OracleStatementParser;
import com.alibaba.druid.sql.dialect.oracle.visitor.OracleSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.postgresql.parser.PGSQLStatementParser;
import com.alibaba.druid.sql.dialect.postgresql.visitor.PGSchemaStatVisitor;
import com.alibaba.druid.sql.dialect.sqlserver.parser.SQLServerStatementParser;
import com.alibaba.druid.sql.dialect.sqlserver.visitor.SQLServerSchemaStatVisitor;
import com.alibaba.druid.sql.parser.SQLStatementParser;
import com.alibaba.druid.sql.repository.SchemaRepository;
import com.alibaba.druid.sql.visitor.SchemaStatVisitor;
import com.alibaba.druid.stat.TableStat;
import com.alibaba.druid.support.logging.Jdk14LoggingImpl;
import com.alibaba.druid.support.logging.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.songjian.utils.ResultTwoValue;
import org.songjian.utils.StringUtils;

public class SQLParseUtils {

    public static final int C_iDbType_Oralce = 0;
    public static final int C_iDbType_MySQL = 1;
    public static final int C_iDbType_SQLServer = 2;
    public static final int C_iDbType_Postgresql = 3;
    /**
     * 把 com.alibaba.druid.sql 的 SchemaRepository 日志级别调到 WARNING,关闭 info 信息
     */
    public static final void clearInfoLog(){
        Field fieldSchemaRepositoryLog=null;
        try{
            // The LOG field is found by name among the declared fields. If it is missing, or holds
            // something other than a Jdk14LoggingImpl, the method returns with nothing changed.
            // For a static field the argument to get is ignored, and any reflection failure is
            // printed and swallowed.
            Field[] fields=SchemaRepository.class.getDeclaredFields();
            for(Field field:fields){
                if(field.getName().equals("LOG")){
                    fieldSchemaRepositoryLog=field;
                    break;
                }
            }
            if(fieldSchemaRepositoryLog == null){
                return ;
            }
            fieldSchemaRepositoryLog.setAccessible(true);
            Log fLog=(Log)fieldSchemaRepositoryLog.get(SchemaRepository.class);
            if(!(fLog instanceof Jdk14LoggingImpl)){
                return ;
            }
            Jdk14LoggingImpl fImpl=(Jdk14LoggingImpl)fLog;
            Logger fLogger=null;
            // The wrapped java.util.logging Logger sits in a private field named log, so it is
            // also read by reflection before its level is raised to WARNING.
            Field fieldLog=Jdk14LoggingImpl.class.getDeclaredField("log");
            fieldLog.setAccessible(true);
            fLogger=(Logger)fieldLog.get(fImpl);
            fLogger.setLevel(Level.WARNING);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 去掉两头的括号  (aLeft content aRight)
     */
    public static final String deleteBracket(String aSource,String aLeft,String aRight){
        // Head and tail are stripped independently, once each, so a value quoted only at the front
        // loses that quote and keeps the rest.
        if(aSource == null) return null;
        String result=deleteHead(aSource, aLeft);
        result=deleteEnd(result, aRight);
        return result;
    }
    
    /**
     * Removes one leading occurrence only. A null source gives null and a null head leaves the
     * source unchanged; for example, "[x]" with head "[" gives "x]".
     */
    public static final String deleteHead(String aSource,String aHead){
        if(aSource == null) return null;
        if(aHead == null) return aSource;
        if(aSource.startsWith(aHead)){
            return aSource.substring(aHead.length(), aSource.length());
        }
        else return aSource;
    }
    public static final String deleteEnd(String aSource,String aEnd){
        if(aSource == null) return null;
        if(aEnd == null) return aSource;
        if(aSource.endsWith(aEnd)){
            return aSource.substring(0,aSource.length()-aEnd.length());
        }
        else return aSource;
    }
    
    /**
     * Only the new message and the original stack trace carry over; the original exception is not
     * attached as the cause.
     */
    public static final RuntimeException changeRuntimeExecptionMsg(Exception aEx,String aMsg){
        RuntimeException result=new RuntimeException(aMsg);
        result.setStackTrace(aEx.getStackTrace());
        return result;
    }
    
    private static final void doParseTableName(String aSql
            ,List<String> aTableNames
            ,SQLStatementParser aParser
            ,SchemaStatVisitor aVisitor
            ,int aDbType){
        List<SQLStatement> fStateList;
        try
        {
            // A parse failure is rethrown as a RuntimeException whose message ends with a line
            // break and "sql:" followed by the SQL, so the failing statement shows in logs.
            fStateList = aParser.parseStatementList();
        }catch(Exception ex){
            RuntimeException fEx=changeRuntimeExecptionMsg(ex,ex.getMessage()+"\r\nsql:"+aSql);
            throw fEx;
        }
        for(int i=0; i < fStateList.size(); i++) {
            SQLStatement statement=fStateList.get(i);
            statement.accept(aVisitor);
        }
        // The single visitor has accumulated tables across every statement, so a multi-statement
        // string yields all their tables. Names are appended to whatever aTableNames already
        // holds, so callers clear it themselves, as main does.
        for(Map.Entry<TableStat.Name, TableStat> fEntry:aVisitor.getTables().entrySet()){
            aTableNames.add(getTableName(fEntry.getKey().getName(), aDbType));
        }
    }
    /**
     * 不同的数据库表名两头的引号不一样,去掉这些引号
     */
    private static final String getTableName(String aTableName,int aDbType){
        // Example: an Oracle name in double quotes, "EMP", becomes EMP. Only MySQL also strips
        // backticks, and each quote kind is removed at most once from each end.
        switch(aDbType){
            case C_iDbType_Oralce:
            case C_iDbType_SQLServer:   
            case C_iDbType_Postgresql:
                String result=deleteBracket(aTableName,"\"", "\"");
                result=deleteBracket(result,"'", "'");
                return result;
            case C_iDbType_MySQL:
                result=deleteBracket(aTableName,"`", "`");
                result=deleteBracket(result,"\"", "\"");
                result=deleteBracket(result,"'", "'");
                return result;
            default:
                ProxyDriverUtils.raiseExceptionFormat("un finished code,db type=%d", aDbType);
                return aTableName;
        }
    }
    public static final void parseTableName(String aSql,List<String> aTableNames,int aDbType){
        // Unlike parseTableInfo, both the parser and the visitor follow aDbType here. Java
        // evaluates arguments left to right, so an unknown code reaches raiseExceptionFormat first
        // inside newParserByDbType.
        doParseTableName(aSql,aTableNames,newParserByDbType(aDbType,aSql),newVisitorByDbType(aDbType),aDbType);
    }

    private static final JMSQLOperation mergeTableOperation(JMSQLOperation aNew,JMSQLOperation aOld){
        // Keeps whichever operation has the higher getIntValue; on a tie the older one stays.
        return (aNew.getIntValue() > aOld.getIntValue())?aNew:aOld;
    }
    private static final JMSQLOperation getTableOperation(TableStat aTableStat){
        // The checks run in a fixed order, so a table counted under several kinds reports the
        // first match. A table both updated and selected gives Update, and one with no counts
        // gives None.
        if(aTableStat.getDropIndexCount() > 0){
            return JMSQLOperation.DropIndex;
        }
        else if(aTableStat.getCreateIndexCount() > 0){
            return JMSQLOperation.CreateIndex;
        }
        else if(aTableStat.getAlterCount() > 0){
            return JMSQLOperation.Alter;
        }
        else if(aTableStat.getCreateCount() > 0){
            return JMSQLOperation.Create;
        }
        else if(aTableStat.getDropCount() > 0){
            return JMSQLOperation.Drop;
        }
        else if(aTableStat.getDeleteCount() > 0){
            return JMSQLOperation.Delete;
        }
        else if(aTableStat.getUpdateCount() > 0){
            return JMSQLOperation.Update;
        }
        else if(aTableStat.getInsertCount() > 0){
            return JMSQLOperation.Insert;
        }
        else if(aTableStat.getMergeCount() > 0){
            return JMSQLOperation.Merge;
        }
        else if(aTableStat.getSelectCount() > 0){
            return JMSQLOperation.Select;
        }
        return JMSQLOperation.None;
    }
    
    private static final SQLStatementParser newParserByDbType(int aDbType,String aSQL){
        switch(aDbType){
            case C_iDbType_Oralce:
                return new OracleStatementParser(aSQL);
            case C_iDbType_MySQL:
                return new MySqlStatementParser(aSQL);
            case C_iDbType_SQLServer:   
                return new SQLServerStatementParser(aSQL);
            case C_iDbType_Postgresql:
                return new PGSQLStatementParser(aSQL);
            default:
                ProxyDriverUtils.raiseExceptionFormat("un finished code,db type=%d", aDbType);
                return null;
        }
    }
    private static final SchemaStatVisitor newVisitorByDbType(int aDbType){
        switch(aDbType){
            case C_iDbType_Oralce:
                return new OracleSchemaStatVisitor();
            case C_iDbType_MySQL:
                return new MySqlSchemaStatVisitor();
            case C_iDbType_SQLServer:   
                return new SQLServerSchemaStatVisitor();
            case C_iDbType_Postgresql:
                return new PGSchemaStatVisitor();
            default:
                ProxyDriverUtils.raiseExceptionFormat("un finished code,db type=%d", aDbType);
                return null;
        }
    }

    private static final ResultTwoValue<JMSQLOperation,String> innerParseTableInfo(String aSQL,List<String> aTableNames,int aDbType){
        SQLStatementParser aParser=null;
        SchemaStatVisitor aVisitor=null;
        // Value1 holds the operation and Value2 the parse-error message. Value2 stays null unless
        // parsing itself failed, and that is what tells parseTableInfo whether to retry.
        ResultTwoValue<JMSQLOperation,String> result=new ResultTwoValue<JMSQLOperation,String>();
        result.Value1=JMSQLOperation.None;
        // 不论数据库类型,都用 MySQL 的解析器
        try
        {
            aParser=new MySqlStatementParser(aSQL);   
        }catch(Throwable ex){
            result.Value1=JMSQLOperation.Unkown;
            return result;
        }
        aVisitor=new MySqlSchemaStatVisitor();
        List<SQLStatement> fStateList;
        try
        {
            // Throwable is caught, so any parser error becomes Unkown with its message instead of
            // propagating. No table name has been appended yet at this point.
            fStateList = aParser.parseStatementList();
        }catch(Throwable ex){
            result.Value1=JMSQLOperation.Unkown;
            result.Value2=ex.getMessage();
            return result;
        }
        for(int i=0; i < fStateList.size(); i++) {
            SQLStatement statement=fStateList.get(i);
            statement.accept(aVisitor);
        }
        String ftemp;
        // aDbType is used only here, to choose which quote characters to strip. Each table's
        // operation is merged into Value1, so a statement that deletes from a and selects from b
        // keeps whichever of Delete and Select has the higher getIntValue.
        for(Map.Entry<TableStat.Name, TableStat> fEntry:aVisitor.getTables().entrySet()){
            ftemp=getTableName(fEntry.getKey().getName(), aDbType);
            aTableNames.add(ftemp);
            result.Value1=mergeTableOperation(getTableOperation(fEntry.getValue()),result.Value1);
        }
        return result;
    }
    /**
     * 有些报错的 sql 是可以修改之后正确解析的,比如 with 语句
     * Syntax error, error in :'with(UPDLOCK,ROWLOCK)
     */
    private static final String clearSQL(String aSQL,String aErrMsg){
        // The prefix match is case-sensitive, while the remainder is uppercased before the WITH
        // test. A message of "syntax error, error in :'with(UPDLOCK" gets its hint removed from
        // the SQL; any other message returns the SQL unchanged.
        String ftemp =deleteHead(aErrMsg, "syntax error, error in :'").toUpperCase();
        if(ftemp.startsWith("WITH")){
            return deleteWith(aSQL);
        }
        return aSQL;
    }
    public static final JMSQLOperation parseTableInfo(String aSQL,List<String> aTableNames,int aDbType){
        // At most one retry, and only after a parse error that carried a message. If clearSQL
        // finds nothing to remove, the same SQL is parsed again and fails again.
        ResultTwoValue<JMSQLOperation,String> result=innerParseTableInfo(aSQL, aTableNames, aDbType);
        if((result.Value1 ==JMSQLOperation.Unkown) && StringUtils.isNoBlank(result.Value2)){
            result=innerParseTableInfo(clearSQL(aSQL, result.Value2), aTableNames, aDbType);
        }
        // Unkown is folded into None, so callers never receive Unkown and cannot tell a parse
        // failure from SQL that touched no table.
        if(result.Value1 ==JMSQLOperation.Unkown){
            result.Value1=JMSQLOperation.None;
        }
        return result.Value1;
    }
    
    
    /**
     * Needs at least one whitespace character before WITH and exactly two lock names, each UPDLOCK
     * or ROWLOCK, inside the parentheses, in any case.
     */
    private static final Pattern C_pPattern_With=Pattern.compile("\\s{1,}WITH\\s*\\(\\s*(UPDLOCK|ROWLOCK)\\s*\\,\\s*(UPDLOCK|ROWLOCK)\\s*\\)"
            ,Pattern.CASE_INSENSITIVE);
    private static final String deleteWith(String aSQL){
        if(aSQL == null) return aSQL;
        Matcher m=C_pPattern_With.matcher(aSQL);
        // Only the first match is removed, together with the whitespace before it. For example,
        // "select * from t with(UPDLOCK,ROWLOCK) where id=1" becomes "select * from t where id=1".
        if(m.find()){
            int fStart=m.start();
            int fEnd=m.end();
            StringBuilder result=new StringBuilder();
            result.append(aSQL);
            result.delete(fStart, fEnd);
            return result.toString();
        }
        else{
            return aSQL;
        }
    }
    
    /**
     * Manual check that parses a sample query with parseTableInfo under the Oracle code and prints
     * the operation name and the table list.
     */
    public static void main(String[] args){
        List<String> fTableNames=new ArrayList<String>();
        String fSQL="select * from ( select reportreco0_.ID as ID560_, reportreco0_.RECORD_SUBJECT as RECORD2_560_, reportreco0_.RECORD_MODULE as RECORD3_560_, reportreco0_.REPORT_CATEGORY_ID as REPORT4_560_, reportreco0_.RELATED_ID as RELATED5_560_, reportreco0_.FORM_ID as FORM6_560_, reportreco0_.RECORD_TYPE as RECORD7_560_, reportreco0_.AUTH as AUTH560_, reportreco0_.CREATE_DATE as CREATE9_560_, reportreco0_.UPDATE_DATE as UPDATE10_560_, reportreco0_.ORG_ACCOUNT_ID as ORG11_560_, reportreco0_.CREATE_MEMBER as CREATE12_560_, reportreco0_.USE_FLAG as USE13_560_, reportreco0_.PLATFORM as PLATFORM560_, reportreco0_.FILE_SIZE as FILE15_560_ from VREPORT_RECORD reportreco0_ where 1=1 and reportreco0_.ORG_ACCOUNT_ID=? and (reportreco0_.RECORD_SUBJECT like ? escape '\\') and (reportreco0_.RECORD_MODULE in (?)) and reportreco0_.CREATE_MEMBER=? order by reportreco0_.CREATE_DATE desc, reportreco0_.ID ) where rownum <= ?\r\n-- acmesoft:Zy2NZMR";
        JMSQLOperation fOperation=JMSQLOperation.None;
        long fSTime=System.currentTimeMillis();
        fTableNames.clear();
        fOperation=parseTableInfo(fSQL, fTableNames, C_iDbType_Oralce);
        long fETime=System.currentTimeMillis()-fSTime;
        System.out.printf("o=%s,t=%s",fOperation.name(),fTableNames.toString());
    }
}
