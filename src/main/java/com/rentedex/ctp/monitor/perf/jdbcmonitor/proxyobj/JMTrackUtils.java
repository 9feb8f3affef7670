/*
 * Static helpers for a JDBC monitor that keep two ThreadLocals per thread: a tagged timing track
 * (JMTrackObject) and an optional declared table list. A caller opens a track with getAndNew and
 * starts timing with testDoTrack. It then passes the track to addTackSQLInfo, which adds the
 * elapsed time to the JMManager SQL tree and to slow-SQL or statement records. addTrackTableInfo
 * consumes the thread's table info, checks it against a parse of the SQL, and saves records
 * through the shared JMTrackTableCfg. Reporting methods do nothing until isProxyDriverOk has
 * loaded the proxy driver class.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import com.rentedex.ctp.common.log.CtpLogFactory;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMManager;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMObject;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMSumObject;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMTimeGroup;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.JMTimeObject;
import com.rentedex.ctp.monitor.perf.jdbcmonitor.OutSumInfo;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.songjian.utils.ArrayListEx;
import org.songjian.utils.JSONUtils;
import org.songjian.utils.sql.SQLUtils;

public class JMTrackUtils {
  /**
   * Global switch read by needSqlMonitor(); it starts enabled and is shared by all threads.
   */
  private static AtomicBoolean needSqlMonitor = new AtomicBoolean(true);
  /**
   * Parse results shared by all threads, keyed by SQL text with any marker suffix removed and by a
   * cache area number.
   */
  private static ParsedSQLCache fParsedSQLCache = new ParsedSQLCache();

  /** 输出时间的格式 */
  private final static SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");


  /**
   * SimpleDateFormat keeps mutable state while formatting, so both overloads lock the single
   * shared instance.
   */
  public final static String getDateStr(long aTime) {
    synchronized (fSimpleDateFormat) {
      return fSimpleDateFormat.format(aTime);
    }
  }

  public final static String getDateStr(Date aTime) {
    synchronized (fSimpleDateFormat) {
      return fSimpleDateFormat.format(aTime);
    }
  }


  public static void setNeedSqlMonitor(boolean needSqlMonitorIn) {
    needSqlMonitor.set(needSqlMonitorIn);
  }

  public static boolean needSqlMonitor() {
    return needSqlMonitor.get();
  }

  /**
   * Returns the calling thread's track, creating one on first use; the track persists until
   * clearTrack removes it.
   */
  public final static JMTrackObject getAndNew() {
    JMTrackObject result = fThreadLocal.get();
    if (result == null) {
      result = new JMTrackObject();
    }
    fThreadLocal.set(result);
    return result;
  }

  /**
   * Returns null without touching the thread's track when the proxy driver class could not be
   * loaded, so callers must handle null.
   */
  public final static JMTrackObject getAndNew(String... aTags) {
    if (!isProxyDriverOk()) {
    	return null;
    }
    JMTrackObject result = getAndNew();
    result.addTags(aTags);
    return result;
  }

  public final static JMTrackObject getAndReplace(String fTag) {
    JMTrackObject result = getAndNew();
    result.replaceLast(fTag);
    return result;
  }

  public final static void clearTrack() {
    fThreadLocal.remove();
  }

  public final static JMTrackObject get() {
    return fThreadLocal.get();
  }

  /**
   * Starts timing only when this thread already holds a track; it never creates one, so a thread
   * without getAndNew gets null and records nothing.
   */
  public final static JMTrackObject testDoTrack() {
    JMTrackObject result = get();
    if (result == null) {
      return null;
    }
    result.startTrack();
    return result;
  }
  private static ThreadLocal<JMTrackObject> fThreadLocal = new ThreadLocal<JMTrackObject>();


  //===================================================================
  //    JDBC ，SQL
  //===================================================================

  private static ThreadLocal<JMTrackTableInfo> fThreadLocalTableInfo = new ThreadLocal<JMTrackTableInfo>();


  /**
   * 设置表名
   *
   * @param aOperation
   * @param aTableNames
   * @return
   */
  public final static JMTrackTableInfo putTrackTableInfo(JMSQLOperation aOperation, String... aTableNames) {
    // When table tracking is off, nothing is stored and addTrackTableInfo will parse the SQL
    // instead.
    if (!fTrackTableCfg.isTrack()) {
      return null;
    }
    // The exception is never thrown; it captures the stack of the code that declared the tables,
    // later reported via getPutPos when the names disagree with the parsed SQL.
    JMTrackTableInfo result = new JMTrackTableInfo(new Exception("put pos"));
    fThreadLocalTableInfo.set(result);
    result.setTableNames(toTableNameList(aTableNames));
    result.setOperation(aOperation);
    return result;
  }

  public final static List<String> toTableNameList(String... aTableNames) {
    return new ArrayListEx<String>(aTableNames);
  }

  public final static String[] toTableNameArray(String... aTableNames) {
    // Returns the same varargs array, not a copy.
    return aTableNames;
  }

  /**
   * 读取当前连接的表名
   *
   * @return
   */
  public final static JMTrackTableInfo getTrackTableInfo() {
    return fThreadLocalTableInfo.get();
  }

  /**
   * 清理表
   */
  public final static void clearTrackTableInfo() {
    fThreadLocalTableInfo.remove();
  }

  //===================================================================
  // SQL
  //===================================================================

  /**
   * 将对象合适转化为字串
   */
  public final static String obj2Str(Object aValue) {
    if (aValue == null) {
      return null;
    }

    if (aValue instanceof Number) {
      if (aValue instanceof Integer || aValue instanceof Short || aValue instanceof Byte || aValue instanceof java.math.BigInteger) {
        // Integer, Short, Byte, BigInteger and Long print as plain digits. Every other Number uses %f with six decimals,
        // e.g. 1.5 gives "1.500000".
        return String.format("%d", aValue);
      } else if (aValue instanceof Long) {
        return String.format("%d", aValue);
      } else if (aValue instanceof Float) {
        return String.format("%f", aValue);
      } else if (aValue instanceof Double) {

      }
      return String.format("%f", aValue);
    } else {
      return aValue.toString();
    }
  }

  /**
   * Slow-SQL tracking is off when the timeout is negative or no timeout event is set; otherwise
   * the limit is inclusive, e.g. a limit of 1000 makes a 1000 ms statement count as slow.
   */
  private final static boolean isTimeOutSQL(long aUseTime) {
    if (JMManager.getSQLTimeOut() < 0) {
      return false;
    }
    if (JMManager.getSQLTimeOutEvent() == null) {
      return false;
    }
    return aUseTime >= JMManager.getSQLTimeOut();
  }

  /**
   * 登记SQL操作成功的统计信息
   *
   * @param aSQL
   * @param aParams
   */
  public final static void addTackSQLInfo(JMTrackObject aInfo, String aSQL, Object... aParams) {
    if (aInfo == null) {
      return;
    }

    // The start time is read before endTrack, which returns the elapsed time used for the tree and
    // both records.
    long fStartTime = aInfo.getStartTime();
    long fUseTime = aInfo.endTrack();
    String[] fTags = aInfo.getTagArry();
    JMObject fJMObject = JMManager.addCallInfo(JMManager.getSQLTrackRoot(), fUseTime, fTags);
    JMTrackObjcet_SQLStatementItem fSQLTrackItem = null;
    if (isTimeOutSQL(fUseTime)) {
      // The item built for the slow-SQL event is reused below, so a slow statement with statement
      // tracking gets one item, not two.
      fSQLTrackItem = makeSQLItem(aSQL, fUseTime, fStartTime, aParams);
      JMManager.doSQLTimeOutTrack(fTags, fSQLTrackItem);
    }

    // Statement detail is kept only for tree nodes that JMManager has statement tracking for;
    // otherwise only the timing added above is kept.
    JMTrackObjcet_SQLStatement fSQLStatementTrack = JMManager.getStatementTrackInfo(fJMObject);
    if (fSQLStatementTrack == null) {
      return;
    }

    if (fSQLTrackItem == null) {
      fSQLTrackItem = makeSQLItem(aSQL, fUseTime, fStartTime, aParams);
    }
    fSQLStatementTrack.addItem(fSQLTrackItem);

  }

  /**
   * 登记表监测信息
   *
   * @param aTableInfo
   * @param aCallback
   * @param aCreatePos
   * @param aSQL
   * @param aParams
   */
  public final static void addTrackTableInfo(JMTrackTableInfo aTableInfo, AbsJMTrackCallback aCallback, RuntimeException aCreatePos, String aSQL, Object... aParams) {
    // Cleared first, even when tracking is off, so a table list declared for one statement never
    // applies to the next statement on this thread.
    clearTrackTableInfo();
    if (!fTrackTableCfg.isTrack()) {
      return;
    }

    JMTrackTableInfo fParseTableInfo = null;

    // The SQL is parsed only when nothing was declared or when declared names must be checked; the
    // parse goes into the shared cache only in the first case.
    if ((aTableInfo == null) || fTrackTableCfg.isMatchTableNames()) {
      fParseTableInfo = getParsedSQLInfoFromCache(aSQL, 0, aTableInfo == null);
    }
    JMTrackTableInfo fTrackInfo = testIsTrackTable(aTableInfo, fParseTableInfo, aSQL, aParams);

    try {
      if (fTrackInfo == null) {
        return;
      }

      JMTrackTableSave fSave = JMTrackTableSave.newTrackTableName(JMTrackTableCfg.getPos());
      fSave.setTableInfo(fTrackInfo);
      fSave.setSQL(aSQL);
      fSave.setSQLParams(aParams);

      fTrackTableCfg.addSaveObj(fSave);
    } finally {
      if (fTrackInfo == null) {
        fTrackInfo = fParseTableInfo;
      }
      if (fTrackInfo != null) {
        aCallback.doEvent(fTrackInfo);
      }
    }

  }


  //===================================================================
  //    SQL
  //===================================================================
  /**
   * 跟踪表配置
   */
  private final static JMTrackTableCfg fTrackTableCfg = new JMTrackTableCfg();
  /**
   * Marker that getAppedSQL appends to SQL text and deleAppendSQL strips again before parsing.
   */
  private final static String C_sSuffix_SQL = "\r\n-- rentedex:";

  public final static JMTrackTableCfg getTrackTableCfg() {
    return fTrackTableCfg;
  }


  /**
   * 判断是否要跟踪表，输出aTableInfo或parseSQLToTrackTableInfo的结果
   *
   * @param aTableInfo
   * @param aSQL
   * @return
   */
  private final static JMTrackTableInfo testIsTrackTable(JMTrackTableInfo aTableInfo, JMTrackTableInfo aParseTableInfo, String aSQL, Object[] aSQLParams) {
    // Starts from the parse; in matching mode, a stored-procedure-like parse is dropped so the
    // declared info is used instead.
    JMTrackTableInfo result = aParseTableInfo;

    //如果配置是检测表名是否有写错的功能
    if (fTrackTableCfg.isMatchTableNames() && (aTableInfo != null)) {
      //如果是一个执行存储过程的调用
      if (isCallSP(result)) {
        result = null;
      } else if (result == null) { //找不到执行表的信息，记录下来
        JMTrackTableInfo ftemp = new JMTrackTableInfo(null);
        ftemp.setOperation(JMSQLOperation.Unkown);
        ArrayList<String> fNameList = new ArrayList<String>();
        fNameList.add("[unkown]");
        ftemp.setTableNames(fNameList);
        JMTrackTableSave fSave = JMTrackTableSave.newNullTableName(JMTrackTableCfg.getPos());
        fSave.setSQL(aSQL);
        fSave.setSQLParams(aSQLParams);
        fSave.setTableInfo(ftemp);
        fTrackTableCfg.addSaveObj(fSave);
      } else if (!result.compareTableInfo(aTableInfo)) { //检测表名是不是一至，记录下来
        JMTrackTableSave fSave = JMTrackTableSave.newNoMatchTableNames(JMTrackTableCfg.getPos(), aTableInfo.getPutPos());
        fSave.setSQL(aSQL);
        fSave.setSQLParams(aSQLParams);
        fSave.setTableInfo(aTableInfo);
        fSave.setParseSQLInfo(result);

        fTrackTableCfg.addSaveObj(fSave);
      }
    }
    //如果要检测未设置的表名，并且没有设置表名
    if (fTrackTableCfg.isNullTableName() && (aTableInfo == null)) {
      JMTrackTableSave fSave = JMTrackTableSave.newNullTableName(JMTrackTableCfg.getPos());
      fSave.setSQL(aSQL);
      fSave.setSQLParams(aSQLParams);
      fSave.setTableInfo((result == null) ? aTableInfo : result);
      fTrackTableCfg.addSaveObj(fSave);
    }

    //以检测到的结果为准输出
    if (result == null) {
      result = aTableInfo;
    }
    if (result == null) { //都找不到表名称，就作为unkown来处理
      result = new JMTrackTableInfo(null);
      result.setOperation(JMSQLOperation.Unkown);
    }

    //判断表名与操作类型是否需要跟踪
    if (fTrackTableCfg.isTrackTable(result)) {
      return result;
    }

    //如果有明确没有找到表名的操作，还要作为SP来跟踪
    if ((aTableInfo == null) && isCallSP(result)) {
      return result;
    }

    return null;
  }

  /**
   * 将sql转换为表配置
   *
   * @param aSQL
   * @return
   */
  public final static JMTrackTableInfo parseSQLToTrackTableInfo(String aSQL) {
    return getParsedSQLInfoFromCache(aSQL, 0, true);
  }

  /**
   * 从缓存解析SQL信息
   *
   * @param aSQL
   * @return
   */
  private final static JMTrackTableInfo getParsedSQLInfoFromCache(String aSQL, int aCacheArea, boolean aPutToCache) {
    if (aSQL == null) {
      return null;
    }

    // Stripping the timestamp marker first lets marked copies of the same statement share one
    // cache entry.
    String fSQL = deleAppendSQL(aSQL);
    ParsedSQLCache.ParsedSQLInfo fParsedSQLInfo = fParsedSQLCache.getParsedSQLInfo(fSQL, aCacheArea);
    if (fParsedSQLInfo != null) {
      // A cached entry without table names gives null, so callers treat SQL with no tables as not
      // parsed.
      if ((fParsedSQLInfo.getTableNames() == null) || (fParsedSQLInfo.getTableNames().length <= 0)) {
        return null;
      }
      return parsedSQLInfo2TrackTableInfo(fParsedSQLInfo);
    }

    ArrayList<String> fTableNames = new ArrayList<String>();
    JMSQLOperation fSQLOperation = SQLParseUtils.parseTableInfo(fSQL, fTableNames, fTrackTableCfg.getDbType());

    if (aPutToCache) {
      fParsedSQLInfo = fParsedSQLCache.putParsedSQL(aCacheArea, fSQL, fSQLOperation, fTableNames);
      return parsedSQLInfo2TrackTableInfo(fParsedSQLInfo);
    } else {
      // Without caching, a parse that finds no tables gives null; with caching, the stored entry
      // is converted whatever it holds.
      if (fTableNames.size() <= 0) {
        return null;
      }
      JMTrackTableInfo result = new JMTrackTableInfo(new Exception("from cache"));
      result.setOperation(fSQLOperation);
      result.setTableNames(fTableNames);
      return result;
    }

  }


  private final static JMTrackTableInfo parsedSQLInfo2TrackTableInfo(ParsedSQLCache.ParsedSQLInfo aInfo) {
    if (aInfo == null) {
      return null;
    }

    // A new info object is built on each call, so callers never share one instance through the
    // cache.
    JMTrackTableInfo result = new JMTrackTableInfo(new Exception("from cache 1"));
    result.setOperation(aInfo.getOperation());
    result.setTableNames(toTableNameList(aInfo.getTableNames()));
    return result;
  }


  /**
   * 解析SQL中涉及到的表配置，如果未开启跟踪，将不输出信息
   *
   * @param aSQL
   */
  public final static JMTrackTableInfo putTrackTableInfoByCache(String aSQL, int aCacheArea) {
    // The SQL is parsed and cached even when tracking is off; only the thread-local store depends
    // on the tracking flag.
    JMTrackTableInfo result = getParsedSQLInfoFromCache(aSQL, aCacheArea, true);
    if (result == null) {
      return null;
    }
    // Checked here as well because a first, uncached parse can come back as info with an empty
    // name list.
    if ((result.getTableNames() == null) || (result.getTableNames().size() <= 0)) {
      return null;
    }
    if (!fTrackTableCfg.isTrack()) {
      return null;
    }
    fThreadLocalTableInfo.set(result);
    return result;
  }

  @SuppressWarnings("unused")
  private final static JMTrackTableInfo putTrackTableInfoByCache_old(String aSQL, int aCacheArea) {
    if (aSQL == null) {
      return null;
    }

    ParsedSQLCache.ParsedSQLInfo fParsedSQLInfo = fParsedSQLCache.getParsedSQLInfo(aSQL, aCacheArea);

    if (fParsedSQLInfo == null) {
      ArrayList<String> fTableNames = new ArrayList<String>();
      JMSQLOperation fSQLOperation = SQLParseUtils.parseTableInfo(aSQL, fTableNames, fTrackTableCfg.getDbType());
      fParsedSQLInfo = fParsedSQLCache.putParsedSQL(aCacheArea, aSQL, fSQLOperation, fTableNames);
    }

    if ((fParsedSQLInfo.getTableNames() == null) || (fParsedSQLInfo.getTableNames().length <= 0)) {
      return null;
    }

    return putTrackTableInfo(fParsedSQLInfo.getOperation(), fParsedSQLInfo.getTableNames());
  }

  /**
   * 判断这个调用是存储过程调用
   */
  public final static boolean isCallSP(JMTrackTableInfo aTableInfo) {
    if (aTableInfo == null) {
      return false;
    }
    JMSQLOperation fOperation = aTableInfo.getOperation();

    // Statements with no operation or an Unkown one count as procedure calls; otherwise the answer
    // comes from whether the parse found a table name.
    if (fOperation.isNone() || (fOperation == JMSQLOperation.Unkown)) {
      return true;
    }

    return aTableInfo.notFoundTableName();
  }

  private final static JMTrackObjcet_SQLStatementItem makeSQLItem(String aSQL, long aUseTime, long aStartTime, Object[] aParams) {
    JMTrackObjcet_SQLStatementItem result = new JMTrackObjcet_SQLStatementItem();
    result.setSQL(aSQL);
    result.setUseTime(aUseTime);
    // The exception is never thrown; it records the stack of the executing code, which
    // printTrackSQLInfo prints as the position.
    Exception fPos = new Exception("pos");
    result.setPos(fPos);
    result.setStartTime(aStartTime);
    setTrackParams(result, aParams);
    return result;
  }


  private final static void setTrackParams(JMTrackObjcet_SQLStatementItem fSQLTrackItem, Object... aParams) {
    if (aParams == null) {
      return;
    }
    List<String> fPamras = fSQLTrackItem.getParams();
    for (int i = 1; i < aParams.length; i++) {
      Object fParam = aParams[i];
      if (fParam == null) {
        fPamras.add(null);
      } else {
        fPamras.add(obj2Str(fParam));
      }
    }
  }


  //===================================================================
  //   分级输出SQL统计信息
  //===================================================================

  /**
   * 求sum 输出的列表，请参考 OutSumInfo 类
   *
   * @param aRoot
   * @param fStartLevel
   * @param fEndLevel
   */
  public final static List<OutSumInfo> getSumOutList(JMObject aRoot, int fStartLevel, int fEndLevel) {
    List<OutSumInfo> result = new ArrayList<OutSumInfo>();

    // The first entry holds the sums at fStartLevel; each later level collects the children of the
    // previous level's objects, e.g. levels 1 to 5 give five entries, and fStartLevel greater than
    // fEndLevel gives only the first.
    List<JMSumObject> fSumList = JMManager.sumJMObject(aRoot, fStartLevel, fEndLevel);
    List<JMSumObject> fCurrentList = fSumList;
    List<JMSumObject> fNextList = new ArrayList<JMSumObject>();

    OutSumInfo fItem = new OutSumInfo();
    fItem.setLevel(fStartLevel);
    fItem.assginAll(fSumList);
    result.add(fItem);

    for (int i = fStartLevel + 1; i <= fEndLevel; i++) {
      fItem = doAddNextLevel(fCurrentList, i);
      result.add(fItem);

      // fNextList is cleared only after doAddNextLevel has finished reading it, because
      // fCurrentList points to the same list from the second pass on.
      fNextList.clear();
      fNextList.addAll(fItem.getLevelData());
      fCurrentList = fNextList;
    }

    return result;
  }

  private final static OutSumInfo doAddNextLevel(Collection<JMSumObject> aCurrentList,  int aLevel) {
    OutSumInfo result = new OutSumInfo();
    result.setLevel(aLevel);

    for (JMSumObject fCurrentObj : aCurrentList) {
      for (JMSumObject fChildObject : fCurrentObj.getChilds()) {
        result.add(fChildObject);
      }
    }

    return result;
  }

  /**
   * 查询PreparedStatement
   *
   * @param aPs
   * @param aParams
   * @return
   * @throws Exception
   */
  public static final ResultSet queryPs(PreparedStatement aPs, Object... aParams) throws Exception {
    int fIndex = 1;
    // Clearing first drops bindings from an earlier run; values bind 1-based in order, e.g. ("a",
    // 5) sets index 1 to "a" and index 2 to 5.
    aPs.clearParameters();
    for (int i = 0; i < aParams.length; i++) {
      aPs.setObject(fIndex, aParams[i]);
      fIndex++;
    }
    return aPs.executeQuery();
  }

  /**
   * 执行PreparedStatement
   *
   * @param aPs
   * @param aParams
   * @return
   * @throws Exception
   */
  public static final Object execPS(PreparedStatement aPs, Object... aParams) throws Exception {
    return SQLUtils.execPS(aPs, aParams);
  }

  //===================================================================
  //   执行资源配置文件方面的工具
  //===================================================================

  // 当前毫秒时间的62进制字串（0-9、A-Z、a-z），低位在前
  private final static String getTimeStampStr() {
    StringBuilder result = new StringBuilder(10);
    long fTime = System.currentTimeMillis();

    // do-while emits at least one digit, so a value of 0 gives "0"; for example 62 gives remainder
    // 0 then 1, producing "01".
    do {
      int ftemp = (int) (fTime % 62L);
      fTime = fTime / 62L;

      if (ftemp < 10) {
        ftemp = '0' + ftemp;
      } else if (ftemp < 36) {
        ftemp = 'A' + (ftemp - 10);
      } else {
        ftemp = 'a' + (ftemp - 36);
      }

      result.append((char) ftemp);
    } while (fTime != 0);

    return result.toString();
  }

  /**
   * Length of the marker (14 characters: CR, LF and "-- rentedex:") plus seven timestamp
   * characters, so 21.
   */
  private final static int C_iLen_SuffixSQL = C_sSuffix_SQL.length() + 7;

  public final static String deleAppendSQL(String aSQL) {
    if (aSQL == null) {
      return null;
    }

    int fLen = aSQL.length() - C_iLen_SuffixSQL;

    if (fLen < 0) {
      return aSQL;
    }

    // Only the window of the last C_iLen_SuffixSQL characters is tested. E.g. "select 1" + "\r\n--
    // rentedex:" + "AbC1234" drops its last 19 characters and returns "select 1". Shorter input is
    // returned unchanged.
    String ftemp = aSQL.substring(fLen, fLen + C_iLen_SuffixSQL);
    if (ftemp.startsWith("\r\n-- rentedex:")) {
      return aSQL.substring(0, fLen);
    }

    return aSQL;
  }

  /**
   * Returns null when tracking is off; otherwise the marker plus a base-62 timestamp that
   * deleAppendSQL removes before parsing.
   */
  public final static String getAppedSQL() {
    if (!fTrackTableCfg.isTrack()) {
      return null;
    }
    return C_sSuffix_SQL + getTimeStampStr();
  }

  /**
   * 获取包的资源文件名称
   *
   * @param aClass
   * @param aResourceName
   * @return
   */
  public final static String getPackageResourceName(Class<?> aClass, String aResourceName) {
    // Package dots become slashes, e.g. a class in package a.b with "x.sql" gives "a/b/x.sql".
    String result = aClass.getPackage().getName().replace('.', '/') + "/%s";
    result = String.format(result, aResourceName);
    return result;
  }

  /**
   * 执行资源文件里的SQL
   *
   * @param aSaveCon
   * @param aResourceName
   * @throws SQLException
   */
  public final static void execResourceSQL(Connection aSaveCon, String aResourceName) throws SQLException {
    SQLUtils.execResourceSQL(aSaveCon, aResourceName);
  }

  //===================================================================
  //   输出SQL相关信息==============================================
  //===================================================================

  private static AtomicInteger proxyDriverOk = new AtomicInteger(0);
  private static final Log LOGGER = CtpLogFactory.getLog(JMTrackUtils.class);

  /**
   * Rolling time windows registered in jmTimeGroup: d1 is 24 one-hour steps, h1 is 60 one-minute
   * steps, m1 is 60 one-second steps; each name is both the lookup key and the report prefix.
   */
  public enum TimeObj {
    d1("d1:", 3600000L, 24),
    h1("h1:", 60000L, 60),
    m1("m1:", 1000L, 60);
	private String name;
	private long step;
	private int count;
	public String getName() {
		return name;
	}
	public long getStep() {
		return step;
	}
	public int getCount() {
		return count;
	}
	private TimeObj(String aName, long aStep, int aCount){
		name = aName;
		step = aStep;
		count = aCount;
	}
  }

  public static boolean isProxyDriverOk() {
	    
	    // State: 0 not yet checked, -1 checking or failed, 1 loaded; only the caller that wins the
	    // compare-and-set tries the load, and concurrent callers see false until it ends.
	    if(proxyDriverOk.compareAndSet(0, -1)){
	    	try {
	    		proxyDriverOk.getAndSet(-1);
				Class.forName("com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj.JMProxyDriver");
			    proxyDriverOk.getAndSet(1);
			    // The windows are registered only after the driver class is found; a failed load
			    // is logged, stays -1 and is never retried.
			    for(TimeObj timeObj : TimeObj.values()){
			    	jmTimeGroup.newTimeObj(timeObj.getName(), timeObj.getStep(), timeObj.getCount());
			    }
			} catch (Throwable e) {
				LOGGER.info("慢速sql监测异常，jdbc代理缺失",e);
				proxyDriverOk.getAndSet(-1);
			}
	    }
	    return proxyDriverOk.get() == 1;
  }

  public final static String outTrackSQLInfo() {
    if (!isProxyDriverOk()){
    	return "";
    }
    // Levels 1 to 5 of the SQL tree, serialized as one JSON list.
    List<OutSumInfo> fOutList = getSumOutList(JMManager.getSQLTrackRoot(), 1, 5);
    String ftemp = "";
    ftemp += JSONUtils.getJSonString(fOutList);

    return ftemp;
  }


  public final static String outTrackTimeInfo() {
	if (!isProxyDriverOk()){
	   	return "";
    }
	String ftemp = "";
    // Each window found is written as its name followed by its JSON, e.g. "d1:" then the d1
    // report; missing windows are skipped.
    for(TimeObj timeObj : TimeObj.values()){
    	String timeObjName = timeObj.getName();
        JMTimeObject jmTimeObject = jmTimeGroup.getTimeObj(timeObjName);
    	if(jmTimeObject!=null){
    	    ftemp += timeObjName + JSONUtils.getJSonString(jmTimeObject.copyToReport());
    	}
    }
    return ftemp;
  }
  
  private static JMTimeGroup jmTimeGroup = new JMTimeGroup();

  
  

  public static JMTimeGroup getJmTimeGroup() {
	return jmTimeGroup;
}

/**
 * A replacement group has none of the windows from isProxyDriverOk unless the caller adds them,
 * and outTrackTimeInfo then skips them.
 */
public static void setJmTimeGroup(JMTimeGroup jmTimeGroup) {
	JMTrackUtils.jmTimeGroup = jmTimeGroup;
}

/**
 * Builds HTML with <br> breaks for the statement record found under the given tags, listing each
 * item's time, SQL, numbered parameters and captured position.
 */
public final static String printTrackSQLInfo(String... aTags) {
	if (!isProxyDriverOk()){
    	return "";
    }
	    JMTrackObjcet_SQLStatement aInfo = JMManager.getStatementTrackInfo(aTags);
	    StringBuffer sb = new StringBuffer();
	    if (aInfo == null) {
	      sb.append("not found trackInfo<br>");
	      return sb.toString();
	    }
	    sb.append("-----trackInfo-----------");
	    sb.append(String.format("tag: [%s]<br>", JMManager.arrayToStr(aInfo.getTags())));

	    for (JMTrackObjcet_SQLStatementItem fItem : aInfo.getItemList()) {
	      sb.append(String.format("usetime:%d<br>sql: %s<br>", fItem.getUseTime(), fItem.getSQL()));
	      for (int i = 0; i < fItem.getParams().size(); i++) {
	        if (i == 0) {
	            // The parameter header is written only before the first parameter, so items
	            // without parameters get no header.
	            sb.append(String.format("params--------------<br>"));
	        }
	        sb.append(String.format(" [%d]:%s<br>", i, fItem.getParams().get(i)));
	        String fStr = JSONUtils.getJSonString(fItem);
	        JSONUtils.parseJSonStr_Class(fStr, JMTrackObjcet_SQLStatementItem.class);
	      }
	      sb.append(String.format("pos--------------<br>%s<br>", fItem.getPos()));
	    }

	    return sb.toString();
  }

  public static void dataClear(){
	  if (!isProxyDriverOk()){
		return;
	  }
	  // Clears the SQL timing tree used by addTackSQLInfo and outTrackSQLInfo; it does nothing
	  // until the proxy driver is loaded.
	  JMManager.getSQLTrackRoot().clear();
	  JMManager.getSQLTrackRoot().clear();
  }
}
