package com.rentedex.ctp.common.quartz;

import java.text.ParseException;

import org.quartz.CronExpression;

/**
 * 平台的 cron 表达式（RentedexCronTrigger 以它解析表达式并计算触发时间）。
 */
public class RentedexCronExpression extends CronExpression {

	private static final long serialVersionUID = 1L;

	public RentedexCronExpression(String cronExpression) throws ParseException {
		super(cronExpression);
	}
}
