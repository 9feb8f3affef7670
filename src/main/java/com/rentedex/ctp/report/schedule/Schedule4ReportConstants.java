package com.rentedex.ctp.report.schedule;

/**
 * 描述	报表调度任务 - 常量类
 */
public class Schedule4ReportConstants {
	/** 任务名前缀 */
	public static final String JOBNAME_PRE = "schedule4report";
	
	/** 任务间隔interval的值为：分钟 */
	public static final String INTERVAL_MINUTE = "minute";
	/** 任务间隔interval的值为：小时 */
	public static final String INTERVAL_HOUR = "hour";
	/** 任务间隔interval的值为：天 */
	public static final String INTERVAL_DAY = "day";
	/** 任务间隔interval的值为：周 */
	public static final String INTERVAL_WEEK = "week";
	/** 任务间隔interval的值为：月 */
	public static final String INTERVAL_MONTH = "month";
	/** 任务间隔interval的值为：季度 */
	public static final String INTERVAL_SEASON = "season";
	/** 任务间隔interval的值为：年 */
	public static final String INTERVAL_YEAR = "year";
	
	/** 参数now */
	public static final String KEYWORDS_NOW = "now";
	
	/** 数据库类型：MySQL */
	public static final String DBPRODUCT_MYSQL = "MYSQL";
	/** sql替换所用的参数${nowTime} */
	public static final String PARAMS_NOWTIME = "\\$\\{nowTime\\}";
	/** sql替换所用的参数${lastTime} */
	public static final String PARAMS_LASTTIME = "\\$\\{lastTime\\}";
	/** sql替换所用的参数${currentUserId} */
	public static final String PARAMS_CURRENT_USERID = "\\$\\{currentUserId\\}";
}
