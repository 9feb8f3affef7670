/*
 * Holds one record of a report collection run. It carries the dimension with its year, month and
 * day, the query time window, the log category, when the query and the run happened, the result
 * state, a message and the time spent. Every field is a boxed type or a Date, so any value never
 * set reads as null.
 */
package com.rentedex.ctp.report.collector.po;

import com.rentedex.ctp.common.po.BasePO;

import java.util.Date;

/**
 * 自定义报表的日志format
 * 
 */
public class RptCollectorLog extends BasePO{
    private static final long serialVersionUID = 1857498935094916706L;
    /**
     * Boxed Integer flags; compare them with an Integer such as queryState through equals rather
     * than ==.
     */
    public static final Integer IS_SUCCESS=1;
	public static final Integer IS_FAIL=0;
	
	/** 报表维度 */
	private String rptType;
	/** 年份 */
	private Integer rptYear;
	/** 月份 */
	private Integer rptMonth;
	/** 日期*/
	private Integer rptDay;
	/** 查询的起始范围 */
	private Date queryBeginTime;
	/** 查询的终结范围 */
	private Date queryEndTime;
	/**日志分类*/
	private String category;
	/** 查询执行的时间 */
	private Date queryDate;
	/** 运行时间 */
	private Date runTime;
	/** 查询处理的状态 */
	private Integer queryState;
	/** 信息 */
	private String comments;
	/** 花费的时间 */
	private Long spendTime;
	
	public RptCollectorLog() {
		
	}
	
	/**
	 * Sets only the id inherited from BasePO, leaving every other field null.
	 */
	public RptCollectorLog(Long id) {
		
		this.id = id;
	}
	
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getRptType() {
		return rptType;
	}

	public void setRptType(String rptType) {
		this.rptType = rptType;
	}
	
	public Integer getRptYear() {
		return rptYear;
	}

	public void setRptYear(Integer rptYear) {
		this.rptYear = rptYear;
	}

	public Integer getRptMonth() {
		return rptMonth;
	}

	public void setRptMonth(Integer rptMonth) {
		this.rptMonth = rptMonth;
	}

	public Date getQueryDate() {
		return queryDate;
	}
	public void setQueryDate(Date queryDate) {
		this.queryDate = queryDate;
	}
	/**
	 * Begin and end bound the time range the query covered, kept apart from queryDate and runTime.
	 */
	public Date getQueryBeginTime() {
		return queryBeginTime;
	}
	public void setQueryBeginTime(Date queryBeginTime) {
		this.queryBeginTime = queryBeginTime;
	}
	public Date getQueryEndTime() {
		return queryEndTime;
	}
	public void setQueryEndTime(Date queryEndTime) {
		this.queryEndTime = queryEndTime;
	}
	public Date getRunTime() {
		return runTime;
	}
	public void setRunTime(Date runTime) {
		this.runTime = runTime;
	}
	public Integer getQueryState() {
		return queryState;
	}
	public void setQueryState(Integer queryState) {
		this.queryState = queryState;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}

	public Long getSpendTime() {
		return spendTime;
	}

	public void setSpendTime(Long spendTime) {
		this.spendTime = spendTime;
	}

	/**
	 * rptDay is stored independently of rptMonth; nothing here checks that the day fits the month.
	 */
	public Integer getRptDay() {
		return rptDay;
	}

	public void setRptDay(Integer rptDay) {
		this.rptDay = rptDay;
	}
}
