package com.rentedex.ctp.report.collector.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 执行自定义报表数据的任务接口。
 * 
 */
public interface RptCollectorTask {
	/**
	 * 执行每月维度任务
	 * 
	 * @param date
	 */
	void runMonthTask(Calendar date);

	/**
	 * 执行每年维度任务
	 * 
	 * @param date
	 */
	void runYearTask(Calendar date);

	/**
	 * 执行半年维度任务
	 * 
	 * @param date
	 */
	void runHalfOfYearTask(Calendar date);

	/**
	 * 执行季度维度任务
	 * 
	 * @param date
	 */
	void runQuarterTask(Calendar date);

	/**
	 * 获取执行顺序
	 * 
	 * @return
	 */
	int getOrder();

	/**
	 * 执行日维度任务
	 * 
	 * @param date
	 */
	void runDayTask(Calendar date);

	/**
	 * 根据Task数据所在的表结构和条件，删除其中的数据
	 * 
	 * @param category
	 * @param month
	 * @param year
	 * @param type
	 * @throws BusinessException
	 */
	void deleleTaskData(String category, int month, int year, int type) throws BusinessException;

	/**
	 * 返回当前Task对应的Log分类
	 * 
	 * @return
	 */
	List<String> getLogCategorys();

	/**
	 * 返回当前Task对应的taskName
	 * 
	 * @return
	 */
	String getTaskName();

	/**
	 * 获取系统安装时间
	 * 
	 * @return
	 * @throws BusinessException
	 */
	Date getSystemInstallDate() throws BusinessException;

	/**
	 * 计算日志队列中的季度数据
	 * 
	 * @param category
	 * @param month
	 * @param year
	 * @param newPeriod
	 * @param rptType
	 * @throws BusinessException
	 */
	void doQuart(String category, int month, int year, int newPeriod, String rptType) throws BusinessException;
}
