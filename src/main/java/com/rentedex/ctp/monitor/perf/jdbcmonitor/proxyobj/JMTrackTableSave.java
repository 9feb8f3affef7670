/*
 * Holds one intercepted SQL record waiting to be saved. It is built only through static factories
 * that fix its type and stamp the creation time. The type, 1 to 4, selects the table
 * JMTrackTableCfg's writer stores it in. The two position exceptions carry call-site stacks, which
 * getPosStr and getPutPosStr turn into text keys for the position manager. toPrintString renders a
 * one-line summary.
 */
package com.rentedex.ctp.monitor.perf.jdbcmonitor.proxyobj;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Date;

/**
 * 表保存信息
 */
public class JMTrackTableSave {

	/**
	 * 解析表名
	 */
	private JMTrackTableInfo fTableInfo;
	private String fSQL;
	/**
	 * getSQLAndParamsStr skips index 0 when it lists the parameters.
	 */
	private volatile Object[] fSQLParams;

	/**
	 * 拦截代码
	 */
	private Exception fPos;
	/**
	 * One of the C_iOType constants; the writer uses it as both a switch case and a statement slot
	 * index.
	 */
	private int fType;

	/**
	 * 解析时间
	 */
	private Date fTrackTime;

	/**
	 * 放入时的代码位置
	 */
	private Exception fPutPos;

	private JMTrackTableInfo fParseSQLInfo;

	public final static int C_iOType_NullTableName = 1;
	public final static int C_iOType_NoMatchTableNames = 2;
	public final static int C_iOType_TrackTableName = 3;
	public final static int C_iOType_ErrorObj = 4;

	public final static String C_sOType_NullTableName = "NullTableName";
	public final static String C_sOType_NoMatchTableNames = "NoMatchTableNames";
	public final static String C_sOType_TrackTableName = "TrackTableName";
	public final static String C_sOType_ErrorObj = "ErrorObj";

	/**
	 * Parallel arrays: the key at index i pairs with the name at the same index in fOTypeValues.
	 */
	private final static int[] fOTypeKeys = { C_iOType_NullTableName,
			C_iOType_NoMatchTableNames, C_iOType_TrackTableName,
			C_iOType_ErrorObj };
	private final static String[] fOTypeValues = { C_sOType_NullTableName,
			C_sOType_NoMatchTableNames, C_sOType_TrackTableName,
			C_sOType_ErrorObj };

	/**
	 * For example, 3 gives "TrackTableName"; a value that is not among the keys gives null.
	 */
	public static String type2Str(final int aType) {
		for (int i = 0; i < fOTypeKeys.length; i++) {
			if (fOTypeKeys[i] == aType) {
				return fOTypeValues[i];
			}
		}
		return null;
	}

	public JMTrackTableInfo getTableInfo() {
		return fTableInfo;
	}

	public void setTableInfo(JMTrackTableInfo aTableInfo) {
		this.fTableInfo = aTableInfo;
	}

	public Date getTrackTime() {
		return fTrackTime;
	}

	public void setTrackTime(Date aTrackTime) {
		this.fTrackTime = aTrackTime;
	}

	public JMTrackTableInfo getParseSQLInfo() {
		return fParseSQLInfo;
	}

	public void setParseSQLInfo(JMTrackTableInfo aParseSQLInfo) {
		this.fParseSQLInfo = aParseSQLInfo;
	}

	public String getSQL() {
		return fSQL;
	}

	/**
	 * Appends the SQL, then, only when the array has more than one element, one line per parameter
	 * from index 1. For example, {x, "a", 5} adds " [1]:a" and " [2]:5", with values rendered by
	 * obj2Str. fSQLParams must be non-null.
	 */
	public final String getSQLAndParamsStr() {
		StringBuilder result = new StringBuilder();
		result.append(fSQL);
		if (fSQLParams.length > 1) {
			result.append("\r\nparams--------------\r\n");

			for (int i = 1; i < fSQLParams.length; i++) {
				result.append(String.format(" [%d]:%s\r\n", i,
						JMTrackUtils.obj2Str(fSQLParams[i])));
			}
		}
		return result.toString();
	}

	public void setSQL(String aSQL) {
		this.fSQL = aSQL;
	}

	public Object[] getSQLParams() {
		return fSQLParams;
	}

	public void setSQLParams(Object[] aSQLParams) {
		this.fSQLParams = aSQLParams;
	}

	/**
	 * The track time is taken from the current millisecond clock when the record is created.
	 */
	private JMTrackTableSave(Exception aPos, int aType) {
		fPos = aPos;
		fType = aType;
		fTrackTime = new Date(System.currentTimeMillis());
	}

	public Exception getPos() {
		return fPos;
	}

	/**
	 * A null position gives "" rather than null; otherwise a CRLF followed by the stack trace, the
	 * same format toPosStr produces.
	 */
	public final String getPosStr() {
		if (fPos == null) {
			return "";
		}
		StringWriter fSw = new StringWriter(300);
		PrintWriter fPw = new PrintWriter(fSw);
		fPos.printStackTrace(fPw);
		fPw.flush();
		return "\r\n" + fSw.toString();
	}

	public int getType() {
		return fType;
	}

	public void setType(int aType) {
		this.fType = aType;
	}

	public Exception getPutPos() {
		return fPutPos;
	}

	public final String getPutPosStr() {
		if (fPutPos == null) {
			return "";
		}
		StringWriter fSw = new StringWriter(300);
		PrintWriter fPw = new PrintWriter(fSw);
		fPutPos.printStackTrace(fPw);
		fPw.flush();
		return "\r\n" + fSw.toString();
	}

	public void setPutPos(Exception aPutPos) {
		this.fPutPos = aPutPos;
	}

	/**
	 * 生成要拦截的表
	 */
	public final static JMTrackTableSave newTrackTableName(Exception aPos) {
		return new JMTrackTableSave(aPos,
				C_iOType_TrackTableName);
	}

	/**
	 * 生成空表名
	 */
	public final static JMTrackTableSave newNullTableName(Exception aPos) {
		return new JMTrackTableSave(aPos, C_iOType_NullTableName);
	}

	/**
	 * 生成不同的表名
	 */
	public final static JMTrackTableSave newNoMatchTableNames(Exception aPos,
			Exception aPutPos) {
		JMTrackTableSave result = new JMTrackTableSave(aPos,
				C_iOType_NoMatchTableNames);
		// Only this factory sets a put position; the other factories leave it null, so
		// getPutPosStr returns "".
		result.fPutPos = aPutPos;
		return result;
	}

	public final static JMTrackTableSave newErrorObj(Exception aPos) {
		return new JMTrackTableSave(aPos, C_iOType_ErrorObj);
	}

	/**
	 * 输出为字符串
	 */
	public final String toPrintString() {
		StringBuilder result = new StringBuilder();

		result.append("type=" + type2Str(fType));
		// Types 1 to 3 append the position; type 4 and unknown types get no position part.
		switch (fType) {
		case C_iOType_NullTableName:
		case C_iOType_NoMatchTableNames: {
			result.append(",pos:" + this.fPos);
			break;
		}
		case C_iOType_TrackTableName: {
			result.append(",pos:" + this.fPos);
			break;
		}
		}

		// Table names and the operation appear only when table info is set; the SQL is always
		// appended.
		if (fTableInfo != null) {
			result.append(",tablename=["
					+ ProxyDriverUtils.listToStr(fTableInfo.getTableNames(),
							",") + "]");
			result.append(",oper=" + fTableInfo.getOperation().toString());
		}
		result.append(",sql=" + fSQL);
		return result.toString();
	}
}
