/*
 * Keeps the set of tracked table names and runs a background pipeline that writes intercepted SQL
 * records to a database. isTrackTable decides whether a parsed statement modifies a registered
 * table. Callers pass JMTrackTableSave records to addSaveObj, which queues them in a SaveTask
 * registered with BackgroundExecutor. enableTrackTable must run first: it uses the URL from
 * setConUrl to create the save tables, load the position and name managers and install the JDBC
 * writer. Each background run drains the queue into that writer, which commits a batch in one
 * transaction; disableTrackTable unregisters the task, flushes what is left and drops the
 * managers.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.songjian.utils.ArrayListEx;
import org.songjian.utils.BackgroundExecutor;

/**
 * 拦截表的配置.
 */
public class JMTrackTableCfg {

	/**
	 * addSaveObj and isTrack read these flags without locking, so they are volatile; fTrack is
	 * only written inside the synchronized enable and disable methods.
	 */
	private volatile boolean fTrack;
	/**
	 * Keys are normalized by toTableName (upper case, trimmed) and values are descriptions. A
	 * blank description makes isTrackTable treat the table as not tracked.
	 */
	private ConcurrentHashMap<String, String> fTableNames;

	private volatile boolean fNullTableName;
	private volatile boolean fMatchTableNames;

	/**
	 * Defaults to 1 in the constructor; in this class it is only stored and returned.
	 */
	private int fDbType;

	public JMTrackTableCfg() {
		SQLParseUtils.clearInfoLog();
		fTableNames = new ConcurrentHashMap<String, String>();
		fDbType = 1;
	}

	/**
	 * Must be set before enableTrackTable, because both init and the JDBC writer open their own
	 * connections with DriverManager.getConnection on this URL.
	 */
	private String fConUrl;

	public String getConUrl() {
		return fConUrl;
	}

	public void setConUrl(String aConUrl) {
		this.fConUrl = aConUrl;
	}

	/**
	 * 执行保存内容事件接口
	 */
	public static interface OnSaveTrackTable {

		/**
		 * 保存数据事件
		 */
		public void saveTrackTableData(List<JMTrackTableSave> aSaveList)
				throws Exception;
	}

	/**
	 * init replaces this with the JDBC writer, and init runs on every enable after a disable, so a
	 * handler set earlier is overwritten.
	 */
	private OnSaveTrackTable fOnSaveEvent;

	public OnSaveTrackTable getOnSaveEvent() {
		return fOnSaveEvent;
	}

	public void setOnSaveEvent(OnSaveTrackTable aOnSaveEvent) {
		this.fOnSaveEvent = aOnSaveEvent;
	}

	/**
	 * Buffers records between producers and the executor thread. It also keeps running totals of
	 * records saved, time spent saving and time reported through addPutUseTime.
	 */
	private class SaveTask implements BackgroundExecutor.RunnableEnd {

		private final void addToList(JMTrackTableSave aObj) {

			// The list is the lock shared by producers, doSave and onEnd.
			synchronized (this.fThreadList) {
				this.fThreadList.add(aObj);
			}
		}

		private ArrayListEx<JMTrackTableSave> fThreadList;

		/**
		 * 累计保存数
		 */
		private long fCount;

		/**
		 * 累计保存耗时
		 */
		private long fSaveUseTime;

		/**
		 * 添加新对象耗时
		 */
		private long fPutUseTime;

		private SaveTask() {
			fThreadList = new ArrayListEx<JMTrackTableSave>(50);
		}

		/**
		 * Handler exceptions are printed and swallowed, so a failed batch is dropped and not
		 * retried. The finally block still adds the elapsed time; for example, a batch of 3 that
		 * takes 12 ms adds 3 to fCount and 12 to fSaveUseTime.
		 */
		private void doSaveList(List<JMTrackTableSave> aSaveList) {
			final long fStime = System.currentTimeMillis();
			try {
				this.fCount += aSaveList.size();
				if (fOnSaveEvent != null) {
					try {
						fOnSaveEvent.saveTrackTableData(aSaveList);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} finally {
				this.fSaveUseTime += (System.currentTimeMillis() - fStime);
			}
		}

		private void doSave() {
			ArrayListEx<JMTrackTableSave> ftemp = null;
			// Copies the queue and renews it while holding the lock, so producers wait only for
			// the copy and the slow database write happens outside the lock. An empty queue
			// returns without calling the handler.
			synchronized (this.fThreadList) {
				if (this.fThreadList.size() <= 0) {
					return;
				}
				ftemp = new ArrayListEx<JMTrackTableSave>(this.fThreadList);
				this.fThreadList.reNew(50);
			}
			this.doSaveList(ftemp);
		}

		@Override
		public void run() {
			this.doSave();
		}

		@Override
		public void onEnd() {
			// Saves while holding the lock, so any concurrent addToList blocks until this final
			// flush ends.
			synchronized (this.fThreadList) {
				this.doSaveList(this.fThreadList);
				this.fThreadList.clear();
			}
		}
	}

	/**
	 * Null while tracking is disabled. Readers copy it into a local before use.
	 */
	private volatile SaveTask fSaveTask;

	/**
	 * Reads the field once, so a concurrent disable that nulls it cannot cause a null dereference.
	 * It locks the task object itself, not its queue.
	 */
	public final void addPutUseTime(long aTime) {
		final SaveTask fTask = this.fSaveTask;
		if (fTask == null) {
			return;
		}
		synchronized (fTask) {
			fTask.fPutUseTime += aTime;
		}
	}

	public int getDbType() {
		return fDbType;
	}

	public void setDbType(int aDbType) {
		this.fDbType = aDbType;
	}

	public boolean isNullTableName() {
		return fNullTableName;
	}

	public void setNullTableName(boolean aNullTableName) {
		this.fNullTableName = aNullTableName;
	}

	public boolean isMatchTableNames() {
		return fMatchTableNames;
	}

	public void setMatchTableNames(boolean aMatchTableNames) {
		this.fMatchTableNames = aMatchTableNames;
	}

	public boolean isTrack() {
		return this.fTrack;
	}

	public final synchronized void enableTrackTable() {
		if (this.fTrack) {
			return;
		}

		// disableTrackTable nulls the task, so every re-enable runs init again: the managers are
		// reloaded and fOnSaveEvent is replaced before the executor can call run.
		if (this.fSaveTask == null) {
			this.init();
			this.fSaveTask = new SaveTask();
			BackgroundExecutor.getBackgroundExecutor().addTask(this.fSaveTask);
		}
		this.fTrack = true;
	}

	public final synchronized void disableTrackTable() {
		if (!this.fTrack) {
			return;
		}

		if (this.fSaveTask != null) {
			// The task is removed from the executor first and the field is nulled so addSaveObj
			// stops queuing. run() then saves a snapshot and onEnd() saves anything that arrived
			// in between.
			SaveTask fCurrent = this.fSaveTask;
			BackgroundExecutor.getBackgroundExecutor().removeTask(
					this.fSaveTask);
			this.fSaveTask = null;
			fCurrent.run();
			fCurrent.onEnd();
		}
		// The managers are dropped only after the flush, because the writer looks up positions and
		// names through them.
		this.unInit();
		this.fTrack = false;
	}

	/**
	 * The setup connection is closed in finally. Any failure is passed to
	 * ProxyDriverUtils.raiseException.
	 */
	private final void init() {
		try {
			Connection fSaveCon = DriverManager.getConnection(fConUrl);
			try {
				this.createSaveTables(fSaveCon);
				this.fTrackPosManager = new TrackPosManager();
				this.fTrackPosManager.loadFromDB(fSaveCon);

				this.fNullTableNameManager = new NullTableNameManager();
				this.fNullTableNameManager.loadFromDB(fSaveCon);

				this.fNoMatchTableNameManager = new NoMatchTableNameManager();
				// If the no-match table cannot be loaded, that table is dropped and recreated from
				// its resource script, and the load is then repeated.
				try {
					this.fNoMatchTableNameManager.loadFromDB(fSaveCon);
				} catch (Exception ex) {
					this.fNoMatchTableNameManager.dropErrorTable(fSaveCon);
					JMTrackUtils.execResourceSQL(fSaveCon, JMTrackUtils
							.getPackageResourceName(JMTrackTableCfg.class,
									"SQL_CreateNoMatchTableName.properties"));
				}
				this.fNoMatchTableNameManager.loadFromDB(fSaveCon);

				this.fOnSaveEvent = new prvOnSaveTrackTable();
			} finally {
				fSaveCon.close();
			}
		} catch (Exception ex) {
			ProxyDriverUtils.raiseException(ex);
		}
	}

	private final void unInit() {
		try {
			this.fTrackPosManager = null;
			this.fNullTableNameManager = null;
			this.fNoMatchTableNameManager = null;
		} catch (Exception ex) {
			ProxyDriverUtils.raiseException(ex);
		}
	}

	/**
	 * Returns null for null input; otherwise a CRLF followed by the full stack trace text.
	 */
	public static final String toPosStr(Exception aEx) {
		if (aEx == null) {
			return null;
		}

		StringWriter fSw = new StringWriter(300);
		PrintWriter fPw = new PrintWriter(fSw);
		aEx.printStackTrace(fPw);
		fPw.flush();
		return "\r\n" + fSw.toString();
	}

	/**
	 * SimpleDateFormat keeps mutable state and this instance is shared, so the writer formats
	 * inside a synchronized block on it.
	 */
	private static final SimpleDateFormat fSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss SSS");

	/**
	 * Records are silently ignored while tracking is off. After queuing, it signals the executor's
	 * wait object, and any exception is printed, not thrown.
	 */
	public final void addSaveObj(JMTrackTableSave aSaveObj) {
		if (!this.fTrack) {
			return;
		}
		if (this.fSaveTask == null) {
			return;
		}
		try {
			this.fSaveTask.addToList(aSaveObj);
			BackgroundExecutor.getBackgroundExecutor().getWait()
					.notifyInactiveWait();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * For example, "  orders " becomes "ORDERS"; null stays null.
	 */
	public static final String toTableName(String aTableName) {
		if (aTableName == null) {
			return null;
		} else {
			return aTableName.toUpperCase().trim();
		}
	}

	private static final Exception getPos_old() {
		Exception ex = new Exception("track pos");
		StackTraceElement[] fStackTraceElements = ex.getStackTrace();

		StackTraceElement[] fOut = testStackTraceElement(fStackTraceElements, 2);
		if (fOut == null) {
			fOut = testStackTraceElement(fStackTraceElements, 3);
		}
		if (fOut == null) {
			fOut = testStackTraceElement(fStackTraceElements, 4);
		}
		if (fOut != null) {
			ex.setStackTrace(fOut);
		}
		return ex;
	}

	public static final Exception getPos() {
		Exception ex = new Exception("track pos");
		return getTrackPos(ex, 4);
	}

	/**
	 * Tries frame indexes 2 through aMax in order. At the first index whose frame is
	 * addTackSQLInfo in the named class, it keeps only the frames after it. For example, a
	 * 10-frame trace matching at index 3 becomes the 6 frames that started at index 4. With no
	 * match, the trace is left as it was.
	 */
	public static final Exception getTrackPos(Exception aPos, int aMax) {
		StackTraceElement[] fStackTraceElements = aPos.getStackTrace();

		for (int i = 2; i <= aMax; i++) {
			StackTraceElement[] fOut = testStackTraceElement(
					fStackTraceElements, i);
			if (fOut != null) {
				aPos.setStackTrace(fOut);
				break;
			}
		}
		return aPos;
	}

	private static final StackTraceElement[] testStackTraceElement(
			StackTraceElement[] aStackTraceElement, int aIndex) {
		final int fLen = aIndex + 1;
		// Requires at least one frame after the matched one, so a trimmed trace is never empty.
		if (aStackTraceElement.length > fLen) {
			final StackTraceElement fItem = aStackTraceElement[aIndex];
			if (fItem.getClassName()
					.equals("com.rentedex.cap4.monitor.perf.jdbcmonitor.proxyobj.JMTrackCallbackImpl")
					&& fItem.getMethodName().equals("addTackSQLInfo")) {

				StackTraceElement[] fOut = new StackTraceElement[aStackTraceElement.length
						- fLen];
				System.arraycopy(aStackTraceElement, fLen, fOut, 0,
						aStackTraceElement.length - fLen);
				return fOut;
			}
		}
		return null;
	}

	/**
	 * True only when the operation modifies data and some non-null table name maps to a non-blank
	 * description. Null info or a null name list gives false.
	 */
	public final boolean isTrackTable(JMTrackTableInfo aTableInfo) {
		if (aTableInfo == null) {
			return false;
		}
		if (!aTableInfo.getOperation().isModify()) {
			return false;
		}

		if (aTableInfo.getTableNames() == null) {
			return false;
		}

		for (String fTableName : aTableInfo.getTableNames()) {
			if (fTableName == null) {
				continue;
			}
			final String fDesc = fTableNames.get(toTableName(fTableName));
			if (ProxyDriverUtils.isBlank(fDesc)) {
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * A blank name or description is reported through ProxyDriverUtils.raiseExceptionFormat before
	 * the entry is stored under its normalized name.
	 */
	public final void putTrackTableName(String aTableName, String aDesc) {
		if (ProxyDriverUtils.isBlank(aTableName)) {
			ProxyDriverUtils.raiseExceptionFormat("tablename is null!");
		}
		if (ProxyDriverUtils.isBlank(aDesc)) {
			ProxyDriverUtils.raiseExceptionFormat("desc is null!");
		}

		fTableNames.put(JMTrackTableCfg.toTableName(aTableName), aDesc);
	}

	/**
	 * The name is normalized the same way as when it was stored, so removing "orders" deletes the
	 * "ORDERS" entry.
	 */
	public final void removeTrackTableName(String aTableName) {
		fTableNames.remove(JMTrackTableCfg.toTableName(aTableName));
	}

	private TrackPosManager fTrackPosManager;
	private NullTableNameManager fNullTableNameManager;
	private NoMatchTableNameManager fNoMatchTableNameManager;

	/**
	 * Runs the four resource scripts in a fixed order, one each for positions, null table names,
	 * no-match table names and tracked-table rows.
	 */
	private final void createSaveTables(Connection aSaveCon) throws Exception {
		JMTrackUtils.execResourceSQL(aSaveCon, JMTrackUtils
				.getPackageResourceName(JMTrackTableCfg.class,
						"SQL_CreateTrackPos.properties"));
		JMTrackUtils.execResourceSQL(aSaveCon, JMTrackUtils
				.getPackageResourceName(JMTrackTableCfg.class,
						"SQL_CreateNullTableName.properties"));
		JMTrackUtils.execResourceSQL(aSaveCon, JMTrackUtils
				.getPackageResourceName(JMTrackTableCfg.class,
						"SQL_CreateNoMatchTableName.properties"));
		JMTrackUtils.execResourceSQL(aSaveCon, JMTrackUtils
				.getPackageResourceName(JMTrackTableCfg.class,
						"SQL_CreateTrackTableInfo.properties"));
	}

	/**
	 * Writes one batch of records through a single connection, using the managers built by init to
	 * avoid writing duplicate rows.
	 */
	private class prvOnSaveTrackTable implements OnSaveTrackTable {

		private static final String C_sSQL_InsertNullTableName = "insert into nulltablename(pos,tablenames,sqltext)  values(?,?,?) ";
		private static final String C_sSQL_InsertNoMatchTableNames = "insert into nomatchtablename(pos,putpos,srctablenames,desttablenames,sqltext)  values(?,?,?,?,?) ";
		private static final String C_sSQL_InsertTrackTableInfo = "insert into tracktableinfo(pos,tablenames,tracktime,sqltext)  values(?,?,?,?) ";

		/**
		 * Prepares each SQL statement lazily, once per batch, in the slot numbered by the record
		 * type, and reuses it for later records of that type.
		 */
		private final PreparedStatement makePs(Connection aSaveCon, String aSQL,
				PreparedStatement[] aPsArray, int aIndex) throws SQLException {
			PreparedStatement result = aPsArray[aIndex];
			if (result != null) {
				return result;
			}
			result = aSaveCon.prepareStatement(aSQL);
			aPsArray[aIndex] = result;
			return result;
		}

		private final void clearPsArray(PreparedStatement[] aPsArray)
				throws SQLException {
			for (PreparedStatement fPs : aPsArray) {
				if ((fPs != null) && (!fPs.isClosed())) {
					fPs.close();
				}
			}
		}

		private final void saveTrackTableDataItem(Connection aSaveCon,
				PreparedStatement[] aPsArray, JMTrackTableSave aTableSave)
				throws Exception {
			// Both stack texts are resolved to position objects whose sid is stored. The manager
			// saves new positions at the end of the batch, in the same transaction.
			final TrackPosObj fPosInfo = fTrackPosManager.getPosObj(aTableSave
					.getPosStr());
			final TrackPosObj fPutPosInfo = fTrackPosManager
					.getPosObj(aTableSave.getPutPosStr());

			PreparedStatement fPs = null;

			switch (aTableSave.getType()) {
			case JMTrackTableSave.C_iOType_NullTableName: {
				fPs = makePs(aSaveCon, C_sSQL_InsertNullTableName, aPsArray,
						aTableSave.getType());
				// Inserts a null-table-name row only when none exists yet for this position sid.
				// The Integer that execPS returns is cached with the row, so each call site is
				// written once.
				if (fNullTableNameManager.getNullTableObj(fPosInfo.getSid()) == null) {
					Integer fId = (Integer) JMTrackUtils
							.execPS(
									fPs,
									fPosInfo.getSid(),
									aTableSave.getTableInfo()
											.getTableNamesStr(), aTableSave
											.getSQL());
					fNullTableNameManager.putNewObj(fId,
							fPosInfo.getSid(),
							aTableSave.getTableInfo().getTableNamesStr(),
							aTableSave.getSQL());
				}
				break;
			}
			case JMTrackTableSave.C_iOType_NoMatchTableNames: {
				fPs = makePs(aSaveCon, C_sSQL_InsertNoMatchTableNames,
						aPsArray, aTableSave.getType());

				// Skips records whose position already has a no-match row; otherwise it stores
				// both position sids, the two table-name lists and the SQL, then caches the new
				// row.
				if (fNoMatchTableNameManager
						.getNoMatchTableNameObj(fPosInfo.getSid()) == null) {
					Integer fId = (Integer) JMTrackUtils
							.execPS(
									fPs,
									fPosInfo.getSid(),
									fPutPosInfo.getSid(),
									aTableSave.getTableInfo()
											.getTableNamesStr(),
									aTableSave.getParseSQLInfo()
											.getTableNamesStr(),
									aTableSave.getSQL());

					fNoMatchTableNameManager
							.putNewObj(
									fId,
									fPosInfo.getSid(),
									fPutPosInfo.getSid(),
									aTableSave.getTableInfo()
											.getTableNamesStr(),
									aTableSave.getParseSQLInfo()
											.getTableNamesStr(),
									aTableSave.getSQL());
				}

				break;
			}
			case JMTrackTableSave.C_iOType_TrackTableName: {
				fPs = makePs(aSaveCon, C_sSQL_InsertTrackTableInfo, aPsArray,
						aTableSave.getType());
				final String fTrackTime;
				synchronized (fSimpleDateFormat) {
					fTrackTime = fSimpleDateFormat.format(aTableSave
							.getTrackTime());
				}
				// Tracked-table rows are inserted for every record, with the formatted time and
				// the SQL plus its parameters. Type 4 records match no case and are not written.
				JMTrackUtils
						.execPS(
								fPs,
								fPosInfo.getSid(),
								aTableSave.getTableInfo().getTableNamesStr(),
								fTrackTime,
								aTableSave.getSQLAndParamsStr());
				break;
			}
			}

		}

		@Override
		public void saveTrackTableData(List<JMTrackTableSave> aSaveList)
				throws Exception {
			// Five slots, so indexes 1 to 4 can be addressed directly by record type.
			final PreparedStatement[] fPsArray = new PreparedStatement[5];

			Connection fSaveCon = DriverManager.getConnection(fConUrl);
			try {
				// Autocommit is turned off so all inserts and the position save commit or roll
				// back together.
				fSaveCon.setAutoCommit(false);
				try {
					for (JMTrackTableSave fTableSave : aSaveList) {
						saveTrackTableDataItem(fSaveCon, fPsArray, fTableSave);
					}
					clearPsArray(fPsArray);
					fTrackPosManager.saveToDB(fSaveCon);
					fSaveCon.commit();
				} catch (Exception ex) {
					// After a rollback, the two name managers are reloaded from the database so
					// their caches drop rows added during the failed batch. The exception is then
					// rethrown to doSaveList, which prints it.
					fSaveCon.rollback();
					NullTableNameManager fReload = new NullTableNameManager();
					fReload.loadFromDB(fSaveCon);
					fNullTableNameManager = fReload;
					NoMatchTableNameManager fNoMatchReload = new NoMatchTableNameManager();
					fNoMatchReload.loadFromDB(fSaveCon);
					fNoMatchTableNameManager = fNoMatchReload;
					throw ex;
				} finally {
					// Autocommit is restored before the connection is closed.
					fSaveCon.setAutoCommit(true);
				}
			} finally {
				fSaveCon.close();
				fSaveCon = null;
			}
		}

	}

}
